/*
 * Sets up app-wide services once when the process starts, and keeps the application context in a
 * static field so code without a Context can reach it. onCreate stores that context first. It then
 * loads preference defaults before Settings.init runs, and after that starts the ad, Mechanoid and
 * points helpers and may set a default font. The static playAudio helpers go through
 * getGlobalContext, so they rely on onCreate having run first.
 */
package com.vallavel.adeptsports;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.AdUtility;
import com.vallavel.shared.util.AudioUtil;
import com.vallavel.shared.util.FontUtility;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.UIUtils;
import com.robotoworks.mechanoid.Mechanoid;

public class BaseApplication extends Application {
	/**
	 * Null until onCreate assigns it; read by getGlobalContext and both playAudio helpers.
	 */
	private static Context appContext;

	public void onCreate() {
		super.onCreate();

		appContext = this.getApplicationContext();

		// After an update, readAgain is true, so defaults from the preferences XML are applied
		// again and newly added keys get values; otherwise defaults are only applied on a first
		// run.
		if (UIUtils.wasAppUpdated(this)) {
			PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
		} else {
			PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		}
		Settings.init(this);

		AdManager.init(this);

		// The advertising ID is fetched only when none is stored; postDelayed queues the fetch to
		// run after onCreate returns instead of inside it.
		if (!AdUtility.hasAdvertisingID(this)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
						AdUtility.getAndStoreAdvertisingID(getApplicationContext());
				}
			}, 1);
		}
		
		Mechanoid.init(this);

		PointsUtility.init(this);

		try {
			// An empty team_font_name resource leaves the font unchanged; any exception from the
			// font setup is caught so startup goes on.
			if (this.getString(R.string.team_font_name).length() > 0) {
				FontUtility.setDefaultFont(this, "MONOSPACE", this.getString(R.string.team_font_name));
			}
		} catch (Exception ex) {
			
		}
	}

	public static Context getGlobalContext() {
		return appContext;
	}

	// audio helpers
	public static void playAudio(String id, String streamUrl) {
		AudioUtil.get_default_instance(getGlobalContext()).playAudio(id, streamUrl);
	}
	public static void playAudio(String streamUrl) {
		AudioUtil.get_default_instance(getGlobalContext()).playAudio(streamUrl);
	}
}
