package com.vallavel.shared.util.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.vallavel.shared.util.LogUtils;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that reports play, pause, resume, end and error to VideoAdPlayer callbacks, and tells
 * its CompleteCallback when a video (ad or content) has played to the end.
 */
public class TrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = LogUtils.makeLogTag(TrackingVideoView.class);

    public interface CompleteCallback {
        void onComplete();
    }

    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private CompleteCallback completeCallback;
    private PlaybackState state = PlaybackState.STOPPED;

    public TrackingVideoView(Context context) {
        super(context);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setCompleteCallback(CompleteCallback callback) {
        completeCallback = callback;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        adCallbacks.add(callback);
    }

    public boolean isPaused() {
        return state == PlaybackState.PAUSED;
    }

    /**
     * A newly set video starts from stopped, so its first start() reports a play.
     */
    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        state = PlaybackState.STOPPED;
    }

    @Override
    public void start() {
        super.start();
        PlaybackState oldState = state;
        state = PlaybackState.PLAYING;
        // A start from pause is a resume; a start of a new video is a play.
        if (oldState == PlaybackState.PAUSED) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks)) {
                callback.onResume();
            }
        } else if (oldState == PlaybackState.STOPPED) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks)) {
                callback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Only a playing video reports a pause.
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSED;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks)) {
                callback.onPause();
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        state = PlaybackState.STOPPED;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.LOGI(TAG, "onCompletion()");
        state = PlaybackState.STOPPED;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks)) {
            callback.onEnded();
        }
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.LOGW(TAG, "onError() what=" + what + " extra=" + extra);
        state = PlaybackState.STOPPED;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks)) {
            callback.onError();
        }
        // Handled here, so VideoView shows no dialog of its own.
        return true;
    }
}
