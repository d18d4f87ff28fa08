/*
 * Gets a device advertising identifier off the main thread and caches it in default shared
 * preferences, so callers can read it synchronously later. Looks up per-section floating ad codes
 * from string resources by name. Reads return an empty string or false until the background task
 * has stored a value. The task stores the Play Services advertising ID if it can, or the Android
 * ID when Play Services is unavailable.
 */
package com.vallavel.shared.util;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdUtility {

    // Key To Keep Advertising ID
    private static final String PREF_ADV = "pref_advertising_key";
    /**
     * Log tag for the background task's messages.
     */
    private static final String TAG = LogUtils.makeLogTag("ADUtility");

    // Stores the advertising id in the background; always returns an empty string
    public static final String getAndStoreAdvertisingID(Context c) {
        (new GetAIDTask()).execute(c);
        return "";
    }

    public static String getAdvertisingIDFromPreferencesIfExists(Context c) {
        String adid = "";
        try {
            // An empty string means nothing has been stored yet, or reading preferences failed.
            adid = PreferenceManager.getDefaultSharedPreferences(c).getString(PREF_ADV, "");
        } catch (Exception ex) {
        }

        return adid;
    }

    public static final boolean hasAdvertisingID(Context c) {
        boolean stored = false;
        try {
            // True only once an ID has been saved, which only GetAIDTask does here.
            stored = PreferenceManager.getDefaultSharedPreferences(c).contains(PREF_ADV);
        } catch (Exception ex) {
        }

        if (!stored) {
            return false;
        } else {
            return true;
        }

    }

    public static final boolean doesSectionHaveFloatingAd(Context c, String section) {
        if (c != null) {
            // The resource name is built from the section, so section "stats" looks up string
            // "section_ad_stats". An identifier of 0 means no such resource.
            int rid = c.getResources().getIdentifier("section_ad_" + section, "string", c.getPackageName());
            // A resource that exists but is empty counts as no floating ad.
            if (rid != 0 && c.getResources().getString(rid) != null && c.getResources().getString(rid).length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same lookup as doesSectionHaveFloatingAd, but returns null instead of false when no code
     * exists.
     */
    public static final String getFloatingAdCodeForSection(Context c, String section) {
        if (c != null) {
            int rid = c.getResources().getIdentifier("section_ad_" + section, "string", c.getPackageName());
            if (rid != 0 && c.getResources().getString(rid) != null && c.getResources().getString(rid).length() > 0) {
                return c.getResources().getString(rid);
            }
        }

        return null;
    }

    /**
     * The result is only persisted to preferences. onPostExecute ignores it, so the value reaches
     * callers through the preference key.
     */
    public static class GetAIDTask extends AsyncTask<Context, String, String> {

        @Override
        protected String doInBackground(Context... params) {
            String adid = "";

            // Check Play Services
            try {
                // This is a blocking Play Services call, which is why it runs in doInBackground.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                if (adInfo != null && adInfo.getId() != null && adInfo.getId().length() > 0) {
                    // Save the ad id
                    PreferenceManager.getDefaultSharedPreferences(params[0]).edit().putString(PREF_ADV, adInfo.getId()).commit();
                    adid = adInfo.getId();
                } else {
                    LogUtils.LOGI(TAG, "AD ID Blank or Null");
                }
            } catch (GooglePlayServicesNotAvailableException ex) {
                LogUtils.LOGI(TAG, "GP Not Avail");
                // Try to get the Android ID
                try {
                    // Fallback to the Android ID. It is stored under the same key, so readers
                    // cannot tell which kind of ID they get.
                    adid = Settings.Secure.getString(params[0].getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (adid != null && adid.length() > 0) {
                        PreferenceManager.getDefaultSharedPreferences(params[0]).edit().putString(PREF_ADV, adid).commit();
                    } else {
                        adid = "";
                    }

                } catch (Exception aex) {
                    // Just return a blank
                    adid = "";
                }

            } catch (Exception ex) {
                LogUtils.LOGI(TAG, "Can't get Ad ID");
                ex.printStackTrace();
            }

            return adid;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
