/*
 * AWT popup menu that shifts every show call by a fixed offset. The Linux platform returns one as
 * its tray menu.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.PopupMenu;

/**
 * Меню, которое показывается со сдвигом от указанной точки
 */
public class OffsetPopupMenu extends PopupMenu {
    private static final long serialVersionUID = 1L;
    private final int offsetX;
    private final int offsetY;

    public OffsetPopupMenu(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void show(Component origin, int x, int y) {
        // For example, with an offset of (-10,20), a show at (300,400) appears at (290,420).
        super.show(origin, x + offsetX, y + offsetY);
    }
}
