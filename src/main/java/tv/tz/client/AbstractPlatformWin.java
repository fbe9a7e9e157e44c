/*
 * Implements Windows behavior for the client's platform layer. It opens folders in Explorer,
 * optionally selecting an item, and launches the bundled VLC from a command string. It also
 * reports host and update details, makes windows transparent, and writes per-user registry entries
 * for autostart and the ftrn URL scheme. Player launches go through buildPlayerCommand, which
 * splits a command string into program and arguments, keeping double-quoted parts whole, then
 * appends the stream address. Each registry change runs one reg command under cmd.exe and logs its
 * output with logProcessResult, while subclasses supply the update file, application path and app
 * name.
 */
package tv.tz.client;

import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.PopupMenu;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.view.advertising.AdvFx;
import tv.tz.client.view.advertising.AdvPanel;
import tv.tz.client.view.advertising.AdvSWT;
import tv.tz.client.view.settings.SettingsButtons;

abstract public class AbstractPlatformWin extends AbstractPlatform {
    private static final Logger log = LoggerFactory.getLogger(AbstractPlatformWin.class);
    public static final String  PLATFORM_NAME = "Windows";

    /**
     * Открывает указанную папку
     * @param parentFolder - путь папки, которую нужно открыть
     * @throws IOException
     */
    @Override
    public void openFolder(String parentFolder) throws IOException {
        try {
            // Any Throwable from the superclass attempt switches to explorer.exe with the folder
            // as its argument.
            super.openFolder(parentFolder);
        } catch( Throwable e ) {
            //fallback
            Runtime.getRuntime().exec( new String[]{ "explorer.exe", parentFolder } );
        }
    }

    /**
     * Открывает указанную папку и выделяет в ней файл
     * @param parentFolder - путь папки, которую нужно открыть
     * @param nameFolder - имя выделяемой папки
     */
    @Override
    public void openFolder(String parentFolder, String nameFolder) throws IOException {
        File file = new File(parentFolder, nameFolder);

        // Explorer gets "/select," and the canonical path as separate arguments so the item is
        // highlighted; when the child does not exist, only the parent opens.
        if(file.exists()) {
            ProcessBuilder builder = new ProcessBuilder("explorer.exe","/select,",file.getCanonicalPath());
            builder.start();
        } else {
            openFolder(parentFolder);
        }
    }

    /**
     * Команда запуска встроенного VLC с параметрами
     * @return
     */
    protected String getPlayerPath() {
        // Example: with working directory C:\App it returns "C:\App/vlc/vlc.exe" in quotes
        // followed by the two options; the quotes keep a path with spaces as one token in
        // buildPlayerCommand.
        return "\"" + System.getProperty("user.dir") + "/vlc/vlc.exe" + "\"" + " --no-qt-privacy-ask --no-qt-updates-notif";
    }

    @Override
    public void startPlayer( String playerPath, final String url ) throws IOException {
        if( playerPath == null ) {
            playerPath = getPlayerPath();
        }

        // Reached only if getPlayerPath, possibly overridden in a subclass, returns null.
        if( playerPath == null ) {
            throw new IOException( "Unable to find player" );
        }

        // An argument array is passed so Runtime.exec does not re-tokenize the command.
        Runtime.getRuntime().exec( buildPlayerCommand( playerPath, url ) );
    }

    /**
     * Собирает командную строку плеера: команда с параметрами и адрес потока отдельным аргументом.
     * A part in double quotes, such as a path with spaces, stays one argument without its quotes.
     */
    private static String[] buildPlayerCommand( String playerPath, String url ) {
        List<String> command = new ArrayList<String>();
        // Each match is either a double-quoted run, whose inner text is group 1, or a run of
        // non-space characters. Example: "C:\Program Files\vlc.exe" --loop in quotes gives the
        // arguments C:\Program Files\vlc.exe and --loop; an empty pair of quotes gives an empty
        // argument.
        Matcher token = Pattern.compile( "\"([^\"]*)\"|\\S+" ).matcher( playerPath );
        while( token.find() ) {
            command.add( token.group( 1 ) != null ? token.group( 1 ) : token.group() );
        }
        // A null url becomes an empty last argument, and each double quote becomes %22, so a"b is
        // passed as a%22b.
        command.add( url == null ? "" : url.replace( "\"", "%22" ) );
        return command.toArray( new String[command.size()] );
    }

