// Stand-in for the Kahuna push/analytics SDK (not served by any registry): keeps user attributes in memory, sends nothing.
package com.kahuna.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * onAppCreate makes a random UUID device id only once; getUserAttributes returns a copy. Event,
 * push, location and login calls are ignored here, unlike in Kahuna's SDK.
 */
public class KahunaAnalytics {
    private static final Map<String, String> sUserAttributes = new HashMap<String, String>();
    private static String sDeviceId;

    public static void onAppCreate(Context context, String secretKey, String senderId) {
        if (sDeviceId == null) {
            sDeviceId = UUID.randomUUID().toString();
        }
    }

    /** Null until onAppCreate. */
    public static String getKahunaDeviceId() {
        return sDeviceId;
    }

    public static void setUserAttributes(Map<String, String> attributes) {
        sUserAttributes.putAll(attributes);
    }

    public static Map<String, String> getUserAttributes() {
        return new HashMap<String, String>(sUserAttributes);
    }

    public static void setUsernameAndEmail(String username, String email) {
    }

    public static void logout() {
    }

    public static void start() {
    }

    public static void stop() {
    }

    public static void enablePush() {
    }

    public static void disablePush() {
    }

    public static void setPushReceiver(Class<?> receiver) {
    }

    public static void trackEvent(String event) {
    }

    public static void enableLocationServices(int mode) {
    }

    public static void disableLocationServices(int mode) {
    }
}
