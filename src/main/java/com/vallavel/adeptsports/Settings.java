/*
 * Holds the app's configuration as static state that init fills once from string and integer
 * resources and that static getters then serve. init must run first with a context. It builds the
 * shared OkHttpClient with a disk cache and measures the display to derive the resolution and
 * density strings. It picks development or production values from isDevelopMode, then expands each
 * feed and webview url template by substituting the base feed url and device values through
 * getUrlToSet or String.format. The class also holds runtime state: a bound service's Messenger,
 * connection and binding flag, plus playing and seen-ad flags that other code writes and reads.
 * Several getters read user state from the default SharedPreferences through the stored context.
 */
package com.vallavel.adeptsports;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vallavel.shared.util.AdUtility;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LogUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so no instance is ever needed; values written by init persist for the
 * process, and a second init call overwrites them.
 */
public class Settings {
    /**
     * Because these arrays are public static final, the array references are fixed, but any caller
     * can still change their elements.
     */
    public static final int[] rowColors = {-1745356809, -1814110498};
    public static final int[] playbyplayRowColors = {-14272171, -13482654};
    public static final int[] blogRowColors = {-14272171, -13482654};
    public static final String SEASONAL_FILTER = "Draft";

    private static final String TAG = Settings.class.getSimpleName();

    /**
     * Set by init and read by getUrlToSet's seven-argument branch, getLiveRegisterUrl and the
     * preference-backed getters; those getters return false or empty while it is still null.
     */
    private static Context context;

    private static Intent serviceIntent;

    private static boolean isDevelopMode;
    private static String baseFeedUrl;
    private static String applicationName;
    private static String teamName;
    private static String trackingAppName;
    private static String gamedayLiveAudioUrl;
    private static String gamedayHomeUrl;
    private static String moreTeamTwitterUrl;
    private static String externalStadiumUrl;
    private static String ibmUrl;
    private static String ibmMapUrl;
    private static String privacyPolicyUrl;
    private static String calendarSubscribeUrl;
    private static String stadiumTwitterWebviewUrl;
    private static String scheduleSubscribeUrl;
    private static String leagueScoresCheckbackWebviewUrl;
    /**
     * Created in init; its callbacks write mService, so getmService returns null until
     * onServiceConnected runs and again after a disconnect.
     */
    private static ServiceConnection mConnection;
    private static String backersFeedUrl;
    private static String tagboardUrl;
    private static String draftUrl;
    private static String skidataUrl;
    private static String buyTicketsUrl;
    private static String coveritLiveCheckbackWebviewUrl;
    private static String fanzonePopoutUrlTwo;
    private static String fanzonePopoutUrlOne;
    private static String fanzoneAccountUrl;
    private static String scheduleFeedUrl;
    private static String gameForGameDayFeedUrl;
    private static String pbpCheckbackWebviewUrl;
    private static String depthChartWebviewUrl;
    private static String teamSeasonStatsWebviewUrl;
    private static String gameDayInactiveWebviewUrl;
    private static String articlesFeedUrl;
    private static String leagueScoresFeedUrl;
    private static String rosterFeedUrl;
    private static String articleDetailFeedUrl;
    private static String articleDetailNoTypeFeedUrl;
    private static String gameForAlertFeedUrl;
    private static String storeApplicationStatusFeedUrl;
    private static String cheerleadersSplitFeedUrl;
    private static String fanClubFinderFeedUrl;
    private static String teamPopoutUrlOne;
    private static String standingsWebviewUrl;
    private static String liveRegisterUrl;
    private static String newsletterRegisterUrl;
    private static String cheerleaderRatingUrl;
    private static String teamExperienceUrl;
    private static String googleTrackingId;
    private static String teamTwitterUrl;
    private static String teamBoardsUrl;
    private static String teamFAQUrl;
    private static String facebookAppId;
    private static String kahunaAppId;
    private static String kirschCheckbackFeedUrl;
    private static String teamShopUrl;
    private static String geoLookupUrl;
    private static String defaultAdUrl;
    private static String adobeCMRSID;
    private static String prerollAdUrl;
    private static String leaguePrerollUrl;
    private static String leftNavAdUrl;

    private static String teamTwitterHashtag;
    private static String defaultKahunaSegmentations;

    private static String googleProjectID;

    private static String articleListAdUnitId;

    private static String defaultAdUnitId;
    private static String leagueAdUnitId;
    private static String liveChatAdUnitId;
    private static String pbpAdUnitId;

    private static List<String> xtifyDefaultTags;

    /**
     * serv, mService and mIsBound are runtime state written through their setters; within this
     * class only their getters read them.
     */
    private static IBinder serv;
    private static Messenger mService;
    private static boolean mIsBound;

    /**
     * One client built in init and handed out by getOkHttpClient, so all callers share its
     * connection pool and cache; it is null before init.
     */
    private static OkHttpClient okHttpClient;

    private static boolean teamByStatus;
    private static boolean geoLocationEnabled;
    private static boolean hideAllGalleries;
    private static boolean showAtTheStadiumOnGamedayDialog;

    private static boolean openMediaWithoutDetailPage;
    private static boolean loadArticleDetailAsWebView;

