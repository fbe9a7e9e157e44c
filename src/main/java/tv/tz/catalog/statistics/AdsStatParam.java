/*
 * Kinds of ad statistic that AdvFx reports inside each AdsClickEvent.
 */
package tv.tz.catalog.statistics;

public enum AdsStatParam {
    OPEN_BANNER, ADV_SUCCESS, ERR_ADV_FAILED
}
