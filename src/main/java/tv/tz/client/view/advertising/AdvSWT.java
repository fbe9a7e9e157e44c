/*
 * Shows an ad script in an SWT browser embedded in a Swing panel, and reports loads, failures and
 * clicks as AdsClickEvents through the application's event dispatcher. The first openContent call
 * starts a dedicated thread that creates the SWT display, a canvas-backed shell and the browser,
 * then runs the SWT event loop, while the caller waits on the shared lock until that thread sets
 * ready. Every openContent call then passes the script to the SWT thread through syncExec. The
 * listeners read adsProvider when an event arrives, so they act for whichever provider was opened
 * last. stop clears ready on the SWT thread, which ends the loop and disposes the display.
 */
package tv.tz.client.view.advertising;

import java.awt.Canvas;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

/**
 * @see AdvertisingBrowser
 */
public class AdvSWT extends AdvPanel {

    private static final long serialVersionUID = 3291662740200299949L;

    static {
        // Set in a static initializer so the property is in place before any instance embeds an
        // SWT shell into an AWT canvas, which SWT_AWT on X11 relies on.
        System.setProperty("sun.awt.xembedserver", "true");
    }

    protected static final Logger log = LoggerFactory.getLogger(AdvSWT.class);

    /**
     * One monitor for all instances: notifyAll wakes every waiting openContent caller, and each
     * then rechecks the ready flag of its own panel.
     */
    private static final Object lock = new Object();

    /**
     * Created on the SWT thread; other threads reach display and browser only through
     * display.syncExec, apart from the null check of display in openContent.
     */
    private Display display;
    private Browser browser;

    private Thread swtThread;

    /**
     * Becomes true once the shell is open or the start has failed, which releases openContent;
     * stop sets it false, which ends the event loop.
     */
    private boolean ready;
    private String currentScript;

    private AdvBrowserListener listener;
    private ClientAdsProvider adsProvider;
    private AbstractEventDispatcher eventDispatcher;

    public AdvSWT() {
        setLayout(new GridBagLayout());
        // Construction needs the application context to hold a bean named eventDispatcher of this
        // type.
        eventDispatcher = (AbstractEventDispatcher) AplicationContextHolder.getBean("eventDispatcher");
    }

