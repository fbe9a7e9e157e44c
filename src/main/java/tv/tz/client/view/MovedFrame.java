/*
 * Drags a window: mousePressed remembers the screen point, and each mouseDragged moves the window
 * by the distance since the last point. It must be registered both as a mouse listener and as a
 * mouse motion listener.
 */
package tv.tz.client.view;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Перетаскивает окно за компонент, к которому добавлен слушателем мыши
 */
public class MovedFrame<T extends Window> extends MouseAdapter {
    private final T window;
    private Point pressed;

    public MovedFrame(T window) {
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressed = e.getLocationOnScreen();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Point current = e.getLocationOnScreen();
        // For example, a press at (100,50) followed by a drag to (130,45) moves the window by
        // (+30,-5).
        window.setLocation(window.getX() + current.x - pressed.x, window.getY() + current.y - pressed.y);
        pressed = current;
    }
}
