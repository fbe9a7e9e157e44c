/*
 * Lists the places an ad block can occupy; RIGHT is the only one.
 */
package tv.tz.catalog.ads;

public enum AdsLocationEnum {
    RIGHT
}
