/*
 * Shows one shared undecorated Swing dialog with an SWT Browser embedded in it, which either loads
 * a stream URL or renders an HTML page holding a YouTube player. openWebStream creates the shared
 * instance on its first call. The constructor then starts a dedicated SWT thread that builds the
 * Display, Shell and Browser inside an AWT Canvas and runs the SWT event loop, while the
 * constructor waits on the shared lock until that thread sets ready. Later calls reuse the
 * instance and hand the page load to the SWT thread through syncExec. A scheduled task keeps
 * pulling keyboard focus to the visible dialog, and the close button blanks the page and hides the
 * dialog without disposing it.
 */
package tv.tz.client.view;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.DirectionPlaceButton;
import tv.tz.client.Platform;

public class BrowserFrame extends JDialog {

    private static final long serialVersionUID = -6444784500796014325L;
    private static final Logger log = LoggerFactory.getLogger(BrowserFrame.class);
    private Platform platform;
    private Display display;
    private Browser browser;
    private JPanel mainPanel;
    private JPanel titlePanel;
    private JButton closeButton;
    private JLabel nameDialog;
    /**
     * Shared monitor that guards creation of the instance, the ready handshake between the
     * constructor and the SWT thread, and the close action.
     */
    private static final Object lock = new Object();
    /**
     * The one dialog that all callers share. openWebStream sets it, and the SWT thread resets it
     * to null when its event loop ends or fails to start, so the next openWebStream call builds a
     * new dialog.
     */
    private static BrowserFrame instance;
    /**
     * Dialog size in pixels. The height also sizes the player iframe, less the 27-pixel title bar.
     */
    private int width;
    private int height;
    private Thread swtThread;
    /**
     * The SWT thread sets this to true once the browser exists or once startup has failed. The
     * constructor waits for it, and the SWT event loop keeps running while it stays true.
     */
    boolean ready;
    /**
     * One background thread, shared by every instance, that runs the once-a-second focus task.
     */
    private static ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

    public BrowserFrame() {
    }

    /**
     * Returns the shared dialog after loading id into it, as a URL when webStream is true and
     * otherwise as a YouTube video id. Because lock is held for the whole call, concurrent callers
     * queue behind the first caller's construction and page load. Any exception, including a
     * missing display or browser after a failed startup, is logged at debug level and the current
     * instance is still returned, which may be null if the SWT thread has already cleared it.
     */
    public static BrowserFrame openWebStream(final String title, final String id, int width, int height, Platform newPlatform,
            final boolean webStream) {
        synchronized (lock) {
            try {
                if (instance == null) {
                    instance = new BrowserFrame(title, id, width, height, newPlatform);
                }

                if (instance.display == null) {
                    throw new RuntimeException("Display is null !!!");
                }

                if (instance.browser == null) {
                    throw new RuntimeException("Browser is null !!!");
                }

                // syncExec runs the block on the SWT thread and blocks until it finishes, because
                // browser calls must run on the thread that owns the display.
                instance.display.syncExec(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again here because the SWT thread may have torn down the browser
                        // between the outer check and this run.
                        if (instance.browser == null) {
                            throw new RuntimeException("Browser is null !!!");
                        }

                        instance.setTitle(title);
                        if (webStream) {
                            instance.playWebStream(id);
                        } else {
                            instance.play(id);
                        }
                    }
                });
            } catch (Exception e) {
                log.debug("Exception in browser youtube ", e);
            }

