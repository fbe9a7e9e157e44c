/*
 * Exercises the SWT ad panel from the Windows platform in one JVM with one SWT display. The order
 * is: the demo main, loading and replacing ads including a failed one, clicks and pop-ups, then
 * clear and stop. Browser access goes through SwtBrowser on the SWT thread. The last test ends
 * that thread, so no test can come after it.
 */
package tv.tz.client.view.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tv.tz.client.Eventually.waitFor;
import static tv.tz.client.view.advertising.AdsFixture.ad;
import static tv.tz.client.view.SwtBrowser.evaluate;
import static tv.tz.client.view.SwtBrowser.onBrowser;
import static tv.tz.client.view.SwtBrowser.swtThread;
import static tv.tz.client.view.advertising.AdsFixture.assertEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.PlatformWin;
import tv.tz.client.model.ClientAdsProvider;

/**
 * The SWT ad panel, in a JVM of its own: one panel and one SWT display for the whole class.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdvSWTTest {
    private static AdvPanel panel;

    @BeforeAll
    static void showPanel() throws Exception {
        panel = AdsFixture.show(new PlatformWin(), AdvBrowserType.SWT);
    }

    @Test
    @Order(1)
    void mainShowsTheAdvertisingBrowserBesideTheLabel() throws Exception {
        AdvSWT.main(new String[0]);
        // The fixture's frame is already open, so main's frame is expected as the second of two,
        // at index 1.
        waitFor(() -> Frame.getFrames().length == 2 && Frame.getFrames()[1].isVisible());
        Container content = ((JFrame) Frame.getFrames()[1]).getContentPane();
        assertEquals("!!!!", ((JLabel) content.getComponent(0)).getText());
        // The second child of the content pane wraps the AdvertisingBrowser as its first child.
        Component advertising = ((Container) content.getComponent(1)).getComponent(0);
        assertTrue(advertising instanceof AdvertisingBrowser);
        assertEquals(new Dimension(130, 570), advertising.getSize());
        assertTrue(((Container) advertising).getComponent(0) instanceof AdvSWT);
    }

    @Test
    @Order(2)
    void openContentShowsTheAdAtThePanelSizeReplacesItAndReportsAFailure() throws Exception {
        panel.openContent(ad(1, "first", ""));
        assertEvent(1, AdsStatParam.ADV_SUCCESS);
        waitFor(() -> "first".equals(evaluate("return document.body.innerText")));
        // The first child of the panel holds the canvas the browser is drawn on. Its size is
        // polled because layout settles after loading.
        Component canvas = ((Container) panel.getComponent(0)).getComponent(0);
        waitFor(() -> canvas.getSize().equals(panel.getSize()));
        panel.openContent(ad(2, "second", ""));
        assertEvent(2, AdsStatParam.ADV_SUCCESS);
        waitFor(() -> "second".equals(evaluate("return document.body.innerText")));
        // An ad with a null body must be reported as ERR_ADV_FAILED for its id, 3.
        panel.openContent(new ClientAdsProvider(3L, AdsLocationEnum.RIGHT, null, ""));
        assertEvent(3, AdsStatParam.ERR_ADV_FAILED);
    }

    @Test
    @Order(3)
    void aClickOpensTheAdvertiserOrCountsThePagesNewWindow() throws Exception {
        panel.openContent(ad(4, "uri", "http://tv.local/advertiser"));
        assertEvent(4, AdsStatParam.ADV_SUCCESS);
        onBrowser(browser -> {
            // An empty Event sent as MouseDown on the SWT thread stands for a user's click on the
            // ad.
            browser.notifyListeners(SWT.MouseDown, new Event());
            return null;
        });
        // this machine's desktop has no web browser: browse fails, so no OPEN_BANNER, but the listener hears the click
        waitFor(() -> AdsFixture.clicks.get() == 1);
        // No event at all may have been sent for the click.
        assertTrue(AdsFixture.events.isEmpty());

        panel.openContent(ad(5, "popup", ""));
        assertEvent(5, AdsStatParam.ADV_SUCCESS);
        // A page script opening a window must be reported as OPEN_BANNER for ad 5.
        onBrowser(browser -> browser.execute("window.open('http://tv.local/x')"));
        assertEvent(5, AdsStatParam.OPEN_BANNER);
    }

    @Test
    @Order(4)
    void stopEndsTheShowingAndClearContentForgetsTheScript() throws Exception {
        // currentScript is private, so reflection reads it. It must be set after the earlier tests
        // and null once clearContent has run.
        Field currentScript = AdvSWT.class.getDeclaredField("currentScript");
        currentScript.setAccessible(true);
        assertNotNull(currentScript.get(panel));
        panel.clearContent();
        assertNull(currentScript.get(panel));
        // Taken before stop: once the thread has ended, swtThread() can no longer find it.
        Thread swtThread = swtThread();
        panel.stop();
        // stop must end the SWT thread within five seconds.
        swtThread.join(5000);
        assertFalse(swtThread.isAlive());
    }
}
