/*
 * Builds the game-day section's pager tabs from two string-array resources and fills them as the
 * shared GameDayViewModel reports the current game. On view creation it sets a tracking suffix
 * from any cached game, asks the view model to fetch the game and registers as its observer. When
 * a game with a content URL arrives it stops observing, recomputes the suffix, may present a
 * points activity, and then, on the UI thread, adds web-view tabs for stats, players and drives.
 * loadFragmentsForApplication adds play-by-play and live-chat tabs from the same resources. The
 * view model's timer runs only between onResume and onPause.
 */
package com.vallavel.adeptsports.ui.gameday;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.BaseApplication;
import com.vallavel.adeptsports.io.model.CoverItLiveEventData;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.model.PlayByPlay;
import com.vallavel.adeptsports.io.viewmodel.GameDayViewModel;
import com.vallavel.adeptsports.ui.BaseSectionFragment;
import com.vallavel.adeptsports.ui.WebViewFragment;
import com.vallavel.shared.util.DateUtility;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.TrackingFacade;

import java.util.Date;

public class GamedayFragment extends BaseSectionFragment implements GameDayViewModel.GameDayViewModelObserver {
    private static final String TAG = LogUtils.makeLogTag(GamedayFragment.class);
    /**
     * Each DISPLAY_ value is matched case-insensitively against entries of
     * tab_navigation_gameday_sections to decide which fragment a tab gets.
     */
    public static final String DISPLAY_STATS = "stats";
    public static final String DISPLAY_PLAYERS = "players";
    public static final String DISPLAY_DRIVES = "drives";
    public static final String DISPLAY_PLAYBYPLAY = "playbyplay";
    public static final String DISPLAY_LIVECHAT = "livechat";

    /**
     * Checked before adding the game-day web-view tabs; onGameForGameDayUpdated loads them only
     * while this is false.
     */
    private boolean loadedFragments = false;

    public GamedayFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChangeActionBarTitleOnTabChange(true);
        // trackTabSelected sends a page view only when this section string is non-empty.
        trackSection = "usePageAsCategory";
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here and recreating it in onResume keeps the view model's refresh
        // running only while this fragment is resumed.
        GameDayViewModel.getInstance(getActivity()).destroyTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continues an existing timer or starts one, with an argument of 15.
        GameDayViewModel.getInstance(getActivity()).createOrContinueTimer(15L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tracking suffix comes from the cached game before the base setup runs. For example,
        // an away game against opponent "X" gives "<home team name> @ X", and any other or null
        // game_played_at gives " vs ". A null or bye game leaves it unchanged.
        Game game = GameDayViewModel.getInstance(getActivity()).getGameForGameDay();
        if (game != null && !game.is_bye) {
            if (game.game_played_at != null && game.game_played_at.equalsIgnoreCase("AWAY")) {
                trackEnding = new StringBuilder(getString(R.string.home_team_name)).append(" @ ").append(game.opponent_team_short_name).toString();
            } else {
                trackEnding = new StringBuilder(getString(R.string.home_team_name)).append(" vs ").append(game.opponent_team_short_name).toString();
            }
        }
        super.onViewCreated(view, savedInstanceState);
        GameDayViewModel.getInstance(getActivity()).fetchGameForGameDay();
        // After this call, onGameForGameDayUpdated receives game results. The fragment unregisters
        // in onDetach, or earlier once a game with a content URL arrives.
        GameDayViewModel.getInstance(getActivity()).registerObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, while getActivity() still supplies the context that
        // getInstance is given.
        GameDayViewModel.getInstance(getActivity()).unregisterObserver(this);
        super.onDetach();
    }

