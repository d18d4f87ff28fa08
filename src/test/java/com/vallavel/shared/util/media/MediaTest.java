/*
 * Robolectric tests of media playback: video from a highlights row and from a web page link, live
 * audio in a background service with notification controls, audio started again after a failed
 * bind, playlist links, audio that fails to load, and saved audio that is downloaded, played and
 * cleared. setUp records each shadow MediaPlayer as it is created and registers a listener that
 * appends started, paused and stopped events to heard; tearDown removes that listener. Robolectric
 * records service starts without running them, so nextAudioStart picks out the audio service's
 * start Intent and runAudioService builds and starts the service with it. clickRow, lists and the
 * notification helpers drive the screens.
 */
package com.vallavel.shared.util.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.ui.articles.NewsDetailNotificationActivity;
import com.vallavel.adeptsports.widget.AudioMessageListener;
import com.vallavel.navigation.LinkListItem;
import com.vallavel.shared.util.AudioUtil;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * The live stream on the stub server. It is also the first entry of the stub playlist checked
     * in the popover test.
     */
    private static final String LIVE_MP3 = "http://127.0.0.1:8089/media/live.mp3";

    @Rule
    public final Feeds feeds = new Feeds();

    private Application app;
    /**
     * Filled by the create listener in setUp, so the last element is always the most recently
     * created player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Events from the audio utility in arrival order. Tests compare the whole list as one string,
     * so any extra or missing event fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private final AudioMessageListener listener = new AudioMessageListener() {
        public void onAudioStarted(int position) { heard.add("started"); }
        public void onAudioPaused(int position) { heard.add("paused"); }
        public void onAudioStopped(int position) { heard.add("stopped"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before the app makes any player, so every player created during the test is
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioUtil.get_default_instance(app).registerAudioMessageListener(listener);
    }

    @After
    public void tearDown() {
        AudioUtil.get_default_instance(app).unregisterAudioMessageListener(listener);
    }

    @Test
    public void highlightRowPlaysTheVideoAfterThePreroll() throws Exception {
        Activity main = TestApp.launch();
        TestApp.tapDrawerItem(main, "nav_news_highlights");
        clickRow(main, "League highlight of the week");

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // videoOf reaches the VideoView through the player activity's videoPlayer field, and the
        // short wait lets playback be requested.
        VideoView video = videoOf(TestApp.start(intent));
        TestApp.settle(300);
        assertEquals("http://127.0.0.1:8089/media/highlight.mp4", shadowOf(video).getVideoPath());
        // START means start() was called on the view, which is later than the video path only
        // being set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void videoLinkOnAWebPagePlaysWithoutVideoDetails() throws Exception {
        Activity main = TestApp.launch();
        TestApp.tapDrawerItem(main, "nav_fanzone_stadium");
        WebView web = (WebView) main.findViewById(R.id.webview);
        // The link is handed to the page's client as if the page had followed it, so the player
        // must start with the URL alone.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/media/clip.mp4");

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertFalse(intent.hasExtra(VideoPlayerActivity.EXTRA_VIDEO_DETAILS));
        VideoView video = videoOf(TestApp.start(intent));
        TestApp.settle(300);
        assertEquals("http://127.0.0.1:8089/media/clip.mp4", shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void liveAudioPlaysInTheBackgroundWithNotificationControls() throws Exception {
        // Registers the live URL with the shadow player: a 600000 ms duration and a 0 ms
        // preparation delay, so prepare completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE_MP3), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Set before launch, because the row tap below must start audio straight away.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_launch_media_immediately", true).commit();
        Activity main = TestApp.launch();
        TestApp.tapDrawerItem(main, "nav_news_audio");
        clickRow(main, "Live radio: pregame show");

        BackgroundAudioService service = runAudioService(LIVE_MP3);
        // The service built from the queued Intent has made a player by now, and that player is
        // the last one recorded.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isReallyPlaying());
        View note = notificationView(service);
        assertEquals("Live radio: pregame show", textOf(note, R.id.notif_title));
        assertEquals(View.VISIBLE, note.findViewById(R.id.notif_pause).getVisibility());

        // Pausing from the notification must stop playback and switch the notification's visible
        // button to play.
        pressNotificationButton(BackgroundAudioService.NOTIFY_PAUSE);
        assertFalse(player.isReallyPlaying());
        assertEquals(View.VISIBLE, notificationView(service).findViewById(R.id.notif_play).getVisibility());

        pressNotificationButton(BackgroundAudioService.NOTIFY_PLAY);
        assertTrue(player.isReallyPlaying());

        pressNotificationButton(BackgroundAudioService.NOTIFY_STOP);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Pause and play from the notification do not show in heard; only the first start and the
        // final stop do.
        assertEquals("[started, stopped]", heard.toString());

        // A new play request reaches the service whose track has finished (its player released).
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // EMULATE on the line above makes calls on the released player behave as on a device
        // instead of being silently ignored. The command uses startId 2, after the first command's
        // 1.
        service.onStartCommand(new Intent(BackgroundAudioService.ACTION_PLAY).putExtra(BackgroundAudioService.AUDIO_URL, LIVE_MP3), 0, 2);
        TestApp.settle(300);
        // A fresh player must be created and playing, so the last recorded player is checked
        // rather than the released one.
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
    }

    @Test
    public void audioStartsAgainAfterItsServiceFailedToBind() throws Exception {
        // Binding for the play action is made to fail, so the first tap's service start is checked
        // despite that failure.
        shadowOf(app).declareActionUnbindable(BackgroundAudioService.ACTION_PLAY);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_launch_media_immediately", true).commit();
        Activity main = TestApp.launch();
        TestApp.tapDrawerItem(main, "nav_news_audio");
        clickRow(main, "Live radio: pregame show");
        assertEquals(LIVE_MP3, nextAudioStart().getStringExtra(BackgroundAudioService.AUDIO_URL));

        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as Android does for a connection never bound
        // The second tap must still start the service, even though unbinding the connection that
        // was never bound now throws IllegalArgumentException.
        clickRow(main, "Live radio: pregame show");
        assertEquals(LIVE_MP3, nextAudioStart().getStringExtra(BackgroundAudioService.AUDIO_URL));
    }

    @Test
    public void playlistLinkInAPopoverPlaysItsFirstStream() throws Exception {
        Activity main = TestApp.launch();
        TestApp.tapDrawerItem(main, "nav_fanzone_popout_one");
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview);
        // The .pls link goes to the popover's WebView client. The app must fetch the playlist and
        // start the audio service with its first stream.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/media/live.pls");
        TestApp.settle(1500);

        Intent started = nextAudioStart();
        assertEquals(BackgroundAudioService.ACTION_PLAY, started.getAction());
        assertEquals(LIVE_MP3, started.getStringExtra(BackgroundAudioService.AUDIO_URL));

        // A playlist whose connection drops mid-read, with a stream on the default port
        shadowOf(app).clearStartedServices();
        // The File1 line is followed by 40 Length1 lines, so the body spans several 64-byte chunks
        // before the connection is cut. The File1 entry read before the cut must still be used.
        feeds.answer("/media/cut.pls", new MockResponse().setChunkedBody("[playlist]\nFile1=http://127.0.0.1/media/live.mp3\n"
                + String.join("", Collections.nCopies(40, "Length1=-1\n")), 64).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/media/cut.pls");
        TestApp.settle(1500);
        // Started services were cleared before this link was followed, so this start comes from
        // the cut playlist.
        assertEquals("http://127.0.0.1/media/live.mp3", nextAudioStart().getStringExtra(BackgroundAudioService.AUDIO_URL));
    }

    @Test
    public void audioThatFailsToLoadEndsWithoutANotification() throws Exception {
        String url = "http://127.0.0.1:8089/media/podcast.mp3";
        // A -1 preparation delay keeps prepare from completing on its own, which leaves the player
        // still preparing when the error is injected below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, -1));
        Activity detail = openAudioArticle();
        detail.findViewById(R.id.news_detail_image).performClick();

        BackgroundAudioService service = runAudioService(url);
        // The error arrives while the player is still preparing. The service must end with no
        // foreground notification and report only stopped.
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        TestApp.settle(300);

        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("[stopped]", heard.toString());
    }

    @Test
    public void savedAudioIsListedPlayedAndCleared() throws Exception {
        Activity detail = openAudioArticle();
        // The saved file's size is compared with the stub file, so a partial download fails the
        // check.
        detail.findViewById(R.id.news_detail_download_audio_button).performClick();
        TestApp.settle(1500);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Adepts/podcast.mp3");
        assertEquals(new File("stubs/feeds/media/podcast.mp3").length(), saved.length());

        Activity main = TestApp.launch();
        TestApp.tapDrawerItem(main, "nav_more_audio");
        clickRow(main, "podcast.mp3");
        Intent started = nextAudioStart();
        // Saved audio must play from its absolute file path, not from the server URL.
        assertEquals(saved.getAbsolutePath(), started.getStringExtra(BackgroundAudioService.AUDIO_URL));

        TestApp.tapDrawerItem(main, "nav_more_settings");
        clickRow(main, "Clear saved audio");
        assertFalse(saved.exists());
        TestApp.tapDrawerItem(main, "nav_more_audio");
        // Clearing must also empty the saved audio list the next time it is opened.
        assertFalse(TestApp.visibleTexts(main).contains("podcast.mp3"));
        assertTrue(TestApp.visibleTexts(main).toString(), TestApp.visibleTexts(main).contains(
                "No saved audio. Use the download button on an audio story to save it here."));
    }

    private Activity openAudioArticle() throws Exception {
        // Opens the article the way a notification would, with only the id and type extras.
        Intent intent = new Intent(app, NewsDetailNotificationActivity.class)
                .putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE_ID, "104")
                .putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE_TYPE, "Audio");
        Activity detail = TestApp.start(intent);
        TestApp.settle(1500);
        return detail;
    }

    /** Runs the audio service that the app asked to start, as Android would. */
    private BackgroundAudioService runAudioService(String url) throws InterruptedException {
        // Checks the URL the app asked for, then creates the service and delivers that same Intent
        // as a start command with startId 1.
        Intent started = nextAudioStart();
        assertEquals(url, started.getStringExtra(BackgroundAudioService.AUDIO_URL));
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, started)
                .create().startCommand(0, 1).get();
        TestApp.settle(300);
        return service;
    }

    /** The next start of the audio service (the ads library binds services of its own). */
    private Intent nextAudioStart() {
        // Pulls started services off the queue until one targets BackgroundAudioService, and
        // returns null when none remains. Intents with no explicit component are skipped, not
        // dereferenced.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !BackgroundAudioService.class.getName().equals(
                started.getComponent() == null ? null : started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private View notificationView(BackgroundAudioService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applies the notification's RemoteViews so its buttons and texts can be read like
        // ordinary views. It needs the service to have gone foreground; otherwise the notification
        // is null.
        return notification.contentView.apply(app, null);
    }

    private void pressNotificationButton(String action) throws Exception {
        // FLAG_NO_CREATE only returns a broadcast PendingIntent that already exists, so a press
        // works only once the service has created the one for that action.
        PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
        TestApp.settle(300);
    }

    private static String textOf(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row, of the list on screen, that shows the given title. */
    private static void clickRow(Activity activity, String title) throws InterruptedException {
        for (ListView list : lists(activity.getWindow().getDecorView())) {
            Adapter adapter = list.getAdapter();
            // Lists without an adapter are passed over. A row matches when it is an Article, a
            // LinkListItem or a Preference with that title, whichever list it sits in.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if ((item instanceof Article && title.equals(((Article) item).title))
                        || (item instanceof LinkListItem && title.equals(((LinkListItem) item).title))
                        || (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle())))) {
                    // The row view is chosen by subtracting the first visible position. For a row
                    // off screen, getChildAt returns null and the click goes through with no view.
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                    TestApp.settle(500);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<ListView> lists(View view) {
        List<ListView> found = new ArrayList<>();
        // A hidden view or the drawer list is pruned together with its whole subtree, and a
        // ListView's own children are not searched further.
        if (view.isShown() && view.getId() != R.id.left_drawer_list) {
            if (view instanceof ListView) {
                found.add((ListView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(lists(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return found;
    }

    private static VideoView videoOf(Activity player) {
        // The cast fails if the started activity is not the video player.
        return ((VideoPlayerActivity) player).videoPlayer.getVideoView();
    }
}
