/*
 * Robolectric tests of the game day section. They cover the play-by-play scoreboard and list, live
 * chat posting, the game center popup, and the live game alert bar with its drawer badge. They
 * also cover what happens when the game feeds fail or answer after the timers are stopped.
 * GameDayViewModel and GameAlertViewModel are singletons that poll on timers, so dropViewModels
 * stops and clears both before and after each test. Tests launch the app, change Feeds answers
 * mid-test and advance time with TestApp.settle so that polling refreshes are seen. They then read
 * visible texts, tab titles or recorded request paths, and the helpers at the end read tab titles,
 * a drawer badge and a view by type.
 */
package com.vallavel.adeptsports.ui.gameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.viewmodel.GameAlertViewModel;
import com.vallavel.adeptsports.io.viewmodel.GameDayViewModel;
import com.vallavel.adeptsports.ui.articles.GameAlertLayout;
import com.vallavel.navigation.NavigationDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixes the screen at 400 by 720 dp and uses native graphics, so the layout the visible-text
 * checks rely on does not depend on the default device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class GameDayTest {

    /**
     * The newest and the oldest play in the default play-by-play feed, used to check that the
     * newest is listed first.
     */
    private static final String NEWEST_PLAY = "(07:31) Pass complete for 10 yards to PIL 25.";
    private static final String OLDEST_PLAY = "(15:00) Kickoff to the ADP 25.";

    @Rule
    public final Feeds feeds = new Feeds();

    /** The game view models are process singletons polling on timers: no test sees those of another. */
    @Before
    @After
    public void dropViewModels() throws Exception {
        // Any live instance has destroyTimer called through reflection before mInstance is nulled,
        // so no polling timer outlives its test. Running this after each test as well covers a
        // test that failed midway.
        for (Class<?> type : Arrays.asList(GameDayViewModel.class, GameAlertViewModel.class)) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            Object model = instance.get(null);
            if (model != null) {
                type.getMethod("destroyTimer").invoke(model);
            }
            instance.set(null, null);
        }
    }

    @Test
    public void playByPlayShowsScoreboardAndNewestPlayFirstRefreshedEvery15Seconds() throws Exception {
        Activity activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_gameday_playbyplay");
        TestApp.settle(2000);

        assertEquals("Play-by-Play", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Play-by-Play", "Live Chat", "Stats", "Players", "Drives"), tabTitles(activity));
        List<String> texts = TestApp.visibleTexts(activity);
        // 14 and 7 are the two scores. "07:31\n2nd" is the clock and the quarter in one text,
        // followed by the down-and-distance line.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("14", "07:31\n2nd", "1st & 10 on PIL 25", "7")));
        assertTrue(texts.toString(), texts.indexOf(NEWEST_PLAY) >= 0 && texts.indexOf(NEWEST_PLAY) < texts.indexOf(OLDEST_PLAY));

        // The new feed raises the home score to 17 and adds a field goal. settle(15000) spans one
        // 15-second poll, so the screen must refresh without any tap.
        feeds.answer("/feeds/play_by_play.json", 200, "{\"id\":1,\"game\":{\"home_score\":17,\"visitor_score\":7},\"plays\":["
                + "{\"possession_team\":\"visitor\",\"description\":\"(15:00) Kickoff to the ADP 25.\"},"
                + "{\"possession_team\":\"home\",\"description\":\"(17-7) Adepts 30 yard field goal.\"}]}");
        TestApp.settle(15000);

        texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("17"));
        assertTrue(texts.toString(), texts.indexOf("(17-7) Adepts 30 yard field goal.") >= 0
                && texts.indexOf("(17-7) Adepts 30 yard field goal.") < texts.indexOf(OLDEST_PLAY));
    }

    @Test
    public void liveChatListsNewestFirstAndPostsUnderTheStoredUserName() throws Exception {
        feeds.answer("/chat/post", 200, "");
        // The chat user name must be stored before launch. Its space appears as fan+2 in the
        // form-encoded post.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_live_chat_username", "fan 2").commit();
        Activity activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_gameday_livechat");
        TestApp.settle(2000);

        assertEquals("Live Chat", activity.getActionBar().getTitle());
        List<String> texts = TestApp.visibleTexts(activity);
        // Each chat row is a single text: the author, the time in parentheses, then the comment.
        int newest = texts.indexOf("fan1 (1:02 PM) Go Adepts!");
        assertTrue(texts.toString(), newest >= 0 && newest < texts.indexOf("Moderator (12:55 PM) Welcome to the live chat!"));

        ((EditText) activity.findViewById(R.id.live_chat_message)).setText("Go go");
        activity.findViewById(R.id.live_chat_send_button).performClick();
        TestApp.settle(1000);

        List<String> paths = new ArrayList<>();
        // Drains every request the server recorded, assuming none was taken earlier in this test;
        // takeRequest without a timeout would wait for one more.
        for (int i = feeds.server.getRequestCount(); i > 0; i--) {
            paths.add(feeds.server.takeRequest().getPath());
        }
        // The post carries the stored user name and the typed text as query parameters.
        assertTrue(paths.toString(), paths.contains("/chat/post?event=55004&user_name=fan+2&comment=Go+go"));
        assertEquals("Your message has been sent!  All posts subject to approval.", ShadowToast.getTextOfLatestToast());

        // The chat feed, as the server sends it once the comment is approved: the next refresh shows it on top.
        feeds.answer("/feeds/chat.json", 200, "{\"result\":\"ok\",\"data\":{\"status\":\"live\",\"event_items\":["
                + "{\"author_name\":\"Moderator\",\"time\":\"12:55 PM\",\"comment\":\"Welcome\",\"type\":\"moderator_comment\"},"
                + "{\"author_name\":\"fan 2\",\"time\":\"1:05 PM\",\"comment\":\"Go go\",\"type\":\"guest_comment\"}]}}");
        // settle(14000) lets the next chat refresh run. The approved post from fan 2 must then be
        // listed above the moderator's.
        TestApp.settle(14000);
        texts = TestApp.visibleTexts(activity);
        newest = texts.indexOf("fan 2 (1:05 PM) Go go");
        assertTrue(texts.toString(), newest >= 0 && newest < texts.indexOf("Moderator (12:55 PM) Welcome"));
    }

    @Test
    public void gameCenterOpensThePopoverOnTheGameFeedsGameCenterUrl() throws Exception {
        Activity activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_gameday_gamecenter");

        // The game center entry opens a dialog instead of a page, and the latest dialog's web view
        // holds the game center URL.
        WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview);
        assertEquals("http://127.0.0.1:8089/pages/gamecenter.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void alertBarShowsTheLiveGameBadgesTheDrawerAndOpensPlayByPlay() throws Exception {
        Activity activity = TestApp.launch();
        TestApp.settle(1000);

        List<String> texts = TestApp.visibleTexts(activity);
        // The alert bar shows both team names, both scores and the ENTER NOW prompt from the alert
        // feed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Adepts", "14", "ENTER NOW", "7", "Pilots")));
        // The drawer is built again on each resume.
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        // "!" is the badge the play-by-play entry shows while a game is live.
        assertEquals("!", drawerBadge(activity, "nav_gameday_playbyplay"));

        // The alert bar is located by its type through a walk of the view tree, and clicking it
        // must open play-by-play.
        find(activity.getWindow().getDecorView(), GameAlertLayout.class).performClick();
        TestApp.settle(2000);
        assertEquals("Play-by-Play", activity.getActionBar().getTitle());
        assertTrue(TestApp.visibleTexts(activity).contains(NEWEST_PLAY));
    }

    @Test
    public void failingGameFeedsHideTheBarAndKeepLoading_aPlayByPlayWithNothingSaysCheckBack() throws Exception {
        // With both game feeds failing, the alert bar is hidden, and play-by-play shows only its
        // first two tabs and the loading text.
        feeds.answer("/feeds/game_for_alert.json", 500, "");
        feeds.answer("/feeds/game_for_game_day.json", 500, "");
        Activity activity = TestApp.launch();
        assertFalse(TestApp.visibleTexts(activity).contains("ENTER NOW"));

        TestApp.tapDrawerItem(activity, "nav_gameday_playbyplay");
        assertEquals(Arrays.asList("Play-by-Play", "Live Chat"), tabTitles(activity));
        assertTrue(TestApp.visibleTexts(activity).contains("Loading plays..."));

        // The game feed recovers, using the stub file read from disk, while play-by-play answers
        // empty. Both visits must show the check-back text, so it holds on return visits too.
        feeds.answer("/feeds/game_for_game_day.json", 200, new String(Files.readAllBytes(Paths.get("stubs/feeds/feeds/game_for_game_day.json"))));
        feeds.answer("/feeds/play_by_play.json", 200, "");
        for (int visit = 0; visit < 2; visit++) {
            // Leaving for another entry and coming back opens the play-by-play page again on each
            // visit.
            TestApp.tapDrawerItem(activity, "nav_news_latest");
            TestApp.tapDrawerItem(activity, "nav_gameday_playbyplay");
            TestApp.settle(1000);
            assertTrue(TestApp.visibleTexts(activity).contains(activity.getString(R.string.pbp_check_back)));
        }
    }

    @Test
    public void aResponseArrivingAfterDestroyTimerStartsNoPolling() throws Exception {
        GameAlertViewModel alert = GameAlertViewModel.getInstance(RuntimeEnvironment.getApplication());
        GameDayViewModel gameDay = GameDayViewModel.getInstance(RuntimeEnvironment.getApplication());
        // Each model fetches once and its timer is stopped before the response can arrive. After
        // 2500 ms each feed must have been requested exactly once, so a late response did not
        // restart polling.
        alert.fetchGameAlert();
        alert.destroyTimer();
        gameDay.fetchGameForGameDay();
        gameDay.destroyTimer();
        TestApp.settle(2500);

        List<String> paths = new ArrayList<>();
        for (int i = feeds.server.getRequestCount(); i > 0; i--) {
            // Query strings are cut off so fetches are compared by path alone.
            paths.add(feeds.server.takeRequest().getPath().split("\\?")[0]);
        }
        assertEquals(paths.toString(), 1, Collections.frequency(paths, "/feeds/game_for_alert.json"));
        assertEquals(paths.toString(), 1, Collections.frequency(paths, "/feeds/game_for_game_day.json"));
    }

    @Test
    public void liveChatShowsWithoutAGameOrMessageTypeAndIgnoresUpdatesAfterLeaving() throws Exception {
        // A play-by-play feed with no plays, and a chat item without a type field.
        feeds.answer("/feeds/play_by_play.json", 200, "{\"id\":1,\"game\":{\"home_score\":3,\"visitor_score\":0},\"plays\":[]}");
        feeds.answer("/feeds/chat.json", 200, "{\"result\":\"ok\",\"data\":{\"status\":\"live\",\"event_items\":["
                + "{\"author_name\":\"fan 3\",\"time\":\"1:06 PM\",\"comment\":\"Hi\"}]}}");
        Activity activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_gameday_playbyplay");
        // The game feed then answers no game; the chat and the play-by-play stay as they were.
        feeds.answer("/feeds/game_for_game_day.json", 200, "");
        // Two round trips through another entry reopen live chat after the game feed has turned
        // empty.
        for (int visit = 0; visit < 2; visit++) {
            TestApp.tapDrawerItem(activity, "nav_news_latest");
            TestApp.tapDrawerItem(activity, "nav_gameday_livechat");
        }
        assertTrue(TestApp.visibleTexts(activity).toString(), TestApp.visibleTexts(activity).contains("fan 3 (1:06 PM) Hi"));

        // The game day page's child fragments are copied before leaving, so they can still be
        // reached after the drawer replaces the page.
        List<Fragment> pages = new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments());
        TestApp.tapDrawerItem(activity, "nav_news_latest");
        GameDayViewModel model = GameDayViewModel.getInstance(activity);
        // Updates delivered to pages that are no longer shown must not throw; the test passes if
        // these calls return.
        for (Fragment page : pages) {
            if (page instanceof GameDayViewModel.GameDayViewModelObserver) {
                ((GameDayViewModel.GameDayViewModelObserver) page).onPlayByPlayUpdated(model.getPlayByPlay());
                ((GameDayViewModel.GameDayViewModelObserver) page).onChatDataUpdated(model.getChatData());
            }
        }
    }

    /**
     * Reads every tab title from the pager's adapter, in order.
     */
    private static List<String> tabTitles(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_with_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Returns the badge text, or an empty string when the badge is not visible. Throws if no
     * drawer item has the given identifier.
     */
    private static String drawerBadge(Activity activity, String message) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NavigationDrawerItem && message.equals(((NavigationDrawerItem) item).identifier)) {
                TextView badge = (TextView) adapter.getView(i, null, drawer).findViewById(R.id.list_item_navigation_badge);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
            }
        }
        throw new IllegalArgumentException("no drawer item " + message);
    }

    /**
     * Depth-first search: checks the view itself, then its children in order. Returns the first
     * match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
