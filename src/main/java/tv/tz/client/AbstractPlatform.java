/*
 * Supplies the defaults shared by Platform implementations and leaves the platform-specific
 * methods abstract. Autostart requests are ignored and always read back as disabled. Every player
 * type is offered, the user data folder is the home directory, and there are no default
 * credentials and no debug mode. Subclasses override whatever differs.
 */
package tv.tz.client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import tv.tz.client.player.PlayerTypeEnum;

/**
 * Общее для всех платформ
 */
public abstract class AbstractPlatform implements Platform {

    /**
     * Открывает папку средствами рабочего стола; бросает исключение, если это невозможно
     */
    @Override
    public void openFolder(String parentFolder) throws IOException {
        Desktop.getDesktop().open(new File(parentFolder));
    }

    @Override
    public void setAutostart(boolean enable) throws IOException {
    }

    @Override
    public boolean isAutostartEnabled() {
        return false;
    }

    @Override
    public List<PlayerTypeEnum> getPlayersTypes() {
        // Arrays.asList gives a fixed-size list in enum declaration order, EMBEDDED then OTHER.
        return Arrays.asList(PlayerTypeEnum.values());
    }

    @Override
    public void checkFocusYoutube() {
    }

    @Override
    public File getUserDataFolder() {
        return new File(System.getProperty("user.home"));
    }

    @Override
    public String getDefaultLogin() {
        return null;
    }

    @Override
    public String getDefaultPassword() {
        return null;
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
