/*
 * Player kinds the client offers; Platform.getPlayersTypes lists those available.
 */
package tv.tz.client.player;

public enum PlayerTypeEnum {
    EMBEDDED, OTHER
}
