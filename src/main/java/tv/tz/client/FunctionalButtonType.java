/*
 * Window control kinds that Platform.getMainButton builds a button for: close, expand and
 * minimize.
 */
package tv.tz.client;

public enum FunctionalButtonType {
    CLOSE, EXPAND, MINIMIZE
}
