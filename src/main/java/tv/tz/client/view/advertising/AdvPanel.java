/*
 * Contract shared by ad panels such as AdvFx: accept a click listener, show an ad, and stop.
 * clearContent is package-private, so only this package can reset a panel's content.
 */
package tv.tz.client.view.advertising;

import javax.swing.JPanel;

import tv.tz.client.model.ClientAdsProvider;

/**
 * Панель, которая показывает рекламу
 */
public abstract class AdvPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public abstract void setListener(AdvBrowserListener listener);

    public abstract void openContent(ClientAdsProvider adsProvider);

    abstract void clearContent();

    public abstract void stop();
}
