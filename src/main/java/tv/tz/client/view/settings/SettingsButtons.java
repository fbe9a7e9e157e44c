/*
 * Settings buttons a platform can hide through getUnvisibleSettingsButtons.
 */
package tv.tz.client.view.settings;

public enum SettingsButtons {
    SUBSCRIPTIONS
}
