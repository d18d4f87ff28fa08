/*
 * Sizes a SurfaceView to match a video's aspect ratio and relays surface lifecycle events to a
 * single listener. setVideoSize stores the video dimensions under a lock and requests a new
 * layout. onMeasure then reads them and either crops to fill or fits inside the measure spec,
 * depending on a global UI setting. The SurfaceHolder callbacks registered in init keep the latest
 * holder in a field, which setSurfaceChangeListener passes straight to a newly attached listener.
 * Until a positive video size is set, measurement is left to SurfaceView.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;

public class JalvilixSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final String logTag = "JalvilixSurfaceView";

    /**
     * Guards videoWidth and videoHeight, so onMeasure always reads both values from the same
     * setVideoSize call.
     */
    private final Object lock = new Object();
    private WeakReference<Context> contextRef;
    private int videoWidth, videoHeight;

    private SurfaceHolder holder = null;
    private SurfaceChangeListener changeListener = null;

    public JalvilixSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public JalvilixSurfaceView(Context context, AttributeSet attr){
        super(context, attr);
        init(context);
    }

    public JalvilixSurfaceView(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context){
        contextRef = new WeakReference<>(context);

        synchronized (lock) {
            videoWidth = 0;
            videoHeight = 0;
        }
        // Registers this view for the surface callbacks below; without it the holder field and the
        // listener never receive events.
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(contextRef == null || (contextRef.get() == null)){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width, height;
        float viewRatio, aspectRatio;
        synchronized (lock) {
            // A zero or negative video size means there is no video yet, so the default
            // measurement is used.
            if ((videoWidth <= 0) || (videoHeight <= 0)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            height = View.MeasureSpec.getSize(heightMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);

            // viewRatio is the video's width over its height, and aspectRatio compares it with the
            // spec's shape. For a 1920x1080 video in a 1080x1920 spec, viewRatio ≈ 1.778, the spec
            // ratio is 0.5625, and aspectRatio ≈ 3.16.
            viewRatio = videoWidth / ((float) videoHeight);
            aspectRatio = viewRatio / (width / (float) height);

            // Within 1% of the spec's shape the video already fits, so no adjustment is made.
            if (Math.abs(aspectRatio - 1) <= 0.01f) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }

        JalvilixConfig config = JalvilixConfig.getInstance();
        if (config.ui.isCropToFit) {
            // Crop to Fill mode
            if (aspectRatio - 1 > 0) {              // video is wider than the view
                // Enlarges one side so the view covers the whole spec and overflows in the other
                // direction. In the example, width becomes 1920 × 1.778 ≈ 3413 at height 1920.
                width = (int) (height * viewRatio);
            } else {                                  // video is taller than the view
                height = (int) (width / viewRatio);
            }
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Fit to Screen mode

            int fitWidth, fitHeight;
            // These are candidate sizes that keep the video's ratio: fitWidth uses the full height
            // and fitHeight uses the full width. In the example, fitWidth ≈ 3413 and fitHeight =
            // 607.
            fitWidth = (int) (height * viewRatio);
            fitHeight = (int) (width * ((double) videoHeight / (double) videoWidth));

            // Picks the candidate that stays inside the spec, checking the longer side first. In
            // the portrait example 607 ≤ 1920, so the result is 1080x607. setMeasuredDimension is
            // called directly, bypassing SurfaceView's own measurement.
            if (width > height) {
                if (fitWidth <= width) {
                    this.setMeasuredDimension(fitWidth, height);

                } else {
                    this.setMeasuredDimension(width, fitHeight);
                }
            } else {
                if (fitHeight <= height) {
                    this.setMeasuredDimension(width, fitHeight);

                } else {
                    this.setMeasuredDimension(fitWidth, height);
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // A RuntimeException thrown by the framework here is logged and ignored.

        try {
            super.onWindowVisibilityChanged(visibility);
        } catch (RuntimeException ex){
            ex.printStackTrace();
            AnvtLog.e(logTag, "Caught(onWindowVisibilityChanged) " + ex.getMessage() + " and do nothing");
        }
    }

    /**
     * Calls onSurfaceChanged at once with the current holder, which is null if no surface exists
     * yet or the surface was destroyed.
     */
    protected void setSurfaceChangeListener(SurfaceChangeListener l){
        changeListener = l;

        if (null != l) {
            l.onSurfaceChanged(this.holder);
        }
    }
    @Override
    public  void surfaceChanged (SurfaceHolder holder, int format, int width, int height){
        this.holder = holder;

        if(changeListener != null){
            changeListener.onSurfaceChanged(holder);
        }
    }
    @Override
    public void surfaceCreated (SurfaceHolder holder) {
        this.holder = holder;

        if(changeListener != null){
            changeListener.onSurfaceCreated(holder);
        }
    }
    @Override
    public void surfaceDestroyed (SurfaceHolder holder){
        // Cleared so a listener attached later is handed null rather than a destroyed holder; the
        // current listener also receives null here.
        this.holder = null;

        if(changeListener != null){
            changeListener.onSurfaceDestroyed(null);
        }
    }

    /**
     * Triggers a new measure pass so onMeasure applies the new ratio; passing zero for either side
     * returns the view to default sizing.
     */
    protected void setVideoSize(int width, int height){
        synchronized (lock){
            videoWidth = width;
            videoHeight = height;
        }
        invalidate();
        requestLayout();
    }

    protected interface SurfaceChangeListener {
        void onSurfaceChanged(SurfaceHolder holder);
        void onSurfaceCreated(SurfaceHolder holder);
        void onSurfaceDestroyed(SurfaceHolder holder);
    }

}
