/*
 * Builds the left drawer's sections from resource arrays and serves as a single shared relay that
 * forwards navigation messages to registered listeners. getLeftNavigationSections pairs top-level
 * titles with section keys by index. For each key, getDrawerSection looks up three arrays by name,
 * left_navigation_<key>_drawables, _titles and _identifiers. A section missing any of them is
 * dropped, and each kept section's rows are wrapped in spacer items. init or the first
 * get_default_instance call creates the instance; calling init again replaces it and its listener
 * list.
 */
package com.vallavel.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;

import java.util.ArrayList;
import java.util.Collections;

public class NavigationBuilder {

    /**
     * Static, so each new instance overwrites it.
     */
    private static Context context;
    private static NavigationBuilder default_instance;
    /**
     * Used by getIdentifier to resolve section arrays by name; set when an instance is built.
     */
    private static String packageName = "";
    /**
     * Belongs to the instance, so listeners registered before a later init call no longer receive
     * messages.
     */
    private ArrayList<NavigationListener> listeners;

    /**
     * Values compared, case-insensitively in NavigationAdapter, against identifiers read from the
     * left_navigation_*_identifiers arrays.
     */
    public static class NavigationIdentifier {

        public static final String NEWS_LATEST = "nav_news_latest";
        public static final String NEWS_HIGHLIGHTS = "nav_news_highlights";
        public static final String NEWS_VIDEO = "nav_news_video";
        public static final String NEWS_PHOTOS = "nav_news_photos";
        public static final String NEWS_AUDIO = "nav_news_audio";
        public static final String NEWS_SOCIAL = "nav_news_social";
        public static final String NEWS_SOCIAL_TAGBOARD = "nav_news_social";
        public static final String NEWS_NEWS = "nav_news_news";
        public static final String NEWS_LIFESTYLE = "nav_news_lifestyle";
        public static final String NEWS_MEDIA = "nav_news_media";
        public static final String ARTICLE_DETAIL = "nav_article_detail";

        public static final String FANZONE_FAITHFUL = "nav_fanzone_faithfulniners";
        public static final String FANZONE_STADIUM = "nav_fanzone_stadium";
        public static final String FANZONE_TICKETS = "nav_fanzone_tickets";
        public static final String FANZONE_NEWSLETTER = "nav_fanzone_newsletter";
        public static final String FANZONE_POPOUT_ONE = "nav_fanzone_popout_one";
        public static final String FANZONE_POPOUT_TWO = "nav_fanzone_popout_two";
        public static final String FANZONE_SHOP = "nav_fanzone_shop";
        public static final String FANZONE_SOCIAL = "nav_fanzone_socialmedia";
        public static final String FANZONE_POINTS = "nav_fanzone_points";
        public static final String FANZONE_FANCLUB = "nav_fanzone_fanclub";

        public static final String GAMEDAY_TWITTER = "nav_gameday_twitter";
        public static final String GAMEDAY_PBP = "nav_gameday_playbyplay";
        public static final String GAMEDAY_GAMECENTER = "nav_gameday_gamecenter";
        public static final String GAMEDAY_LIVECHAT = "nav_gameday_livechat";
        public static final String GAMEDAY_INACTIVES = "nav_gameday_inactives";

        public static final String TEAM_ROSTER = "nav_team_roster";
        public static final String TEAM_COACHES = "nav_team_coaches";
        public static final String TEAM_STATS = "nav_team_stats";
        public static final String TEAM_LEGENDS = "nav_team_legends";
        public static final String TEAM_DEPTH_CHART = "nav_team_depth_chart";
        public static final String TEAM_INACTIVES = "nav_team_inactives";
        public static final String TEAM_PLAYER_RATING = "nav_team_player_365";

        public static final String CHEERLEADER_ROSTER = "nav_cheerleaders_roster";
        public static final String CHEERLEADER_PHOTOS = "nav_cheerleaders_photos";
        public static final String CHEERLEADER_RATING = "nav_cheerleaders_rating";

        public static final String SEASON_LEAGUE_SCORES = "nav_season_league_scores";
        public static final String SEASON_SCHEDULE = "nav_season_schedule";
        public static final String SEASON_STANDINGS = "nav_season_standings";

        public static final String TM_ACCOUNT_MANAGEMENT = "nav_tm_account_management";
        public static final String TM_EVENTS = "nav_tm_events";

        public static final String FANZONE_TM_ACCOUNT = "nav_fanzone_tm_account";

        public static final String MORE_DOWNLOADED_AUDIO = "nav_more_audio";
        public static final String MORE_SETTINGS = "nav_more_settings";
        public static final String MORE_PRIVACY = "nav_more_privacy";

