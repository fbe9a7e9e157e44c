/*
 * Gives tests access to the single SWT browser in the JVM by finding the thread named "swt
 * thread", taking its display and running work there with syncExec.
 */
package tv.tz.client.view;

import java.util.function.Function;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

/**
 * The one SWT browser of this JVM, reached on the "swt thread" that the code under test starts and that owns it.
 */
public final class SwtBrowser {

    private SwtBrowser() {
    }

    public static Thread swtThread() {
        // Throws NoSuchElementException from get() when no thread of that name is running.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("swt thread")).findFirst().get();
    }

    /** Runs the action on the browser, on the SWT thread, and returns its result. */
    public static Object onBrowser(Function<Browser, Object> action) {
        Display display = Display.findDisplay(swtThread());
        Object[] result = new Object[1];
        // Takes the first child of the display's first shell as the browser. syncExec blocks until
        // the action has run, and the one-element array carries its result out of the lambda.
        display.syncExec(() -> result[0] = action.apply((Browser) display.getShells()[0].getChildren()[0]));
        return result[0];
    }

    public static Object evaluate(String script) {
        return onBrowser(browser -> browser.evaluate(script));
    }
}
