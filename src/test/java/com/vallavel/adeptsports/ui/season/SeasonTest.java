/*
 * Robolectric tests of the season screens opened from the drawer: the sectioned schedule list and
 * its game detail, the subscribe menu item, league scores in a sticky-header grid, and the
 * standings web page. setUp launches the main activity for each test. rowOf finds a schedule row
 * by its game key, so the tests do not depend on row positions. Two tests override a feed through
 * the Feeds rule: one delays the schedule answer while navigation moves on, and one makes league
 * scores fail.
 */
package com.vallavel.adeptsports.ui.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SeasonTest {

    @Rule
    public final Feeds feeds = new Feeds();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
    }

    /**
     * Searches the adapter items, so section header rows that are not Game objects are passed
     * over. An unknown key throws with the key as its message.
     */
    private int rowOf(ListView list, String gameKey) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Game && gameKey.equals(((Game) item).game_key)) {
                return i;
            }
        }
        throw new IllegalArgumentException(gameKey);
    }

    @Test
    public void scheduleListsGamesInSectionsAndOpensGameDetailTabs() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_season_schedule");
        TestApp.settle(1000);
        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("NEXT GAME"));
        assertTrue(texts.toString(), texts.contains("PRESEASON"));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // getView builds the row straight from the adapter, so the row need not be on screen. The
        // row for this key must render its result as Bye.
        TextView bye = (TextView) list.getAdapter().getView(rowOf(list, "55010"), null, list)
                .findViewById(R.id.list_item_schedule_result);
        assertEquals("Bye", bye.getText().toString());
        // The color is compared as the int resolved from resources, so a theme or state list would
        // not match.
        assertEquals(activity.getResources().getColor(R.color.schedule_statusbar_text_color), bye.getCurrentTextColor());

        // The click only queues the detail Intent. Its class and GAME_TITLE extra are checked
        // before it is started.
        list.performItemClick(null, rowOf(list, "55003"), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("vs. Comets", detail.getStringExtra(ScheduleDetailActivity.GAME_TITLE));

        Activity game = TestApp.start(detail);
        TestApp.settle(500);
        // isFinishing stays false, so the detail activity accepted the extras it was given and did
        // not close itself at once.
        assertFalse(game.isFinishing());
        List<String> tabs = TestApp.visibleTexts(game);
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("Stats", "Players", "Drives")));

        // This second game is checked through the main activity's title changing to the
        // play-by-play title, not through a started activity.
        list.performItemClick(null, rowOf(list, "55004"), 0);
        TestApp.settle(500);
        assertEquals(activity.getString(R.string.title_gameday_playbyplay), activity.getActionBar().getTitle());
    }

    @Test
    public void scheduleSubscribeOpensThePopoverOnTheSubscribeUrl() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_season_schedule");
        // The test host does not build options menus, so the panel menu is created by hand on a
        // RoboMenu. The item is then selected through the same panel call a real tap goes through.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem subscribe = menu.findItem(R.id.menu_item_subscribe);
        assertTrue(subscribe.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, subscribe);
        TestApp.settle(500);

        assertEquals("http://127.0.0.1:8089/pages/schedule_subscribe.html", TestApp.popupUrl(activity));
    }

    @Test
    public void leavingTheScheduleAsItsFeedAnswersOpensTheNextItem() throws Exception {
        // The schedule feed answers an empty list after a 300 ms delay, which is long enough for
        // navigation to move on before the answer arrives.
        feeds.answer("/feeds/schedule.json", new MockResponse().setBody("[]").setBodyDelay(300, TimeUnit.MILLISECONDS));
        MainActivity main = (MainActivity) activity;
        // onNavigationMessage is called directly and the main looper is idled, so the schedule
        // request is under way before standings is asked for.
        main.onNavigationMessage("nav_season_schedule");
        shadowOf(Looper.getMainLooper()).idle();
        main.onNavigationMessage("nav_season_standings");
        Thread.sleep(1000); // the late schedule answer comes in; then the standings replace the schedule
        TestApp.settle(500);
        // Standings must remain on screen: the late schedule answer must not put the schedule back
        // in front.
        assertEquals(activity.getString(R.string.title_season_standings), activity.getActionBar().getTitle());
    }

    @Test
    public void leagueScoresShowGamesUnderDayHeaders() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_season_league_scores");
        TestApp.settle(1000);
        List<String> texts = TestApp.visibleTexts(activity);
        // The expected texts cover a final game with a team abbreviation and score, a live game
        // and a start time, so both played and upcoming cards must be drawn.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("FINAL", "COM", "21", "LIVE - Q2", "4:25 PM")));

        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gridview_two_column);
        List<String> headers = new ArrayList<>();
        // Headers are read only for the children currently laid out, so both expected day headers
        // must fall on the first screen of the grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View header = grid.getHeaderAt(i);
            if (header != null) {
                headers.add(((TextView) header.findViewById(R.id.listview_schedule_header)).getText().toString());
            }
        }
        assertTrue(headers.toString(), headers.contains("WEEK 3 - THURSDAY, SEPTEMBER 17"));
        assertTrue(headers.toString(), headers.contains("WEEK 3 - SUNDAY, SEPTEMBER 20"));
    }

    @Test
    public void failingLeagueScoresFeedLeavesTheLoadingState() throws Exception {
        // A 500 on the scores feed must end in the empty text rather than leave the loading text
        // showing.
        feeds.answer("/feeds/league_scores.json", 500, "");
        TestApp.tapDrawerItem(activity, "nav_season_league_scores");
        TestApp.settle(1000);

        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("No League Scores"));
        assertFalse(texts.toString(), texts.contains("Loading Scores..."));
    }

    @Test
    public void standingsLoadTheStandingsPageAndASecondMessageReloadsInPlace() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_season_standings");
        assertEquals(activity.getString(R.string.title_season_standings), activity.getActionBar().getTitle());
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8089/pages/standings.html", shadowOf(web).getLastLoadedUrl());

        // Another drawer page comes between the two standings messages, and the second message
        // must then reuse the existing view.
        TestApp.tapDrawerItem(activity, "nav_team_depth_chart");
        TestApp.tapDrawerItem(activity, "nav_season_standings");
        // This identity check confirms the second standings message reloads the same WebView
        // instead of building a new one.
        assertTrue(web == activity.findViewById(R.id.webview));
        assertEquals("http://127.0.0.1:8089/pages/standings.html", shadowOf(web).getLastLoadedUrl());
    }
}
