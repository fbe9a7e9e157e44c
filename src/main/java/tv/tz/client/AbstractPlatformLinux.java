/*
 * Supplies Linux behavior for the client's platform layer: opening folders, launching VLC, naming
 * the host, choosing update URLs and update files, and picking look-and-feel resources. Many
 * methods return fixed values. Others start external programs with ProcessBuilder or Runtime.exec
 * and return without waiting for them. The drag, opacity, CD-writing and URL-scheme hooks are
 * empty, and concrete subclasses such as PlatformLinux add the UI-specific parts.
 */
package tv.tz.client;

import java.awt.PopupMenu;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.view.OffsetPopupMenu;
import tv.tz.client.view.advertising.AdvFx;
import tv.tz.client.view.advertising.AdvPanel;
import tv.tz.client.view.settings.SettingsButtons;

public abstract class AbstractPlatformLinux extends AbstractPlatform {
    private static final Logger             log = LoggerFactory.getLogger(AbstractPlatformLinux.class);
    private static final String             PLATFORM_NAME = "Linux";

    /**
     * Открывает указанную папку
     * @param parentFolder - путь папки, которую нужно открыть
     * @throws IOException
     */
    @Override
    public void openFolder(String parentFolder) throws IOException {
        // If the superclass attempt throws anything, including an Error, the folder is handed to
        // xdg-open instead; an IOException from that fallback propagates to the caller.
        try {
            super.openFolder(parentFolder);
        } catch( Throwable e ) {
            //fallback
            Runtime.getRuntime().exec( new String[]{ "xdg-open", parentFolder } );
        }
    }

    /**
     * Opens the parent folder; Linux has no common way to select the child in it.
     */
    @Override
    public void openFolder(String parentFolder, String nameFolder) throws IOException {
        openFolder(parentFolder);
    }

    /**
     * Команда запуска плеера с параметрами
     */
    protected String getPlayerPath() {
        // Program name and fixed VLC options in one space-separated string; getIptvPlayerPath
        // appends more options to it.
        return "vlc --no-qt-privacy-ask --no-qt-updates-notif";
    }

    @Override
    public void startPlayer( String playerPath, final String url ) throws IOException {
        // A null path runs the vlc found on the PATH. Otherwise playerPath is passed to
        // ProcessBuilder as a single program argument, so it must name only the executable, with
        // no options, though spaces in it are kept.
        if( playerPath == null ) {
            ProcessBuilder builder = new ProcessBuilder("vlc", url);
            // The player is started and left running; its output is not read.
            builder.start();
        } else {
            ProcessBuilder builder = new ProcessBuilder(playerPath, url);
            builder.start();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getInfoTestExePath() {
        return "infotest\\client_collect.bat";
    }

    /** {@inheritDoc} */
    @Override
    public String getPCName(){
        try {
            // Returns null when the local host name cannot be resolved, so callers must accept
            // null.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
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
        return updateDetails.getUpdateUrlLinux();
    }

    /**{@inheritDoc}*/
    @Override
    public void runUpdate( String absolutePath ) throws IOException {
        // The path is run directly as one argument, without a shell, so spaces in it do not split
        // it.
        Runtime.getRuntime().exec( new String[]{ absolutePath } );
    }

    /**{@inheritDoc}*/
    @Override
    public File createUpdateFile() throws IOException {
        // Creates an empty file in the default temporary directory whose name starts with
        // futuron_update, has a random middle and ends in .sh.
        return File.createTempFile("futuron_update", ".sh" );
    }

    /**{@inheritDoc}*/
    @Override
    public String getResourceLookAndFeel() {
        return "/res_linux.xml";
    }

    @Override
    public void setDraggableProperty(JRootPane rootPane) {
    }

    @Override
    public void clickMinimize(JFrame frame, boolean tray) {
        // The tray flag is ignored, so the frame is always iconified.
        frame.setState(JFrame.ICONIFIED);
    }

    /**{@inheritDoc}*/
    @Override
    public boolean showButtonFiles(){
        return false;
    }

    /**{@inheritDoc}*/
    @Override
    public boolean showShadowButton(){
        return false;
    }

    protected String getBurnerPath() {
        return System.getProperty("user.dir") + "/img_burn/ImgBurn.exe";
    }

    protected String getIptvPlayerPath() {
        // Example: the result is "vlc --no-qt-privacy-ask --no-qt-updates-notif
        // --network-caching=1000 --sout-keep --loop " with a trailing space.
        return getPlayerPath() + " " + "--network-caching=1000 --sout-keep --loop ";
    }

    @Override
    public void startIptvPlayer(String url) throws IOException {
        // Each option is a separate argument because ProcessBuilder does not split strings; the
        // stream address goes last.
        ProcessBuilder builder = new ProcessBuilder("vlc", "--network-caching=1000", "--sout-keep", "--loop", url);
        builder.start();
    }

    @Override
    public List<SettingsButtons> getUnvisibleSettingsButtons() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        List<SettingsButtons> list = new ArrayList<SettingsButtons>();
        list.add(SettingsButtons.SUBSCRIPTIONS);
        return list;
    }

    @Override
    public void setWindowOpacity(Window window) {

    }

    @Override
    public PopupMenu getTrayMenu() {
        return new OffsetPopupMenu(0, -55);
    }

    @Override
    public void setPaneOpacity(RootPaneContainer dialog) {

    }

    @Override
    public int getWindowBorderArc() {
        // No corner rounding, where the Windows base returns 10.
        return 0;
    }

    @Override
    public String[] getApplicationPath() {
        // One-element array; e.g. with working directory /opt/app it returns /opt/app/futuron.sh.
        return new String[]{System.getProperty("user.dir") + File.separator+"futuron.sh"};
    }

    /**{@inheritDoc}*/
    @Override
    public AdvPanel getAdsBrowser(AdvBrowserType type) {
        // The requested type is ignored, so a JavaFX panel is always returned.
        return new AdvFx();
    }

    /**{@inheritDoc}*/
    @Override
    public String getAppFolder() {
        return "/";
    }

    @Override
    public FileNameExtensionFilter getPlayerFileFilter() {
        // No extension filter is supplied on Linux.
        return null;
    }

    /**{@inheritDoc}*/
    @Override
    public void writeFilesToCD(String diskLetter, String label, Collection<WrittenContent> files) throws Exception {
    }

    /**{@inheritDoc}*/
    @Override
    public void setURLSchema() {
    }
}
