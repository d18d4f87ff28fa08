/*
 * Plays one video full screen, optionally after an IMA preroll ad, and reports content playback to
 * Adobe media tracking. onCreate reads the intent extras to build the ad tag URL, sets up the
 * player, the ads loader and the Adobe media session, then either requests an ad or starts the
 * content. An ad response arrives through onAdsManagerLoaded and onAdEvent, and a
 * CONTENT_RESUME_REQUESTED event or an ad error leads into startVideo. The flag contentStarted
 * gates both content pause and resume and the Adobe reporting. The flag hasIncrementedVideoCount,
 * kept across recreation in the saved bundle, stops the watched-video counter from being bumped
 * twice.
 */
package com.vallavel.shared.util.media;

import static com.vallavel.shared.util.LogUtils.LOGI;
import static com.vallavel.shared.util.LogUtils.LOGW;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.UIUtils;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;

/**
 * The activity is its own listener for loader and manager errors, the loaded manager, ad events
 * and the player's completion callback.
 */
public class VideoPlayerActivity extends Activity implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, TrackingVideoView.CompleteCallback {
    public final static String EXTRA_VIDEO_DETAILS = "VideoPlayer.video_details";
    public final static String EXTRA_IS_LEAGUE = "VideoPlayer.is_league_video";
    public static final String EXTRA_LEAGUE_SPONSOR = "VideoPlayer.league_ad_sponsor";
    /**
     * startVideo reads this key from the intent extras, and a missing key plays the empty string.
     */
    public static final String VIDEO_URL = "video_url";
    private static final String TAG = LogUtils.makeLogTag("VPActivity");
    private static final String MILESTONE_PLAYER_NAME = "nfl club app player";
    private static final String MILESTONE_PLAYER_ID = "VideoView1";
    /**
     * Chooses the league or the regular preroll URL, the matching show-ad check and the matching
     * watched and finished counters.
     */
    protected boolean isLeagueVideo = false;
    protected String leagueVideoSponsor = "";
    protected VideoPlayer videoPlayer;
    /**
     * Set only in startVideo, so before it any player callback belongs to the ad and is neither
     * reported to Adobe nor used to pause content.
     */
    protected boolean contentStarted = false;
    protected ViewGroup companionView;
    protected ViewGroup leaderboardCompanionView;
    protected FrameLayout videoHolder;
    protected TextView log;
    protected ScrollView logScroll;

    protected ImaSdkFactory sdkFactory;
    protected AdsLoader adsLoader;
    protected AdsManager adsManager;
    protected ImaSdkSettings sdkSettings;
    protected AdDisplayContainer container;

    protected String[] defaultTagUrls;
    protected String tagUrl;
    /**
     * Written by onSaveInstanceState and onRestoreInstanceState, and read by onResume only when
     * positive, so 0 means no seek.
     */
    protected int savedPos;
    private boolean hasIncrementedVideoCount = false;
    private static final String SAVED_POSITION = "video_pos";
    private static final String INCREMENTED_COUNT = "video_count_incremented";

