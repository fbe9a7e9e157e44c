/*
 * Checks that both SWT-backed components fail without hanging when the process's SWT display
 * already exists. The browser dialog then comes back hidden, and the ad panel throws.
 */
package tv.tz.client.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.view.advertising.AdvSWT;

/**
 * Both SWT browsers in a JVM of its own whose one SWT display is already taken, so theirs cannot start.
 */
class SwtStartFailureTest {
    private static Display taken;

    @BeforeAll
    static void takeTheDisplay() {
        // Created on the test thread before any test, so the display the code under test tries to
        // create cannot start.
        taken = new Display();
    }

    @Test
    void theBrowserFrameReturnsAHiddenDialog() {
        // The preemptive ten-second limit turns a hung SWT start into a test failure, and the
        // dialog it returns must not be visible.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> BrowserFrame.openWebStream("TV", "id", 300, 200, null, false)).isVisible());
    }

    @Test
    void theAdPanelThrows() {
        AdvSWT panel = new AdvSWT();
        // Only a RuntimeException, or a subclass, passes; a call that completes normally fails the
        // test.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(RuntimeException.class,
                () -> panel.openContent(new ClientAdsProvider(1L, AdsLocationEnum.RIGHT, "<p>ad</p>", ""))));
    }
}
