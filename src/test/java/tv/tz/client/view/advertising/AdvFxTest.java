package tv.tz.client.view.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.lang.reflect.Field;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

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

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.PlatformLinux;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

/**
 * The JavaFX ad panel that the Linux platform hands out, shown in a frame.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdvFxTest {
    private static final List<EventObject> events = new CopyOnWriteArrayList<EventObject>();
    private static final AtomicInteger clicks = new AtomicInteger();
    private static AdvPanel panel;

    @BeforeAll
    static void showPanel() throws Exception {
        ((EventDispatcher) AplicationContextHolder.getBean("eventDispatcher")).addListener(events::add);
        SwingUtilities.invokeAndWait(() -> {
            panel = new PlatformLinux().getAdsBrowser(AdvBrowserType.JAVA_FX);
            panel.setPreferredSize(new Dimension(300, 250));
            panel.setListener(clicks::incrementAndGet);
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }

    private static WebView webView() {
        return (WebView) ((JFXPanel) panel.getComponent(0)).getScene().getRoot();
    }

    /** Runs the action on the JavaFX thread and returns its result. */
    private static <T> T onFx(Supplier<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<T>();
        Platform.runLater(() -> result.complete(action.get()));
        return result.get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }

    private static void waitForText(String text) throws InterruptedException {
        waitFor(() -> {
            try {
                return text.equals(onFx(() -> webView().getEngine().executeScript("document.body.innerText")));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static void assertEvent(long id, AdsStatParam param) throws InterruptedException {
        waitFor(() -> !events.isEmpty());
        AdsClickEvent event = (AdsClickEvent) events.remove(0);
        assertEquals(id, event.getId());
        assertEquals(param, event.getParam());
    }

    private static ClientAdsProvider ad(long id, String body, String uri) {
        return new ClientAdsProvider(id, AdsLocationEnum.RIGHT, "<html><body>" + body + "</body></html>", uri);
    }

    @Test
    @Order(1)
    void openContentShowsTheAdAtThePanelSizeReplacesIt() throws Exception {
        panel.openContent(ad(1, "first", ""));
        assertEvent(1, AdsStatParam.ADV_SUCCESS);
        waitForText("first");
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
            webView().fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
        // this machine's desktop has no web browser: browse fails, so no OPEN_BANNER, but the listener hears the click
        waitFor(() -> clicks.get() == 1);
        assertTrue(events.isEmpty());

        panel.openContent(ad(5, "popup", ""));
        assertEvent(5, AdsStatParam.ADV_SUCCESS);
        waitForText("popup");
        onFx(() -> webView().getEngine().executeScript("window.open('http://tv.local/x')"));
        assertEvent(5, AdsStatParam.OPEN_BANNER);
    }

    @Test
    @Order(3)
    void stopEndsTheShowingAndClearContentForgetsTheScript() throws Exception {
        Field currentScript = AdvFx.class.getDeclaredField("currentScript");
        currentScript.setAccessible(true);
        assertNotNull(currentScript.get(panel));
        panel.clearContent();
        assertNull(currentScript.get(panel));
        panel.stop();
        waitForText("");
    }
}