    /**
     * Plain flags with no logic attached; setPlaying and setSeenAd write them and other code reads
     * them back.
     */
    private static boolean playing;
    private static boolean seenAd = false;

    private static boolean showFloatingAd;
    private static boolean showDefaultFloatingAd;
    private static boolean useDynamicSplash;
    private static boolean useSessionM;
    private static boolean hasFanClubSearch;
    private static boolean useFutura;
    private static boolean useNBATeamScreen;
    private static boolean hasScheduleSubscribe;

    private static boolean hasTeamShopPortal;
    private static boolean hasWallpaperActivity;
    private static boolean hasFanBackersActivity;
    private static boolean hasCommentsButtonForNewsBlog;
    private static boolean hasNewsTwitter;

    private static boolean useKahunaLocation;
    private static boolean useFacebookIntegration;
    private static boolean useAppLiveIcon;

    /**
     * Filled in init from the default display; getScreenDpi, getScreenDensity and getScreenHeight
     * dereference it, so they need init to have run.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * VERSION_CODE, RESOLUTION, DENSITY and PROFILE are arguments two to five of every url
     * template; PROFILE is fixed, and init sets the other three before any template is expanded.
     */
    private static String VERSION_CODE;
    private static String RESOLUTION;
    private static String DENSITY;
    private static final String PROFILE = "android";

    /**
     * DEVICE_ID is only set through setDeviceId, while imei comes from TelephonyManager in init.
     */
    private static String DEVICE_ID;
    private static String imei;

    // Fills the url's placeholders, as many as its highest positional index asks for
    private static String getUrlToSet(String url) {
        // Null and empty templates both become an empty string, so the fields assigned through
        // here are never null after init; getters such as getArticlesFeedUrl still guard against
        // null for calls made before init.
        if (url == null || url.length() == 0)
            return "";

        // Branches test the highest index first, so a template that uses %7$s gets all seven
        // arguments even if it also holds lower indexes. String.format ignores surplus arguments.
        // For example, "%1$s/articles?res=%3$s" matches the %3$s branch and, on a 1080 by 1920
        // screen, becomes baseFeedUrl followed by "/articles?res=1080x1920".
        if (url.contains("%7$s")) {
            // Arguments six and seven are resource strings read through context, which is why init
            // stores context before its first call here.
            url = String.format(url, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE, context.getString(R.string.setting_articles_should_get_draft_content), context.getString(R.string.setting_articles_should_get_training_camp_content));
        } else if (url.contains("%5$s")) {
            url = String.format(url, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);
        } else if (url.contains("%4$s")) {
            url = String.format(url, baseFeedUrl, PROFILE, RESOLUTION, DENSITY);
        } else if (url.contains("%3$s")) {
            url = String.format(url, baseFeedUrl, PROFILE, RESOLUTION);
        } else if (url.contains("%2$s")) {
            url = String.format(url, baseFeedUrl, PROFILE);
        } else if (url.contains("%1$s")) {
            url = String.format(url, baseFeedUrl);
        }

        // A template with no positional placeholder misses every branch and comes back unchanged.
        return url;
    }

    public static Context getApplicationContext() {
        // Falls back to BaseApplication's global context when init has not yet stored one.
        return context != null ? context : BaseApplication.getGlobalContext();
    }

    /**
     * Public and mutable; init sets logLevel from a resource, and getMoreItemCount returns
     * whatever moreItemCount holds, 0 unless assigned.
     */
    public static int logLevel;
    public static int moreItemCount;

    private static String splashPrefKey = "adeptsports_splash";
    private static final String APP_VERSION_PREF_KEY = "adeptsports_appversion";
    /**
     * 3000 ms is three seconds and 3600000 ms is 60 × 60 × 1000, one hour; they are exposed
     * through splashShownForInMillis and splashTimeout.
     */
    private static final long SPLASH_SCREEN_SHOWN_FOR = 3000;
    private static final long SPLASH_SCREEN_TIME_INBETWEEN = 3600000;

    /**
     * Parsed with Integer.valueOf in init, so a non-numeric resource throws NumberFormatException
     * there and stops init before the later fields are set.
     */
    private static Integer gameForAlertUpdateTime;
    private static String dynamicSplashUrl;
    private static String fanzoneStadiumUrl;
    private static String fanzonePrivacyUrl;

    private static HashMap<String, String> adTags;

    /**
     * Read from an integer resource in init, not a string, so it needs no parsing.
     */
    private static int notificationId;

    /**
     * Order inside matters: context, baseFeedUrl, RESOLUTION and DENSITY must all be set before
     * the url templates are expanded, because getUrlToSet and the direct String.format calls read
     * them.
     */
    public static void init(final Context appContext) {

        // Stored first because getUrlToSet's seven-argument branch reads resource strings through
        // it.
        context = appContext;

        Cache okHTTPCache = null;
        // The cache is optional. If constructing it throws, the error is logged and the client is
        // built without one. The size 10 * 1024 * 1024 is 10,485,760 bytes.
        try {
            okHTTPCache = new Cache(appContext.getCacheDir(), 10 * 1024* 1024);
        } catch (Exception e){
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }

        okHttpClient = new OkHttpClient();
        // Only the connect timeout is set here; read and write timeouts stay at the client's
        // defaults.
        okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS); // connect timeout
        if(okHTTPCache!=null) {
            okHttpClient.setCache(okHTTPCache);
        }