    @Override
    protected void loadFragmentsForApplication() {
        String tabTitles[] = getResources().getStringArray(R.array.tab_navigation_gameday_titles);
        String tabSections[] = getResources().getStringArray(R.array.tab_navigation_gameday_sections);
        // Feed names are read from the sections array, so each tab's feed name equals its section
        // key.
        String tabFeedNames[] = getResources().getStringArray(R.array.tab_navigation_gameday_sections);
        Bundle extras = new Bundle();

        // Titles are indexed by section position, so tabs are built only when there is at least
        // one section and the titles array has the same length. Otherwise no tab is added, but the
        // first-load selection below still runs.
        if (tabSections != null && tabSections.length > 0 && tabTitles != null && tabTitles.length == tabSections.length) {
            for (int i=0; i < tabSections.length; i++) {
                String section = tabSections[i];
                // Only play-by-play and live-chat sections get a tab here. Stats, players and
                // drives are skipped and are left to loadGameDayFragmentsForApplication once a
                // game is known.
                if (section.equalsIgnoreCase(DISPLAY_PLAYBYPLAY)) {
                    Fragment f = new PlayByPlayFragment();
                    addFragmentToPager(f, tabTitles[i], tabFeedNames[i]);
                } else if (section.equalsIgnoreCase(DISPLAY_LIVECHAT)) {
                    Fragment f = new ChatListingFragment();
                    addFragmentToPager(f, tabTitles[i], tabFeedNames[i]);
                }
            }

            // The adapter is notified once, after all tabs are added, and the tab strip is then
            // re-bound to the pager and its page-change listener.
            mPagerAdapter.notifyDataSetChanged();
            tabs.setViewPager(mPager);
            tabs.setOnPageChangeListener(getPageChangeListener());
        }
        // Runs whether or not the guard above passed, selecting the stored selectedTab among the
        // section identifiers.
        selectFragmentWithIdentifierFirstLoad(selectedTab, R.array.tab_navigation_gameday_sections);
    }

    /**
     * Adds a web-view tab for each stats, players or drives section whose URL on the given game is
     * non-empty. For example, an empty drives URL means no drives tab. Each tab gets a fixed feed
     * name ("game-stats", "game-players", "game-drives") rather than the resource value. game must
     * be non-null.
     */
    protected void loadGameDayFragmentsForApplication(final Game game) {
        String tabTitles[] = new String[0];
        String tabSections[] = new String[0];
        String tabFeedNames[] = new String[0];
        // getResources() throws IllegalStateException when the fragment is not attached to an
        // activity. The catch then reads the same arrays through the application context.
        try {
            tabTitles = getResources().getStringArray(R.array.tab_navigation_gameday_titles);
            tabSections = getResources().getStringArray(R.array.tab_navigation_gameday_sections);
            tabFeedNames = getResources().getStringArray(R.array.tab_navigation_gameday_sections);
        } catch (IllegalStateException exception) {
            tabTitles = BaseApplication.getGlobalContext().getResources().getStringArray(R.array.tab_navigation_gameday_titles);
            tabSections = BaseApplication.getGlobalContext().getResources().getStringArray(R.array.tab_navigation_gameday_sections);
            tabFeedNames = BaseApplication.getGlobalContext().getResources().getStringArray(R.array.tab_navigation_gameday_sections);
        }
        Bundle extras = new Bundle();

        if (tabSections != null && tabSections.length > 0 && tabTitles != null && tabTitles.length == tabSections.length) {

            for (int i=0; i < tabSections.length; i++) {
                String section = tabSections[i];
                // A fresh Bundle for every section keeps one tab's arguments from leaking into
                // another's.
                extras = new Bundle();
                if (section.equalsIgnoreCase(DISPLAY_STATS) && game.getGameDayStatsUrl().length() > 0) {
                    Fragment f = new WebViewFragment();
                    extras.putString("com.vallavel.adeptsports.ui.extra_default_url", game.getGameDayStatsUrl());
                    extras.putString("com.vallavel.adeptsports.ui.webview_section", "livestats");
                    extras.putBoolean("com.vallavel.adeptsports.ui.has_refresh", true);
                    f.setArguments(extras);

                    addFragmentToPager(f, tabTitles[i], "game-stats");
                } else if (section.equalsIgnoreCase(DISPLAY_PLAYERS) && game.getGameDayPlayersUrl().length() > 0) {
                    Fragment f = new WebViewFragment();
                    extras.putString("com.vallavel.adeptsports.ui.extra_default_url", game.getGameDayPlayersUrl());
                    extras.putString("com.vallavel.adeptsports.ui.webview_section", "liveplayers");
                    extras.putBoolean("com.vallavel.adeptsports.ui.has_refresh", true);
                    f.setArguments(extras);

                    addFragmentToPager(f, tabTitles[i], "game-players");
                } else if (section.equalsIgnoreCase(DISPLAY_DRIVES) && game.getGameDayDrivesUrl().length() > 0) {
                    Fragment f = new WebViewFragment();
                    extras.putString("com.vallavel.adeptsports.ui.extra_default_url", game.getGameDayDrivesUrl());
                    extras.putString("com.vallavel.adeptsports.ui.webview_section", "livedrives");
                    extras.putBoolean("com.vallavel.adeptsports.ui.has_refresh", true);
                    f.setArguments(extras);

                    addFragmentToPager(f, tabTitles[i], "game-drives");
                }
            }

            // Notifies and re-binds once, and only when the guard passed. Unlike
            // loadFragmentsForApplication, no tab selection follows.
            mPagerAdapter.notifyDataSetChanged();
            tabs.setViewPager(mPager);
            tabs.setOnPageChangeListener(getPageChangeListener());
        }
    }

