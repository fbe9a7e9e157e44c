/*
 * Builds a new plain PT Sans font at the requested size on each call.
 */
package tv.tz.client.view;

import java.awt.Font;

public enum PTSansFont {
    REGULAR;

    public Font getFont(int size) {
        return new Font("PT Sans", Font.PLAIN, size);
    }
}
