/*
 * These tests drive the browser dialog through its public entry points in a fixed order, and each
 * test picks up the dialog that the test before it left. main opens it. The platform's openBrowser
 * retitles and resizes it. openWebStream points it at a local HTTP server. The close button hides
 * it, and a later openWebStream hands back the same instance. A drag on the title bar then moves
 * it. Page content is read through SwtBrowser.evaluate on the SWT thread and polled with waitFor,
 * because loading is asynchronous.
 */
package tv.tz.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tv.tz.client.Eventually.waitFor;
import static tv.tz.client.view.SwtBrowser.evaluate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import tv.tz.client.Platform;
import tv.tz.client.PlatformWin;

/**
 * The browser dialog, in a JVM of its own: one dialog and one SWT display for the whole class.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrowserFrameTest {
    private static final Platform platform = new PlatformWin();

    /**
     * Returns the first visible BrowserFrame among all AWT windows, or null while none is shown;
     * waitFor polls on this. A hidden dialog is not found, so tests that hide it keep their own
     * reference.
     */
    private static BrowserFrame dialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof BrowserFrame && window.isVisible()) {
                return (BrowserFrame) window;
            }
        }
        return null;
    }

    /**
     * Walks the tree depth first and returns the text of the first JLabel met. A label whose text
     * is null counts as no title, and the search goes on to later components.
     */
    private static String title(Container container) {
        for (Component component : container.getComponents()) {
            String title = component instanceof JLabel ? ((JLabel) component).getText()
                    : component instanceof Container ? title((Container) component) : null;
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    /**
     * Expected origin uses integer division: on a 1920x1080 screen a 665x430 dialog must sit at
     * (627, 325), with (1920-665)/2 = 627 and (1080-430)/2 = 325.
     */
    private static void assertCentred(Rectangle bounds, int width, int height) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(new Rectangle((screen.width - width) / 2, (screen.height - height) / 2, width, height), bounds);
    }

    @Test
    @Order(1)
    void mainOpensTheCentredDemoDialog() throws Exception {
        BrowserFrame.main(new String[0]);
        waitFor(() -> dialog() != null);
        assertCentred(dialog().getBounds(), 665, 430);
        assertEquals("YouTube", title(dialog()));
    }

    @Test
    @Order(2)
    void openBrowserPlaysAVideoInTheTitledDialog() throws Exception {
        platform.openBrowser("PXchNeYUmPA", "Новости", false);
        assertEquals("Новости", title(dialog()));
        assertCentred(dialog().getBounds(), 890, 570);
        // no Flash here: the page shows its message and the link instead of the player
        waitFor(() -> String.valueOf(evaluate("return document.body.innerText")).startsWith("У Вас нет Flash Player."));
        assertEquals("http://get.adobe.com/flashplayer/otherversions", evaluate("return document.links[0].href"));
    }

    @Test
    @Order(3)
    void webStreamLoadsTheUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        // Each request is counted, so the test can prove that the dialog fetched the page exactly
        // once.
        server.createContext("/stream", exchange -> {
            requests.incrementAndGet();
            byte[] page = "<html><body>live</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            BrowserFrame.openWebStream("Эфир", url, 665, 430, platform, true);
            assertEquals("Эфир", title(dialog()));
            waitFor(() -> "live".equals(evaluate("return document.body.innerText")));
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Order(4)
    void closeButtonStopsAndHidesAndTheNextStreamReusesTheDialog() throws Exception {
        BrowserFrame dialog = dialog();
        // The click runs on the event thread, and invokeAndWait returns only after it has, so the
        // visibility check sees its effect.
        SwingUtilities.invokeAndWait(() -> dialog.getCloseButton().doClick());
        assertFalse(dialog.isVisible());
        // Closing also navigates the browser away, to about:blank.
        waitFor(() -> "about:blank".equals(evaluate("return location.href")));
        // The same dialog object must come back, shown again rather than rebuilt.
        assertSame(dialog, BrowserFrame.openWebStream("YouTube", "PXchNeYUmPA", 665, 430, platform, false));
        assertTrue(dialog.isVisible());
        platform.checkFocusYoutube();
        waitFor(dialog::isFocused);
    }

    @Test
    @Order(5)
    void draggingTheTitleBarMovesTheDialog() throws Exception {
        BrowserFrame dialog = dialog();
        // The first child of the content pane is taken to be the title bar.
        Component titleBar = ((Container) dialog.getContentPane()).getComponent(0);
        Rectangle before = dialog.getBounds();
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            // Press at screen (300, 300), then drag to (340, 290). The component coordinates (10,
            // 10) and (50, 0) move by the same (+40, -10), which is the shift the dialog must
            // make.
            titleBar.dispatchEvent(new MouseEvent(titleBar, MouseEvent.MOUSE_PRESSED, now, 0, 10, 10, 300, 300, 1, false, MouseEvent.BUTTON1));
            titleBar.dispatchEvent(new MouseEvent(titleBar, MouseEvent.MOUSE_DRAGGED, now, 0, 50, 0, 340, 290, 0, false, MouseEvent.BUTTON1));
        });
        waitFor(() -> dialog.getX() == before.x + 40 && dialog.getY() == before.y - 10);
    }
}