    /** {@inheritDoc} */
    @Override
    public String getInfoTestExePath() {
            return "infotest\\client_collect.bat";
    }

    /** {@inheritDoc} */
    @Override
    public String getPCName(){
            // Taken from the COMPUTERNAME environment variable and null if it is unset.
            return System.getenv("COMPUTERNAME");
    }

    /**{@inheritDoc}*/
    @Override
    public String getPlatformName() {
            return PLATFORM_NAME;
    }

    /**{@inheritDoc}*/
    @Override
    public DirectionPlaceButton getDirection(){
            return DirectionPlaceButton.RIGHT;
    }

    /**{@inheritDoc}*/
    @Override
    public String getPlatformUpdateUrl(DtoUpdateDetails updateDetails) {
            return updateDetails.getUpdateUrlWin();
    }

    /**{@inheritDoc}*/
    @Override
    public void runUpdate( String absolutePath ) throws IOException {
            // Runs the file directly as one argument, without a shell.
            Runtime.getRuntime().exec( new String[]{ absolutePath } );
    }

    /**{@inheritDoc}*/
    @Override
    public abstract File createUpdateFile() throws IOException;

    /**{@inheritDoc}*/
    @Override
    public String getResourceLookAndFeel() {
            return "/res.xml";
    }

    @Override
    public void setDraggableProperty(JRootPane rootPane) {

    }

    /**{@inheritDoc}*/
    @Override
    public void clickMinimize(JFrame frame, boolean tray) {
        frame.setState(JFrame.ICONIFIED);
    }

    /**{@inheritDoc}*/
    @Override
    public boolean showButtonFiles(){
            return true;
    }

    /**{@inheritDoc}*/
    @Override
    public boolean showShadowButton(){
            return true;
    }

    protected String getBurnerPath() {
            return System.getProperty("user.dir") + "/img_burn/ImgBurn.exe";
    }

    protected String getIptvPlayerPath() {
            // The trailing space is harmless because buildPlayerCommand drops empty tokens.
            return getPlayerPath() + " " + "--network-caching=1000 --sout-keep --loop ";
    }

    @Override
    public void startIptvPlayer(String url) throws IOException {
            String playerPath = getIptvPlayerPath();
            // Guards against an override of getIptvPlayerPath that returns null.
            if( playerPath == null ) {
                    throw new IOException( "Unable to find player" );
            }
            Runtime.getRuntime().exec( buildPlayerCommand( playerPath, url ) );
    }

    @Override
    public List<SettingsButtons> getUnvisibleSettingsButtons() {
            List<SettingsButtons> list = new ArrayList<SettingsButtons>();
            list.add(SettingsButtons.SUBSCRIPTIONS);
            return list;
    }

    /**
     * With the window non-opaque, only the pixels that are painted stay visible.
     */
    @Override
    public void setWindowOpacity(Window window) {
        // прозрачность окна через внутренний API AWT
        AWTUtilities.setWindowOpaque(window, false);
    }

    @Override
    public void setPaneOpacity(RootPaneContainer container) {
        // The root pane is made non-opaque, and both backgrounds get alpha 0, so the window
        // transparency shows through the Swing layers.
        container.getRootPane().setOpaque(false);
        container.getRootPane().setBackground(new Color(0, 0, 0, 0));
        container.getContentPane().setBackground(new Color(0, 0, 0, 0));
    }

    @Override
    public PopupMenu getTrayMenu() {
        // A plain menu, without the fixed offset the Linux base applies.
        return new PopupMenu();
    }

    @Override
    public int getWindowBorderArc() {
        return 10;
    }