        // Boolean.valueOf(String) is true only for "true", ignoring case; any other text,
        // including an empty string, gives false. The other boolean settings below follow the same
        // rule.
        isDevelopMode = Boolean.valueOf(appContext.getString(R.string.setting_IS_DEVELOP_MODE));

        // Integer.parseInt throws on non-numeric text, and nothing catches it, so a bad log level
        // resource aborts init at this point.
        logLevel = Integer.parseInt(appContext.getString(R.string.setting_log_level));
        applicationName = appContext.getString(R.string.app_name);
        useFacebookIntegration = Boolean.valueOf(appContext.getString(R.string.setting_use_facebook_integration));
        geoLocationEnabled = Boolean.valueOf(appContext.getString(R.string.geolocation_enabled));

        useDynamicSplash = Boolean.valueOf(appContext.getString(R.string.setting_use_dynamic_splash_screen));
        teamName = appContext.getString(R.string.home_team_name);
        googleTrackingId = appContext.getString(R.string.google_tracking_id);
        showFloatingAd = Boolean.valueOf(appContext.getString(R.string.setting_show_floating_ad));
        // showDefaultFloatingAd can only be true when both the floating-ad and default-floating-ad
        // settings are true.
        if (showFloatingAd) {
            showDefaultFloatingAd = Boolean.valueOf(appContext.getString(R.string.setting_show_default_floating_ad));
        } else{
            showDefaultFloatingAd = false;
        }
        showAtTheStadiumOnGamedayDialog = Boolean.valueOf(appContext.getString(R.string.settting_show_at_the_stadium_on_gameday_dialog));
        gameForAlertUpdateTime = Integer.valueOf(appContext.getString(R.string.setting_game_for_alert_update_time));
        openMediaWithoutDetailPage = Boolean.valueOf(appContext.getString(R.string.setting_news_listing_open_media_instantly));
        loadArticleDetailAsWebView = Boolean.valueOf(appContext.getString(R.string.setting_load_article_detail_as_webview));

        defaultAdUnitId = appContext.getString(R.string.ad_unitid_default_banner);
        leagueAdUnitId = appContext.getString(R.string.ad_unitid_league);
        liveChatAdUnitId = appContext.getString(R.string.ad_unitid_liveblog);
        pbpAdUnitId = appContext.getString(R.string.ad_unitid_pbp);
        articleListAdUnitId = appContext.getString(R.string.ad_unitid_article_list);
        defaultAdUrl = appContext.getString(R.string.ad_url_default);

        if (isDevelopMode())
            Log.v(TAG, "IN DEVELOP MODE");

        // The metrics come from the default display at init time, so RESOLUTION reflects the
        // orientation the app was in when init ran.
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // A fixed string, not read from the package info; it becomes argument five in the url
        // templates.
        VERSION_CODE = "10";
        // Width comes first: a 1080 wide, 1920 high display gives "1080x1920".
        RESOLUTION = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        // A density of 3.0 becomes "3.00" in every locale, and that value flows into every feed url.
        DENSITY = String.format(Locale.US, "%.02f", displayMetrics.density);

        // Every template's %1$s is this value, so it must be chosen before the url expansion
        // below.
        if (isDevelopMode)
            baseFeedUrl = appContext.getString(R.string.setting_base_feed_url_development);
        else
            baseFeedUrl = appContext.getString(R.string.setting_base_feed_url_production);

        // The push-related ids follow the same development or production switch as the base feed
        // url.
        if (isDevelopMode) {
            kahunaAppId = appContext.getString(R.string.kahuna_app_id_development);
            googleProjectID = appContext.getString(R.string.google_project_code_development);
        }
        else {
            kahunaAppId = appContext.getString(R.string.kahuna_app_id_production);
            googleProjectID = appContext.getString(R.string.google_project_code_production);
        }

        // Boolean.parseBoolean uses the same rule as Boolean.valueOf: only "true", in any case,
        // gives true.
        useKahunaLocation = Boolean.parseBoolean(appContext.getString(R.string.kahuna_use_location));
        defaultKahunaSegmentations = appContext.getString(R.string.kahuna_default_segmentations);

        adobeCMRSID = appContext.getString(R.string.adobe_team_rsid);

        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Read once at init and cached; getImei returns this value and does not query the device
        // again.
        imei = telephonyManager.getDeviceId();

