/*
 * Polling helper for tests whose outcome appears asynchronously.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

/**
 * Waits up to ten seconds for what another thread (SWT, JavaFX, a started program) does.
 */
public final class Eventually {

    private Eventually() {
    }

    public static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps and stops early once the condition holds. The
        // condition is checked once more by the assertion, so a condition that is still false
        // fails the test.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }
}
