/*
 * Robolectric tests for the news screens. They drive drawer taps, row clicks and start intents,
 * then check the intents that were started, the texts on screen and the pop-over dialogs that are
 * showing. setUp launches the main activity and waits so the Latest list is filled before each
 * test. The helpers at the end find the fragment in the content frame, the list on the visible tab
 * page, the texts a view has laid out, and a row by its title. Some tests change private static
 * Settings fields by reflection and set them back in finally, because static fields outlive a
 * single test. Others answer a feed differently before launching again.
 */
package com.vallavel.adeptsports.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActivityChooserView;
import android.support.v7.widget.ListPopupWindow;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.ui.MainActivity;
import com.vallavel.adeptsports.ui.OverlayWebViewFragmentNoControls;
import com.vallavel.adeptsports.ui.SimpleOverlayWebViewFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** News: the tabs, lifestyle and highlights, article detail in its three forms, drafts, tweets, articles from an intent. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Root of the loopback server that serves feeds, pages and media; expected URLs are this plus
     * a path.
     */
    private static final String BASE = "http://127.0.0.1:8089";

    @Rule
    public final Feeds feeds = new Feeds();

    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.launch();
        // Waits 2000 ms so the Latest feed can load and the first list can render before any test
        // reads it.
        TestApp.settle(2000);
    }

    @Test
    public void newsMessagesOpenTheirTabAndListItsFilter() throws Exception {
        TestApp.tapDrawerItem(main, "nav_news_news");
        // A reference is kept so the video check below can prove that the same fragment is reused.
        Fragment articles = content(main);
        assertTrue(articles instanceof ArticleFragment);
        assertEquals("News", main.getActionBar().getTitle());
        List<String> news = rowTexts(currentList(main));
        assertTrue(news.toString(), news.contains("Adepts open training camp"));
        assertTrue(news.toString(), news.contains("Camp notebook: day one"));
        // The News tab also lists tweet rows, shown by the "@adepts" handle.
        assertTrue(news.toString(), news.contains("@adepts"));
        assertFalse(news.toString(), news.contains("Camp highlights video"));

        TestApp.tapDrawerItem(main, "nav_news_video");
        // assertSame shows that the video entry switches tabs inside the existing ArticleFragment
        // and does not replace it.
        assertSame(articles, content(main));
        // The video tab sits at pager index 3.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager_with_tabs)).getCurrentItem());
        List<String> video = rowTexts(currentList(main));
        assertTrue(video.toString(), video.contains("Camp highlights video"));
        assertTrue(video.toString(), video.contains("Live video: press conference"));
        assertFalse(video.toString(), video.contains("Adepts open training camp"));
    }

    @Test
    public void latestListWithAdsAndTweetsScrollsToItsEnd() throws Exception {
        ListView list = currentList(main);
        assertTrue(list.getAdapter() instanceof GoogleAdNewsListingAdapter);
        // Index 6 of the Latest adapter must be an ad row.
        assertTrue(((Article) list.getAdapter().getItem(6)).isAd);
        // rowTexts sees only the rows the list has laid out, so the list is moved through every
        // position, with a short wait each time, before the Draft tracker row is looked for.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            TestApp.settle(100);
        }
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("Draft tracker"));

        GoogleAdNewsListingAdapter ads = (GoogleAdNewsListingAdapter) list.getAdapter();
        Article draft = item(list, "Draft tracker");
        // The adapter is cut down to the single draft article and the list is laid out again.
        ads.clear();
        ads.addAll(new ArrayList<>(Arrays.asList(draft)));
        ads.notifyDataSetChanged();
        TestApp.settle(100);
        // One article must give exactly one child view.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void articlesWithoutTypeOrLiveFilterListWithoutTweetRows() throws Exception {
        // hasNewsTwitter is a private static field, so reflection turns it off. It is set back to
        // true in finally, so a failure here does not leave tweets off for later tests.
        Field twitter = Settings.class.getDeclaredField("hasNewsTwitter");
        twitter.setAccessible(true);
        twitter.set(null, false);
        try {
            // Reads the articles stub from disk. replaceFirst on "\\[" matches the first opening
            // bracket, so two articles are put at the front of the array: one with no type, and
            // one Live article with no filter.
            String feed = new String(Files.readAllBytes(Paths.get("stubs/feeds/feeds/articles.json")), "UTF-8");
            feeds.answer("/feeds/articles.json", 200, feed.replaceFirst("\\[",
                    "[{\"id\":\"901\",\"title\":\"Untyped\"},{\"id\":\"902\",\"type\":\"Live\",\"title\":\"Live, no filter\"},"));
            // The launch in setUp used the old answer, so a new launch is needed to pick up this
            // feed.
            main = TestApp.launch();
            List<String> latest = rowTexts(currentList(main));
            assertTrue(latest.toString(), latest.contains("Untyped") && latest.contains("Live, no filter"));
        } finally {
            twitter.set(null, true);
        }
    }

    @Test
    public void rowTapsOpenWhatTheArticleTypeCallsFor() throws Exception {
        ListView latest = currentList(main);
        // The target is chosen by article type. A photos article starts the gallery activity,
        // while a video article still opens the plain detail activity.
        click(latest, "Photos: camp day one");
        assertEquals("com.vallavel.adeptsports.ui.photos.GalleryPicturesActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(latest, "Camp highlights video");
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestApp.tapDrawerItem(main, "nav_news_highlights");
        // A highlight row starts the video player directly and passes the media address as
        // video_url.
        click(((HighlightListingFragment) content(main)).getListView(), "League highlight of the week");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals("com.vallavel.shared.util.media.VideoPlayerActivity", player.getComponent().getClassName());
        assertEquals(BASE + "/media/highlight.mp4", player.getStringExtra("video_url"));
    }

    @Test
    public void tweetRowAndItsLinksOpenInAPopover() throws Exception {
        TestApp.tapDrawerItem(main, "nav_news_social");
        ListView list = currentList(main);
        List<String> texts = rowTexts(list);
        assertTrue(texts.toString(), texts.contains("Adepts") && texts.contains("@adepts"));

        // findViewById returns the first tweet text view in the list, and the test taps the first
        // link span in its text.
        TextView tweet = (TextView) list.findViewById(R.id.twitter_tweet);
        URLSpan[] links = ((Spanned) tweet.getText()).getSpans(0, tweet.getText().length(), URLSpan.class);
        links[0].onClick(tweet);
        TestApp.settle(500);
        // The pop-over must show exactly the link's URL.
        assertEquals(links[0].getURL(), popoverUrl(main, SimpleOverlayWebViewFragment.class));

        // Tapping the tweet row itself opens the article's website_content_url rather than
        // content_url.
        click(list, "Tweet");
        Article tweetArticle = item(list, "Tweet");
        assertEquals(tweetArticle.website_content_url, popoverUrl(main, SimpleOverlayWebViewFragment.class));
    }

    @Test
    public void lifestyleAndHighlightsListTheirArticles() throws Exception {
        TestApp.tapDrawerItem(main, "nav_news_lifestyle");
        assertEquals("Lifestyle", main.getActionBar().getTitle());
        // Lifestyle and highlights use their own listing fragments, not the tabbed
        // ArticleFragment, so their lists are read from the content fragment directly.
        List<String> lifestyle = rowTexts(((NewsListingFragment) content(main)).getListView());
        assertTrue(lifestyle.toString(), lifestyle.contains("Game-day recipes"));
        assertFalse(lifestyle.toString(), lifestyle.contains("Adepts open training camp"));

        TestApp.tapDrawerItem(main, "nav_news_highlights");
        assertEquals("League Highlights", main.getActionBar().getTitle());
        List<String> highlights = rowTexts(((HighlightListingFragment) content(main)).getListView());
        assertTrue(highlights.toString(), highlights.contains("League highlight of the week"));
        assertFalse(highlights.toString(), highlights.contains("Game-day recipes"));
    }

    @Test
    public void articleDetailShowsTheArticleAndReloadsFromItsLinks() throws Exception {
        TestApp.tapDrawerItem(main, "nav_news_news");
        click(currentList(main), "Adepts open training camp");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The share title and share URL extras travel with the intent, so the detail screen can
        // share without another lookup.
        assertEquals("Adepts open training camp", intent.getStringExtra("com.vallavel.adeptsports.share_title"));
        assertEquals(BASE + "/news/101", intent.getStringExtra("com.vallavel.adeptsports.share_url"));

        Activity detail = TestApp.start(intent);
        TestApp.settle(1000);
        List<String> texts = TestApp.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Adepts open training camp"));
        // Either form of byline passes: the full line, or a second visible text that ends with the
        // author and type.
        assertTrue(texts.toString(), texts.contains("Posted Aug 2, 2015 by A. Writer // News")
                || texts.get(1).endsWith("by A. Writer // News"));

        // The by-link feed is answered with article 102 before the tap, because following the link
        // looks the article up through that feed.
        feeds.answer("/feeds/article_detail_by_link.json", 200,
                new String(Files.readAllBytes(Paths.get("stubs/feeds/feeds/news_detail/102.json")), "UTF-8"));
        WebView body = (WebView) detail.findViewById(R.id.detail_webview);
        // A link in the body to another article reloads the detail screen in place. The last
        // assertion shows that no pop-over is opened for it.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, BASE + "/blog/102");
        TestApp.settle(2000);
        texts = TestApp.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Camp notebook: day one"));
        assertEquals(null, popoverUrl(detail, SimpleOverlayWebViewFragment.class));

        // The comment URL follows the article on screen now, 102, not the one first opened, 101.
        detail.findViewById(R.id.news_detail_comment_button).performClick();
        TestApp.settle(500);
        assertEquals(BASE + "/pages/articles/102/comments", popoverUrl(detail, SimpleOverlayWebViewFragment.class));
    }

    @Test
    public void shareButtonSendsTheTitleAndUrlAsPlainText() throws Exception {
        // Registers one fake target for ACTION_SEND with type text/plain, so the share chooser has
        // exactly one entry at index 0.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.packageName = target.activityInfo.applicationInfo.packageName = "org.example.share";
        target.activityInfo.name = "org.example.share.ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        TestApp.tapDrawerItem(main, "nav_news_news");
        click(currentList(main), "Adepts open training camp");
        Activity detail = TestApp.start(shadowOf(main).getNextStartedActivity());
        TestApp.settle(1000);

        MenuItem share = shadowOf(detail).getOptionsMenu().findItem(R.id.menu_item_share);
        assertTrue(share.isVisible());
        ActivityChooserView chooser = (ActivityChooserView) share.getActionView();
        assertTrue(chooser.showPopup());
        // getListPopupWindow is private in ActivityChooserView, so reflection reaches the
        // chooser's list to click its first entry.
        Method popup = ActivityChooserView.class.getDeclaredMethod("getListPopupWindow");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.invoke(chooser)).performItemClick(0);

        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("org.example.share.ShareActivity", sent.getComponent().getClassName());
        // The article URL goes out as EXTRA_TEXT and the title as EXTRA_SUBJECT.
        assertEquals(BASE + "/news/101", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Adepts open training camp", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pagingPreferenceOpensTheVerticalPager() throws Exception {
        // commit() writes synchronously, so the preference is already stored when the row tap
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("preference_enable_article_paging", true).commit();
        TestApp.tapDrawerItem(main, "nav_news_news");
        click(currentList(main), "Camp notebook: day one");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailPagingActivity.class.getName(), intent.getComponent().getClassName());

        Activity detail = TestApp.start(intent);
        TestApp.settle(1000);
        List<String> texts = TestApp.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Camp notebook: day one"));
    }

    @Test
    public void webViewSettingOpensTheContentUrlInAWebView() throws Exception {
        // loadArticleDetailAsWebView is set by reflection and reset to false in finally, so other
        // tests get the native detail screen.
        Field setting = Settings.class.getDeclaredField("loadArticleDetailAsWebView");
        setting.setAccessible(true);
        setting.set(null, true);
        try {
            TestApp.tapDrawerItem(main, "nav_news_news");
            click(currentList(main), "Adepts open training camp");
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(NewsDetailWebViewActivity.class.getName(), intent.getComponent().getClassName());

            Activity detail = TestApp.start(intent);
            TestApp.settle(1000);
            WebView page = findWebView(detail.getWindow().getDecorView());
            // The web view detail loads the /pages/articles/101 form of the article, while its
            // share URL is /news/101.
            assertEquals(BASE + "/pages/articles/101", shadowOf(page).getLastLoadedUrl());
        } finally {
            setting.set(null, false);
        }
    }

    @Test
    public void draftMessageAndDraftRowOpenThePopoverWithoutControls() throws Exception {
        TestApp.tapDrawerItem(main, "nav_draft");
        // The draft entry opens the pop-over variant that has no controls.
        assertEquals(BASE + "/pages/draft.html", popoverUrl(main, OverlayWebViewFragmentNoControls.class));

        // A new launch gives a fresh main screen with the Latest list, since the draft pop-over is
        // still open on the first one.
        main = TestApp.launch();
        TestApp.settle(1000);
        ListView latest = currentList(main);
        // Scrolls to the last position before tapping the Draft tracker row.
        latest.setSelection(latest.getAdapter().getCount() - 1);
        TestApp.settle(500);
        click(latest, "Draft tracker");
        // A draft row opens its content_url in the same pop-over without controls.
        assertEquals(item(latest, "Draft tracker").content_url, popoverUrl(main, OverlayWebViewFragmentNoControls.class));
    }

    @Test
    public void articleFromAnIntentLoadsThroughTheDetailFeed() throws Exception {
        // These extras ask MainActivity to open article 102 of type Blog. MainActivity hands this
        // on by starting the notification detail activity, which then loads the article.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("MainActivity.newsdetail", true)
                .putExtra("MainActivity.newsdetailid", "102")
                .putExtra("MainActivity.newsdetailtype", "Blog");
        Activity activity = TestApp.start(push);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailNotificationActivity.class.getName(), intent.getComponent().getClassName());

        Activity detail = TestApp.start(intent);
        TestApp.settle(2000);
        List<String> texts = TestApp.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Camp notebook: day one"));
    }

    @Test
    public void articleMissingFromTheDetailFeedSaysSo() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("MainActivity.newsdetail", true)
                .putExtra("MainActivity.newsdetailid", "101")
                .putExtra("MainActivity.newsdetailtype", "News");
        // Not found, and found with an empty body.
        for (int status : new int[] {404, 200}) {
            ShadowToast.reset();
            feeds.answer("/feeds/news_detail/101.json", status, "");
            // Starts MainActivity with the intent, then starts the detail activity it launched.
            Activity detail = TestApp.start(shadowOf(TestApp.start(push)).getNextStartedActivity());
            TestApp.settle(2000);
            assertEquals("Article item was not found.", ShadowToast.getTextOfLatestToast());
            // The article must not be shown after either a 404 or a 200 with an empty body.
            assertFalse(TestApp.visibleTexts(detail).toString(), TestApp.visibleTexts(detail).contains("Adepts open training camp"));
        }
    }

    @Test
    public void articleLinkThatFindsNoArticleHidesTheLoadingDialog() throws Exception {
        // An empty array means the link matched no article.
        feeds.answer("/feeds/article_detail_by_link.json", 200, "[]");
        TestApp.start(new Intent(main, NewsDetailNotificationActivity.class)
                .putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE_URL, BASE + "/news/999"));
        TestApp.settle(2000);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loading dialog must have been shown at some point, and by the end none may still be
        // showing.
        assertTrue(shown.stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(shown.stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void liveArticleWithoutFilterShowsAndItsImageTapKeepsTheScreen() throws Exception {
        // A Live article with no filter field, answered straight from its own detail feed.
        feeds.answer("/feeds/live_events_detail/301.json", 200,
                "{\"id\":\"301\",\"type\":\"Live\",\"title\":\"Live now\",\"media_url\":\"" + BASE + "/media/live.mp3\"}");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("MainActivity.newsdetail", true)
                .putExtra("MainActivity.newsdetailid", "301")
                .putExtra("MainActivity.newsdetailtype", "Live");
        Activity detail = TestApp.start(shadowOf(TestApp.start(push)).getNextStartedActivity());
        TestApp.settle(2000);
        // Tapping the image must leave the detail screen in place, still showing the title and the
        // "Now" label.
        detail.findViewById(R.id.news_detail_image).performClick();
        List<String> texts = TestApp.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Live now") && texts.contains("Now"));
    }

    // --- helpers ---

    private static Fragment content(Activity activity) {
        // Returns the fragment in the main content frame, or null when the frame is empty.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list on the ArticleFragment page the user sees. */
    private static ListView currentList(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_with_tabs);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // visible page is found in the ArticleFragment's child manager by the pager's current
        // index. For example, the video tab at index 3 is tagged "android:switcher:<id>:3".
        Fragment page = content(activity).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_with_tabs + ":" + pager.getCurrentItem());
        return ((NewsListingFragment) page).getListView();
    }

    /** The texts of the rows the list has laid out. */
    private static List<String> rowTexts(View view) {
        // Walks the tree depth first and adds the text of every non-empty TextView in child order.
        // A view with no text adds nothing.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scans the adapter in order and returns the first row whose title equals the given one. It
     * throws when no row matches. Each item is cast to Article, so the adapter must hold only
     * articles.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Article article = (Article) list.getAdapter().getItem(i);
            if (title.equals(article.title)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no row " + title);
    }

    private static Article item(ListView list, String title) {
        return (Article) list.getAdapter().getItem(position(list, title));
    }

    private static void click(ListView list, String title) throws InterruptedException {
        int i = position(list, title);
        // performItemClick with a null view still calls the list's item click listener with the
        // position and id. The wait lets the resulting start or pop-over settle.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        TestApp.settle(500);
    }

    /** The URL of the last pop-over of that class that the activity shows. */
    private static String popoverUrl(Activity activity, Class<? extends SimpleOverlayWebViewFragment> type) {
        // Keeps the URL of the last added fragment whose class is exactly the given type. A
        // subclass does not count when the base class is asked for. Each match must have a dialog
        // that is showing. The result is null when no such fragment is present.
        String url = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type && f.isAdded()) {
                assertNotNull(((SimpleOverlayWebViewFragment) f).getDialog());
                assertTrue(((SimpleOverlayWebViewFragment) f).getDialog().isShowing());
                url = f.getArguments().getString(SimpleOverlayWebViewFragment.EXTRA_DEFAULT_URL);
            }
        }
        return url;
    }
}
