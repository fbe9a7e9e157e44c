/*
 * Immutable description of one ad as the client shows it. AdvFx loads script into its WebView and
 * reports id and location in statistics. A non-blank uri decides whether a click opens the
 * advertiser page or a page's popup request counts as the banner open.
 */
package tv.tz.client.model;

import tv.tz.catalog.ads.AdsLocationEnum;

/**
 * Одно рекламное объявление: HTML-скрипт и страница рекламодателя (может быть пустой)
 */
public class ClientAdsProvider {
    private final Long id;
    private final AdsLocationEnum location;
    private final String script;
    private final String uri;

    public ClientAdsProvider(Long id, AdsLocationEnum location, String script, String uri) {
        this.id = id;
        this.location = location;
        this.script = script;
        this.uri = uri;
    }

    public Long getId() {
        return id;
    }

    public AdsLocationEnum getLocation() {
        return location;
    }

    public String getScript() {
        return script;
    }

    public String getUri() {
        return uri;
    }
}
