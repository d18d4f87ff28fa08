/*
 * Robolectric tests of the fan points features. They cover the account web page, whose sign-in and
 * sign-out links change a stored user name, and the logging of a drawer visit as a point for that
 * user. They also cover releasing an unclaimed achievement when its activity is destroyed, and the
 * welcome dialog shown once per SessionM session. The SessionM singleton is cleared by reflection
 * before each launch, so each test, and the relaunch inside the welcome test, begins a fresh
 * session. Within a test, later steps read preferences written by earlier ones, which fixes the
 * order of the steps.
 */
package com.vallavel.adeptsports.ui.fanzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sessionm.api.AchievementData;
import com.sessionm.api.SessionM;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.adeptsports.ui.MainActivity;
import com.vallavel.adeptsports.ui.WebViewFragment;
import com.vallavel.navigation.NavigationDrawerItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Rule
    public final Feeds feeds = new Feeds();

    private Activity main;

    /** A new SessionM session, as at a new start of the app: the stand-in is a process-wide singleton. */
    private static void newSession() throws Exception {
        // Reflection reaches the private static field, so this depends on the field keeping the
        // name sInstance; setting it to null makes the next getInstance build a new session.
        Field instance = SessionM.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Must run before launch, because the launch already uses the session, as the welcome
        // dialog shows.
        newSession();
        main = TestApp.launch();
    }

    private WebView pointsPage() {
        // The points page is the WebViewFragment in content_frame. The cast fails if another
        // fragment is showing, so call this only after opening that drawer entry.
        WebViewFragment page = (WebViewFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return page.getWebView();
    }

    /**
     * Returns null instead of throwing when 5 seconds pass with no request, so the assertEquals
     * that follows reports a mismatch.
     */
    private String takeRequestStartingWith(String prefix) throws InterruptedException {
        RecordedRequest request;
        do {
            request = feeds.server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith(prefix));
        return request == null ? null : request.getPath();
    }

    @Test
    public void theAccountPageKeepsTheSignedInUserWhoseActionsAreLogged() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_faithfulniners");
        assertEquals("Fan Points", main.getActionBar().getTitle());
        WebView page = pointsPage();
        assertEquals("http://127.0.0.1:8089/skidata_users/new_session", shadowOf(page).getLastLoadedUrl());

        // The sign-in page's link to the user's page
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8089/skidata_users/fan1"));
        assertEquals("fan1", PreferenceManager.getDefaultSharedPreferences(main).getString("skidata_username", null));

        TestApp.tapDrawerItem(main, "nav_fanzone_shop");
        // With a stored user, opening the shop entry sends a request of the form
        // /skidata_users/<user>/add_point/<action>; requests to other paths are skipped.
        assertEquals("/skidata_users/fan1/add_point/visit_shop", takeRequestStartingWith("/skidata_users/"));

        // The user's page's sign-out link
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://skidata_signout"));
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("skidata_username", null));
        assertEquals("http://127.0.0.1:8089/skidata_users/new_session", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anUnclaimedAchievementIsLetGoWithTheActivityThatShowedIt() throws Exception {
        // A separate MainActivity is built and taken through setup, so its destruction can be
        // observed apart from main.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        // The static BaseActivity.customAchievement holds the unclaimed achievement while the
        // activity that showed it is alive.
        shown.get().onUnclaimedAchievement(SessionM.getInstance(), new AchievementData("visit_shop", true));
        assertNotNull(BaseActivity.customAchievement);
        // Destroying that activity must clear the static field, so no achievement outlives it.
        shown.pause().stop().destroy();
        assertNull(BaseActivity.customAchievement);
    }

    @Test
    public void theOnlineSessionWelcomesOnceAndTheBadgeShowsNoAchievements() throws Exception {
        // The dialog fragment is found by its tag. The first launch of a session must show it with
        // the app name in its title.
        DialogFragment welcome = (DialogFragment) main.getFragmentManager().findFragmentByTag("points_welcome_dialog");
        assertTrue(welcome.getDialog().isShowing());
        assertEquals("Welcome to " + main.getString(R.string.app_name) + " points",
                shadowOf((AlertDialog) welcome.getDialog()).getTitle());
        // The preference named by R.string.show_welcome_message counts welcomes and holds 1 after
        // the first one.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(main.getString(R.string.show_welcome_message), 0));

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
        ListAdapter adapter = drawer.getAdapter();
        // Walks the drawer adapter to the points entry and builds its row, to check that the badge
        // is hidden when there are no achievements.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NavigationDrawerItem && "nav_fanzone_points".equals(((NavigationDrawerItem) item).identifier)) {
                View row = adapter.getView(i, null, drawer);
                assertEquals(View.GONE, row.findViewById(R.id.list_item_navigation_badge).getVisibility());
            }
        }
        TestApp.tapDrawerItem(main, "nav_fanzone_points");
        // Tapping the points entry ends with the action bar titled Latest.
        assertEquals("Latest", main.getActionBar().getTitle());

        // After a new session and a second launch, the stored count keeps the welcome dialog from
        // showing again.
        newSession();
        Activity again = TestApp.launch();
        assertNull(again.getFragmentManager().findFragmentByTag("points_welcome_dialog"));
    }
}
