/*
 * Builds the game-day widget's feed URL from a string-resource template. The template is filled
 * with the production base URL, "android", the screen resolution, the density and the app's
 * version name. getWidgetUpdateUrl supplies the template and getUrlToSet does the substitution.
 */
package com.vallavel.adeptsports;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public class MiniSettings {
		
	public static String getWidgetUpdateUrl(Context c) {
		return getUrlToSet(c,c.getString(R.string.setting_feed_url_game_for_game_day));
	}
	
	
    /**
     * Passes as many positional arguments as the highest placeholder found, checking from %5$s
     * down to %1$s. For example, a template whose highest placeholder is %3$s gets the base URL,
     * "android" and a resolution such as "1080x1920". A null or empty template gives "", and a
     * template with no positional placeholder comes back unchanged.
     */
    private static String getUrlToSet(Context c, String urlToSet) {
		
		String mSettingBaseFeedUrl = c.getString(R.string.setting_base_feed_url_production);
		
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Fallback version name, kept when the package lookup throws NameNotFoundException.
		String VERSION_CODE = "4.0";
		try {
			VERSION_CODE = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String RESOLUTION = new StringBuilder().append(metrics.widthPixels).append("x").append(metrics.heightPixels).toString();
		// A density of 3.0 gives "3.00" in every locale.
		String DENSITY = String.format(Locale.US, "%.02f", metrics.density);

		// Base URL
		if (urlToSet != null && urlToSet.length() != 0) {
			if (urlToSet.contains("%5$s")) {
				urlToSet = String.format(urlToSet, mSettingBaseFeedUrl, "android", RESOLUTION, DENSITY, VERSION_CODE);
			} else if (urlToSet.contains("%4$s")) {
				urlToSet = String.format(urlToSet, mSettingBaseFeedUrl, "android", RESOLUTION, DENSITY);
			} else if (urlToSet.contains("%3$s")) {
				urlToSet = String.format(urlToSet, mSettingBaseFeedUrl, "android", RESOLUTION);
			} else if (urlToSet.contains("%2$s")) {
				urlToSet = String.format(urlToSet, mSettingBaseFeedUrl, "android");
			} else if (urlToSet.contains("%1$s")) {
				urlToSet = String.format(urlToSet, mSettingBaseFeedUrl);
			}
		} else {
			urlToSet = "";
		}
		
		return urlToSet;
    }

	
}
