/*
 * Callback that AdvFx calls on every mouse press over the ad, after any advertiser page has been
 * opened.
 */
package tv.tz.client.view.advertising;

public interface AdvBrowserListener {
    void mouseClick();
}
