/*
 * Robolectric tests that open the cheerleader section from the navigation drawer of a newly
 * launched app and check what each entry shows or starts. The Feeds rule serves the app's feeds,
 * and a test can change the answer for one path before it navigates, as the failing-feed case
 * does. Each test opens a drawer entry by its identifier and reads the visible texts. It then
 * simulates a tap and inspects either the next started intent or the popup's URL.
 */
package com.vallavel.adeptsports.ui.cheerleaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.ui.photos.GalleryPicturesActivity;
import com.vallavel.adeptsports.ui.team.RosterDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheerleadersTest {

    @Rule
    public final Feeds feeds = new Feeds();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The app is launched again before every test, so no test inherits another test's
        // navigation state.
        activity = TestApp.launch();
    }

    @Test
    public void rosterListsTheCheerleadersAndATapOpensTheBio() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_cheerleaders_roster");
        List<String> texts = TestApp.visibleTexts(activity);
        // texts.toString() is the failure message, so a failed check prints everything that was
        // visible.
        assertTrue(texts.toString(), texts.contains("Ann Baker"));
        assertTrue(texts.toString(), texts.contains("Joy"));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A null view is passed, so the click handling under test must work from the position
        // alone. Position 0 is the first bio, which is expected to be Ann Baker.
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity removes and returns the oldest intent the activity started that
        // has not yet been read.
        Intent bio = shadowOf(activity).getNextStartedActivity();
        assertEquals(RosterDetailActivity.class.getName(), bio.getComponent().getClassName());
        assertEquals("Ann Baker", bio.getStringExtra(RosterDetailActivity.PLAYER_NAME));
        assertEquals("http://127.0.0.1:8089/pages/cheerleaders/1.html", bio.getStringExtra(RosterDetailActivity.PLAYER_CONTENT_URL));
    }

    @Test
    public void photosShowTheMediaGalleriesAndATapOpensTheGallery() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_cheerleaders_photos");
        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Cheerleaders: photo day"));
        assertTrue(texts.toString(), texts.contains("Cheerleaders: game day"));

        GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
        // Position 1 is the second gallery, whose article id in the feed is g2.
        grid.performItemClick(null, 1, 0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryPicturesActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("g2", ((Article) gallery.getSerializableExtra(GalleryPicturesActivity.ARTICLE_ITEM)).id);
    }

    @Test
    public void ratingOpensThePopoverOnTheRatingUrl() throws Exception {
        TestApp.tapDrawerItem(activity, "nav_cheerleaders_rating");
        assertEquals("http://127.0.0.1:8089/pages/cheerleader_rating.html", TestApp.popupUrl(activity));
    }

    @Test
    public void failingCheerleadersFeedShowsTheErrorAndNoBios() throws Exception {
        // Only the cheerleaders feed is made to fail here. The photos page then shows the load
        // error and the roster shows no bios, so both pages depend on that one path.
        feeds.answer("/feeds/cheerleaders.json", 500, "");
        TestApp.tapDrawerItem(activity, "nav_cheerleaders_photos");
        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Could not load, please try again later"));

        TestApp.tapDrawerItem(activity, "nav_cheerleaders_roster");
        texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("No cheerleader bios"));
        assertFalse(texts.toString(), texts.contains("Ann Baker"));
    }
}
