package com.vallavel.shared.util.media;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.vallavel.shared.util.LogUtils;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The player view of VideoPlayerActivity: a TrackingVideoView with an overlay for ad UI on top.
 * Content plays with media controls; pauseContent/resumeContent hand the view over to an ad and
 * back, keeping the content position.
 */
public class VideoPlayer extends FrameLayout implements VideoAdPlayer {
    private static final String TAG = LogUtils.makeLogTag(VideoPlayer.class);

    private final TrackingVideoView videoView;
    private final FrameLayout uiContainer;
    private final MediaController mediaController;
    private boolean contentPlaying = false;
    private int savedContentPosition = 0;
    private int savedPosition = 0;

    public VideoPlayer(Context context) {
        super(context);
        videoView = new TrackingVideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        uiContainer = new FrameLayout(context);
        addView(uiContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaController = new MediaController(context);
    }

    public void addCallback(VideoAdPlayerCallback callback) {
        videoView.addCallback(callback);
    }

    public void setCompletionCallback(TrackingVideoView.CompleteCallback callback) {
        videoView.setCompleteCallback(callback);
    }

    public ViewGroup getUiContainer() {
        return uiContainer;
    }

    public TrackingVideoView getVideoView() {
        return videoView;
    }

    public void playContent(String url) {
        LogUtils.LOGI(TAG, "playContent(" + url + ")");
        contentPlaying = true;
        savedContentPosition = 0;
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(url);
        videoView.start();
    }

    /**
     * Keeps the content position and takes the controls away while an ad has the view.
     */
    public void pauseContent() {
        savedContentPosition = videoView.getCurrentPosition();
        contentPlaying = false;
        videoView.setMediaController(null);
        videoView.pause();
    }

    public void resumeContent() {
        contentPlaying = true;
        videoView.setMediaController(mediaController);
        if (savedContentPosition > 0) {
            videoView.seekTo(savedContentPosition);
        }
        videoView.start();
    }

    /**
     * True while the content (not an ad) is the video in this player, also once it has ended.
     */
    public boolean isContentPlaying() {
        return contentPlaying;
    }

    public void savePosition() {
        savedPosition = videoView.getCurrentPosition();
    }

    public void setPosition(int position) {
        savedPosition = position;
    }

    public int getPosition() {
        return savedPosition;
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Seeks to the saved position (the view reopens the video after the activity comes back) and
     * restarts playback only if pause() had stopped it.
     */
    public void unPause() {
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
        }
        if (videoView.isPaused()) {
            videoView.start();
        }
    }
}
