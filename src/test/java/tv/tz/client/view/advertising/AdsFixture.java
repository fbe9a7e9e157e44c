/*
 * Shared setup for the ad panel tests. show builds the platform's panel at 300x250 inside a
 * packed, visible frame on the event thread. It also records every event from the eventDispatcher
 * bean and counts the clicks reported to the panel's listener. assertEvent and ad then let tests
 * post an ad and check the statistics event it caused.
 */
package tv.tz.client.view.advertising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static tv.tz.client.Eventually.waitFor;

import java.awt.Dimension;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.Platform;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

/**
 * An ad panel of the platform shown in a frame, with the events of the eventDispatcher bean and the clicks its
 * listener hears.
 */
class AdsFixture {
    /**
     * Written by the dispatcher listener on other threads while tests remove from it, hence a
     * copy-on-write list. It is static, so it is shared by every test in the JVM.
     */
    static final List<EventObject> events = new CopyOnWriteArrayList<EventObject>();
    static final AtomicInteger clicks = new AtomicInteger();

    static AdvPanel show(Platform platform, AdvBrowserType type) throws Exception {
        ((EventDispatcher) AplicationContextHolder.getBean("eventDispatcher")).addListener(events::add);
        AdvPanel[] panel = new AdvPanel[1];
        // invokeAndWait returns only once the panel is built and its frame shown, so the caller
        // gets a ready panel.
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = platform.getAdsBrowser(type);
            panel[0].setPreferredSize(new Dimension(300, 250));
            panel[0].setListener(clicks::incrementAndGet);
            JFrame frame = new JFrame();
            frame.add(panel[0]);
            frame.pack();
            frame.setVisible(true);
        });
        return panel[0];
    }

    static void assertEvent(long id, AdsStatParam param) throws InterruptedException {
        // Waits for the first event to arrive, then consumes the oldest one. Tests must therefore
        // assert events in the order they were sent.
        waitFor(() -> !events.isEmpty());
        AdsClickEvent event = (AdsClickEvent) events.remove(0);
        assertEquals(id, event.getId());
        assertEquals(AdsLocationEnum.RIGHT, event.getLocation());
        assertEquals(param, event.getParam());
    }

    static ClientAdsProvider ad(long id, String body, String uri) {
        // Every fixture ad is placed at RIGHT, which assertEvent checks for; the body is wrapped
        // in a minimal HTML page.
        return new ClientAdsProvider(id, AdsLocationEnum.RIGHT, "<html><body>" + body + "</body></html>", uri);
    }
}