        // Each of these templates passes through getUrlToSet, so an empty resource leaves its
        // field as an empty string rather than null.
        articlesFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_articles));
        articleDetailFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_articles_detail));
        articleDetailNoTypeFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_articles_detail_notype));
        scheduleFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_schedule));
        gameForGameDayFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_game_for_game_day));
        gamedayHomeUrl = getUrlToSet(appContext.getString(R.string.setting_gameday_home_game_url));
        leagueScoresFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_league_scores));
        rosterFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_roster));
        kirschCheckbackFeedUrl = getUrlToSet(appContext.getString(R.string.setting_kirsch_checkback_url));
        fanClubFinderFeedUrl = getUrlToSet(appContext.getString(R.string.setting_base_fanclub));
        gameForAlertFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_game_for_alert));
        storeApplicationStatusFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_store_application_status));
        cheerleadersSplitFeedUrl = getUrlToSet(appContext.getString(R.string.setting_feed_url_cheerleaders_split));
        dynamicSplashUrl = getUrlToSet(appContext.getString(R.string.setting_dynamic_splash_url));
        skidataUrl = getUrlToSet(appContext.getString(R.string.setting_fanzone_points_url));
        tagboardUrl = getUrlToSet(appContext.getString(R.string.setting_news_tagboard_url));
        draftUrl = getUrlToSet(appContext.getString(R.string.setting_webview_draft));

        //WEBVIEWS
        scheduleSubscribeUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_schedule_subscribe));
        standingsWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_standings));
        leagueScoresCheckbackWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_leaguescores_checkback));
        depthChartWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_depth_chart));
        teamSeasonStatsWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_team_season_stats));
        gameDayInactiveWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_game_day_inactive));
        teamPopoutUrlOne = getUrlToSet(appContext.getString(R.string.setting_webview_url_team_popout_one));
        pbpCheckbackWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_pbp_checkback));
        coveritLiveCheckbackWebviewUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_coveritlive_checkback));
        cheerleaderRatingUrl = getUrlToSet(appContext.getString(R.string.setting_cheerleader_rating_url));
        fanzoneStadiumUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_fanzone_stadium));
        fanzonePrivacyUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_fanzone_privacy));


        buyTicketsUrl = getUrlToSet(appContext.getString(R.string.setting_buy_tickets_url));
        fanzonePopoutUrlOne = getUrlToSet(appContext.getString(R.string.setting_webview_url_fanzone_popout_one));
        fanzonePopoutUrlTwo = getUrlToSet(appContext.getString(R.string.setting_webview_url_fanzone_popout_two));

        teamShopUrl = getUrlToSet(appContext.getString(R.string.setting_team_store_url));
        fanzoneAccountUrl = getUrlToSet(appContext.getString(R.string.setting_webview_url_fanzone_account));
        privacyPolicyUrl = getUrlToSet(appContext.getString(R.string.setting_privacy_policy_url));

        // Formatted directly with five arguments, so this template may reference %1$s to %5$s;
        // backersFeedUrl stays null unless hasFanBackersActivity is true when this line runs.
        if (hasFanBackersActivity) {
            String urlToSet = appContext.getString(R.string.setting_feed_url_backers);
            backersFeedUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);
        }

        teamTwitterHashtag = appContext.getString(R.string.team_twitter_hashtag);

        hasCommentsButtonForNewsBlog = Boolean.parseBoolean(appContext.getString(R.string.setting_has_comment_for_newsblog));
        useAppLiveIcon = Boolean.parseBoolean(appContext.getString(R.string.setting_use_in_app_live_icons));
        hasNewsTwitter = Boolean.parseBoolean(appContext.getString(R.string.setting_news_has_twitter));
        hasScheduleSubscribe = Boolean.parseBoolean(appContext.getString(R.string.setting_has_schedule_subscribe));

        prerollAdUrl = appContext.getString(R.string.setting_preroll_ad_url);
        leaguePrerollUrl = appContext.getString(R.string.setting_league_preroll_ad_url);
        leftNavAdUrl = appContext.getString(R.string.setting_left_nav_ad_url);

        // The lookup url is the configured base, then "?location_uuid=", then the stadium
        // identifier concatenated as is.
        geoLookupUrl = appContext.getString(R.string.setting_geolookup_url) + "?location_uuid=" + appContext.getString(R.string.stadium_identifier);
        trackingAppName = appContext.getString(R.string.setting_tracking_app_name);

        // Both live urls are formatted only when both resources are non-empty; otherwise both
        // fields stay null, and getLiveRegisterUrl then returns an empty string.
        if (appContext.getString(R.string.setting_live_game_register_url).length() > 0 && appContext.getString(R.string.setting_gameday_live_audio_url).length() > 0) {
            String urlToSet = appContext.getString(R.string.setting_live_game_register_url);
            liveRegisterUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);

            urlToSet = appContext.getString(R.string.setting_gameday_live_audio_url);
            gamedayLiveAudioUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);
        }

        // Unlike the getUrlToSet fields, these conditionally formatted fields stay null, not
        // empty, when their resource is empty.
        if (appContext.getString(R.string.setting_newsletter_register_url).length() > 0) {
            String urlToSet = appContext.getString(R.string.setting_newsletter_register_url);
            newsletterRegisterUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);
        }

        if (appContext.getString(R.string.setting_team_twitter_url).length() > 0) {
            String urlToSet = appContext.getString(R.string.setting_team_twitter_url);
            teamTwitterUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);
        }

        // Formatted without a length check; an empty template formats to an empty string.
        String urlToSet = appContext.getString(R.string.setting_stadium_twitter_url);
        stadiumTwitterWebviewUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);

        if (appContext.getString(R.string.setting_team_boards_url).length() > 0) {
            urlToSet = appContext.getString(R.string.setting_team_boards_url);
            // Only baseFeedUrl is passed, so the boards template may reference %1$s alone.
            teamBoardsUrl = String.format(urlToSet, baseFeedUrl);
        }

        if (appContext.getString(R.string.setting_webview_more_faq_url).length() > 0) {
            urlToSet = appContext.getString(R.string.setting_webview_more_faq_url);
            teamFAQUrl = String.format(urlToSet, baseFeedUrl, PROFILE, RESOLUTION, DENSITY, VERSION_CODE);

            Log.v(TAG, "FAQ URL: " + teamFAQUrl);
        }

        // Used as is, with no placeholder substitution.
        calendarSubscribeUrl = appContext.getString(R.string.setting_calendar_subscribe_url);

        if (isDevelopMode)
            facebookAppId = appContext.getString(R.string.setting_facebook_app_id_development);
        else
            facebookAppId = appContext.getString(R.string.setting_facebook_app_id_production);

        notificationId = appContext.getResources().getInteger(R.integer.notification_id);

        // useSessionM only ever becomes true here and is not reset to false when the key is empty.
        if (appContext.getString(R.string.sessionm_key).length() > 0)
            useSessionM = true;

        // Creating the connection binds nothing; mService is set only when the system calls
        // onServiceConnected after a bind that uses this object.
        setmConnection(new ServiceConnection(){
            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Clearing mService on disconnect makes getmService return null instead of a
                // Messenger for a gone service.
                setmService(null);
                Log.w(TAG, "mConnection Service Disconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder so messages can be sent to the service through getmService.
                setmService(new Messenger(service));
                Log.w(TAG, "mConnection Service Connected");
            }
        });
    }

    public static OkHttpClient getOkHttpClient() { return okHttpClient; }

    public static String getBaseFeedUrl() {
        return baseFeedUrl;
    }

    /**
     * These guarded getters return an empty string rather than null when called before init.
     */
    public static String getArticlesFeedUrl() {
        return articlesFeedUrl != null ? articlesFeedUrl : "";
    }

    public static String getScheduleFeedUrl() {
        return scheduleFeedUrl != null ? scheduleFeedUrl : "";
    }

    public static String getGameForGameDayFeedUrl() {
        return gameForGameDayFeedUrl != null ? gameForGameDayFeedUrl : "";
    }

    public static String getLeagueScoresFeedUrl() {
        return leagueScoresFeedUrl != null ? leagueScoresFeedUrl : "";
    }

    public static String getRosterFeedUrl() {
        return rosterFeedUrl != null ? rosterFeedUrl : "";
    }

    public static String getFanClubFinderFeedUrl() {
        // This getter has no null guard and returns null before init.
        return fanClubFinderFeedUrl;
    }

    public static String getGameForAlertFeedUrl() {
        return gameForAlertFeedUrl != null ? gameForAlertFeedUrl : "";
    }

    public static String getStoreApplicationStatusFeedUrl() {
        return storeApplicationStatusFeedUrl != null ? storeApplicationStatusFeedUrl : "";
    }

    public static String getBackerStatesFeedUrl(){
        return backersFeedUrl;
    }

    public static String getCheerleadersFeedUrl() {
        return cheerleadersSplitFeedUrl;
    }

    public static String getDepthChartWebviewUrl() {
        return depthChartWebviewUrl;
    }

    public static String getStandingsWebviewUrl() {
        return standingsWebviewUrl;
    }

    public static String getTeamSeasonStatsWebviewUrl() {
        return teamSeasonStatsWebviewUrl;
    }

    public static String getGameDayInactiveWebviewUrl() {
        return gameDayInactiveWebviewUrl;
    }


    public static String getPbpCheckbackWebviewUrl() {
        return pbpCheckbackWebviewUrl;
    }

    public static String getCoveritLiveCheckbackWebviewUrl() {
        return coveritLiveCheckbackWebviewUrl;
    }

    public static String getLeagueScoresCheckbackWebviewUrl() { return leagueScoresCheckbackWebviewUrl; }


    public static float getScreenDpi() {
        // densityDpi is an int and is widened to float here.
        return displayMetrics.densityDpi;
    }

    public static float getScreenDensity() {
        return displayMetrics.density;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static String getImei() {
        return imei;
    }

    public static boolean isDevelopMode() {
        return isDevelopMode;
    }

    public static boolean hasListingAds() {
        // Listing ads count as enabled only when the ad unit id is non-null and non-empty.
        return articleListAdUnitId != null && articleListAdUnitId.length() > 0;
    }

    public static boolean showFloatingAd() {
        return showFloatingAd;
    }

    public static void setServ(IBinder serv) {
        Settings.serv = serv;
    }

    public static IBinder getServ() {
        return serv;
    }

    public static void setmService(Messenger mService) {
        Settings.mService = mService;
    }

    public static Messenger getmService() {
        return mService;
    }

    public static void setmIsBound(boolean mIsBound) {
        Settings.mIsBound = mIsBound;
    }

    public static boolean ismIsBound() {
        return mIsBound;
    }

    public static void setmConnection(ServiceConnection mConnection) {
        Settings.mConnection = mConnection;
    }

    public static ServiceConnection getmConnection() {
        return mConnection;
    }

    public static void setServiceIntent(Intent serviceIntent) {
        Settings.serviceIntent = serviceIntent;
    }

    public static Intent getServiceIntent() {
        return serviceIntent;
    }

    public static void setPlaying(boolean playing) {
        Settings.playing = playing;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void setSeenAd(boolean seenAd) {
        Settings.seenAd = seenAd;
    }

    public static boolean hasSeenAd() {
        return seenAd;
    }

    public static String getVersionCode() {
        return VERSION_CODE;
    }

    public static boolean useSessionM() {
        return useSessionM;
    }

    public static boolean includeFanClubActivity() {
        return hasFanClubSearch;
    }

    public static int getMoreItemCount() {
        return moreItemCount;
    }

    /**
     * Each has-check tests for a non-null, non-empty url, so an empty resource disables the
     * feature.
     */
    public static boolean hasPrerollAd() { return prerollAdUrl != null && prerollAdUrl.length() > 0; }

    public static boolean hasLeaguePrerollAd() { return leaguePrerollUrl != null && leaguePrerollUrl.length() > 0; }

    public static boolean hasMoreTeamShopPortal() {
        return hasTeamShopPortal;
    }

    public static boolean hasWallpaperActivity() {
        return hasWallpaperActivity;
    }

    public static boolean hasFanBackerActivity() {
        return hasFanBackersActivity;
    }

    public static String getBuyTicketsUrl() {
        return buyTicketsUrl;
    }

    public static String getTeamShopUrl() {
        return teamShopUrl;
    }

    public static String getTeamBoardsUrl() {
        return teamBoardsUrl;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean useNBATeamScreen() {
        return useNBATeamScreen;
    }

    // Appends the Kahuna device id and the advertising id as query parameters
    public static String getLiveRegisterUrl() {

        // An empty or never-set register url yields an empty string, so callers can test length
        // instead of null.
        if (Settings.liveRegisterUrl == null || Settings.liveRegisterUrl.length() == 0)
            return "";

        String url = Settings.liveRegisterUrl;

        String xid = "";
        String udid = "";

        // Both ids default to empty, so the query always carries both keys; with device id "abc"
        // and no advertising id the result ends in "?xid=abc&udid=".
        if (KahunaUtil.getDeviceId().length() > 0) {
            xid = KahunaUtil.getDeviceId();
        }

        if (AdUtility.hasAdvertisingID(context)) {
            udid = AdUtility.getAdvertisingIDFromPreferencesIfExists(context);
        }

        // Appended with a leading "?", which assumes the stored url has no query of its own; the
        // values are appended without url encoding.
        url += "?xid=" + xid + "&udid=" + udid;

        return url;
    }

    public static String getTeamTwitterUrl() {
        return teamTwitterUrl;
    }

    public static boolean useFuturaFont() {
        return useFutura;
    }

    public static Integer getGameForAlertUpdateTime() {
        return gameForAlertUpdateTime;
    }

    public static String getLiveAudioUrl(String lat, String lng) {

        // Coordinates are appended only when both are non-null; lat "40.1" and lng "-75.2" give
        // the audio url followed by "?latitude=40.1&longitude=-75.2".
        if (lat != null && lng !=null) {
            return gamedayLiveAudioUrl + "?latitude=" + lat + "&longitude=" + lng;
        } else {
            return gamedayLiveAudioUrl;
        }
    }

    public static String getLiveAudioUrl() {
        return gamedayLiveAudioUrl;
    }

    public static void setDeviceId(String deviceId) {
        DEVICE_ID = deviceId;
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static String getFAQUrl() {
        return teamFAQUrl;
    }

    public static boolean useFacebookIntegration() {
        // The useFacebookIntegration switch read in init, and an app id configured for the current
        // mode.
        return useFacebookIntegration && facebookAppId != null && facebookAppId.length() > 0;
    }
    public static String getFacebookAppId() {
        return facebookAppId;
    }

    public static String getTeamExperienceUrl() {
        return teamExperienceUrl;
    }

    public static String getExternalStadiumUrl() {
        return externalStadiumUrl;
    }

    public static String getNewsletterRegisterUrl() {
        return newsletterRegisterUrl;
    }

    public static String getApplicationName() {
        // toLowerCase without a locale uses the device's default locale, so the result can vary by
        // language, for example with Turkish dotted and dotless i.
        return applicationName.toLowerCase();
    }

    public static String getMoreIBMUrl() {
        return ibmUrl;
    }

    public static String getMoreIBMMapUrl() {
        return ibmMapUrl;
    }

    public static String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public static String getCalendarSubscribeUrl() {
        return calendarSubscribeUrl;
    }

    public static String getMoreTeamTwitterUrl() {
        return moreTeamTwitterUrl;
    }

    public static String getStadiumLocationCheckUrl() {
        return geoLookupUrl;
    }

    public static String getGamedayHomeUrl() {
        return gamedayHomeUrl;
    }

    public static boolean sortTeamByStatus() {
        return teamByStatus;
    }

    public static String getTrackingAppName() {
        return trackingAppName;
    }

    public static boolean useGoogleAnalytics() {
        // Analytics counts as on whenever a tracking id is present; there is no separate switch.
        return googleTrackingId != null && googleTrackingId.length() > 0;
    }

    public static String getGoogleAnalyticsId() {
        return googleTrackingId;
    }

    public static String getPrerollAdUrl() {
        return prerollAdUrl;
    }

    public static boolean geoLocationEnabled() {
        return geoLocationEnabled;
    }

    public static boolean shouldRunLocationCheck() {
        // True when either SessionM or geolocation is enabled, so turning on either one triggers
        // the location check.
        return (useSessionM || geoLocationEnabled);
    }

    public static boolean hideGalleriesFromAllTab() {
        return hideAllGalleries;
    }

    public static String getStadiumTwitterUrl() {
        return stadiumTwitterWebviewUrl;
    }

    public static String getDeviceResolution() {
        return RESOLUTION;
    }

    public static Boolean shouldShowAtStadiumGameDayDialog() {
        return showAtTheStadiumOnGamedayDialog;
    }

    public static List<String> getXtifyDefaultTags() {
        return xtifyDefaultTags;
    }

    public static String getDynamicSplashUrl() {
        return dynamicSplashUrl;
    }

    public static boolean useDynamicSplashScreen() {
        return useDynamicSplash;
    }

    public static boolean showDefaultFloatingAd() {
        return showDefaultFloatingAd;
    }

    public static long splashShownForInMillis() {
        return SPLASH_SCREEN_SHOWN_FOR;
    }

    public static String getSplashPrefKey() {
        return splashPrefKey;
    }

    public static String getVersionPrefKey() {
        return APP_VERSION_PREF_KEY;
    }

    public static long splashTimeout() {
        return SPLASH_SCREEN_TIME_INBETWEEN;
    }

    public static String getFanzoneStadiumUrl() {
        return fanzoneStadiumUrl;
    }

    public static String getFanzonePrivacyPolicyUrl() {
        return fanzonePrivacyUrl;
    }

    public static String getAdUnitIdDefault() {
        return defaultAdUnitId;
    }

    public static String getAdUnitIdLeague() {
        // Falls back to the default banner unit when the league unit id is empty.
        return leagueAdUnitId.length() > 0 ? leagueAdUnitId : defaultAdUnitId;
    }

    public static String getAdUnitIdLiveBlog() {
        return liveChatAdUnitId;
    }

    public static String getAdUnitIdPBP() {
        return pbpAdUnitId;
    }

    public static String getAdUnitIdArticleList() {
        return articleListAdUnitId;
    }

    public static boolean hasDefaultFloatingAd() {
        return defaultAdUrl != null && defaultAdUrl.length() > 0;
    }

    public static String getAdUrlDefaultFloating() {
        return defaultAdUrl;
    }

    public static String getCheerleaderRatingUrl() {
        return cheerleaderRatingUrl;
    }

    public static boolean usesKahunaPushNotifications() {
        return kahunaAppId != null && kahunaAppId.length() > 0;
    }
    public static String getKahunaAppId() {
        // Normalises a null id to an empty string, matching usesKahunaPushNotifications' test.
        return kahunaAppId != null && kahunaAppId.length() > 0 ? kahunaAppId : "";
    }

    public static String getFanzonePopoutUrlOne() {
        return fanzonePopoutUrlOne;
    }

    public static String getFanzonePopoutUrlTwo() {
        return fanzonePopoutUrlTwo;
    }

    public static boolean openMediaItemWithoutDetailPage() {
        return openMediaWithoutDetailPage;
    }

    public static boolean useAdobeCloudMarketing() {
        return adobeCMRSID != null && adobeCMRSID.length() > 0;
    }

    public static String getPushProjectID() {
        return googleProjectID;
    }

    public static boolean launchFromListing(Context c) {

        // Without a context there is no preference to read, so it reports false.
        if (c == null)
            return false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Reads the user-facing preference, defaulting to false when it was never set.
        boolean shouldLaunch = prefs.getBoolean("preference_launch_media_immediately", false);

        return shouldLaunch;
    }

    public static String getLeftNavAdUrl() {
        return leftNavAdUrl;
    }

    public static String getKahunaDefaultSegmentations() {
        return defaultKahunaSegmentations;
    }

    public static boolean hasKahunaSegmentations() {
        // True when the default segmentation string from init is non-empty.
        return defaultKahunaSegmentations.length() > 0;
    }

    public static boolean useKahunaLocation() {
        return useKahunaLocation;
    }

    public static String getTwitterHashTagOnShare() {
        return teamTwitterHashtag;
    }

    public static boolean hasNewsBlogComments() {
        return hasCommentsButtonForNewsBlog;
    }

    public static String getLiveChatCheckbackFeedUrl() {
        return kirschCheckbackFeedUrl;
    }

    public static String getTagboardUrl() {
        return tagboardUrl;
    }

    public static boolean isUserLoggedIn() {

        // Logged in means the username key exists, whatever its value; an empty stored username
        // still counts.
        if(context != null && PreferenceManager.getDefaultSharedPreferences(context).contains("skidata_username"))
            return true;
        else
            return false;
    }

    public static boolean isUserRegisteredForLiveAudio() {

        // True only when the flag exists and is stored as true; a missing key or a false value
        // both give false.
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context).contains("live_audio_register_key") && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("live_audio_register_key", false) == true)
            return true;
        else
            return false;
    }

    public static int getNotificationId() {
        return notificationId;
    }

    public static String getLoggedInUserUsername() {

        if(context != null) {
            // Returns an empty string both without a context and when no username is stored.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("skidata_username", "");
        } else {
            return "";
        }
    }

    public static String getSkidataUrl() {
        return skidataUrl;
    }

    public static String getDraftUrl() {
        return draftUrl;
    }

    public static boolean useSkidata() {
        // skidataUrl comes through getUrlToSet, so after init it is never null, and an empty
        // resource makes this false.
        return skidataUrl != null && skidataUrl.length() > 0;
    }

    public static void storeSkidataUsername(String username) { }

    public static boolean shouldLoadArticleDetailAsWebView() {
        return loadArticleDetailAsWebView;
    }

    public static boolean useAppLiveIcon() {
        return useAppLiveIcon;
    }

    public static String getFanzoneAccountUrl() {
        return fanzoneAccountUrl;
    }

    public static boolean hasTwitterInNews() {
        return hasNewsTwitter;
    }

    public static String getTeamPopoutUrlOne() {
        return teamPopoutUrlOne;
    }

    public static String getArticleDetailFeedForArticleType(String articleType, String id) {
        // The id is substituted for "newsid" first, then the type token for "newstype". id must be
        // non-null, since String.replace throws on a null replacement. News and Blog both map to
        // "news". Matching ignores case.
        String finalUrl = articleDetailFeedUrl.replace("newsid", id);

        if (articleType != null && articleType.equalsIgnoreCase("News")) {
            finalUrl = finalUrl.replace("newstype", "news");
        } else if (articleType != null && articleType.equalsIgnoreCase("Video")) {
            finalUrl = finalUrl.replace("newstype", "video");
        } else if (articleType != null && articleType.equalsIgnoreCase("Audio")) {
            finalUrl = finalUrl.replace("newstype", "audio");
        } else if (articleType != null && articleType.equalsIgnoreCase("Blog")) {
            finalUrl = finalUrl.replace("newstype", "news");
        } else if (articleType != null && articleType.equalsIgnoreCase("Gallery")) {
            // Gallery replaces the longer "newstype_detail" token, dropping the suffix too:
            // ".../newstype_detail/newsid.json" with id 123 becomes ".../gallery/123.json", while
            // News gives ".../news_detail/123.json".
            finalUrl = finalUrl.replace("newstype_detail", "gallery");
        } else if (articleType != null && articleType.equalsIgnoreCase("Live")) {
            // Live also removes every "-live" occurrence anywhere in the url after switching the
            // type to live_events.
            finalUrl = finalUrl.replace("newstype", "live_events").replace("-live", "");
        } else {
            // A null or unrecognised type yields an empty string rather than a half-filled url.
            finalUrl = "";
        }

        return finalUrl;
    }

    public static String getArticleDetailWebViewForArticleType(String articleType, String id) {
        // Same mapping as the feed variant, but every ".json" becomes ".html", so id 123 with type
        // News gives ".../news_detail/123.html".
        String finalUrl = articleDetailFeedUrl.replace("newsid", id).replace(".json", ".html");

        if (articleType != null && articleType.equalsIgnoreCase("News")) {
            finalUrl = finalUrl.replace("newstype", "news");
        } else if (articleType != null && articleType.equalsIgnoreCase("Video")) {
            finalUrl = finalUrl.replace("newstype", "video");
        } else if (articleType != null && articleType.equalsIgnoreCase("Audio")) {
            finalUrl = finalUrl.replace("newstype", "audio");
        } else if (articleType != null && articleType.equalsIgnoreCase("Blog")) {
            finalUrl = finalUrl.replace("newstype", "news");
        } else if (articleType != null && articleType.equalsIgnoreCase("Gallery")) {
            finalUrl = finalUrl.replace("newstype_detail", "gallery");
        } else if (articleType != null && articleType.equalsIgnoreCase("Live")) {
            finalUrl = finalUrl.replace("newstype", "live_events").replace("-live", "");
        } else {
            finalUrl = "";
        }

        return finalUrl;
    }


    public static String getArticleDetailFeedForWebsiteContentUrl(String url) {
        if (url == null)
            return "";

        // The url is encoded twice, so escapes are escaped again: "a b" becomes "a%20b" and then
        // "a%2520b"; after one decoding the placeholder value still reads as an encoded url.
        String websiteUrlEncodedValue = Uri.encode(Uri.encode(url));

        // Replaces every "websitecontent" token in the no-type detail template with the
        // double-encoded value.
        return articleDetailNoTypeFeedUrl.replace("websitecontent", websiteUrlEncodedValue);
    }

    public static String getHomeTeamName() {
        return teamName;
    }

    public static boolean hasScheduleSubscribe() {
        return hasScheduleSubscribe;
    }

    public static String getScheduleSubscribeUrl() {
        return scheduleSubscribeUrl;
    }

    public static String getLeaguePrerollAdUrl() {
        return leaguePrerollUrl;
    }

}
