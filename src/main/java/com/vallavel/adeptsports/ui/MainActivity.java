/*
 * Hosts the app's main screen and turns navigation messages into changes of the content area.
 * onNavigationMessage hands each message to selectNavigationItem, which takes one of three paths:
 * it points the fragment already shown at a new tab or URL, or it opens something outside the
 * content area (a popover webview, another activity, the points portal), or it builds a new
 * fragment with arguments and swaps it into content_frame. While resumed, the activity observes
 * GameDayViewModel, so the game center URL it stores stays current, and onPause unregisters it
 * again. A search intent that arrives through onNewIntent replaces the content with a roster
 * listing for the query.
 */
package com.vallavel.adeptsports.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.CoverItLiveEventData;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.model.PlayByPlay;
import com.vallavel.adeptsports.io.viewmodel.GameDayViewModel;
import com.vallavel.adeptsports.provider.AdeptSportsDBContract;
import com.vallavel.adeptsports.ui.articles.ArticleFragment;
import com.vallavel.adeptsports.ui.articles.DownloadedAudioFragment;
import com.vallavel.adeptsports.ui.articles.HighlightListingFragment;
import com.vallavel.adeptsports.ui.articles.NewsListingFragment;
import com.vallavel.adeptsports.ui.cheerleaders.CheerleaderListingFragment;
import com.vallavel.adeptsports.ui.cheerleaders.CheerleaderPhotosGridFragment;
import com.vallavel.adeptsports.ui.fanzone.FanClubActivity;
import com.vallavel.adeptsports.ui.fanzone.SocialMediaListFragment;
import com.vallavel.adeptsports.ui.gameday.GamedayFragment;
import com.vallavel.adeptsports.ui.preferences.PreferencesFragment;
import com.vallavel.adeptsports.ui.season.LeagueScoresGridFragment;
import com.vallavel.adeptsports.ui.season.ScheduleListingFragment;
import com.vallavel.adeptsports.ui.team.CoachesListingFragment;
import com.vallavel.adeptsports.ui.team.RosterFragment;
import com.vallavel.adeptsports.ui.team.RosterListingFragment;
import com.vallavel.shared.util.AdobeUtil;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LocationUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.TrackingFacade;

/**
 * Main activity that contains the navigation drawer.
 * Inherits from {@link com.vallavel.adeptsports.ui.BaseMainActivity} which contains the logic and UI to
 * handle the left navigation panel.
 */
public class MainActivity extends BaseMainActivity implements GameDayViewModel.GameDayViewModelObserver {
    private final static String TAG = LogUtils.makeLogTag(MainActivity.class);

    public static final String TRIGGER_TAB_ON_LOAD = "MainActivity.triggertab";

    /**
     * Address opened by nav_gameday_gamecenter. It is set to an empty string in onCreate and later
     * replaced only by a non-empty value from onGameCenterUrlUpdated, so until the view model
     * reports one, the popover is handed an empty string.
     */
    private String gameCenterUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here, before onResume registers the observer, so the field already holds a string by
        // the time any URL callback or a game center tap can use it.
        this.gameCenterUrl = "";

        // The context is handed to AdobeUtil before init is called on it; the later lifecycle
        // calls in onResume and onPause rely on this setup.
        AdobeUtil.setContext(this);
        AdobeUtil.init(this);
        AdobeUtil.getInstance().getVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume and unregistering in onPause means view model callbacks
        // reach this activity only while it is in the foreground. Registration comes before the
        // fetch so that the reply, delivered through onGameCenterUrlUpdated, finds this activity
        // listening.
        GameDayViewModel.getInstance(getApplicationContext()).registerObserver(this);
        GameDayViewModel.getInstance(getApplicationContext()).fetchGameCenterUrl();
        // Paired with pauseCollectingLifecycleData in onPause, so lifecycle data is gathered only
        // between resume and pause.
        AdobeUtil.collectLifecycleData();

