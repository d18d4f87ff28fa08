/*
 * Robolectric tests of start-up. They check that launching reaches MainActivity with the Latest
 * title and the articles from the articles feed, that the drawer holds exactly the expected
 * entries in order, and that an empty feed ends in the empty state. Each test launches its own
 * activity under the Feeds rule, and tests that need a feed answer set it before launching.
 */
package com.vallavel.adeptsports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.navigation.NavigationDrawerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final Feeds feeds = new Feeds();

    @Test
    public void launcherReachesMainActivityWithLatestArticles() throws Exception {
        // Two articles with different types and filters: a News one and a Video one with a
        // duration of 60. Both titles must show on the Latest screen.
        feeds.answer("/feeds/articles.json", 200,
                "[{\"id\":\"1\",\"type\":\"News\",\"filter\":\"News\",\"title\":\"Season opener set\",\"time_since\":\"2h\"},"
                + "{\"id\":\"2\",\"type\":\"Video\",\"filter\":\"Video\",\"title\":\"Camp clip\",\"time_since\":\"1h\",\"duration\":60}]");
        Activity activity = TestApp.launch();
        // Waits 2000 ms so the feed can load and the list can render before visible texts are
        // read.
        TestApp.settle(2000);

        // TestApp.launch returns a plain Activity, so this checks that the launcher really ended
        // on MainActivity.
        assertTrue(activity instanceof MainActivity);
        assertNotNull(activity.getActionBar());
        assertEquals(activity.getString(R.string.title_news_latest), activity.getActionBar().getTitle());
        // Each assertion prints the whole text list as its message, so a failure shows what was on
        // screen.
        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Season opener set"));
        assertTrue(texts.toString(), texts.contains("Camp clip"));
    }

    @Test
    public void drawerHoldsExactlyTheHandledMessages() throws Exception {
        Activity activity = TestApp.launch();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.left_drawer_list)).getAdapter();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Headers and other non-item rows, and items flagged isEmpty, are skipped, so only
            // real drawer entries are compared.
            if (item instanceof NavigationDrawerItem && !((NavigationDrawerItem) item).isEmpty) {
                messages.add(((NavigationDrawerItem) item).identifier);
            }
        }
        // assertEquals on two Lists compares element by element, so both the set and the order of
        // identifiers must match exactly.
        assertEquals(Arrays.asList("nav_news_latest", "nav_news_news", "nav_news_media", "nav_news_video",
                "nav_news_audio", "nav_news_photos", "nav_news_social", "nav_news_lifestyle", "nav_news_highlights",
                "nav_draft", "nav_season_schedule", "nav_season_standings", "nav_season_league_scores",
                "nav_team_roster", "nav_team_coaches", "nav_team_player_365", "nav_team_depth_chart", "nav_team_stats",
                "nav_team_inactives", "nav_cheerleaders_roster", "nav_cheerleaders_photos", "nav_cheerleaders_rating",
                "nav_gameday_playbyplay", "nav_gameday_livechat", "nav_gameday_gamecenter", "nav_fanzone_shop",
                "nav_fanzone_points", "nav_fanzone_faithfulniners", "nav_fanzone_fanclub", "nav_fanzone_socialmedia",
                "nav_fanzone_newsletter", "nav_fanzone_stadium", "nav_fanzone_tickets", "nav_fanzone_popout_one",
                "nav_fanzone_popout_two", "nav_more_settings", "nav_more_audio", "nav_more_privacy"), messages);

        // Tapping a drawer entry must swap the action bar title to that entry's own string.
        TestApp.tapDrawerItem(activity, "nav_season_schedule");
        assertEquals(activity.getString(R.string.title_season_schedule), activity.getActionBar().getTitle());
    }

    @Test
    public void emptyArticlesFeedShowsTheEmptyState() throws Exception {
        // An empty JSON array is a successful answer with no articles.
        feeds.answer("/feeds/articles.json", 200, "[]");
        Activity activity = TestApp.launch();
        TestApp.settle(2000);

        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("No items"));
        // "Loading..." must be gone, which shows the load finished and did not just stall with
        // nothing listed.
        assertFalse(texts.toString(), texts.contains("Loading..."));
    }
}
