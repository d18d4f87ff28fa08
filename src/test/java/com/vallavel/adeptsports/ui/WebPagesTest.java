/*
 * Robolectric tests of drawer entries that show a web page inside the main content frame rather
 * than in a pop-up. They also test how that page's WebViewClient routes app links, links that open
 * a pop-up and ordinary links. page() takes the fragment in content_frame and casts it to
 * WebViewFragment. It must only be called after a web screen has been opened, or the cast fails.
 */
package com.vallavel.adeptsports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.ui.team.RosterDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public final Feeds feeds = new Feeds();

    /**
     * Root of the served pages; every expected URL is built by appending a page path to it.
     */
    private static final String PAGES = "http://127.0.0.1:8089/pages/";

    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.launch();
    }

    private WebView page() {
        // Looks the fragment up afresh, so page() follows whichever screen the last drawer tap put
        // in the frame.
        Fragment fragment = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return ((WebViewFragment) fragment).getWebView();
    }

    @Test
    public void newsletterStadiumAndPrivacyOpenInTheScreen() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_newsletter");
        assertEquals("Newsletter", main.getActionBar().getTitle());
        // Newsletter is the only page here whose URL gets a query string, platform=android&v=10.
        // Stadium and privacy load without one.
        assertEquals(PAGES + "newsletter.html?platform=android&v=10", shadowOf(page()).getLastLoadedUrl());
        TestApp.tapDrawerItem(main, "nav_fanzone_stadium");
        assertEquals(PAGES + "stadium.html", shadowOf(page()).getLastLoadedUrl());
        // Privacy is opened from the Latest screen rather than straight from the stadium page.
        TestApp.tapDrawerItem(main, "nav_news_latest");
        TestApp.tapDrawerItem(main, "nav_more_privacy");
        assertEquals("Privacy Policy", main.getActionBar().getTitle());
        assertEquals(PAGES + "privacy.html", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void appLinksOfThePagesRouteAsTheCodeSays() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_stadium");
        WebView web = page();
        // All link checks below go through the stadium page's WebViewClient, called directly as if
        // the page had followed the link.
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web,
                "app://pushonstack/player_detail?url=http://127.0.0.1:8089/pages/players/1001.html&title=Sam%20Carter"));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(RosterDetailActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Sam Carter", player.getStringExtra("com.vallavel.adeptsports.ui.team.player_name"));
        // The player page address is taken from the url parameter, not from the app link itself.
        assertEquals(PAGES + "players/1001.html", player.getStringExtra("com.vallavel.adeptsports.ui.team.player_content_url"));

        assertTrue(client.shouldOverrideUrlLoading(web, "app://gametimeaudio?auth=yes&uuid=u1"));
        // For auth=yes and uuid=u1, the link stores true under live_audio_register_key and "u1"
        // under live_audio_uuid in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("live_audio_register_key", false));
        assertEquals("u1", PreferenceManager.getDefaultSharedPreferences(main).getString("live_audio_uuid", null));

        // This http page is intercepted even though it is ordinary http, and after 300 ms it shows
        // in a pop-up instead of in the screen's own WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, PAGES + "ticketmaster_seats.html"));
        TestApp.settle(300);
        assertEquals(PAGES + "ticketmaster_seats.html", TestApp.popupUrl(main));

        // An ordinary page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGES + "standings.html"));
    }
}