        //located user and show disclaimer
        LocationUtil.get_default_instance().showUserLocationDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registerObserver call in onResume; without it the view model would keep
        // calling a paused activity.
        GameDayViewModel.getInstance(getApplicationContext()).unregisterObserver(this);
        AdobeUtil.pauseCollectingLifecycleData();
    }


    /**
     * Maps a drawer message, compared without regard to case, to an action. A branch either acts
     * on the current fragment or opens something outside content_frame and returns early, or it
     * assigns a new fragment and arguments and falls through to the shared tail, which sets the
     * title and replaces the content. Unknown messages return with nothing changed. In the
     * fragment branches savedTitle is assigned before the same-type check, so it holds the chosen
     * section's title whether or not the tail runs. Tracking calls differ per branch and are not
     * uniform across reuse and creation.
     */
    @Override
    protected void selectNavigationItem(String message) {
        // Filled only by branches that create a new fragment, then attached to that fragment at
        // the tail before it is added.
        Bundle fragmentArguments = new Bundle();

        // Close drawer
        mDrawerLayout.closeDrawers();

         // The news sections are tabs of a single ArticleFragment. If one is already shown, it
         // only switches to the tab whose identifier appears in
         // R.array.tab_navigation_articles_sections, keeping the fragment and its state. Otherwise
         // a new one is built with fragment_selected_tab naming the tab to open. Example:
         // nav_news_video while articles are shown selects the "video" tab and returns, while from
         // the roster screen it creates an ArticleFragment with "video".
         if(message.equalsIgnoreCase("nav_news_latest")) {
            savedTitle = getString(R.string.title_news_latest);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("latest", R.array.tab_navigation_articles_sections);
                 return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "latest");
            }
        }
        else  if(message.equalsIgnoreCase("nav_news_news")) {
            // Same reuse-or-create pattern as the "latest" branch, with the "news" tab identifier;
            // the branches below for media, video, audio, photos and social differ only in their
            // identifier and title.
            savedTitle = getString(R.string.title_news_news);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("news", R.array.tab_navigation_articles_sections);
                return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "news");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_media")) {
            savedTitle = getString(R.string.title_news_media);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("media", R.array.tab_navigation_articles_sections);
                 return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "media");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_video")) {
            savedTitle = getString(R.string.title_news_video);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("video", R.array.tab_navigation_articles_sections);
                 return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "video");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_audio")) {
            savedTitle = getString(R.string.title_news_audio);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("audio", R.array.tab_navigation_articles_sections);
                return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "audio");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_photos")) {
            savedTitle = getString(R.string.title_news_photos);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("photos", R.array.tab_navigation_articles_sections);
                return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "photos");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_social")) {
            savedTitle = getString(R.string.title_news_social);
            if(fragment instanceof ArticleFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("social", R.array.tab_navigation_articles_sections);
                return;
            } else {
                fragment = new ArticleFragment();
                fragmentArguments.putString("fragment_selected_tab", "social");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_lifestyle")) {
            savedTitle = getString(R.string.title_news_lifestyle);
            // Lifestyle is a display type of NewsListingFragment rather than a tab, so reuse
            // depends on the shown fragment's display type. Only a listing already showing
            // "lifestyle" is kept. A listing of another type is replaced and records a page view,
            // while coming from any other fragment creates one without that page view.
            if(fragment instanceof NewsListingFragment) {
                if(((NewsListingFragment) fragment).getDisplayType().equalsIgnoreCase("lifestyle")) {
                    return;
                } else {
                    fragment = new NewsListingFragment();
                    fragmentArguments.putString("newslistingfragment_displaytype", "lifestyle");
                    // Track Page View
                    TrackingFacade.trackPageView("articles", "lifestyle");

                }
            } else {
                fragment = new NewsListingFragment();
                fragmentArguments.putString("newslistingfragment_displaytype", "lifestyle");
            }
        }
        else if(message.equalsIgnoreCase("nav_news_highlights")) {
            savedTitle = getString(R.string.title_news_highlights);
            // Highlights follow the lifestyle pattern with the display type "league-videos",
            // passed under the same newslistingfragment_displaytype key.
            if(fragment instanceof HighlightListingFragment) {
                if(((HighlightListingFragment) fragment).getDisplayType().equalsIgnoreCase("league-videos")) {
                    return;
                } else {
                    fragment = new HighlightListingFragment();
                    fragmentArguments.putString("newslistingfragment_displaytype", "league-videos");
                    // Track Page View
                    TrackingFacade.trackPageView("articles", "highlights");

                }
            } else {
                fragment = new HighlightListingFragment();
                fragmentArguments.putString("newslistingfragment_displaytype", "league-videos");
            }
        }
        else if(message.equalsIgnoreCase("nav_draft")) {

            // The draft page opens in a popover without controls, so neither the title nor
            // content_frame changes.
            Log.i(TAG, "Loading webview: " + Settings.getDraftUrl());

            showPopoverWebviewWithoutControls(Settings.getDraftUrl());
            return;
        }
        else if(message.equalsIgnoreCase("nav_season_schedule")) {

            savedTitle = getString(R.string.title_season_schedule);
            // An existing schedule is left untouched; tracking runs only when a new
            // ScheduleListingFragment is created.
            if(fragment instanceof ScheduleListingFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("schedule");

                // Track Action
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_schedule));

                fragment = new ScheduleListingFragment();
            }
        }
        else if(message.equalsIgnoreCase("nav_season_standings")) {
            savedTitle = getString(R.string.title_season_standings);
            // Any WebViewFragment is reused, whatever page it was showing, by switching its
            // section and loading the standings URL in place. The Kahuna event fires on both
            // paths, while the page view is tracked only when a new fragment is created.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setSection("standings");
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getStandingsWebviewUrl());

                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_standings));

                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("standings");

                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_standings));

                // Create Fragment
                fragment = new WebViewFragment();

                // The new WebViewFragment reads its first URL and its section from these two
                // argument keys; the in-place path sets the same values through setSection and
                // setAndLoadUrl.
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getStandingsWebviewUrl());
                fragmentArguments.putString("com.vallavel.adeptsports.ui.webview_section", "standings");
            }
        }
        else if(message.equalsIgnoreCase("nav_season_league_scores")) {
            savedTitle = getString(R.string.title_season_league_scores);
            if(fragment instanceof LeagueScoresGridFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("league-scores");

                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_leaguescores));

                // Create Fragment

                fragment = new LeagueScoresGridFragment();
            }
        }
        else if(message.equalsIgnoreCase("nav_team_roster")) {
            savedTitle = getString(R.string.title_team_roster);
            // The roster is tabbed like the articles, so an existing RosterFragment only switches
            // to its "name" tab, from R.array.tab_navigation_roster_sections.
            if(fragment instanceof RosterFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("name", R.array.tab_navigation_roster_sections);
                return;
            } else {

                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_roster));

                // Create Fragment
                fragment = new RosterFragment();
                fragmentArguments.putString("fragment_selected_tab", "name");
            }
        }
        else if(message.equalsIgnoreCase("nav_team_coaches")) {
            savedTitle = getString(R.string.title_team_coaches);
            if(fragment instanceof CoachesListingFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("coaches");

                // Create Fragment
                fragment = new CoachesListingFragment();
                // This flag is the only argument the new CoachesListingFragment receives.
                fragmentArguments.putBoolean("com.vallavel.adeptsports.ui.team.is_coaches", true);
            }
        }
        else if(message.equalsIgnoreCase("nav_team_player_365")) {

            // Opens in a popover with controls, leaving the title and content unchanged.
            showPopoverWebview(Settings.getTeamPopoutUrlOne());
            return;
        }
        else if(message.equalsIgnoreCase("nav_team_depth_chart")) {
            // The page view is tracked before the reuse check, so it is recorded whether the web
            // view is reused or created.
            savedTitle = getString(R.string.title_team_depth_chart);

            // Track Page View
            TrackingFacade.trackPageView("depth-chart");


            // A shown WebViewFragment is pointed at the depth chart by setting section
            // "depthchart" and loading its URL, instead of being rebuilt.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setSection("depthchart");
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getDepthChartWebviewUrl());
                return;
            } else {

                // Create Fragment
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getDepthChartWebviewUrl());
                fragmentArguments.putString("com.vallavel.adeptsports.ui.webview_section", "depthchart");
            }
        }
        else if(message.equalsIgnoreCase("nav_team_stats")) {
            savedTitle = getString(R.string.title_ab_team_stats);
            // Track Page View
            TrackingFacade.trackPageView("team-stats");

            // Same reuse-or-create web view pattern with section "stats"; here the Kahuna event is
            // sent on both paths.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setSection("stats");
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getTeamSeasonStatsWebviewUrl());


                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_stats));

                return;
            } else {

                // Create Fragment
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getTeamSeasonStatsWebviewUrl());
                fragmentArguments.putString("com.vallavel.adeptsports.ui.webview_section", "stats");

                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_stats));

            }
        }
        else if(message.equalsIgnoreCase("nav_team_inactives")) {
            savedTitle = getString(R.string.title_team_inactives);
            // Track Page View
            TrackingFacade.trackPageView("inactives");


            // Same reuse pattern, except this branch loads the inactives URL before setting the
            // section, while the branches above set the section first.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getGameDayInactiveWebviewUrl());
                ((WebViewFragment) fragment).setSection("inactives");
                return;
            } else {

                // Create Fragment
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getGameDayInactiveWebviewUrl());
                fragmentArguments.putString("com.vallavel.adeptsports.ui.webview_section", "inactives");
            }
        }
        else if(message.equalsIgnoreCase("nav_cheerleaders_roster")) {
            savedTitle = getString(R.string.title_cheerleaders_roster);
            if(fragment instanceof CheerleaderListingFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("cheerleader-roster");

                // Create Fragment
                fragment = new CheerleaderListingFragment();
            }
        }
        else if(message.equalsIgnoreCase("nav_cheerleaders_photos")) {
            savedTitle = getString(R.string.title_cheerleaders_photos_ab);
            if(fragment instanceof CheerleaderPhotosGridFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("cheerleader-gallery");

                // Create Fragment
                fragment = new CheerleaderPhotosGridFragment();

                // Tracking
                KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_cheerleader));

            }
        }
        else if(message.equalsIgnoreCase("nav_cheerleaders_rating")) {
            // A popover only; tracked before it opens.
            TrackingFacade.trackPageView("cheerleader-rating");

            showPopoverWebview(Settings.getCheerleaderRatingUrl());
            return;

        }
        else if(message.equalsIgnoreCase("nav_gameday_playbyplay")) {
            savedTitle = getString(R.string.title_gameday_playbyplay);
            // Play-by-play and live chat are tabs of GamedayFragment and are chosen from
            // R.array.tab_navigation_gameday_sections.
            if(fragment instanceof GamedayFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("playbyplay", R.array.tab_navigation_gameday_sections);
                return;
            } else {
                fragment = new GamedayFragment();
                fragmentArguments.putString("fragment_selected_tab", "playbyplay");
            }
        }
        else if(message.equalsIgnoreCase("nav_gameday_livechat")) {
            savedTitle = getString(R.string.title_gameday_livechat);
            if(fragment instanceof GamedayFragment) {
                ((BaseSectionFragment) fragment).selectFragmentWithIdentifier("livechat", R.array.tab_navigation_gameday_sections);
                return;
            } else {
                fragment = new GamedayFragment();
                fragmentArguments.putString("fragment_selected_tab", "livechat");
            }
        }
        else if(message.equalsIgnoreCase("nav_gameday_gamecenter")) {

            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_gamecenter));
            // Uses the URL stored by onGameCenterUrlUpdated after the fetch started in onResume,
            // or the empty string set in onCreate if none has arrived yet.
            showPopoverWebview(gameCenterUrl);
            return;
        }
        else if(message.equalsIgnoreCase("nav_fanzone_shop")) {
            // Track Page View
            TrackingFacade.trackPageView("pro-shop");

            // The shop opens as a popover, then presentActivity records the visit for points and a
            // Kahuna event is sent, all without changing the content.
            showPopoverWebview(Settings.getTeamShopUrl());

            // Score Points
            PointsUtility.getInstance().presentActivity(this, getString(R.string.points_visit_shop));

            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_proshop));
            return;
        }
        else if(message.equalsIgnoreCase("nav_fanzone_points")) {
            // Track Page View
            TrackingFacade.trackPageView("m-points");

            // Hands the whole display to PointsUtility; the title and content are left as they
            // were.
            PointsUtility.getInstance().loadPortal(this);
            return;

        }
        else if(message.equalsIgnoreCase("nav_fanzone_faithfulniners")) {
            savedTitle = getString(R.string.title_fanzone_points);
            // Reuses any WebViewFragment by loading the URL PointsUtility returns and clearing its
            // section to an empty string; a new fragment gets the same two values as arguments.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setAndLoadUrl(PointsUtility.getInstance().getSkidataUserUrl());
                ((WebViewFragment) fragment).setSection("");
                return;
            } else {
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url",
                        PointsUtility.getInstance().getSkidataUserUrl());
                fragmentArguments.putString("com.vallavel.adeptsports.ui.webview_section", "");
            }
        }
        else if(message.equalsIgnoreCase("nav_fanzone_fanclub")) {
            // Track Page View
            TrackingFacade.trackPageView("fan-club");

            // Starts a separate activity, so this activity's content stays as it was underneath.
            startActivity(new Intent(this, FanClubActivity.class));
            return;
        }

        else if(message.equalsIgnoreCase("nav_fanzone_socialmedia")) {
            savedTitle = getString(R.string.title_fanzone_socialmedia);
            if(fragment instanceof SocialMediaListFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("social-media");

                fragment = new SocialMediaListFragment();
            }
        }
        else if(message.equalsIgnoreCase("nav_fanzone_newsletter")) {
            savedTitle = getString(R.string.title_fanzone_newsletter);

            // Track Page View
            TrackingFacade.trackPageView("email-signup");

            // A reused WebViewFragment only loads the newsletter URL and keeps whatever section it
            // had; a new one gets the URL argument but no section argument.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getNewsletterRegisterUrl());
                return;
            } else {
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getNewsletterRegisterUrl());
            }

        }
        else if(message.equalsIgnoreCase("nav_fanzone_stadium")) {
            savedTitle = getString(R.string.title_fanzone_stadium);

            // Track Page View
            TrackingFacade.trackPageView("stadium");

            // The stadium branch follows the newsletter pattern: URL only, with no section set on
            // either path.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getFanzoneStadiumUrl());
                return;
            } else {
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getFanzoneStadiumUrl());
            }
        }
        else if(message.equalsIgnoreCase("nav_fanzone_tickets")) {
            // Track Page View
            TrackingFacade.trackPageView("tickets");

            showPopoverWebview(Settings.getBuyTicketsUrl());
            return;
        }
        else if(message.equalsIgnoreCase("nav_fanzone_popout_one")) {

            // Track Page View
            TrackingFacade.trackPageView("fanzone-one");

            showPopoverWebview(Settings.getFanzonePopoutUrlOne());
            return;
        }
        else if(message.equalsIgnoreCase("nav_fanzone_popout_two")) {

            showPopoverWebview(Settings.getFanzonePopoutUrlTwo());
            return;
        }
        else if(message.equalsIgnoreCase("nav_more_settings")) {
            savedTitle = getString(R.string.title_more_settings);
            if(fragment instanceof PreferencesFragment) {
                return;
            } else {
                // Track Page View
                TrackingFacade.trackPageView("settings");

                fragment = new PreferencesFragment();
            }
        }
        else if(message.equalsIgnoreCase("nav_more_audio")) {
            savedTitle = getString(R.string.title_more_audio);
            if(fragment instanceof DownloadedAudioFragment) {
                return;
            } else {
                fragment = new DownloadedAudioFragment();
            }
        }
        else if(message.equalsIgnoreCase("nav_more_privacy")) {

            // Track Page View
            TrackingFacade.trackPageView("privacy");

            savedTitle = getString(R.string.title_more_privacy_policy);
            // The privacy page uses the same URL-only web view pattern as the newsletter and
            // stadium branches.
            if(fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).setAndLoadUrl(Settings.getFanzonePrivacyPolicyUrl());
                return;
            } else {
                fragment = new WebViewFragment();
                fragmentArguments.putString("com.vallavel.adeptsports.ui.extra_default_url", Settings.getFanzonePrivacyPolicyUrl());
            }
        }
        else {
            // Unrecognised messages stop here. Only the drawer close above has taken effect; the
            // title and content are unchanged.
            return;
        }

        // set the toolbar title
        setActionBarTitle(savedTitle);

        // Insert the fragment by replacing any existing fragment
        if (fragment != null) {
            // Reached only by branches that assigned a new fragment. Its arguments are set here,
            // before the fragment is added, since a Fragment rejects setArguments once it is
            // active. Any exception from this block is caught and ignored, leaving the new title
            // in place over the old content.
            try {
                // Set any arguments if applicable
                fragment.setArguments(fragmentArguments);

                FragmentManager fragmentManager = getSupportFragmentManager();
                // A message may come after the activity saved its state; the content is replaced
                // all the same, so it matches the title that has already changed.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The drawer toggle gets the first chance at each item, so the app icon opens and closes the
     * drawer; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Every navigation message, drawer or otherwise, goes through selectNavigationItem, so the
     * same reuse-or-create rules apply whatever its source.
     */
    @Override
    public void onNavigationMessage(String message)
    {
        selectNavigationItem(message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A query from the roster's search box lists the matching players.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            fragment = new RosterListingFragment();
            // The query string is turned into a roster query URI and set as the data of a fresh
            // intent, which intentToFragmentArguments converts into the listing's arguments.
            fragment.setArguments(intentToFragmentArguments(new Intent().setData(AdeptSportsDBContract.Roster.buildRosterQueryUri(intent.getStringExtra(SearchManager.QUERY)))));
            // Unlike the drawer path, this leaves the action bar title as it was and commits with
            // commit() rather than commitAllowingStateLoss.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Of the observer callbacks, only onGameCenterUrlUpdated does anything here; the play-by-play,
     * game, chat and failure callbacks are empty.
     */
    @Override
    public void onPlayByPlayUpdated(PlayByPlay pbp) {

    }

    @Override
    public void onPlayByPlayFailure() {

    }

    @Override
    public void onGameForGameDayUpdated(Game game) {

    }

    @Override
    public void onGameForGameDayFailure() {

    }

    @Override
    public void onGameCenterUrlUpdated(String url) {
        // Null or empty values are ignored, so a blank update keeps the last known URL. Example:
        // after "X" has been stored, a later "" leaves gameCenterUrl as "X".
        if(url != null && url.length() > 0)
            this.gameCenterUrl = url;
    }

    @Override
    public void onChatDataUpdated(CoverItLiveEventData chat) {

    }

    @Override
    public void onChatDataFailure() {

    }
}
