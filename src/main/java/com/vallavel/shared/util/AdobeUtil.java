/*
 * Wraps Adobe Mobile analytics so screens can report states and actions by short keys instead of
 * full paths. Two string-array resources map keys to semicolon-separated path templates. A
 * template is filled in with call parameters, lowercased, and broken into named context fields
 * before being sent. Most calls do nothing unless Settings enables Adobe cloud marketing. init
 * also starts SetupTask to register identifiers with Audience Manager.
 */
package com.vallavel.shared.util;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.adobe.mobile.Analytics;
import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AdobeUtil {

	/**
	 * Key-to-template maps. trackingStrings feeds trackState and eventStrings feeds trackAction.
	 */
	private HashMap<String, String> trackingStrings, eventStrings;
	private static AdobeUtil instance;
	private Context context;
	private static final String TAG = LogUtils.makeLogTag("ADOBE");

	private AdobeUtil(Context c) {
		this.context = c;
		initializeTrackingStrings();
		initializeEventStrings();
	}

	private void initializeTrackingStrings() {
		trackingStrings = new HashMap<String, String>();
		String[] st = context.getResources().getStringArray(R.array.adobe_base_tracking_strings);
		for (String s : st) {
			// StringUtils.split treats a run of pipes as one separator and drops empty tokens.
			// Each entry therefore needs non-empty text on both sides.
			String[] keyVals = StringUtils.split(s, '|');
			trackingStrings.put(keyVals[0], keyVals[1]);
		}
	}

	private void initializeEventStrings() {
		eventStrings = new HashMap<String, String>();
		String[] st = context.getResources().getStringArray(R.array.adobe_base_event_tracking_strings);
		for (String s : st) {
			String[] keyVals = StringUtils.split(s, '|');
			eventStrings.put(keyVals[0], keyVals[1]);
		}
	}

	public static void init(Context context) {
		instance = new AdobeUtil(context);
		if (Settings.useAdobeCloudMarketing()) {
			(new SetupTask()).execute(context);
		}
	}

	public static AdobeUtil getInstance() {
		if (instance == null) {
			instance = new AdobeUtil(Settings.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Lets the Adobe SDK use the current context. The call is skipped entirely when Adobe is
	 * disabled.
	 */
	public static void setContext(Context c) {

		if (Settings.useAdobeCloudMarketing()) {
			Config.setContext(c);
		}
	}

	public static void collectLifecycleData() {
		if (Settings.useAdobeCloudMarketing()) {
			Config.collectLifecycleData();
		}
	}

	public static void pauseCollectingLifecycleData() {
		if (Settings.useAdobeCloudMarketing()) {
			Config.pauseCollectingLifecycleData();
		}
	}

	public static void trackLocation(Location l, Map<String, Object> contextData) {
		if (Settings.useAdobeCloudMarketing()) {
			Analytics.trackLocation(l, contextData);
		}
	}

	public static String getTrackingIdentifier() {
		// Returns an empty string when Adobe is disabled, so callers do not have to check the
		// setting themselves.
		return (Settings.useAdobeCloudMarketing()) ? Analytics.getTrackingIdentifier() : "";
	}

	public void trackAction(String state, Map<String, Object> contextData) {
		if (Settings.useAdobeCloudMarketing()) {
			// Adobe receives colons where templates use semicolons, because semicolons are only
			// the internal field separator.
			LogUtils.LOGI(TAG, "Tracking Action: " + state.replace(";", ":"));
			Analytics.trackAction(state.replace(";", ":"), contextData);
		}
	}

	/**
	 * Has no Settings check of its own. It relies on the overload it calls, which drops the event
	 * when Adobe is disabled. The page_detail field is copied to "item" so actions also carry it
	 * under that name.
	 */
	public void trackAction(String key, String... params) {
		if (eventStrings != null && key != null && eventStrings.containsKey(key)) {
			String trackPath = formatPageTrackPath(eventStrings.get(key), params);
			Map<String, Object> contextData = addExtraContextData(getContextDataFromState(trackPath), params);
			if (contextData != null && contextData.containsKey("page_detail")) {
				contextData.put("item", contextData.get("page_detail"));
			}
			trackAction(trackPath, contextData);
		}
	}

	public void trackState(String key, String... params) {
		if (Settings.useAdobeCloudMarketing()) {
			LogUtils.LOGI(TAG, "trackState()");
			// For live gameday screens, params[0] picks the template instead of the key. All
			// params are still used to fill that template.
			if (trackingStrings != null && key != null && key.equalsIgnoreCase("liveGamedayFragments") && params != null && params.length > 0) {
				if (trackingStrings.containsKey(params[0])) {
					String trackPath = formatPageTrackPath(trackingStrings.get(params[0]), params);
					Analytics.trackState(trackPath.replace(";", ":"), addExtraContextData(getContextDataFromState(trackPath), params));
					LogUtils.LOGI(TAG, trackPath.replace(";", ":"));
				}
			} else if (trackingStrings != null && trackingStrings.size() > 0 && key != null && trackingStrings.containsKey(key)) {
				String trackPath = formatPageTrackPath(trackingStrings.get(key), params);
				Analytics.trackState(trackPath.replace(";", ":"), addExtraContextData(getContextDataFromState(trackPath), params));
				LogUtils.LOGI(TAG, trackPath.replace(";", ":"));
			}
		}
	}

	private String formatPageTrackPath(String basePath, String... params) {
		if (params != null && params.length > 0 && basePath != null) {
			// Parameters fill %s slots, then the whole path is lowercased. For example,
			// "Site;%s;Roster" with "Players" gives "site;players;roster".
			String ret = String.format(basePath, params);
			return ret.toLowerCase();
		} else {
			return basePath.toLowerCase();
		}
	}

	/**
	 * Any parameter containing "=" becomes extra context data, so "team=home" adds team to home.
	 * The given map is changed in place and returned.
	 */
	private Map<String, Object> addExtraContextData(HashMap<String, Object> stateMap, String... params) {
		if (params != null) {
			for (String s : params) {
				if (s.contains("=")) {
					String[] parts = StringUtils.split(s, '=');
					stateMap.put(parts[0], parts[1]);
				}
			}
		}
		return stateMap;
	}

	private HashMap<String, Object> getContextDataFromState(String state) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		try {
			// Fields are taken by position. "nfl;news and media;news;article;my story" gives
			// site_name nfl, site_section "news and media", site_subsection news, page_type
			// article and page_detail "my story". Because it has exactly five sections and
			// contains ";news;", it also gets article_name "my story".
			String[] sections = state.split(";");
			if (sections != null) {
				Log.i(TAG, sections.length + "");
				if (sections.length >= 1) {
					ret.put("site_name", sections[0]);
				}
				if (sections.length >= 2) {
					ret.put("site_section", sections[1]);
				}
				if (sections.length >= 3) {
					ret.put("site_subsection", sections[2]);
				}
				if (sections.length >= 4) {
					ret.put("page_type", sections[3]);
				}
				if (sections.length >= 5) {
					ret.put("page_detail", sections[4]);
					// Checks run in order and only the first match applies. A photos path in news
					// and media is tagged as a gallery before the video and news checks are
					// reached.
					if (state.contains("news and media") && state.contains(";photos;")) {
						ret.put("photo_gallery", sections[4]);
					} else if (state.contains(";cheerleaders;") && state.contains(";photos;")) {
						ret.put("photo_gallery", sections[4]);
					} else if (state.contains("news and media") && sections.length < 6 && state.contains(";video;")) {
						ret.put("link_name", sections[4]);
						ret.put("link_module", "video begin");
						ret.put("event_video_begin", "TRUE");
					} else if (state.contains("news and media") && sections.length < 6 && state.contains(";news;")) {
						ret.put("article_name", sections[4]);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}
		// On any parsing error, the fields set so far are still returned.
		return ret;
	}

	public void getVersion() {
		LogUtils.LOGI(TAG, Config.getVersion());
	}

	/**
	 * Registers the Analytics tracking identifier with Audience Manager. After the signal callback
	 * runs, it also registers the stored advertising ID if GetAIDTask has saved one by then.
	 */
	public static class SetupTask extends AsyncTask<Context, Integer, Integer> {

		@Override
		protected Integer doInBackground(final Context... params) {
			AudienceManager.setDpidAndDpuuid("1327", Analytics.getTrackingIdentifier());
			AudienceManager.signalWithData(null, new AudienceManager.AudienceManagerCallback<Map<String, Object>>() {
				@Override
				public void call(Map<String, Object> arg0) {
					if (AdUtility.hasAdvertisingID(params[0])) {
						AudienceManager.setDpidAndDpuuid("1430", AdUtility.getAdvertisingIDFromPreferencesIfExists(params[0]));
					}
				}
			});
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

	}

}
