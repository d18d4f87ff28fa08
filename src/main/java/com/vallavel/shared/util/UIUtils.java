package com.vallavel.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.ui.BaseActivity;

/**
 * Static UI helpers: intents to other apps, simple dialogs, the preroll frequency and the app
 * update check.
 */
public class UIUtils {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TUNEIN_PACKAGE = "tunein.player";

    /**
     * A preroll plays before the first video and then again once this many videos have been
     * watched since the last completed preroll.
     */
    private static final int PREROLL_FREQUENCY = 3;
    private static final String PREF_VIDEOS_SINCE_PREROLL = "videos_since_preroll";
    private static final String PREF_VIDEOS_SINCE_LEAGUE_PREROLL = "videos_since_league_preroll";

    /**
     * True on the first run and on the first run after the version code changed. The current
     * version code is stored under Settings.getVersionPrefKey().
     */
    public static boolean wasAppUpdated(Context c) {
        int current;
        try {
            current = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        if (prefs.getInt(Settings.getVersionPrefKey(), -1) == current) {
            return false;
        }
        prefs.edit().putInt(Settings.getVersionPrefKey(), current).commit();
        return true;
    }

    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * For an RFC 3339 date as the feeds give it, e.g. "2 hours ago". An unreadable date comes back
     * as given.
     */
    public static String getTimeAgo(String date, Context c) {
        long time = DateUtility.getRFC3339DateAsLong(date);
        if (time == 0) {
            return date;
        }
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void showDialog(Context c, String title, String message) {
        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showCantPlayVideoDialog(Context c) {
        showDialog(c, "Video Unavailable", "This video cannot be played on this device.");
    }

    public static boolean isCallable(Context c, Intent intent) {
        return c.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static boolean isAppInstalled(Context c, String packageName) {
        try {
            c.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens uriPrefix + value (e.g. "twitter://user?screen_name=" + name) in the app that handles
     * it. False when no app does.
     */
    public static boolean loadProfileForExternalApp(Activity a, String uriPrefix, String value) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriPrefix + value));
        if (!isCallable(a, intent)) {
            return false;
        }
        a.startActivity(intent);
        return true;
    }

    /**
     * Opens the tweet in the Twitter app when it is installed and takes the link, otherwise its
     * web page in the popover.
     */
    public static void loadTweet(BaseActivity a, String tweetId, String url) {
        if (isAppInstalled(a, TWITTER_PACKAGE) && loadProfileForExternalApp(a, "twitter://tweet?tweet=", tweetId)) {
            return;
        }
        a.showPopoverWebview(url);
    }

    public static void loadUrlInBrowser(Activity a, String url) {
        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Hands a TuneIn link to the TuneIn app when it is installed and takes it, otherwise to the
     * browser.
     */
    public static void loadTuneInRadioIfAbleFromUrl(Activity a, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(TUNEIN_PACKAGE);
        if (isAppInstalled(a, TUNEIN_PACKAGE) && isCallable(a, intent)) {
            a.startActivity(intent);
        } else {
            loadUrlInBrowser(a, url);
        }
    }

    /**
     * Starts the app, or its store page when it is not installed.
     */
    public static void startOutsideActivityOrShop(Activity a, String packageName) {
        Intent intent = a.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!isCallable(a, intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
        }
        a.startActivity(intent);
    }

    public static boolean shouldShowPrerollAd(Context c) {
        return videosSincePreroll(c, PREF_VIDEOS_SINCE_PREROLL) >= PREROLL_FREQUENCY;
    }

    public static boolean shouldShowLeaguePrerollAd(Context c) {
        return videosSincePreroll(c, PREF_VIDEOS_SINCE_LEAGUE_PREROLL) >= PREROLL_FREQUENCY;
    }

    public static void watchedVideo(Context c) {
        setVideosSincePreroll(c, PREF_VIDEOS_SINCE_PREROLL, videosSincePreroll(c, PREF_VIDEOS_SINCE_PREROLL) + 1);
    }

    public static void watchedLeagueVideo(Context c) {
        setVideosSincePreroll(c, PREF_VIDEOS_SINCE_LEAGUE_PREROLL, videosSincePreroll(c, PREF_VIDEOS_SINCE_LEAGUE_PREROLL) + 1);
    }

    public static void finishedPrerollAd(Context c) {
        setVideosSincePreroll(c, PREF_VIDEOS_SINCE_PREROLL, 0);
    }

    public static void finishedLeaguePrerollAd(Context c) {
        setVideosSincePreroll(c, PREF_VIDEOS_SINCE_LEAGUE_PREROLL, 0);
    }

    // No preroll seen yet counts as due, so the first video gets one.
    private static int videosSincePreroll(Context c, String key) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt(key, PREROLL_FREQUENCY);
    }

    private static void setVideosSincePreroll(Context c, String key, int count) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putInt(key, count).commit();
    }
}
