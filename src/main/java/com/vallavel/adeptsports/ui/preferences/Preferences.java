/*
 * Key strings that PreferencesFragment compares against changed shared preferences to switch
 * notifications and location on or off.
 */
package com.vallavel.adeptsports.ui.preferences;

public class Preferences {

    public static final String KEY_ENABLE_NOTIFICATIONS = "preference_enable_notifications";
    
    public static final String KEY_ENABLE_LOCATION = "preference_enable_location_services";
    public static final String KEY_CHECKED_ENABLE_LOCATION = "preference_checked_enable_location_services";
}
