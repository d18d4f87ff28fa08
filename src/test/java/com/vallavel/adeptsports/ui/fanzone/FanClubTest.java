/*
 * Robolectric tests for the fan club finder: the nearby list opened from the drawer, the search
 * activity reached through ACTION_SEARCH, and the empty state. In setUp, before the main activity
 * launches, the Feeds rule is told to answer the coordinate search with two clubs. ZipGeocoder
 * replaces Geocoder lookups so that one zip code resolves to fixed coordinates. Tests start the
 * target activities themselves from intents and wait with TestApp.settle. They then read the
 * request path the app sent to the mock server and the texts it rendered.
 */
package com.vallavel.adeptsports.ui.fanzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FanClubTest.ZipGeocoder.class)
public class FanClubTest {

    @Rule
    public final Feeds feeds = new Feeds();

    private Activity main;

    /** The activity makes its own Geocoder, so the zip's coordinates come from this shadow. */
    @Implements(Geocoder.class)
    public static class ZipGeocoder {
        /**
         * Only the exact string 95110 resolves, and max is ignored. Any other text gets no
         * addresses, so the search falls back to a name query sent with latitude and longitude 0.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            if (!name.equals("95110")) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            address.setLatitude(37.34);
            address.setLongitude(-121.89);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The second club has only an id and a name, so the list must render a club that has no
        // city, member count or distance.
        feeds.answer("/feeds/fanclubs/search_by_coordinates", 200, "[{\"id\": 1, \"name\": \"Bay Adepts Club\", \"city\": \"San Jose\","
                + " \"state\": \"CA\", \"country\": \"USA\", \"member_count\": 42, \"distance\": 3.4,"
                + " \"absoulte_path\": \"http://127.0.0.1:8089/pages/fanclubs/1.html\"}, {\"id\": 2, \"name\": \"Valley Adepts Fans\"}]");
        main = TestApp.launch();
    }

    private Activity openFanClubs() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_fanclub");
        // The drawer entry starts FanClubActivity instead of swapping a fragment, so the test
        // checks the intent and then starts that activity itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FanClubActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = TestApp.start(intent);
        // Waits long enough for the location lookup, the feed request and the list update before
        // the caller reads anything.
        TestApp.settle(1500);
        return activity;
    }

    private Activity search(String query) throws Exception {
        // Builds the intent a system search would deliver: ACTION_SEARCH, with the query under
        // SearchManager.QUERY, aimed at FanClubSearchActivity.
        Activity activity = TestApp.start(new Intent(Intent.ACTION_SEARCH)
                .setClass(main, FanClubSearchActivity.class).putExtra(SearchManager.QUERY, query));
        TestApp.settle(1500);
        return activity;
    }

    /**
     * Skips the other feeds the app fetches in the meantime and returns the first path under
     * /feeds/fanclubs/. If no request arrives within 5 seconds, takeRequest returns null and
     * getPath throws, which fails the test.
     */
    private String takeFanClubRequest() throws InterruptedException {
        RecordedRequest request;
        do {
            request = feeds.server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().startsWith("/feeds/fanclubs/"));
        return request.getPath();
    }

    /**
     * Matches by prefix, so the empty-state message may carry more text after "No Clubs Found.".
     */
    private static boolean showsNoClubs(Activity activity) {
        for (String text : TestApp.visibleTexts(activity)) {
            if (text.startsWith("No Clubs Found.")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nearbyClubsAreListedAndATapOpensTheClubPage() throws Exception {
        // The last known GPS fix is set before the list opens, so the activity finds 37.4, -121.9
        // and sends them in the request.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4);
        here.setLongitude(-121.9);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity activity = openFanClubs();

        assertEquals("/feeds/fanclubs/search_by_coordinates?latitude=37.4&longitude=-121.9", takeFanClubRequest());
        List<String> texts = TestApp.visibleTexts(activity);
        // "San Jose CA, USA" checks how city, state and country are joined. "3.4 miles from you"
        // checks how distance is formatted, and "42" is member_count.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Bay Adepts Club", "San Jose CA, USA", "3.4 miles from you", "42", "Valley Adepts Fans")));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A real row view is passed here. settle(500) lets the popup open before its URL is read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.settle(500);
        assertEquals("http://127.0.0.1:8089/pages/fanclubs/1.html", TestApp.popupUrl(activity));
    }

    @Test
    public void theSearchBoxSubmitsToTheSearchActivity() throws Exception {
        // Reads the manifest meta-data of FanClubActivity. default_searchable must name the search
        // activity, relative to the package, for the search box to submit there.
        ActivityInfo info = main.getPackageManager().getActivityInfo(
                new ComponentName(main, FanClubActivity.class), PackageManager.GET_META_DATA);
        String searchable = info.metaData.getString("android.app.default_searchable");
        Intent search = new Intent(Intent.ACTION_SEARCH).setClassName(main, FanClubSearchActivity.class.getName());
        // Exactly one activity must resolve the explicit ACTION_SEARCH intent, which shows that
        // FanClubSearchActivity is declared.
        assertEquals(1, main.getPackageManager().queryIntentActivities(search, 0).size());
        assertEquals(".ui.fanzone.FanClubSearchActivity", searchable);
    }

    @Test
    public void aZipSearchesByItsCoordinatesAndOtherTextByName() throws Exception {
        Activity byZip = search("95110");
        // 37.34, -121.89 are the coordinates ZipGeocoder returns for 95110.
        assertEquals("/feeds/fanclubs/search_by_coordinates?latitude=37.34&longitude=-121.89", takeFanClubRequest());
        assertTrue(TestApp.visibleTexts(byZip).contains("Bay Adepts Club"));

        search("Valley Adepts");
        // Text that geocodes to nothing is sent as a query, with its space form-encoded as +, and
        // latitude and longitude 0.
        assertEquals("/feeds/fanclubs/search_by_coordinates?latitude=0&longitude=0&query=Valley+Adepts", takeFanClubRequest());
    }

    @Test
    public void noLocationOrNothingFoundShowsTheEmptyState() throws Exception {
        // This test sets no last known location, so the nearby screen must show the toast and the
        // empty state.
        Activity nearby = openFanClubs();
        assertEquals("Location services could not find your location. Please turn on your Location services.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(showsNoClubs(nearby));

        // Each later search meets a new answer, first an empty array and then a server error. Both
        // must end in the same empty state.
        feeds.answer("/feeds/fanclubs/search_by_coordinates", 200, "[]");
        Activity found = search("Nowhere");
        assertTrue(showsNoClubs(found));

        feeds.answer("/feeds/fanclubs/search_by_coordinates", 500, "");
        Activity failed = search("Nowhere");
        assertTrue(showsNoClubs(failed));
    }
}
