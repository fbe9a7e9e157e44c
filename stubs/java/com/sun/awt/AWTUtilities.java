/*
 * Sets only the background alpha, without the JDK 8 class's translucency-support check.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.Window;

/**
 * Replacement for the JDK 8 class of this name, gone since Java 11: only the call that
 * AbstractPlatformWin makes, done through public AWT.
 */
public final class AWTUtilities {

    private AWTUtilities() {
    }

    /**
     * A non-opaque window gets a background whose alpha is 0; an opaque one, an alpha of 255.
     */
    public static void setWindowOpaque(Window window, boolean isOpaque) {
        Color background = window.getBackground() == null ? Color.BLACK : window.getBackground();
        window.setBackground(new Color(background.getRed(), background.getGreen(), background.getBlue(), isOpaque ? 255 : 0));
    }
}
