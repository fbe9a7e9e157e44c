/*
 * Styles MyButton knows; IMAGE_BUTTON drops the border and the fill.
 */
package tv.tz.client.view;

public enum ButtonType {
    IMAGE_BUTTON
}
