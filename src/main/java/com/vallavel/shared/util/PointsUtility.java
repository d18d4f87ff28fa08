/*
 * Routes rewards and points actions to two optional back ends, each gated by its own Settings
 * flag. One is the SessionM SDK, which is also fed activity lifecycle callbacks; the other is a
 * Skidata service reached by HTTP GET. The Skidata login state is just a stored username in
 * default preferences. Its presence decides whether the user URL or the "new_session" URL is
 * built, and whether points are sent at all. A single action name given to
 * presentActivity(Context, String) goes to both back ends, as a SessionM logged action and as a
 * request to the Skidata add_point URL.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;
import static com.vallavel.shared.util.LogUtils.makeLogTag;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallavel.adeptsports.Settings;
import com.sessionm.api.SessionM;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class PointsUtility {

    private final static String TAG = makeLogTag(PointsUtility.class);

    public static final String SKIDATA_USERNAME = "skidata_username";

    /**
     * Set by init, or lazily by getInstance with the application context; its context serves every
     * preference read here.
     */
    private static PointsUtility default_instance;

    /**
     * Closes the response body so the HTTP connection is released; the response content and any
     * failure are otherwise ignored.
     */
    private Callback skidataReturn = new Callback() {

        @Override
        public void onResponse(Response response) throws IOException {
            response.body().close();
        }

        @Override
        public void onFailure(Request request, IOException e) {
        }
    };

    private Context context;

    private PointsUtility(Context c) {
        context = c;
    }

    public static void init(Context c) {
        default_instance = new PointsUtility(c);
    }

    public static PointsUtility getInstance() {
        if(default_instance == null) {
            default_instance = new PointsUtility(Settings.getApplicationContext());
        }
        return default_instance;
    }

    public void onActivityStart(Activity a) {
        if(Settings.useSessionM()) {
            SessionM.getInstance().onActivityStart(a);
        }
    }

    public void onActivityPause(Activity a) {
        if(Settings.useSessionM()) {
            SessionM.getInstance().onActivityPause(a);
        }
    }

    public void onActivityResume(Activity a) {
        if(Settings.useSessionM()) {
            SessionM.getInstance().onActivityResume(a);
        }
    }

    public void onActivityStop(Activity a) {
        if(Settings.useSessionM()) {
            SessionM.getInstance().onActivityStop(a);
        }
    }

    public void loadPortal(Context c) {
        if(Settings.useSessionM()) {
            SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
        }
    }

    /**
     * Opens SessionM's achievement screen; any exception is swallowed.
     */
    public void presentActivity(final Context c) {
        try {
            if(Settings.useSessionM()) {
                SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each back end is checked on its own, so with only Skidata enabled the event still goes out
     * as a Skidata request.
     */
    public void presentActivity(final Context c, final String event) {
        try {
            if(Settings.useSessionM() && event!=null && event.length()>0) {
                LOGI("adeptsports_points", event);
                SessionM.getInstance().logAction(event);
            }
            if(Settings.useSkidata() && event != null && event.length() > 0) {
                logSkidataAction(event);
            }
        } catch (Exception e) {
        }
    }

    public boolean isOptedOut() {
        try {
			// A disabled SessionM, an opted-out user and any exception all count as opted out.
			if(!Settings.useSessionM() || SessionM.getInstance().getUser().isOptedOut()) {
				return true;
			} else {
				return false;
			}
        } catch (Exception e) {
        }
        return true;
    }

    public int getUnclaimedAchievementCount() {
        LOGI(TAG, "getUnclaimedAchievementCount()");
        try {
			// The count is read only while the session is STARTED_ONLINE; any other state, or an
			// exception, gives 0.
			if(Settings.useSessionM() && SessionM.getInstance().getSessionState().equals(SessionM.State.STARTED_ONLINE)) {
				return SessionM.getInstance().getUser().getUnclaimedAchievementCount();
			}
		} catch (Exception e) {
			LOGE(TAG, "Something went wrong. So return 0");
		}
		return 0;
    }

    public void storeSkidataUsername(String s) {
        LOGI(TAG, "Storing skidata userID: " + s);
        // Null or empty names are not stored, so they cannot mark the user as logged in.
        if(Settings.useSkidata() && s != null && s.length() > 0) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString(SKIDATA_USERNAME, s).commit();
        }
    }

    public void logoutSkidataUser() {
        if(Settings.useSkidata()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().remove(SKIDATA_USERNAME).commit();
        }
    }

    public boolean isUserLoggedIntoSkidata() {
        return Settings.useSkidata() && PreferenceManager.getDefaultSharedPreferences(context).getString(SKIDATA_USERNAME, "").length() > 0;
    }

    public String getSkidataUserUrl() {
        if(Settings.useSkidata()) {
            if(isUserLoggedIntoSkidata()) {
                // Example: base URL B and stored username u1 give B + "u1"; with no username the
                // result is B + "new_session".
                return Settings.getSkidataUrl() + PreferenceManager.getDefaultSharedPreferences(context).getString(SKIDATA_USERNAME, "");
            } else {
                return Settings.getSkidataUrl() + "new_session";
            }
        }
        return "";
    }

    public String getSkidataPointsUrl() {
        if(Settings.useSkidata() && isUserLoggedIntoSkidata()) {
            // Extends the user URL, so with username u1 the action "checkin" is sent to B +
            // "u1/add_point/checkin".
            return getSkidataUserUrl() + "/add_point/";
        }
        return "";
    }

    public void logSkidataAction(String s) {
        // An empty URL means Skidata is off or no user is stored, and then nothing is sent.
        if(getSkidataPointsUrl().length() > 0) {
            try {
                LOGI(TAG, "Logging Skidata with url: " + getSkidataPointsUrl() + s);
                Request request = new Request.Builder()
                    .url(getSkidataPointsUrl() + s)
                    .build();
                // The request is asynchronous: the call returns at once and its result goes to
                // skidataReturn.
                Settings.getOkHttpClient().newCall(request).enqueue(skidataReturn);
            } catch (Exception e) {
            }
        }
    }
}
