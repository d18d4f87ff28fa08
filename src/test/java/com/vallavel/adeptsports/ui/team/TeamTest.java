/*
 * Robolectric tests of the team screens opened from the drawer: roster lists grouped by status,
 * roster search, coaches, the team web pages and a popover, plus recovery of the roster after a
 * failed or changed sync. openRow finds a row by a name read from its Cursor, clicks it and starts
 * the detail activity that was asked for. visibleList, find and findAll walk the view tree, so the
 * tests do not rely on ids for these views. Syncs are forced by calling fetchRoster on the
 * RosterViewModel instance after changing the Feeds answer.
 */
package com.vallavel.adeptsports.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.viewmodel.RosterViewModel;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Roster, roster search, coaches and the team's web pages, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    @Rule
    public final Feeds feeds = new Feeds();

    /**
     * Each test sets this field before calling the helpers, because textsOnceShown and openRow
     * read it instead of taking a parameter.
     */
    private Activity activity;

    @Test
    public void rosterListsPlayersByStatusAndOpensThePlayerPage() throws Exception {
        activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_team_roster");

        List<String> texts = textsOnceShown("12 Carter, Sam QB");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Name", "Position", "Number",
                "ACTIVE", "80 Brooks, Lee WR", "12 Carter, Sam QB", "WR | State", "INJURED/RESERVE", "28 Dunn, Max RB")));
        // The row numbered 80 must come before the row numbered 12 within ACTIVE, so rows are not
        // ordered by ascending number.
        assertTrue(texts.toString(), texts.indexOf("80 Brooks, Lee WR") < texts.indexOf("12 Carter, Sam QB"));
        // No coach surname may appear anywhere in the roster texts.
        assertFalse(texts.toString(), texts.toString().contains("Morgan"));

        Activity detail = openRow(visibleList(activity), "Sam Carter");
        assertEquals("Sam Carter", detail.getActionBar().getTitle());
        // find returns the first WebView in the detail window's tree, and its last loaded URL must
        // be the player's content page.
        assertEquals("http://127.0.0.1:8089/pages/players/1001.html",
                shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void searchListsTheMatchingPlayers() throws Exception {
        activity = TestApp.launch();
        // Reads the searchable configuration from the main activity's manifest metadata; Android
        // needs it to deliver search Intents to that activity.
        assertEquals(R.xml.searchable, activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
        TestApp.tapDrawerItem(activity, "nav_team_roster");

        // The search Intent reaches the running activity through onNewIntent, and the query must
        // leave only the matching player in the list.
        new Instrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "car"));
        TestApp.settle(500);
        List<String> texts = textsOnceShown("12 Carter, Sam QB");

        assertTrue(texts.toString(), texts.contains("12 Carter, Sam QB"));
        assertFalse(texts.toString(), texts.contains("80 Brooks, Lee WR"));
    }

    @Test
    public void coachesListTheCoachesAndOpenTheCoachPage() throws Exception {
        activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_team_coaches");

        List<String> texts = textsOnceShown("Morgan, Pat");
        assertEquals("Coaches", activity.getActionBar().getTitle());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Morgan, Pat", "Head Coach",
                "Reyes, Kim", "Offensive Coordinator")));
        // The reverse of the roster check: no player surname may appear among the coaches.
        assertFalse(texts.toString(), texts.toString().contains("Carter"));

        Activity detail = openRow(visibleList(activity), "Pat Morgan");
        assertEquals("http://127.0.0.1:8089/pages/coaches/2001.html",
                shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void teamPagesLoadInOneWebViewAndPlayer365PopsUp() throws Exception {
        activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_team_depth_chart");
        // The same WebView stays in place for the drawer items below, and each item only changes
        // its last loaded URL.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("Depth Chart", activity.getActionBar().getTitle());
        assertEquals("http://127.0.0.1:8089/pages/depth_chart.html", shadowOf(web).getLastLoadedUrl());

        TestApp.tapDrawerItem(activity, "nav_team_stats");
        assertEquals("http://127.0.0.1:8089/pages/team_stats.html", shadowOf(web).getLastLoadedUrl());

        TestApp.tapDrawerItem(activity, "nav_team_inactives");
        assertEquals("http://127.0.0.1:8089/pages/inactives.html", shadowOf(web).getLastLoadedUrl());

        TestApp.tapDrawerItem(activity, "nav_team_player_365");
        // This item opens a dialog with its own WebView instead of loading into the page's
        // WebView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://127.0.0.1:8089/pages/player_365.html",
                shadowOf((WebView) dialog.findViewById(R.id.dialog_webview)).getLastLoadedUrl());
    }

    @Test
    public void failingRosterSyncShowsTheEmptyStateAndALaterSyncFillsTheScreen() throws Exception {
        // The first sync fails with a 500, so the roster must fall back to its empty text.
        feeds.answer("/feeds/roster.json", 500, "");
        activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_team_roster");

        // fetchRoster forces a sync at once instead of waiting for the app to start one.
        RosterViewModel.getInstance(activity).fetchRoster();
        List<String> texts = textsOnceShown("No items");
        assertTrue(texts.toString(), texts.contains("No items"));

        // The stub roster file is read from disk, relative to the working directory, and served
        // again. The same open screen must then fill without being reopened.
        feeds.answer("/feeds/roster.json", 200, new String(Files.readAllBytes(Paths.get("stubs/feeds/feeds/roster.json")), "UTF-8"));
        RosterViewModel.getInstance(activity).fetchRoster();
        texts = textsOnceShown("12 Carter, Sam QB");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ACTIVE", "12 Carter, Sam QB")));
        assertFalse(texts.toString(), texts.contains("No items"));
    }

    @Test
    public void aSyncWithFewerStatusesStopsTheLoaderOfTheStatusGone() throws Exception {
        activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_team_roster");
        textsOnceShown("PRACTICE SQUAD");
        // String.replace renames every Practice_Squad status to Active, so the synced data has one
        // status fewer than the screen already shows.
        feeds.answer("/feeds/roster.json", 200, new String(Files.readAllBytes(Paths.get("stubs/feeds/feeds/roster.json")), "UTF-8")
                .replace("Practice_Squad", "Active"));
        RosterViewModel.getInstance(activity).fetchRoster();
        // A longer wait gives the sync and the reloading loaders time to finish.
        TestApp.settle(3000);
        // Each child fragment of the roster page is checked for a loader with id 2. Loader ids
        // follow the order of the statuses, and id 2 is the one past the two statuses that remain.
        Fragment roster = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : roster.getChildFragmentManager().getFragments()) {
            assertNull(page.getLoaderManager().getLoader(2)); // statuses 0 Active, 1 Injured_Reserve
        }
    }

    /** The visible texts, once the text shows (the loaders query on their own threads). */
    private List<String> textsOnceShown(String text) throws InterruptedException {
        // Polls up to 25 times with 200 ms waits, about five seconds in all. On timeout it still
        // returns the texts, so the caller's assertion message shows what was on screen.
        for (int i = 0; i < 25 && !TestApp.visibleTexts(activity).contains(text); i++) {
            TestApp.settle(200);
        }
        return TestApp.visibleTexts(activity);
    }

    /** Taps the row of the named person and starts the page it opens. */
    private Activity openRow(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are Cursor items, and the name compared is read from cursor column 6.
            if (item instanceof Cursor && name.equals(((Cursor) item).getString(6))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(RosterDetailActivity.class.getName(), intent.getComponent().getClassName());
                Activity detail = TestApp.start(intent);
                TestApp.settle(500);
                return detail;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private ListView visibleList(Activity activity) {
        for (ListView list : findAll(activity.getWindow().getDecorView(), ListView.class)) {
            // The drawer's own list is skipped. Of the rest, the first that is shown and has a
            // visible rectangle wins, which passes over lists that are built but scrolled off
            // screen.
            if (list.getId() != R.id.left_drawer_list && list.isShown()
                    && list.getGlobalVisibleRect(new android.graphics.Rect())) {
                return list;
            }
        }
        throw new AssertionError("no list on screen");
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        // When no view of that type exists, this fails with the type name instead of an index
        // error.
        assertFalse("no " + type.getSimpleName(), all.isEmpty());
        return all.get(0);
    }

    /**
     * Depth-first, with each parent before its children, so find returns the outermost match.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