    private VideoDetails mVideoDetails = new VideoDetails();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_player);
        // This runs first because initAdobeMilestone needs mVideoDetails and the ad decision below
        // needs tagUrl.
        processIntentExtras();
        // A recreated activity keeps whether it has counted this video.
        if (savedInstanceState != null) {
            hasIncrementedVideoCount = savedInstanceState.getBoolean(INCREMENTED_COUNT, false);
        }

        // The player and companion view must exist before requestAd hands them to the ad display
        // container.
        initUi();

        // Create an AdsLoader.
        sdkFactory = ImaSdkFactory.getInstance();

        // Depends on sdkFactory being assigned on the line above.
        createAdsLoader();

        initAdobeMilestone();

        // An ad is requested only when the tag URL is non-empty and the UIUtils check allows it,
        // otherwise content starts at once without the IMA round trip.
        if (isLeagueVideo) {
            if (tagUrl != null && !tagUrl.isEmpty() && UIUtils.shouldShowLeaguePrerollAd(this)) {
                requestAd();
            } else {
                startVideo();
            }
        } else {
            if (tagUrl != null && !tagUrl.isEmpty() && UIUtils.shouldShowPrerollAd(this)) {
                requestAd();
            } else {
                startVideo();
            }

        }

        // Give them some points for viewing a video
        PointsUtility.getInstance().presentActivity(this, getString(R.string.points_view_video));
    }

    /**
     * Builds tagUrl from Settings by placeholder substitution, for example
     * "…ch=[ChannelName]&t=[timestamp]" with sponsor "Foo" becomes "…ch=Foo&t=" followed by the
     * current milliseconds, so each built URL differs.
     */
    private void processIntentExtras() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_VIDEO_DETAILS)) {
                mVideoDetails = (VideoDetails) getIntent().getSerializableExtra(EXTRA_VIDEO_DETAILS);
            }
            isLeagueVideo = getIntent().getBooleanExtra(EXTRA_IS_LEAGUE, false);
        }

        // This must follow the extras read above, because isLeagueVideo picks which Settings URL
        // is used.
        tagUrl = isLeagueVideo == true ? Settings.getLeaguePrerollAdUrl() : Settings.getPrerollAdUrl();
        // With no sponsor extra, or a null or empty one, the "[ChannelName]" placeholder is left
        // in the URL unchanged.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_LEAGUE_SPONSOR) && getIntent().getStringExtra(EXTRA_LEAGUE_SPONSOR) != null && !getIntent().getStringExtra(EXTRA_LEAGUE_SPONSOR).isEmpty()) {
            tagUrl = tagUrl.replace("[ChannelName]", getIntent().getStringExtra(EXTRA_LEAGUE_SPONSOR));
        }

        tagUrl = tagUrl.replace("[timestamp]", String.valueOf(System.currentTimeMillis()));

        LOGI(TAG, "Is League? " + isLeagueVideo);
    }

    private void initAdobeMilestone() {
        // The title is the key that the later Media.play, stop and close calls in mCallbacks use
        // to address this session, and the duration is truncated to an int.
        MediaSettings mediaSettings = Media.settingsWith(mVideoDetails.getTitle(), mVideoDetails.getDuration().intValue(), MILESTONE_PLAYER_NAME, MILESTONE_PLAYER_ID);
        // Tracking milestones fall at 25, 50 and 75 percent, and the session is segmented at those
        // points.
        mediaSettings.milestones = "25,50,75";
        mediaSettings.segmentByMilestones = true;
        Media.open(mediaSettings, null);
    }

    protected void initUi() {
        videoHolder = (FrameLayout) findViewById(R.id.videoHolder);
        // An existing player is reused, and a new one is wired to onComplete and to mCallbacks for
        // Adobe reporting.
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer(this);
            videoPlayer.setCompletionCallback(this);
            videoPlayer.addCallback(mCallbacks);
        }
        videoHolder.addView(videoPlayer);

        companionView = (ViewGroup) findViewById(R.id.companionFrame);

    }

    protected void createAdsLoader() {
        adsLoader = sdkFactory.createAdsLoader(this, getImaSdkSettings());
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    /**
     * Created on first use and cached, so later calls return the same settings object.
     */
    protected ImaSdkSettings getImaSdkSettings() {
        if (sdkSettings == null) {
            sdkSettings = sdkFactory.createImaSdkSettings();
        }
        return sdkSettings;
    }

    /**
     * The one VideoPlayer serves as both the ad player and the host of the ad UI, and the response
     * comes back through onAdsManagerLoaded or onAdError.
     */
    protected void requestAd() {
        // Create an ad display container for ad rendering.
        container = sdkFactory.createAdDisplayContainer();
        container.setPlayer(videoPlayer);
        container.setAdContainer(videoPlayer.getUiContainer());

        // Create an ad request with our ad tag and display container.
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(tagUrl);

        // Add the CompanionAdSlot for display in the companion container.
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
        CompanionAdSlot slot = sdkFactory.createCompanionAdSlot();
        slot.setContainer(companionView);
        // A 300x50 companion slot always goes in companionView.
        slot.setSize(300, 50);
        companionAdSlots.add(slot);

        // A 728x90 leaderboard slot is added only when a leaderboard view has been assigned.
        if(leaderboardCompanionView != null){
            CompanionAdSlot leaderboardSlot = sdkFactory.createCompanionAdSlot();
            leaderboardSlot.setContainer(leaderboardCompanionView);
            leaderboardSlot.setSize(728, 90);
            companionAdSlots.add(leaderboardSlot);
        }
        container.setCompanionSlots(companionAdSlots);

        request.setAdDisplayContainer(container);
        adsLoader.requestAds(request);
    }

    /**
     * contentStarted is set before playback so that the player callbacks fired as content begins
     * are reported to Adobe.
     */
    protected void startVideo() {
        contentStarted = true;
        videoPlayer.playContent(getIntent().getExtras().getString(VIDEO_URL, ""));

        // The watched counter is bumped at most once per video, and this holds across recreation
        // through the flag restored in onCreate.
        if (!hasIncrementedVideoCount){
            if (isLeagueVideo){
                UIUtils.watchedLeagueVideo(this);
            } else {
                UIUtils.watchedVideo(this);
            }
            hasIncrementedVideoCount = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOGI(TAG, "onPause()");
        // The position is saved before pausing, and any exception from the player is caught and
        // dropped.
        if (videoPlayer != null) {
            try {
                videoPlayer.savePosition();
                videoPlayer.pause();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOGI(TAG, "onResume()");
        if (videoPlayer != null) {
            try {
                // Seeks only when a positive position was saved, then resumes playback.
                if (savedPos > 0) {
                    videoPlayer.setPosition(savedPos);
                }
                videoPlayer.unPause();

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Position and counter flag are stored only when the position is positive, so at position
        // 0 neither key is written and onCreate reads the flag as false.
        if (videoPlayer != null && videoPlayer.getPosition() > 0) {
            savedPos = videoPlayer.getPosition();
            savedInstanceState.putInt(SAVED_POSITION, videoPlayer.getPosition());
            savedInstanceState.putBoolean(INCREMENTED_COUNT, hasIncrementedVideoCount);
        }
        super.onSaveInstanceState(savedInstanceState);
        LOGI(TAG, "onSaveInstanceState()");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate and before onResume, so a restored savedPos is ready
        // for the seek in onResume.
        if (videoPlayer != null && savedInstanceState != null && savedInstanceState.containsKey(SAVED_POSITION)) {
            savedPos = savedInstanceState.getInt(SAVED_POSITION);
            hasIncrementedVideoCount = savedInstanceState.getBoolean(INCREMENTED_COUNT, false);
        }
        LOGI(TAG, "onRestoreInstanceState()");
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        LOGW(TAG, "AdError Occured " + adErrorEvent);
        // Any ad failure falls back to playing the content.
        startVideo();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // The manager gets this activity's error and event listeners, and after init the LOADED
        // event in onAdEvent calls start.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        adsManager.init();
    }

    public void onComplete() {
        // The loader is told only when the content, not an ad, has finished.
        if (videoPlayer.isContentPlaying()) {
            /* If the main video is finished, notify the ads loader. */
            adsLoader.contentComplete();
        }
    }

    /**
     * Reports content playback state to Adobe media tracking.
     */
    private VideoAdPlayer.VideoAdPlayerCallback mCallbacks = new VideoAdPlayer.VideoAdPlayerCallback() {
        // The Adobe session is stopped at the current content position and then closed under the
        // same title.
        @Override
        public void onEnded() {
            if (contentStarted) {
                LOGI(TAG, "VideoAdPlayerCallback onEnded() ");
                Media.stop(mVideoDetails.getTitle(), videoPlayer.getVideoView().getCurrentPosition());
                Media.close(mVideoDetails.getTitle());
            }
        }

        @Override
        public void onError() {
            LOGI(TAG, "VideoAdPlayerCallback onError()");
        }

        // Content pause and resume map to Media.stop and Media.play at the current position.
        @Override
        public void onPause() {
            if (contentStarted) {
                LOGI(TAG, "VideoAdPlayerCallback onPause()");
                Media.stop(mVideoDetails.getTitle(), videoPlayer.getVideoView().getCurrentPosition());
            }
        }

        @Override
        public void onPlay() {
            if (contentStarted) {
                LOGI(TAG, "VideoAdPlayerCallback onPlay()");
                Media.play(mVideoDetails.getTitle(), videoPlayer.getVideoView().getCurrentPosition());
            }
        }

        @Override
        public void onResume() {
            if (contentStarted) {
                LOGI(TAG, "VideoAdPlayerCallback onResume()");
                Media.play(mVideoDetails.getTitle(), videoPlayer.getVideoView().getCurrentPosition());
            }
        }

        @Override
        public void onVolumeChanged(int percentage) {
            LOGI(TAG, "onVolumeChanged()");
        }
    };

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            // The finished preroll is recorded through the league or regular UIUtils call, then
            // the manager is destroyed.
            case ALL_ADS_COMPLETED:
                LOGI(TAG, "onAdEvent() - ALL_ADS_COMPLETED");
                if (isLeagueVideo){
                    UIUtils.finishedLeaguePrerollAd(this);
                } else {
                    UIUtils.finishedPrerollAd(this);
                }
                adsManager.destroy();
                break;
            case COMPLETED:
                LOGI(TAG, "onAdEvent() - COMPLETED");
                break;
            case CONTENT_PAUSE_REQUESTED:
                /* This event can be used to pause the main video content. */
                LOGI(TAG, "onAdEvent() - CONTENT PAUSE REQUESTED");
                // Before content has started there is nothing to pause.
                if (contentStarted) {
                    videoPlayer.pauseContent();
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                /* This event can be used to resume playback on the main video content. */
                LOGI(TAG, "onAdEvent() - CONTENT RESUME REQUESTED");
                // The first resume request after the preroll starts the content, and later
                // requests resume it.
                if (contentStarted) {
                    videoPlayer.resumeContent();
                } else {
                    startVideo();
                }
                break;
            case PAUSED:
                LOGI(TAG, "onAdEvent() - PAUSED");
                break;
            case RESUMED:
                LOGI(TAG, "onAdEvent() - RESUMED");
                break;
            case STARTED:
                LOGI(TAG, "onAdEvent() - STARTED");
                break;
            case LOADED:
                LOGI(TAG, "onAdEvent() - LOADED");
                // Ad playback begins only once the ads are loaded.
                adsManager.start();
                break;
            default:
                LOGI(TAG, "Default case not handled with Event:" + adEvent.getType());
                break;
        }
    }
}
