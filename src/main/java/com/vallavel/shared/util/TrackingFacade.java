/*
 * Fans page views and events out to Google Analytics and Adobe cloud marketing, each only when its
 * Settings flag is on, so callers make one call whichever trackers are configured. initTrackers
 * sets up each tracker under the same flags that later route calls to it. The nested classes hold
 * the string values callers pass as key and additional categories.
 */
package com.vallavel.shared.util;

import android.content.Context;

import com.vallavel.adeptsports.Settings;

public class TrackingFacade {

	/**
	 * Google Analytics is given the configured id; Adobe needs only the context.
	 */
	public static void initTrackers(Context c) {
		if(Settings.useGoogleAnalytics()) {
			GoogleAnalyticsUtility.init(c, Settings.getGoogleAnalyticsId());
		}
		if(Settings.useAdobeCloudMarketing()) {
			AdobeUtil.init(c);
		}
	}

	/**
	 * A page view becomes a Google Analytics page view and an Adobe state with the same key and
	 * categories; with both flags off nothing happens.
	 */
	public static void trackPageView(final String key, final String... additionalCategories) {
		if(Settings.useGoogleAnalytics()) {
			GoogleAnalyticsUtility.getInstance().trackPageView(key, additionalCategories);
		}
		if(Settings.useAdobeCloudMarketing()) {
			AdobeUtil.getInstance().trackState(key, additionalCategories);
		}
	}
	
	/**
	 * An event becomes a Google Analytics event and an Adobe action with the same arguments.
	 */
	public static void trackEvent(final String key, final String... additionalCategories) {
		if(Settings.useGoogleAnalytics()) {
			GoogleAnalyticsUtility.getInstance().trackEvent(key, additionalCategories);
		}
		if(Settings.useAdobeCloudMarketing()) {
			AdobeUtil.getInstance().trackAction(key, additionalCategories);
		}
	}
	
	/**
	 * A non-static inner class used only as a namespace; its compile-time constants are read as
	 * TrackingFacade.TrackingCategory.ARTICLES without any instance.
	 */
	public class TrackingCategory {
        // App Section Categories
        final public static String ARTICLES = "articles";
        final public static String AUDIO = "audio";
        final public static String CHEERLEADER_PHOTOS = "cheerleader-gallery";
        final public static String CHEERLEADER_ROSTER = "cheerleader-roster";
        final public static String COACHES = "coaches";
        final public static String DEPTH_CHART = "depth-chart";
        /**
         * Starts with a hyphen, so appending it to a category builds a detail name: GALLERY +
         * DETAIL gives "gallery-detail", the same value as GALLERY_DETAIL.
         */
        final public static String DETAIL = "-detail";

        final public static String GALLERY = "gallery";

        final public static String GALLERY_DETAIL = "gallery-detail";
        final public static String CHEERLEADER_PHOTO_DETAIL = "cheerleader-photo-detail";

        final public static String INACTIVES = "inactives";
        final public static String LEAGUE_SCORE = "league-scores";

        final public static String NEWS = "latest-news";
        final public static String NEWS_DETAIL = "latest-news-detail";
        final public static String SOCIAL = "social-media";
        final public static String SOCIAL_DETAIL = "social-media-detail";
        final public static String POINTS = "m-points";

        final public static String PROSHOP = "pro-shop";
        final public static String ROSTER = "player-roster";
        final public static String SCHEDULE = "schedule";
        final public static String SCHEDULE_DETAIL = "schedule-detail";

        final public static String STADIUM = "stadium";
        final public static String STANDINGS = "standings";
        final public static String STATS = "stats";
        final public static String TEAM_STATS = "team-stats";
        final public static String TICKETS = "tickets";

        final public static String VIDEO = "video";
        final public static String GAMEDAY_FRAGMENTS = "liveGamedayFragments";

        // Special: indicates the page name should be used as the primary category
        final public static String SPECIAL_USE_PAGE_AS_CATEGORY = "usePageAsCategory";

        final public static String FANZONE_ONE = "fanzone-one";
        final public static String FANZONE_TWO = "fanzone-two";

        final public static String SHARE = "share";

        /**
         * Shares the value "email" with TrackingSocialNetwork.EMAIL, so the two cannot be told
         * apart by value alone.
         */
        final public static String EMAIL = "email";

        final public static String EXTERNAL_LINK = "external-link";
        final public static String FILE = "file";

        final public static String FANCLUBS = "fan-club";
        
        final public static String NEWSLETTER = "email-signup";

        final public static String CHEERLEADER_RATING = "cheerleader-rating";
        final public static String CHEERLEADER_GALLERY_DETAIL = "cheerleader-gallery-detail";
        
        final public static String PRIVACY = "privacy";

        final public static String LEFT_NAV_AD = "left-nav-ad";

        final public static String BUTTON = "button";

        /**
         * Same value, "lifecycle", as TrackingEventCategory.LIFECYCLE.
         */
        final public static String LIFECYCLE = "lifecycle";

        final public static String AD = "ad";

        final public static String SETTINGS = "settings";

    }

    /**
     * The values name a tapped control, each ending in "-tapped", except LIFECYCLE.
     */
    public class TrackingEventCategory {
        final public static String OPEN_BROWSER = "open-in-browser-tapped";
        final public static String SOCIAL_MEDIA_SHARE = "share-button-tapped";
        final public static String AUDIO_PLAY = "audio-play-button-tapped";
        final public static String VIDEO_PLAY = "video-play-button-tapped";
        final public static String LIVE_AUDIO_PLAY = "live-audio-play-button-tapped";
        final public static String LIVE_VIDEO_PLAY = "live-video-play-button-tapped";

        final public static String LIFECYCLE = "lifecycle";
    }

    public class TrackingEventAction {
        final public static String OPEN = "open";
    }

    /**
     * For some constants the name and value differ, such as TEXT as "sms" and GOOGLE as
     * "google-plus".
     */
    public class TrackingSocialNetwork {
        final public static String FACEBOOK = "facebook";
        final public static String INSTAGRAM = "instagram";
        final public static String VINE = "vine";
        final public static String TWITTER = "twitter";
        final public static String GOOGLE = "google-plus";
        final public static String EMAIL = "email";
        final public static String TEXT = "sms";
        final public static String PINTEREST = "pinterest";

        final public static String TEST = "test-social-network";
    }

}
