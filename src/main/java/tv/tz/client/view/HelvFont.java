/*
 * Builds a new plain Helvetica font at the requested point size on each call.
 */
package tv.tz.client.view;

import java.awt.Font;

public enum HelvFont {
    NORMAL;

    public Font getFont(int size) {
        return new Font("Helvetica", Font.PLAIN, size);
    }
}
