/*
 * Checks, under Robolectric, how Settings builds feed URLs: the article detail URL for each
 * article type, and the density value when the default locale writes decimals with a comma.
 */
package com.vallavel.adeptsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void applicationStartBuildsFeedUrlsFromResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The app's resources point feeds at the local server on port 8089, the one the Feeds rule
        // serves.
        String base = "http://127.0.0.1:8089/feeds/";

        assertEquals(base + "news_detail/101.json?platform=android&v=10",
                Settings.getArticleDetailFeedForArticleType("News", "101"));
        assertEquals(base + "gallery/g1.json?platform=android&v=10",
                Settings.getArticleDetailFeedForArticleType("Gallery", "g1"));
        // Live swaps the type and drops every "-live" of the url.
        assertEquals(base + "live_events_detail/7.json?platform=android&v=10",
                Settings.getArticleDetailFeedForArticleType("Live", "7-live"));
        // An article type Settings does not know gives an empty string, not an exception.
        assertEquals("", Settings.getArticleDetailFeedForArticleType("Unknown", "1"));
        assertTrue(Settings.getArticlesFeedUrl().startsWith(base));
    }

    @Test
    public void feedUrlsCarryThePointDensityInADecimalCommaLocale() {
        Locale before = Locale.getDefault();
        // German formatting writes 1.0 as "1,00", so the assertion proves the density is written
        // with a point whatever the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Settings is initialised again so its URLs are built while the German default is in
            // force.
            Settings.init(RuntimeEnvironment.getApplication());
            assertTrue(Settings.getLeagueScoresFeedUrl(), Settings.getLeagueScoresFeedUrl().contains("&density=1.00&"));
        } finally {
            // The default locale is process-wide, so it is put back for the tests that follow.
            Locale.setDefault(before);
        }
    }
}
