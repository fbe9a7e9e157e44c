/*
 * Shows an ad's HTML inside a Swing panel by embedding a JavaFX WebView, and reports statistics
 * through the Spring bean eventDispatcher. The constructor queues the WebView's creation on the
 * JavaFX thread. openContent, stop and the mouse and popup handlers also run there, while
 * adsProvider and listener are written from the caller's thread. A click opens the ad's uri in the
 * desktop browser when the ad has one; otherwise a page's request for a new window counts as the
 * banner open. Each load attempt fires ADV_SUCCESS or ERR_ADV_FAILED.
 */
package tv.tz.client.view.advertising;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.net.URI;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

/**
 * Рекламная панель на JavaFX WebView, двойник {@link AdvSWT}
 */
public class AdvFx extends AdvPanel {

    private static final long serialVersionUID = 1L;

    protected static final Logger log = LoggerFactory.getLogger(AdvFx.class);

    /**
     * Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater calls below need.
     */
    private final JFXPanel fxPanel = new JFXPanel();
    /**
     * Assigned only on the JavaFX thread. Tasks run there in the order they were posted, so the
     * tasks from openContent and stop find it already set.
     */
    private WebView webView;
    /**
     * Holds the last script that loaded without an exception; clearContent resets it.
     */
    private String currentScript;

    private AdvBrowserListener listener;
    private ClientAdsProvider adsProvider;
    private AbstractEventDispatcher eventDispatcher;

    public AdvFx() {
        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);
        eventDispatcher = (AbstractEventDispatcher) AplicationContextHolder.getBean("eventDispatcher");
        // Keeps the JavaFX runtime alive when no JavaFX window is open, so later ads can still be
        // shown.
        Platform.setImplicitExit(false);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                webView = new WebView();
                // запрос страницы на новое окно считается кликом по баннеру, если у рекламы нет адреса
                webView.getEngine().setCreatePopupHandler(features -> {
                    // adsProvider is read when the popup is requested, so it refers to the ad most
                    // recently passed to openContent.
                    if (StringUtils.isBlank(adsProvider.getUri())) {
                        fireEvent(adsProvider, AdsStatParam.OPEN_BANNER);
                    }
                    // Returning null refuses the new window, so nothing opens inside JavaFX.
                    return null;
                });
                // нажатие мыши открывает страницу рекламодателя в браузере рабочего стола
                webView.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
                    // The null check covers presses before any openContent call. The listener
                    // below is notified in every case, even when opening the browser failed.
                    if (adsProvider != null && StringUtils.isNotBlank(adsProvider.getUri())) {
                        try {
                            Desktop.getDesktop().browse(new URI(adsProvider.getUri()));
                            // Fired only after browse returned normally; a failure is only logged
                            // at debug level.
                            fireEvent(adsProvider, AdsStatParam.OPEN_BANNER);
                        } catch (Exception e) {
                            log.debug("exception on open advertising", e);
                        }
                    }
                    if (listener != null) {
                        listener.mouseClick();
                    }
                });
                fxPanel.setScene(new Scene(webView));
            }
        });
    }

    @Override
    public void setListener(AdvBrowserListener listener) {
        this.listener = listener;
    }

    @Override
    public void openContent(final ClientAdsProvider pAdsProvider) {
        // Stored before queuing, so the handlers already see the new ad while its page is still
        // waiting to load.
        adsProvider = pAdsProvider;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadContent treats the string as HTML. Only an exception thrown here, and
                    // not a later page error, counts as ERR_ADV_FAILED.
                    webView.getEngine().loadContent(pAdsProvider.getScript());
                    fireEvent(pAdsProvider, AdsStatParam.ADV_SUCCESS);
                    currentScript = pAdsProvider.getScript();
                } catch (Exception e) {
                    fireEvent(pAdsProvider, AdsStatParam.ERR_ADV_FAILED);
                    log.debug("exception on show advertising content", e);
                }
            }
        });
    }

    private void fireEvent(ClientAdsProvider provider, AdsStatParam param) {
        // Every statistic carries this panel as the event source.
        eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), provider.getLocation(), param));
    }

    @Override
    void clearContent() {
        currentScript = null;
    }

    @Override
    public void stop() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Queued like openContent, so it runs after any load that is already waiting.
                webView.getEngine().load(null);
            }
        });
    }
}