    @Override
    public abstract String [] getApplicationPath();


    @Override
    public void setAutostart(boolean enable) throws IOException {
        // ключ HKEY_CURRENT_USER\Software\Microsoft\Windows\CurrentVersion\Run
        // имя значения = getAppName(), данные = путь к приложению
        String appPath = getApplicationPath()[0];
        String command = null;
        // With enabling, /f overwrites an existing value without a prompt and the path is quoted
        // so spaces stay in the data. Deleting removes the same value, also without a prompt.
        if(enable){
            // Add
            command = "reg add HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v "+getAppName()+" /t REG_SZ /d \""+appPath+"\" /f";
        } else {
            // Delete
            command = "reg delete HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run /v "+getAppName()+" /f";
        }
        // The command is one string, so cmd.exe /C parses it. logProcessResult then reads output
        // until the end of the stream, so the call returns after reg has finished writing.
        ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/C", command);
        Process p = builder.start();
        logProcessResult("Set Autostart Client option to " + enable, p);
    }

    /**
     * Reads stdout only, until end of stream, so the call waits for the process to finish writing.
     * Lines are joined with no separator. The process's streams are closed afterwards.
     */
    protected void logProcessResult(String text, Process p) throws IOException {
        // Decoded with the platform default charset; stderr is closed without being read.
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = reader.readLine();
        StringBuilder stringBuilder = new StringBuilder();
        while (line != null) {
            stringBuilder  .append(line);
            line = reader.readLine();
        }
        reader.close();
        p.getErrorStream().close();
        p.getOutputStream().close();
        log.debug(text + "Command result: {}", stringBuilder.toString());
    }

    @Override
    public boolean isAutostartEnabled() {
        // Reports true without querying the registry.
        return true;
    }

    @Override
    public AdvPanel getAdsBrowser(AdvBrowserType type) {
        // JAVA_FX gives the JavaFX panel and SWT the SWT panel; any other constant falls through
        // to null.
        switch (type){
            case JAVA_FX:
                return new AdvFx();
            case SWT:
                return new AdvSWT();
        }
        return null;
    }

    @Override
    public String getAppFolder() {
        // Null if the ProgramFiles variable is unset.
        return System.getenv("ProgramFiles");
    }

    @Override
    public FileNameExtensionFilter getPlayerFileFilter() {
        return  new FileNameExtensionFilter("Исполняемый файл (*.exe)","exe");
    }

    /**
     * Used as the value name under the Run key.
     */
    abstract public String getAppName();

    @Override
    public void setURLSchema() throws IOException {
        // The commands create the ftrn key under HKCU\Software\Classes, its description and URL
        // Protocol values, an icon, and shell\open\command. With appPath C:\App\a.exe, the icon
        // data is C:\App\a.exe,0 and the command data becomes "C:\App\a.exe" "%1"; reg turns each
        // \" into a literal quote, and Windows substitutes the opened URL for %1.
        String appPath = getApplicationPath()[0];
        List<String> commands = new ArrayList<String>();
        commands.add("reg add HKCU\\Software\\Classes\\ftrn /f");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn /f /ve /t REG_SZ /d \"URL:futuron protocol\"");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn /f /v \"URL Protocol\" /t REG_SZ /d \"");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn\\DefaultIcon /f");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn\\DefaultIcon /f /ve /t REG_SZ /d \""+appPath+",0\"");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn\\shell /f");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn\\shell\\open /f");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn\\shell\\open\\command /f");
        commands.add("reg add HKCU\\Software\\Classes\\ftrn\\shell\\open\\command /f /ve /t REG_SZ /d \"\\\""+appPath+"\\\" \\\"%1\\\"\"");
        ProcessBuilder builder;
        // Each process's output is read to its end before the next command starts, so the commands
        // run in list order.
        for (String command : commands) {
            builder = new ProcessBuilder("cmd.exe","/C",command);
            Process p = builder.start();
            logProcessResult("Set URL schema", p);
        }
    }
}
