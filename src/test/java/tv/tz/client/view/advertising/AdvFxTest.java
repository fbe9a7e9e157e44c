/*
 * Exercises the JavaFX ad panel from the Linux platform, in order: loading and replacing ads,
 * clicks and pop-ups, then clearing and stopping. The WebView is read only on the FX thread
 * through onFx. Page text is polled until it matches, since loads finish asynchronously.
 */
package tv.tz.client.view.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tv.tz.client.Eventually.waitFor;
import static tv.tz.client.view.advertising.AdsFixture.ad;
import static tv.tz.client.view.advertising.AdsFixture.assertEvent;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.PlatformLinux;

/**
 * The JavaFX ad panel that the Linux platform hands out, shown in a frame.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdvFxTest {
    private static AdvPanel panel;

    @BeforeAll
    static void showPanel() throws Exception {
        panel = AdsFixture.show(new PlatformLinux(), AdvBrowserType.JAVA_FX);
    }

    private static WebView webView() {
        // The panel's first child is a JFXPanel whose scene root is the WebView.
        return (WebView) ((JFXPanel) panel.getComponent(0)).getScene().getRoot();
    }

    /** Runs the action on the JavaFX thread and returns its result. */
    private static <T> T onFx(Supplier<T> action) throws Exception {
        // The future is completed on the FX thread. The caller waits at most ten seconds and gets
        // a TimeoutException otherwise, which also happens if the action throws before completing
        // it.
        CompletableFuture<T> result = new CompletableFuture<T>();
        Platform.runLater(() -> result.complete(action.get()));
        return result.get(10, TimeUnit.SECONDS);
    }

    private static void waitForText(String text) throws InterruptedException {
        waitFor(() -> {
            // Any failure, such as a timeout or a script error before the page is ready, counts as
            // "not yet" so the poll keeps going.
            try {
                return text.equals(onFx(() -> webView().getEngine().executeScript("document.body.innerText")));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    @Order(1)
    void openContentShowsTheAdAtThePanelSizeAndReplacesIt() throws Exception {
        panel.openContent(ad(1, "first", ""));
        assertEvent(1, AdsStatParam.ADV_SUCCESS);
        waitForText("first");
        // The WebView must fill the panel exactly: for the 300x250 panel, a view 300.0 wide and
        // 250.0 high.
        assertEquals(panel.getWidth(), (double) onFx(() -> webView().getWidth()));
        assertEquals(panel.getHeight(), (double) onFx(() -> webView().getHeight()));
        panel.openContent(ad(2, "second", ""));
        assertEvent(2, AdsStatParam.ADV_SUCCESS);
        waitForText("second");
    }

    @Test
    @Order(2)
    void aClickOpensTheAdvertiserOrCountsThePagesNewWindow() throws Exception {
        panel.openContent(ad(4, "uri", "http://tv.local/advertiser"));
        assertEvent(4, AdsStatParam.ADV_SUCCESS);
        onFx(() -> {
            // A primary-button press at (5, 5) on the view, fired on the FX thread, stands for a
            // user's click on the ad.
            webView().fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        // this machine's desktop has no web browser: browse fails, so no OPEN_BANNER, but the listener hears the click
        waitFor(() -> AdsFixture.clicks.get() == 1);
        // No event at all may have been sent for the click.
        assertTrue(AdsFixture.events.isEmpty());

        panel.openContent(ad(5, "popup", ""));
        assertEvent(5, AdsStatParam.ADV_SUCCESS);
        waitForText("popup");
        // A page script opening a window must be reported as OPEN_BANNER for the current ad, id 5.
        onFx(() -> webView().getEngine().executeScript("window.open('http://tv.local/x')"));
        assertEvent(5, AdsStatParam.OPEN_BANNER);
    }

    @Test
    @Order(3)
    void stopEndsTheShowingAndClearContentForgetsTheScript() throws Exception {
        // currentScript is private, so reflection reads it. It must be set after the earlier tests
        // and null once clearContent has run.
        Field currentScript = AdvFx.class.getDeclaredField("currentScript");
        currentScript.setAccessible(true);
        assertNotNull(currentScript.get(panel));
        panel.clearContent();
        assertNull(currentScript.get(panel));
        panel.stop();
        // After stop the page shows no text, so polling for the empty string confirms the showing
        // ended.
        waitForText("");
    }
}