        public static final String DRAFT = "nav_draft";
    }

    private NavigationBuilder(Context context) {
        super();
        this.context = context;
        packageName = context.getPackageName();
        this.listeners = new ArrayList<NavigationListener>();
    }

    public static void init(Context context) {
        default_instance = new NavigationBuilder(context);
    }

    public static NavigationBuilder get_default_instance() {
        // Falls back to the Settings application context when init has not been called.
        if (default_instance == null) {
            default_instance = new NavigationBuilder(Settings.getApplicationContext());
        }
        return default_instance;
    }

    public ArrayList<NavigationDrawerSection> getLeftNavigationSections() {
        ArrayList<NavigationDrawerSection> items = new ArrayList<NavigationDrawerSection>();

        try {
            Resources res = context.getResources();
            // The loop runs over lTitles, so lSections needs at least as many entries. A shorter
            // array throws, and the catch returns the sections built so far. Example: titles
            // ["News","Team"] with sections ["news","team"] look up left_navigation_news_drawables
            // and the like, with header "NEWS".
            String[] lTitles = res.getStringArray(R.array.left_navigation_titles);
            String[] lSections = res.getStringArray(R.array.left_navigation_sections);

            for (int i = 0; i < lTitles.length; i++){
                // toUpperCase() uses the default locale.
                items.add(getDrawerSection(context, lSections[i], lTitles[i].toUpperCase()));
            }
        }
        catch (Exception e) {
            // The early return skips the null removal below, so this partial list may still
            // contain null sections.
            return items;
        }

        // sections without resources come back as null
        items.removeAll(Collections.singleton(null));
        return items;
    }

    private NavigationDrawerSection getDrawerSection(Context context, String section, String header) {
        NavigationDrawerSection navSection = null;

        Resources res = context.getResources();
        // getIdentifier returns 0 when no array has that name, which the check below treats as
        // missing.
        int drawablesResId = res.getIdentifier("left_navigation_" + section + "_drawables", "array", packageName);
        int titlesResId = res.getIdentifier("left_navigation_" + section + "_titles", "array", packageName);
        int identifiersResId = res.getIdentifier("left_navigation_" + section + "_identifiers", "array", packageName);

        if (drawablesResId != 0 && titlesResId != 0 && identifiersResId != 0) {
            TypedArray drawables = res.obtainTypedArray (drawablesResId);
            String[] titles = res.getStringArray (titlesResId);
            String[] identifiers = res.getStringArray (identifiersResId);

            // An empty titles array yields a null section, which the caller then removes.
            if (titles != null && titles.length != 0) {
                navSection = new NavigationDrawerSection();
                navSection.title = header;

                ArrayList<NavigationDrawerItem> items = new ArrayList<NavigationDrawerItem>();
                // Spacers go at both ends: three titles give five items, with spacers at positions
                // 0 and 4.
                items.add(getEmptyItem());
                for (int i = 0; i < titles.length; i++) {
                    NavigationDrawerItem item = new NavigationDrawerItem();
                    item.title = titles[i];
                    // -1 comes back when the drawables array is shorter or the entry is not a
                    // resource. A shorter identifiers array throws instead, and the exception
                    // reaches the caller's catch.
                    item.drawable = drawables.getResourceId(i, -1);
                    item.identifier = identifiers[i];
                    item.isEmpty = false;
                    items.add(item);
                }
                items.add(getEmptyItem());

                navSection.items = items;
            }
            // Recycles the TypedArray once every getResourceId call above has run.
            drawables.recycle();
        }

        return navSection;
    }

    public void sendNavigationMessage(String message) {
        // Delivery is synchronous, in registration order. A listener must not register or
        // unregister from inside onNavigationMessage, or the for-each throws
        // ConcurrentModificationException.
        for (NavigationListener l : this.listeners)
            l.onNavigationMessage(message);
    }

    public void registerListener(NavigationListener l) {
        // contains uses equals, so registering the same listener twice adds it once.
        if (!listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    public void unregisterListener(NavigationListener l) {
        if (listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    public static interface NavigationListener {

        public void onNavigationMessage(String message);

    }

    /**
     * Spacer with an empty identifier and drawable 0; NavigationAdapter hides and disables it.
     */
    private NavigationDrawerItem getEmptyItem() {
        NavigationDrawerItem item = new NavigationDrawerItem();
        item.title = "";
        item.drawable = 0;
        item.identifier = "";
        item.isEmpty = true;
        return item;
    }

}
