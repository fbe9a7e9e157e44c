package tv.tz.client.view.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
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
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

/**
 * The SWT ad panel, in a JVM of its own: one panel and one SWT display for the whole class.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdvSWTTest {
    private static final List<EventObject> events = new CopyOnWriteArrayList<EventObject>();
    private static final AtomicInteger clicks = new AtomicInteger();
    private static AdvPanel panel;

    @BeforeAll
    static void showPanel() throws Exception {
        ((EventDispatcher) AplicationContextHolder.getBean("eventDispatcher")).addListener(events::add);
        SwingUtilities.invokeAndWait(() -> {
            panel = new PlatformWin().getAdsBrowser(AdvBrowserType.SWT);
            panel.setPreferredSize(new Dimension(300, 250));
            panel.setListener(clicks::incrementAndGet);
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }

    private static Display display() {
        return Display.findDisplay(Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("swt thread")).findFirst().get());
    }

    private static Browser browser() {
        return (Browser) display().getShells()[0].getChildren()[0];
    }

    private static Object evaluate(String script) {
        Object[] result = new Object[1];
        display().syncExec(() -> result[0] = browser().evaluate(script));
        return result[0];
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }

    private static void assertEvent(long id, AdsStatParam param) throws InterruptedException {
        waitFor(() -> !events.isEmpty());
        AdsClickEvent event = (AdsClickEvent) events.remove(0);
        assertEquals(id, event.getId());
        assertEquals(AdsLocationEnum.RIGHT, event.getLocation());
        assertEquals(param, event.getParam());
    }

    private static ClientAdsProvider ad(long id, String body, String uri) {
        return new ClientAdsProvider(id, AdsLocationEnum.RIGHT, "<html><body>" + body + "</body></html>", uri);
    }

    @Test
    @Order(1)
    void mainShowsTheAdvertisingBrowserBesideTheLabel() throws Exception {
        AdvSWT.main(new String[0]);
        waitFor(() -> Frame.getFrames().length == 2 && Frame.getFrames()[1].isVisible());
        Container content = ((JFrame) Frame.getFrames()[1]).getContentPane();
        assertEquals("!!!!", ((JLabel) content.getComponent(0)).getText());
        Component advertising = ((Container) content.getComponent(1)).getComponent(0);
        assertTrue(advertising instanceof AdvertisingBrowser);
        assertEquals(new Dimension(130, 570), advertising.getSize());
        assertTrue(((Container) advertising).getComponent(0) instanceof AdvSWT);
    }

    @Test
    @Order(2)
    void openContentShowsTheAdAtThePanelSizeAndReplacesItAndReportsAFailure() throws Exception {
        panel.openContent(ad(1, "first", ""));
        assertEvent(1, AdsStatParam.ADV_SUCCESS);
        waitFor(() -> "first".equals(evaluate("return document.body.innerText")));
        Component canvas = ((Container) panel.getComponent(0)).getComponent(0);
        waitFor(() -> canvas.getSize().equals(panel.getSize()));
        panel.openContent(ad(2, "second", ""));
        assertEvent(2, AdsStatParam.ADV_SUCCESS);
        waitFor(() -> "second".equals(evaluate("return document.body.innerText")));
        panel.openContent(new ClientAdsProvider(3L, AdsLocationEnum.RIGHT, null, ""));
        assertEvent(3, AdsStatParam.ERR_ADV_FAILED);
    }

    @Test
    @Order(3)
    void aClickOpensTheAdvertiserOrCountsThePagesNewWindow() throws Exception {
        panel.openContent(ad(30, "uri", "http://tv.local/advertiser"));
        assertEvent(30, AdsStatParam.ADV_SUCCESS);
        display().syncExec(() -> browser().notifyListeners(SWT.MouseDown, new Event()));
        // this machine's desktop has no web browser: browse fails, so no OPEN_BANNER, but the listener hears the click
        waitFor(() -> clicks.get() == 1);
        assertTrue(events.isEmpty());

        panel.openContent(ad(4, "<a id='go' href='http://tv.local/x' target='_blank'>go</a>", ""));
        assertEvent(4, AdsStatParam.ADV_SUCCESS);
        display().syncExec(() -> browser().execute("window.open('http://tv.local/x')"));
        assertEvent(4, AdsStatParam.OPEN_BANNER);
    }

    @Test
    @Order(4)
    void stopEndsTheShowingAndClearContentForgetsTheScript() throws Exception {
        Field currentScript = AdvSWT.class.getDeclaredField("currentScript");
        currentScript.setAccessible(true);
        assertNotNull(currentScript.get(panel));
        panel.clearContent();
        assertNull(currentScript.get(panel));
        Thread swtThread = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("swt thread")).findFirst().get();
        panel.stop();
        swtThread.join(5000);
        assertFalse(swtThread.isAlive());
    }
}
