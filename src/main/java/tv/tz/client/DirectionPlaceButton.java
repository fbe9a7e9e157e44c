/*
 * Which side of the window Platform.getDirection places buttons on.
 */
package tv.tz.client;

public enum DirectionPlaceButton {
    LEFT, RIGHT
}
