/*
 * Robolectric tests of the photo gallery flow: from the drawer's photos tab into a gallery grid
 * and then a fullscreen pager, and from a player page's in-app gallery link. Each test launches
 * the app through TestApp and taps a grid cell or hands a link to the WebView client. Robolectric
 * records activity starts instead of running them, so each test reads the next started Intent from
 * the activity shadow and starts it by hand. The Feeds rule serves the stub feeds, and the failure
 * test replaces one answer with a 404. tapCell and openPlayerPage hold the steps the tests share.
 */
package com.vallavel.adeptsports.ui.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.ui.team.RosterDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

    private static final String PLAYER_GALLERY_LINK =
            "app://displayPlayerGallery?url=http://127.0.0.1:8089/feeds/player_gallery.json";

    /**
     * JUnit rule that serves the stub feeds to the test; answer(path, ...) overrides a single
     * path, as the failure test does.
     */
    @Rule
    public final Feeds feeds = new Feeds();

    /** Taps the grid cell and starts the activity it asks for. */
    private Activity tapCell(Activity activity, int position) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
        // performItemClick with a null view still calls the grid's item click listener, and that
        // listener is what asks for the next activity.
        grid.performItemClick(null, position, 0);
        // The shadow only records the requested start. The Intent is taken from it and started by
        // hand; it is null if the tap asked for nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity opened = TestApp.start(next);
        // Gives the new activity time to load its feed before the caller reads its views.
        TestApp.settle(500);
        return opened;
    }

    private Activity openPlayerPage() throws Exception {
        // The main activity is launched but not kept; only the player page started below is used.
        TestApp.launch();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RosterDetailActivity.class)
                .putExtra(RosterDetailActivity.PLAYER_NAME, "Sam Carter")
                .putExtra(RosterDetailActivity.PLAYER_CONTENT_URL, "http://127.0.0.1:8089/pages/players/1001.html");
        Activity player = TestApp.start(intent);
        WebView web = (WebView) player.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PLAYER_GALLERY_LINK));
        // The longer wait covers the gallery feed request. After it, either a gallery activity
        // start is queued or a failure toast is shown, as the two tests below check.
        TestApp.settle(1000);
        return player;
    }

    @Test
    public void photosTabOpensAGalleryAndPagesFromThePictureTapped() throws Exception {
        Activity activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_news_photos");
        TestApp.settle(1000);
        // The pager turns to the photos page (its scroll runs on draw, which the host does not do)
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.pager_with_tabs);
        // The expected page is wherever "photos" sits in the tab section titles array, so
        // reordering that array moves the expected index with it.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.tab_navigation_articles_sections))
                .indexOf("photos"), tabs.getCurrentItem());
        GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
        // The stub photos feed holds one gallery article, so exactly one cell is expected.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Photos: camp day one", ((Article) grid.getAdapter().getItem(0)).title);

        Activity gallery = tapCell(activity, 0);
        assertEquals(GalleryPicturesActivity.class, gallery.getClass());
        assertEquals("Photos: camp day one", gallery.getActionBar().getTitle());
        // The gallery grid lists that gallery's two pictures, and the second one is tapped next.
        assertEquals(2, ((GridView) gallery.findViewById(R.id.photo_gridview)).getAdapter().getCount());

        Activity fullscreen = tapCell(gallery, 1);
        assertEquals(GalleryPicturesFullscreenActivity.class, fullscreen.getClass());
        ViewPager pager = (ViewPager) fullscreen.findViewById(R.id.pager);
        // The pager must open on index 1, the picture that was tapped, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        List<String> texts = TestApp.visibleTexts(fullscreen);
        assertTrue(texts.toString(), texts.contains("Team Photo - Drills"));
        // The photo opened on is tracked, and no page keeps its spinner once its photo is in
        assertTrue(ShadowLog.getLogsForTag("GATrackingUtil").toString(), ShadowLog.getLogsForTag("GATrackingUtil").stream()
                .anyMatch(log -> log.msg.equals("Tracked: news/photos/photos:-camp-day-one/2")));
        // The pager's children are only the pages it has built as views, so this check covers
        // those pages rather than every picture in the gallery.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.loading_spinner_image).getVisibility());
        }
    }

    @Test
    public void playerGalleryLinkOpensThatGallery() throws Exception {
        Activity player = openPlayerPage();
        // The link handling in openPlayerPage queued the gallery start. Its target class is
        // checked before the Intent is started.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(GalleryPicturesActivity.class.getName(), next.getComponent().getClassName());

        Activity gallery = TestApp.start(next);
        TestApp.settle(500);
        // The action bar title comes from the player gallery's stub data.
        assertEquals("Sam Carter: camp photos", gallery.getActionBar().getTitle());
        assertEquals(2, ((GridView) gallery.findViewById(R.id.photo_gridview)).getAdapter().getCount());
    }

    @Test
    public void failingPlayerGalleryFeedShowsTheFailureToast() throws Exception {
        // The 404 is set before the link is followed, so the fetch started inside openPlayerPage
        // fails.
        feeds.answer("/feeds/player_gallery.json", 404, "");
        Activity player = openPlayerPage();
        // When the feed fails, no activity start is queued, and the toast is the only visible
        // result.
        assertEquals(null, shadowOf(player).getNextStartedActivity());
        assertEquals("Failed to load gallery", ShadowToast.getTextOfLatestToast());
    }
}
