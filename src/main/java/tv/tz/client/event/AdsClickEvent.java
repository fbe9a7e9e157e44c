/*
 * Immutable ad statistic record that AdvFx fires through the dispatcher: which ad (id), where it
 * sits and what happened to it. The source is the panel that fired it. id is a boxed Long copied
 * from ClientAdsProvider and is not checked for null.
 */
package tv.tz.client.event;

import java.util.EventObject;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.statistics.AdsStatParam;

/**
 * Событие статистики рекламы
 */
public class AdsClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final AdsLocationEnum location;
    private final AdsStatParam param;

    public AdsClickEvent(Object source, Long id, AdsLocationEnum location, AdsStatParam param) {
        super(source);
        this.id = id;
        this.location = location;
        this.param = param;
    }

    public Long getId() {
        return id;
    }

    public AdsLocationEnum getLocation() {
        return location;
    }

    public AdsStatParam getParam() {
        return param;
    }
}
