/*
 * Completes the Linux platform: on top of AbstractPlatformLinux it builds the window-control
 * buttons, picks the category button font and lists the player choices, while opening a browser
 * does nothing.
 */
package tv.tz.client;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import tv.tz.client.player.PlayerTypeEnum;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;

public class PlatformLinux extends AbstractPlatformLinux implements Platform {
    @Override
    public MyButton getMainButton(FunctionalButtonType type) {
        MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
        // Only the button name differs by type, and any type not listed falls back to the close
        // button's name.
        switch (type){
            case CLOSE:
                button.setName("Button.CloseWin");
                break;
            case EXPAND:
                button.setName("Button.ExpandWin");
                break;
            case MINIMIZE:
                button.setName("Button.MinimizeWin");
                break;
            default:
                button.setName("Button.CloseWin");
        }
        return button;
    }

    @Override
    public Font getCategoryButtonFont() {
        return HelvFont.NORMAL.getFont(12);
    }

    @Override
    public void openBrowser(String url, String title, boolean webStream) {

    }

    @Override
    public List<PlayerTypeEnum> getPlayersTypes() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(PlayerTypeEnum.EMBEDDED, PlayerTypeEnum.OTHER);
    }
}
