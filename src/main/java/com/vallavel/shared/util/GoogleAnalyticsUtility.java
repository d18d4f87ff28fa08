/*
 * Sends screen views and events to Google Analytics through one tracker. Short keys become paths
 * through two key-to-template maps loaded from string-array resources. getInstance builds the
 * instance lazily from Settings, while init always replaces it. trackPageView and trackEvent look
 * up the key, fill its template with the extra arguments and lower-case and hyphenate the result.
 * trackEvent also builds an event hit from the key and extras and dispatches queued hits at once.
 * Keys missing from the maps are dropped without any hit or log.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGI;

import android.content.Context;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GoogleAnalyticsUtility {
    private static final String TAG = LogUtils.makeLogTag("GATrackingUtil");
    private static GoogleAnalyticsUtility instance;
    private String trackingID;
    private HashMap<String, String> trackingStrings;
    private HashMap<String, String> eventStrings;
    private Context context;
    private Tracker defaultTracker;

    private GoogleAnalyticsUtility(Context c, String trackID) {
        this.context = c;
        this.trackingID = trackID;

        // Activity screens are tracked automatically in addition to the explicit calls below.
        defaultTracker = GoogleAnalytics.getInstance(c).newTracker(trackID);
        defaultTracker.enableAutoActivityTracking(true);
        initializeTrackingStrings();
        initializeEventStrings();
        LOGI(TAG, "Google Analytics Initialized with ID: "+trackID);
        // The local dispatch period is given in seconds, so queued hits are sent every five
        // minutes unless dispatchLocalHits is called earlier.
        GoogleAnalytics.getInstance(c).setLocalDispatchPeriod(300);
    }

    public static GoogleAnalyticsUtility getInstance() {
        if(instance == null) {
            instance = new GoogleAnalyticsUtility(Settings.getApplicationContext(), Settings.getGoogleAnalyticsId());
        }

        return instance;
    }

    /**
     * Unlike getInstance, this always builds a new instance, replacing any existing one and its
     * maps.
     */
    public static void init(Context c, String trackID) {
        instance = new GoogleAnalyticsUtility(c, trackID);
    }


    /**
     * Each resource entry has the form "key|template". An entry without '|' throws
     * ArrayIndexOutOfBoundsException, segments after the second are ignored, and a repeated key
     * keeps its last template.
     */
    private void initializeTrackingStrings() {
        trackingStrings = new HashMap<>();
        String[] st = context.getResources().getStringArray(R.array.google_base_tracking_strings);
        for (String s : st) {
            String[] keyVals = StringUtils.split(s, '|');
            trackingStrings.put(keyVals[0], keyVals[1]);
        }
    }

    private void initializeEventStrings() {
        eventStrings = new HashMap<>();
        String[] st = context.getResources().getStringArray(R.array.google_base_event_tracking_strings);
        for (String s : st) {
            String[] keyVals = StringUtils.split(s, '|');
            eventStrings.put(keyVals[0], keyVals[1]);
        }
    }

    /**
     * Sends the path as given, with no lookup or formatting, and pushes queued hits now; a
     * dispatch failure is ignored.
     */
    public void trackView(String trackPath) {
        defaultTracker.setScreenName(trackPath);
        defaultTracker.send(new HitBuilders.AppViewBuilder().build());
        try {
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        } catch (Exception ex) {

        }
    }

    /**
     * Unlike trackEvent, this leaves the hit to the periodic dispatch.
     */
    public void trackPageView(String key, String... extras) {
        if (trackingStrings != null && trackingStrings.size() > 0 && key != null && trackingStrings.containsKey(key)) {
            String trackPath = formatPageTrackPath(trackingStrings.get(key), extras);
            defaultTracker.setScreenName(trackPath);
            defaultTracker.send(new HitBuilders.AppViewBuilder().build());
            LogUtils.LOGI(TAG, "Tracked: " + trackPath);
        }
    }

    public void trackEvent(String key, String... extras) {

        if(key != null && eventStrings != null && eventStrings.containsKey(key)) {
            String trackPath = formatPageTrackPath(eventStrings.get(key), extras);
            defaultTracker.setScreenName(trackPath);
            defaultTracker.send(createEventForCategory(key, extras));
            LogUtils.LOGI(TAG, "Tracked Event: "+trackPath);
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        }
    }

    /**
     * Extras are positional: action, label, then a value parsed as a long, with a non-numeric
     * value simply omitted. Example: key "share" with ("twitter", "Article", "5") gives category
     * share, action twitter, label Article and value 5.
     */
    private Map<String, String> createEventForCategory(String key, String... extras) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(key);

        if(extras != null) {
            if(extras.length >= 1) {
                builder.setAction(extras[0]);
            }
            if(extras.length >= 2) {
                builder.setLabel(extras[1]);
            }
            if(extras.length >=3) {
                try{
                    builder.setValue(Long.parseLong(extras[2]));
                }catch(Exception ex) {
                    //Ignore value errors
                }
            }
        }

        return builder.build();
    }

    public Map<String, String> createEventForCategory(String category, String action, String label, int value) {
        // Zero or negative values leave the value field off the hit.
        if(value > 0) {
            return new HitBuilders.EventBuilder().setAction(action).setCategory(category).setLabel(label).setValue(value).build();
        } else {
            return new HitBuilders.EventBuilder().setAction(action).setCategory(category).setLabel(label).build();
        }
    }

    /**
     * Extras fill the template through String.format, so "Game %s" with "Stats" gives "Game
     * Stats", then "game-stats", and the special case below turns that into "stats". A template
     * with more placeholders than extras throws MissingFormatArgumentException. With no extras the
     * template is only lower-cased and hyphenated.
     */
    private String formatPageTrackPath(String basePath, String... extras) {
        String ret = basePath;
        if(extras != null && extras.length > 0) {
            ret = String.format(basePath, extras);

            ret = ret.toLowerCase().replace(" ", "-");
            //Little hack just to change game-stats to stats
            try {
                if (ret.equalsIgnoreCase("game-stats")) {
                    ret = "stats";
                } else if (ret.equalsIgnoreCase("game-drives")) {
                    ret = "drives";
                } else if (ret.equalsIgnoreCase("game-players")) {
                    ret = "players";
                }
            } catch(Exception ex) {
                //do nothing
            }
        } else {
            ret = basePath.toLowerCase().replace(" ", "-");
        }

        return ret;
    }

}