    @Override
    public void setListener(AdvBrowserListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void openContent(final ClientAdsProvider pAdsProvider) {
        adsProvider = pAdsProvider;
        // Only the first call builds the UI; later calls go straight to the syncExec below and
        // reuse the same browser.
        if (display == null) {
            final JPanel mainPanel = new JPanel();
            add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                    GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            mainPanel.setLayout(new GridBagLayout());

            // The Display is created on this thread, so SWT lets its widgets be built and used
            // only here; all other access goes through syncExec.
            swtThread = new Thread("swt thread") {
                @Override
                public void run() {
                    Canvas canvas = null;
                    Shell shell = null;
                    try {
                        display = new Display();

                        canvas = new Canvas();
                        mainPanel.add(canvas, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Lays out the panel holding the new canvas before SWT_AWT.new_Shell
                        // builds the shell on it.
                        validate();

                        shell = SWT_AWT.new_Shell(display, canvas);
                        shell.setLayout(new FillLayout());
                        // children inherit the parent background
                        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

                        browser = new Browser(shell, SWT.EMBEDDED);
                        // An empty Menu is installed as the context menu in place of the browser's
                        // own.
                        browser.setMenu(new Menu(shell));
                        browser.setBackgroundMode(SWT.INHERIT_DEFAULT);

                        browser.addOpenWindowListener(new OpenWindowListener() {
                            @Override
                            public void open(WindowEvent event) {
                                // Called when the page asks for a new window. With a blank URI
                                // only the OPEN_BANNER statistic is fired; with a URI the event
                                // gets no browser, and the click itself is handled by the mouse
                                // filter below.
                                if (StringUtils.isBlank(adsProvider.getUri())) {
                                    eventDispatcher.fireEvent(new AdsClickEvent(this,
                                            adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.OPEN_BANNER));
                                } else {
                                    event.browser = null;
                                    event.required = true;
                                }
                            }
                        });
                        // any mouse press opens the advertiser's page in the desktop browser
                        shell.getDisplay().addFilter(SWT.MouseDown, new Listener() {
                            @Override
                            public void handleEvent(Event event) {
                                // The filter is display-wide, so it sees presses in any widget of
                                // this display. The statistic is fired only when browse returns
                                // normally, but the listener is told of every press, with or
                                // without a URI and even when browse failed.
                                if (StringUtils.isNotBlank(adsProvider.getUri())) {
                                    try {
                                        Desktop.getDesktop().browse(new URI(adsProvider.getUri()));
                                        eventDispatcher.fireEvent(new AdsClickEvent(this,
                                                adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.OPEN_BANNER));
                                    } catch (Exception e) {
                                        log.debug("exception on open advertising", e);
                                    }
                                }
                                if (listener != null) {
                                    listener.mouseClick();
                                }
                            }
                        });
                        shell.open();

                        // Wakes openContent only after the shell is open, so the browser field is
                        // set before its syncExec runs.
                        synchronized (lock) {
                            ready = true;
                            lock.notifyAll();
                        }

                        // Because stop clears ready inside syncExec, that runnable runs within
                        // readAndDispatch and the loop sees the change at its next check.
                        while (ready) {
                            if (!display.readAndDispatch()) {
                                display.sleep();
                            }
                        }
                        log.debug("swt exit");
                    } catch (Throwable t) {
                        log.debug("Exception in swt browser", t);
                        // A failed start still wakes openContent, which then fails on the display.
                        if (!ready) {
                            synchronized (lock) {
                                ready = true;
                                lock.notifyAll();
                            }
                        }
                    } finally {
                        // Frees the browser, the shell and the mouse filter once the loop has ended.
                        if (display != null) {
                            display.dispose();
                        }
                    }
                }
            };
            swtThread.start();
            synchronized (lock) {
                // The loop guards against wakeups meant for other instances; an interrupt ends the
                // wait and the method goes on to the syncExec with whatever display holds.
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        // Blocks the caller until the runnable has run on the SWT thread; syncExec rethrows an
        // exception raised there, such as the one for a null browser, in the calling thread.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                if (browser == null) {
                    throw new RuntimeException("Browser is null !!!");
                }
                try {
                    // The page is blanked before the new script is set; ADV_SUCCESS and
                    // currentScript follow only if both calls return, otherwise ERR_ADV_FAILED is
                    // fired.
                    browser.setText("");
                    browser.setText(adsProvider.getScript());
                    eventDispatcher.fireEvent(new AdsClickEvent(this, adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.ADV_SUCCESS));
                    currentScript = adsProvider.getScript();
                } catch (Exception e) {
                    eventDispatcher.fireEvent(new AdsClickEvent(this, adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.ERR_ADV_FAILED));
                    log.debug("exception on show advertising content", e);
                }
            }
        });
    }

    /**
     * Demo entry point: on the Swing event thread it builds a 600 by 600 frame with a label in
     * column 0 and an AdvertisingBrowser, made with 130, 570 and AdsLocationEnum.RIGHT, in column
     * 1.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final AdvertisingBrowser advertisingBrowser = new AdvertisingBrowser(130, 570, AdsLocationEnum.RIGHT);
                JFrame f = new JFrame();
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.setSize(600, 600);
                f.setLayout(new GridBagLayout());
                JPanel mainPanel = new JPanel();
                mainPanel.setLayout(new GridBagLayout());
                // NONE fill keeps the advertising component at its preferred size, centered in its
                // panel.
                mainPanel.add(advertisingBrowser, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                f.add(new JLabel("!!!!"), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                f.add(mainPanel, new GridBagConstraints(1, 0, 1, 1, 1, 1,
                        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                f.setVisible(true);
            }
        });
    }

    @Override
    void clearContent() {
        // Only forgets the recorded script; the page shown in the browser stays as it is.
        currentScript = null;
    }

    @Override
    public void stop() {
        // Once this returns, the event loop ends at its next check and the finally block disposes
        // the display together with the browser and shell.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                ready = false;
            }
        });
    }
}
