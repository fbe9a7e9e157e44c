/*
 * Resolves a file name under the classpath folder /images to an AWT Image for Swing views.
 */
package tv.tz.client.view;

import java.awt.Image;

import javax.swing.ImageIcon;

public class FirstView {

    /**
     * Картинка из папки images в ресурсах
     */
    public static Image loadImage(String name) {
        return new ImageIcon(FirstView.class.getResource("/images/" + name)).getImage();
    }
}
