/*
 * A JButton whose constructor applies a ButtonType style; other types keep the Swing defaults.
 * Platform.getMainButton returns these.
 */
package tv.tz.client.view;

import javax.swing.JButton;

public class MyButton extends JButton {
    private static final long serialVersionUID = 1L;

    public MyButton(ButtonType type) {
        if (type == ButtonType.IMAGE_BUTTON) {
            // только картинка: без рамки и заливки
            setBorderPainted(false);
            setContentAreaFilled(false);
        }
    }
}
