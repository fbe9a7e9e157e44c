/*
 * Selects which embedded browser technology Platform.getAdsBrowser builds an ad panel with.
 */
package tv.tz.catalog.ads;

public enum AdvBrowserType {
    JAVA_FX, SWT
}
