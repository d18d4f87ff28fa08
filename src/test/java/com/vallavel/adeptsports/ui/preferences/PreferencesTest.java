/*
 * Robolectric tests of the settings screen opened from the drawer. setUp launches the app, keeps
 * the default SharedPreferences and opens settings, so each test starts on that list. tap finds a
 * row by its Preference title and clicks it. The first test flips switches, checks the stored
 * booleans, then leaves through the drawer and checks the topic attributes held by the analytics
 * library. The second test plants a file in the saved audio folder and clears it.
 */
package com.vallavel.adeptsports.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.kahuna.sdk.KahunaAnalytics;
import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.shared.util.FileUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Rule
    public final Feeds feeds = new Feeds();

    private Activity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        main = TestApp.launch();
        // The tests read the switch states straight from these default preferences under their
        // keys, not from the screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        TestApp.tapDrawerItem(main, "nav_more_settings");
    }

    private void tap(String title) throws InterruptedException {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter rather than the visible children, so a row is found even when scrolled
        // out of view. Items that are not Preference are skipped, the first title match wins, and
        // a missing title throws with that title in the message.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // The adapter's own item id is passed, so the list's click handling sees the same
                // id a real tap would.
                list.performItemClick(null, i, adapter.getItemId(i));
                TestApp.settle(200);
                return;
            }
        }
        throw new IllegalArgumentException("no preference " + title);
    }

    @Test
    public void theSwitchesAreStoredAndChangedTopicsAreSentOnLeaving() throws Exception {
        assertEquals("Settings", main.getActionBar().getTitle());
        List<String> texts = TestApp.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Push notifications", "Breaking news", "General content")));

        tap("Push notifications");
        // Push notifications reads back false against a default of true, so the tap turned an on
        // switch off. The next three switches are checked the other way, from off to on.
        assertFalse(prefs.getBoolean("preference_enable_notifications", true));
        tap("Location services");
        assertTrue(prefs.getBoolean("preference_enable_location_services", false));
        tap("Large images");
        assertTrue(prefs.getBoolean("preference_use_modern_layout", false));
        tap("Promotions");
        assertTrue(prefs.getBoolean("preference_notifications_promotions", false));

        // The topic attributes are read only after leaving settings through the drawer.
        TestApp.tapDrawerItem(main, "nav_news_latest");
        // Promotions was switched on above. Breaking news and general content were not tapped in
        // this test, so their values come from what was already stored.
        assertEquals("true", KahunaAnalytics.getUserAttributes().get("promotions"));
        assertEquals("true", KahunaAnalytics.getUserAttributes().get("breakingNews"));
        assertEquals("false", KahunaAnalytics.getUserAttributes().get("generalContent"));
    }

    @Test
    public void clearingSavedAudioDeletesTheFiles() throws Exception {
        // The file is made in the folder the app itself reports for saved audio, so the clear
        // action is checked against that same place.
        File dir = FileUtility.getInstance(main).getAudioStorageDir();
        dir.mkdirs();
        File saved = new File(dir, "podcast.mp3");
        assertTrue(saved.createNewFile());

        tap("Clear saved audio");
        assertFalse(saved.exists());
        assertEquals("All saved audio has been cleared", ShadowToast.getTextOfLatestToast());
    }
}
