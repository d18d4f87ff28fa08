/*
 * Robolectric test of the social media list. It checks the five link titles and how each tap is
 * routed: two links open in the in-app popup and three leave the app through ACTION_VIEW intents.
 * closePopup reads and closes the popup after each popup link so the next tap starts from the
 * list, and tap waits after each click.
 */
package com.vallavel.adeptsports.ui.fanzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {

    @Rule
    public final Feeds feeds = new Feeds();

    /** The address the open pop-up loaded; the pop-up is closed. */
    private static String closePopup(Activity activity) throws InterruptedException {
        // A null URL means no popup opened. It is returned as is, so the assertion reports null.
        String url = TestApp.popupUrl(activity);
        if (url != null) {
            TestApp.popup(activity).handleClosePressed();
        }
        // Waits even when nothing was closed, so the list is ready for the next tap.
        TestApp.settle(300);
        return url;
    }

    private static void tap(ListView list, int position) throws InterruptedException {
        // Passes the row's view, with both position and id set to the position.
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.settle(300);
    }

    @Test
    public void linksAreListedAndEachOpensAsTheCodeRoutesIt() throws Exception {
        Activity activity = TestApp.launch();
        TestApp.tapDrawerItem(activity, "nav_fanzone_socialmedia");

        List<String> texts = TestApp.visibleTexts(activity);
        assertEquals("Social Media", activity.getActionBar().getTitle());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Facebook", "Twitter", "Vine", "TuneIn Radio", "Snapchat")));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        tap(list, 0);
        assertEquals("http://127.0.0.1:8089/pages/social_facebook.html", closePopup(activity));
        tap(list, 1);
        assertEquals("http://127.0.0.1:8089/pages/social_twitter.html", closePopup(activity));
        tap(list, 2);
        // Rows 2 to 4 start activities instead of popups. Each getNextStartedActivity call
        // consumes one intent, so taps and reads must stay paired in this order.
        Intent vine = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vine.getAction());
        assertEquals("http://127.0.0.1:8089/pages/social_vine.html", vine.getDataString());
        tap(list, 3);
        assertEquals("http://127.0.0.1:8089/pages/social_tunein.html", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(list, 4);
        // The last row opens an app store page instead of a feed page.
        assertEquals("https://play.google.com/store/apps/details?id=com.snapchat.android",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
