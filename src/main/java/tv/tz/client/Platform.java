/*
 * Declares every operation whose behaviour depends on the operating system: opening folders,
 * starting players and updates, autostart and URL schema setup, window chrome and look, ad panels,
 * disc burning and debug defaults. AbstractPlatform holds the shared defaults. The tests show the
 * Windows implementation starting external programs and registry commands, while the Linux one
 * leaves autostart, URL schema and burning without effect.
 */
package tv.tz.client;

import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.advertising.AdvPanel;
import tv.tz.client.view.settings.SettingsButtons;

/**
 * Что клиент делает по-своему на каждой платформе
 */
public interface Platform {
    void openFolder(String parentFolder) throws IOException;

    /**
     * The tests show Windows opening the parent with the named child selected when that child
     * exists, and only the parent otherwise; Linux opens the parent in both cases.
     */
    void openFolder(String parentFolder, String nameFolder) throws IOException;

    /**
     * A null playerPath runs the platform's default player, and the url always reaches the player
     * as one argument, even when it contains spaces.
     */
    void startPlayer(String playerPath, String url) throws IOException;

    /**
     * Runs the default player with stream options placed before the url.
     */
    void startIptvPlayer(String url) throws IOException;

    String getInfoTestExePath();

    String getPCName();

    String getPlatformName();

    DirectionPlaceButton getDirection();

    /**
     * Returns the address from updateDetails that belongs to this operating system.
     */
    String getPlatformUpdateUrl(DtoUpdateDetails updateDetails);

    void runUpdate(String absolutePath) throws IOException;

    /**
     * Each call yields a distinct file, ending in .exe on Windows and .sh on Linux.
     */
    File createUpdateFile() throws IOException;

    String getResourceLookAndFeel();

    void setDraggableProperty(JRootPane rootPane);

    void clickMinimize(JFrame frame, boolean tray);

    boolean showButtonFiles();

    boolean showShadowButton();

    List<SettingsButtons> getUnvisibleSettingsButtons();

    void setWindowOpacity(Window window);

    void setPaneOpacity(RootPaneContainer container);

    PopupMenu getTrayMenu();

    int getWindowBorderArc();

    String[] getApplicationPath();

    void setAutostart(boolean enable) throws IOException;

    boolean isAutostartEnabled();

    AdvPanel getAdsBrowser(AdvBrowserType type);

    String getAppFolder();

    FileNameExtensionFilter getPlayerFileFilter();

    void setURLSchema() throws IOException;

    MyButton getMainButton(FunctionalButtonType type);

    Font getCategoryButtonFont();

    /**
     * label becomes the volume label, with characters such as quotes, backslashes and line breaks
     * removed; if nothing is left, a default label is used.
     */
    void writeFilesToCD(String diskLetter, String label, Collection<WrittenContent> files) throws Exception;

    void openBrowser(String url, String title, boolean webStream);

    void checkFocusYoutube();

    List<PlayerTypeEnum> getPlayersTypes();

    File getUserDataFolder();

    String getDefaultLogin();

    String getDefaultPassword();

    boolean isDebug();
}