    /**
     * Presents the gameday points activity when useSessionM is on and the game's date_time falls
     * on today's date. A parse failure or null date_time is swallowed by the catch, so nothing is
     * shown.
     */
    private void checkIfShouldShowSessionMAchievement(Game game) {
            if (Settings.useSessionM()) {
                try {
                    // check date of this feed if day of game - show achievement
                    boolean isSameDay = DateUtility.isSameDay(new Date(), DateUtility.ParseRFC3339DateFormat(game.date_time));

                    if(isSameDay) {
                        PointsUtility.getInstance().presentActivity(getActivity(), getString(R.string.points_visit_gameday));
                    }
                } catch (Exception exception) {
                }
            }
    }

    /**
     * The observer interface requires these callbacks. This fragment reacts only to game updates,
     * so play-by-play, chat and game-center events are ignored.
     */
    @Override
    public void onPlayByPlayUpdated(PlayByPlay pbp) {

    }

    @Override
    public void onPlayByPlayFailure() {

    }

    /**
     * Acts only on a game that has a content_url. Unregistering first means later view-model
     * updates cannot rebuild the tabs again.
     */
    @Override
    public void onGameForGameDayUpdated(final Game game) {
        if (game != null && game.content_url != null) {
            GameDayViewModel.getInstance(getActivity()).unregisterObserver(this);

            if (getActivity() != null) {
                // Uses the same "@"/"vs" suffix rule as onViewCreated, and "bye" for a bye game.
                // is_game_day can present the points activity here, and the same-day check below
                // may present it a second time.
                if (!game.is_bye) {
                    if (game.game_played_at != null && game.game_played_at.equalsIgnoreCase("AWAY")) {
                        trackEnding = new StringBuilder(getString(R.string.home_team_name)).append(" @ ").append(game.opponent_team_short_name).toString();
                    } else {
                        trackEnding = new StringBuilder(getString(R.string.home_team_name)).append(" vs ").append(game.opponent_team_short_name).toString();
                    }

                    try {
                        if(game.is_game_day)
                            PointsUtility.getInstance().presentActivity(getActivity(), getString(R.string.points_visit_gameday));
                    } catch (Exception e) {}
                } else {
                    trackEnding = "bye";
                }
                // Both the points check and the tab building touch the UI, so they are posted to
                // the UI thread. getActivity() was null-checked just above, so the post has an
                // activity to run on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkIfShouldShowSessionMAchievement(game);
                        if (!loadedFragments)
                            loadGameDayFragmentsForApplication(game);
                    }
                });
            }
        }
    }

    @Override
    protected void trackTabSelected(String unwrappedTabName) {
        // A page view is sent only when the tab name, the section and the suffix are all
        // non-empty. For example, before any game sets trackEnding it is null, so tab changes go
        // untracked.
        if (unwrappedTabName != null && trackSection != null && trackSection.length() > 0
                && unwrappedTabName.length() > 0 && trackEnding != null && trackEnding.length() > 0) {
            TrackingFacade.trackPageView("liveGamedayFragments", unwrappedTabName, trackEnding);
        }
    }

    @Override
    public void onGameForGameDayFailure() {

    }

    @Override
    public void onGameCenterUrlUpdated(String url) {

    }

    @Override
    public void onChatDataUpdated(CoverItLiveEventData chat) {

    }

    @Override
    public void onChatDataFailure() {

    }
}
