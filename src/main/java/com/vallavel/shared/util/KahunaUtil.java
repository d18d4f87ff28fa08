/*
 * Wraps the Kahuna analytics and push SDK in static helpers. Each public call, except part of
 * loadDefaultSegmentation and the log line in updateSegmentations, first checks
 * Settings.usesKahunaPushNotifications(). When that flag is off the SDK is never touched, the
 * getters return "", and the rest are no-ops. Startup goes through one of the onAppCreate
 * overloads, foreground and background through onStart/onStop, and user choices through the push,
 * segmentation, event and attribute helpers. Segmentation choices travel as one string of names
 * that generateSegmentationMap turns into six "true"/"false" user attributes. A
 * default-preferences flag lets the configured defaults reach the SDK only until they have been
 * sent once.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGI;
import static com.vallavel.shared.util.LogUtils.makeLogTag;

import android.content.Context;
import android.preference.PreferenceManager;

import com.vallavel.adeptsports.Settings;
import com.kahuna.sdk.KahunaAnalytics;

import java.util.HashMap;
import java.util.Map;

public class KahunaUtil {
    private final static String TAG = makeLogTag(KahunaUtil.class);

	/**
	 * Read at startup with a default of false; only an explicit true turns push on, and only in
	 * the three-argument onAppCreate.
	 */
	private final static String KEY_ENABLE_NOTIFICATIONS = "preference_enable_notifications";
	
	/**
	 * Startup without a sender id: the SDK gets null for it, and unlike the other overload neither
	 * default segmentations nor the notification preference are applied.
	 */
	public static void onAppCreate(Context c, String id) {
		if(Settings.usesKahunaPushNotifications()) {
			LOGI(TAG, "onAppCreate(_Application, " + id + ")");
			KahunaAnalytics.onAppCreate(c, id, null);
			enableLocation();
		}
	}
	
	/**
	 * The SDK is created first because both following steps call into it: one sends attributes and
	 * the other may enable push.
	 */
	public static void onAppCreate(Context c, String id, String senderId) {
		if(Settings.usesKahunaPushNotifications()) {
			LOGI(TAG, "onAppCreate(_Application, " + id + ", " + senderId + ")");
			KahunaAnalytics.onAppCreate(c, id, senderId);
			loadDefaultSegmentation(c);
			shouldCheckToEnableNotifications(c);
			enableLocation();
		}
	}
	
	public static void setUsernameAndEmail(String username, String email) {
		// Both values must be non-null and at least one non-empty: ("", "x") is sent, while ("",
		// "") and (null, "x") are skipped.
		if(Settings.usesKahunaPushNotifications() && username != null && email != null && (username.length() > 0 || email.length() > 0)) {
			KahunaAnalytics.setUsernameAndEmail(username, email);
		}
	}
	
	private static void shouldCheckToEnableNotifications(Context c) {
		// Any exception from reading preferences or enabling push is swallowed so startup
		// continues.
		try {
			if(c != null && PreferenceManager.getDefaultSharedPreferences(c).getBoolean(KEY_ENABLE_NOTIFICATIONS, false)) {
				LOGI(TAG, "Enabling Notifications");
				KahunaAnalytics.enablePush();
			}
		} catch (Exception e) {
		}
	}
	
	public static void logout() {
		if(Settings.usesKahunaPushNotifications()) {
			KahunaAnalytics.logout();
		}
	}
	
	public static void onStart() {
		if(Settings.usesKahunaPushNotifications()) {
			LOGI(TAG, KahunaAnalytics.getKahunaDeviceId() + " start");
			KahunaAnalytics.start();
		}
	}

	public static void onStop() {
		if(Settings.usesKahunaPushNotifications()) {
			KahunaAnalytics.stop();
		}
	}
	
	public static void enablePush() {
		if(Settings.usesKahunaPushNotifications()) {
			LOGI(TAG, "Enabling Notifications");
			KahunaAnalytics.enablePush();
		}
	}
	
	public static void disablePush() {
		if(Settings.usesKahunaPushNotifications()) {
			LOGI(TAG, "Disabling Notifications");
			KahunaAnalytics.disablePush();
		}
	}
	
	public static void setPushReceiver(Class<?> class_) {
		if(Settings.usesKahunaPushNotifications()) {
			KahunaAnalytics.setPushReceiver(class_);
		}
	}

    public class Segmentations {
        public static final String SEGMENTATION_BREAKINGNEWS = "breakingNews";
        public static final String SEGMENTATION_LIVEPROGRAMMING = "liveProgramming";
        public static final String SEGMENTATION_LIVEPRESSCONFERENCES = "livePressConferences";
        public static final String SEGMENTATION_GENERALCONTENT = "generalContent";
        public static final String SEGMENTATION_GAMEUPDATES = "gameUpdates";
        public static final String SEGMENTATION_PROMOTIONS = "promotions";
    }
	
	/**
	 * Written false once defaults have been sent; a missing value reads as true, so a fresh
	 * install sends them.
	 */
	private static final String PREF_KEY_SEGMENTATIONS_LOADED = "segmentations_loaded";
	/**
	 * Attribute key read back by getSegmentations.
	 */
	private static final String SEGMENTATIONS = "segmentations";
	
	public static void loadDefaultSegmentation(Context c) {
		String defaultSegmentations = Settings.getKahunaDefaultSegmentations();
		if(Settings.usesKahunaPushNotifications() && Settings.hasKahunaSegmentations()){
			boolean shouldUpdate = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_KEY_SEGMENTATIONS_LOADED, true);
			// An empty default string sends nothing and leaves the flag untouched, so a later
			// launch with a non-empty default still sends it.
			if(defaultSegmentations.length() > 0 && shouldUpdate) {
				LOGI(TAG, "set kahuna default segmentations to: " + defaultSegmentations);
                KahunaAnalytics.setUserAttributes(generateSegmentationMap(defaultSegmentations));
				// Written false so later launches do not push the defaults over the attributes
				// again.
				PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(PREF_KEY_SEGMENTATIONS_LOADED, false).commit();
			}
		}
	}

    /**
     * Every call sends all six keys, so segments absent from the string are set to "false" rather
     * than left as they were; "gameUpdates,promotions" yields those two as "true" and the other
     * four as "false".
     */
    private static Map<String,String> generateSegmentationMap(String enabledSegs) {
        Map<String, String> userData = new HashMap<String, String>();
        userData.put(Segmentations.SEGMENTATION_BREAKINGNEWS, segmentationContains(enabledSegs, Segmentations.SEGMENTATION_BREAKINGNEWS));
        userData.put(Segmentations.SEGMENTATION_LIVEPROGRAMMING, segmentationContains(enabledSegs, Segmentations.SEGMENTATION_LIVEPROGRAMMING));
        userData.put(Segmentations.SEGMENTATION_LIVEPRESSCONFERENCES, segmentationContains(enabledSegs, Segmentations.SEGMENTATION_LIVEPRESSCONFERENCES));
        userData.put(Segmentations.SEGMENTATION_GENERALCONTENT, segmentationContains(enabledSegs, Segmentations.SEGMENTATION_GENERALCONTENT));
        userData.put(Segmentations.SEGMENTATION_GAMEUPDATES, segmentationContains(enabledSegs, Segmentations.SEGMENTATION_GAMEUPDATES));
        userData.put(Segmentations.SEGMENTATION_PROMOTIONS, segmentationContains(enabledSegs, Segmentations.SEGMENTATION_PROMOTIONS));
        return userData;
    }

    /**
     * A plain substring test with no separator parsing, so any delimiter works; a null list gives
     * "false" for every key.
     */
    private static String segmentationContains(String segs, String segmentation) {
        String s = "false";
        if(segs != null && segs.contains(segmentation)) {
            s = "true";
            LOGI(TAG, segmentation);
        }
        return s;
    }
	
	public static void updateSegmentations(String segmentationList){
		// Logged before the enabled check, so the line appears even when the SDK is off.
		LOGI(TAG, "updated kahuna segmentations to: " + segmentationList);
        if(Settings.usesKahunaPushNotifications()) {
            KahunaAnalytics.setUserAttributes(generateSegmentationMap(segmentationList));
        }
	}
	
	/**
	 * Returns "" when the SDK is off or the attribute is absent, never null.
	 */
	public static String getSegmentations(Context c) {
        String s = "";
		if(Settings.usesKahunaPushNotifications()) {
            Map<String, String> userAttr = KahunaAnalytics.getUserAttributes();
            s = userAttr.get(SEGMENTATIONS);
            if(s == null) {
                s = "";
            }
        }
        return s;
	}

	public static void trackEvent(final String s){
		try{
			// Null or empty event names are dropped, and SDK exceptions are swallowed.
			if(Settings.usesKahunaPushNotifications() && s!=null && s.length()>0) {
				KahunaAnalytics.trackEvent(s);
			}
		} catch (Exception e) {
		}

	}
	
	public static void trackUserAttribute(String aName, String aVal) {
		// Only a non-empty name and value are sent, as a one-entry attribute map.
		if(Settings.usesKahunaPushNotifications() && aName != null && aName.length() > 0
				&& aVal != null && aVal.length() > 0) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put(aName, aVal);
			KahunaAnalytics.setUserAttributes(attributes);
		}
	}
	
	/**
	 * "" covers three cases alike: the SDK is disabled, no id exists yet, or the SDK threw.
	 */
	public static String getDeviceId() {
		if(Settings.usesKahunaPushNotifications()) {
			try {
				if(KahunaAnalytics.getKahunaDeviceId() != null) {
					return KahunaAnalytics.getKahunaDeviceId();
				}
			} catch (Exception e) {
			}
		}
		return "";
	}
	
	public static void enableLocation() {
		// Needs both the push flag and the location flag; LocationUtil checks the same pair before
		// calling here.
		if(Settings.usesKahunaPushNotifications() && Settings.useKahunaLocation()) {
			KahunaAnalytics.enableLocationServices(1);
		}
	}

	public static void disableLocation() {
		if(Settings.usesKahunaPushNotifications() && Settings.useKahunaLocation()) {
			KahunaAnalytics.disableLocationServices(1);
		}
	}
}