            return instance;
        }
    }

    /**
     * Returns only after the SWT thread sets ready, or after an interrupt. After an interrupt or a
     * failed start, display or browser may still be null.
     */
    private BrowserFrame(String title, String id, int pWidth, int pHeight, Platform newPlatform) {
        this.width = pWidth;
        this.height = pHeight;

        // There is no native frame, so the title panel built by addTitle supplies the drag area
        // and the close button.
        this.setUndecorated(true);
        this.setResizable(false);
        this.nameDialog = new JLabel(title);
        this.nameDialog.setFont(PTSansFont.REGULAR.getFont(15));
        this.nameDialog.setForeground(Color.WHITE);
        this.platform = newPlatform;
        this.mainPanel = new JPanel();
        this.setContentPane(mainPanel);
        this.mainPanel.setLayout(new BorderLayout());
        this.pack();
        this.setSize(this.width, this.height);
        this.addTitle();

        // Every SWT object is created and used on this thread, and creating the Display here makes
        // it the SWT UI thread for the dialog's whole life.
        this.swtThread = new Thread("swt thread") {

            @Override
            public void run() {
                Shell shell = null;
                try {
                    display = new Display();
                    Canvas canvas = new Canvas();
                    canvas.setBackground(Color.BLACK);
                    // The title panel and the black canvas are added on this thread, so the canvas
                    // exists before SWT_AWT.new_Shell binds a shell to it.
                    mainPanel.add(titlePanel, BorderLayout.NORTH);
                    mainPanel.add(canvas, BorderLayout.CENTER);
                    // new_Shell embeds an SWT shell in the AWT canvas, and the Browser then fills
                    // that shell through FillLayout.
                    shell = SWT_AWT.new_Shell(display, canvas);
                    shell.setLayout(new FillLayout(SWT.VERTICAL));
                    browser = new Browser(shell, SWT.EMBEDDED);
                    shell.open();
                    // Wakes the constructor waiting on lock; here ready is set only once browser
                    // exists, and a failed start sets it below with no display left.
                    synchronized (lock) {
                        ready = true;
                        lock.notifyAll();
                    }
                    // SWT event loop: it dispatches pending events and sleeps when idle until
                    // something wakes it.
                    while (ready) {
                        if (!display.readAndDispatch()) {
                            display.sleep();
                        }
                    }
                } catch (Throwable t) {
                    log.error("Error:", t);
                } finally {
                    // Teardown runs in reverse order of creation: browser, then shell, then
                    // display. Each is set to null so that the checks in openWebStream see it
                    // gone.
                    if (browser != null) {
                        browser.close();
                        browser.dispose();
                        browser = null;
                    }
                    if (shell != null) {
                        shell.close();
                        shell.dispose();
                        shell = null;
                    }
                    if (display != null) {
                        display.close();
                        display.dispose();
                        display = null;
                    }
                    // Clearing the shared instance lets the next openWebStream call build a fresh
                    // dialog.
                    instance = null;
                    // If startup failed before ready was set, it is set now so that the waiting
                    // constructor does not block forever.
                    if (!ready) {
                        synchronized (lock) {
                            ready = true;
                            lock.notifyAll();
                        }
                    }
                }
            }
        };

        this.swtThread.start();


        // The first run is after one second, and each later run starts one second after the
        // previous one ends. A run returns early when no dialog exists or the dialog is hidden.
        exec.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                if (instance == null) {
                    return;
                }
                if (!instance.isVisible()) {
                    return;
                }

                // Once a second, takes keyboard focus back for the visible dialog, on the event
                // dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                        instance.requestFocusInWindow();
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);

        // Blocks the caller until the SWT thread signals. wait releases lock, which lets the SWT
        // thread enter its own synchronized block, and an interrupt ends the wait early.
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    log.warn("InterruptedException:", e);
                    break;
                }
            }
        }
    }

    /**
     * Shows the dialog and writes a full HTML page into the browser. On load, the page's main
     * function checks for the Flash plugin through navigator.plugins or ActiveXObject. It then
     * fills the element with id hello with either the player iframe or a fallback message, and the
     * link paragraph below is shown in both cases. It runs on the SWT thread through
     * openWebStream.
     */
    private void play(String id) {
        try {
            this.setVisible(true);
            // The iframe is 27 pixels shorter than the dialog, matching the title bar, so the 665
            // by 430 dialog in main gets a 665 by 403 player. The id is URL-encoded before it goes
            // into the src path.
            String player = new StringBuilder("<iframe width=\"").append(this.width).append("\" height=\"").append(this.height - 27).append(
                    "\" src=\"http://www.youtube.com/v/").append(encodeVideoId(id)).append("?version=2&autoplay=1&iv_load_policy=3\"  frameborder=\"0\" " +
                            "allowfullscreen></iframe>").toString();
            // The iframe markup is returned as a single-quoted JavaScript string, so it must hold
            // no single quote; URLEncoder turns any quote in the id into %27.
            String functionShowPlayer = new StringBuilder("function showPlayer(){return '").append(player).append("';}").toString();
            String functionShowNothing = "function showNothing(){return 'У Вас нет Flash Player. Вы можете его скачать на странице: ';}";
            String functionCheckFlash =
                    "function checking(){" +
                            "var check = false;" +
                            "if (typeof (navigator.plugins) != \"undefined\" && typeof (navigator.plugins[\"Shockwave Flash\"]) == \"object\") { " +
                            "check = true;" +
                            "} else if (typeof window.ActiveXObject != \"undefined\")" +
                            " {" +
                            "try {" +
                            "if (new ActiveXObject(\"ShockwaveFlash.ShockwaveFlash\")) {" +
                            "check = true;" +
                            "}" +
                            "} catch (e) {}" +
                            ";" +
                            "};" +
                            "return check;" +
                            "}";
            String functionMain = "function main(){ if(checking()){document.getElementById('hello').innerHTML = showPlayer();} else" +
                    "{document.getElementById('hello').innerHTML = showNothing();}}";


            String html = new StringBuilder("<html>")
                    .append("<head>" +
                            "<script type=\"text/javascript\">")
                    .append(functionCheckFlash)
                    .append(functionMain)
                    .append(functionShowNothing)
                    .append(functionShowPlayer)
                    .append("</script>")
                    .append("</head>")
                    .append("<body onload=\"javascript:main()\" style=\"background-color:#1f1f1f; overflow:hidden\" text=\"white\" link=\"white\">")
                    .append("<a id=\"hello\"></a>")

                    .append("<p><a href=\"http://get.adobe.com/flashplayer/otherversions\" style=\"color: white\" target=\"_blank\">")
                    .append("http://get.adobe.com/flashplayer/otherversions</a><br>")
                    .append("Если будет предложено выбрать версию плеера, то выберите \"Flash Player для Internet Explorer\"")
                    .append("<br><br>")
                    .append("После установки Adobe Flash Player перезапустите программу Futuron." +
                            "</p>")
                    .append("</body>")
                    .append("</html>")
                    .toString();

            this.browser.setText(html);
        } catch (Error e) {
            log.error("error when video plays", e);
        }
    }

    /**
     * String.valueOf turns a null id into the text null instead of throwing. UTF-8 is always
     * supported on Java platforms, so the checked exception is rethrown as an unchecked one.
     */
    private static String encodeVideoId(String id) {
        try {
            return URLEncoder.encode(String.valueOf(id), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads channelUrl directly, then sleeps for one second on the calling SWT thread. This keeps
     * openWebStream's syncExec, and with it lock, held for that second. An interrupt only ends the
     * sleep.
     */
    private void playWebStream(final String channelUrl) {
        this.setVisible(true);
        this.browser.setUrl(channelUrl);

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException interruptedException) {
        }
    }

    /**
     * Replaces the loaded page with about:blank on the SWT thread, which unloads whatever was
     * playing.
     */
    private void stop() {
        instance.display.syncExec(new Runnable() {

            @Override
            public void run() {
                browser.setUrl("about:blank");
            }
        });
    }

    /**
     * Builds the 27-pixel title bar from a painted background image, drag support through
     * MovedFrame on both mouse and motion events, the dialog name and a close button. The
     * platform's button direction picks the layout. LEFT puts the close button before the name in
     * a left-aligned flow layout. Any other value, including a null platform, puts the name at the
     * start and the button at the end of a grid bag row.
     */
    private void addTitle() {
        this.titlePanel = new JPanel() {

            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g) {
                // The size is applied again on each paint, so the bar follows the dialog's current
                // width at a fixed height of 27 pixels.
                Dimension dimension = new Dimension(BrowserFrame.this.getWidth(), 27);
                titlePanel.setMinimumSize(dimension);
                titlePanel.setPreferredSize(dimension);
                titlePanel.setSize(dimension);
                Image image = FirstView.loadImage("blueTitle.png");
                g.drawImage(image, 0, 0, (int) dimension.getWidth(), (int) dimension.getHeight(), null);
            }
        };

        MovedFrame<JDialog> movedFrame = new MovedFrame<JDialog>(this);
        this.titlePanel.addMouseListener(movedFrame);
        this.titlePanel.addMouseMotionListener(movedFrame);
        if ((this.platform != null) && (this.platform.getDirection() == DirectionPlaceButton.LEFT)) {
            closeButton = new JButton() {
                private static final long serialVersionUID = 4902139668872685682L;

                @Override
                protected void paintComponent(Graphics g) {
                    Dimension dimension = new Dimension(20, 18);
                    closeButton.setMinimumSize(dimension);
                    closeButton.setPreferredSize(dimension);
                    closeButton.setSize(dimension);
                    closeButton.setBorderPainted(false);
                    closeButton.setOpaque(false);
                    Image image = FirstView.loadImage("macMainClose.png");
                    g.drawImage(image, 0, 0, (int) dimension.getWidth(), (int) dimension.getHeight(), null);
                }
            };

            Image image = FirstView.loadImage("macMainClose.png");
            closeButton.setIcon(new ImageIcon(image));
            titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 3));
            titlePanel.add(closeButton);
            titlePanel.add(nameDialog);
        } else {
            closeButton = new JButton() {
                private static final long serialVersionUID = -9088984066097364900L;

                @Override
                public void paint(Graphics g) {
                    Dimension dimension = new Dimension(20, 20);
                    closeButton.setMinimumSize(dimension);
                    closeButton.setPreferredSize(dimension);
                    closeButton.setSize(dimension);
                    closeButton.setBorderPainted(false);
                    closeButton.setOpaque(false);
                    Image image = FirstView.loadImage("mainClose.png");
                    g.drawImage(image, 0, 0, (int) dimension.getWidth(), (int) dimension.getHeight(), null);
                }
            };

            final Image image = FirstView.loadImage("mainClose.png");
            closeButton.setIcon(new ImageIcon(image));
            titlePanel.setLayout(new GridBagLayout());
            titlePanel.add(nameDialog,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 15, 0, 15), 0, 0));
            titlePanel.add(closeButton,
                    new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
        }

        // Closing blanks the page and then hides the dialog while holding lock, so it cannot
        // interleave with an openWebStream call. The instance and its SWT thread stay alive to be
        // reused.
        this.closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                synchronized (lock) {
                    stop();
                    setVisible(false);
                }
            }
        });
    }

    /**
     * When an instance exists, asks for focus on the dialog from the event dispatch thread.
     */
    public static void checkFocusYoutube() {
        if (instance != null) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    instance.requestFocus();
                }
            });
        }
    }

    /**
     * Demo entry point that opens a 665 by 430 video dialog with a null platform and centres it.
     * On a 1920 by 1080 screen, for example, the dialog goes to x 627, y 325.
     */
    public static void main(String[] args) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = 665;
        int height = 430;

        BrowserFrame browserDialog = openWebStream("YouTube", "PXchNeYUmPA", width, height, null, false);
        browserDialog.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
    }

    @Override
    public void setTitle(String title) {
        if (this.nameDialog != null) {
            this.nameDialog.setText(title);
        }
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    /**
     * Returns the display bound to the calling thread, or SWT's default display when the caller is
     * on another thread.
     */
    private Display getDisplay() {
        Display display = Display.getCurrent();
        // may be null if outside the UI thread
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }
}
