/*
 * Swing container that fixes an ad slot's preferred size and fills it with a new AdvSWT panel. The
 * panel sits in the centre of a BorderLayout, so it takes up the whole slot.
 */
package tv.tz.client.view.advertising;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import tv.tz.catalog.ads.AdsLocationEnum;

/**
 * Рекламный блок заданного размера для своего места в окне
 * @see AdvSWT
 */
public class AdvertisingBrowser extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * @param location место блока в окне
     */
    public AdvertisingBrowser(int width, int height, AdsLocationEnum location) {
        super(new BorderLayout());
        setPreferredSize(new Dimension(width, height));
        add(new AdvSWT(), BorderLayout.CENTER);
    }
}
