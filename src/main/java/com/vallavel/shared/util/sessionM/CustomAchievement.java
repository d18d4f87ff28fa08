/*
 * Shows one earned achievement inside a view group that the owner must hand over first, and
 * records whether it is new, shown or gone. The owner sets the view group, the data and an
 * optional listener, then calls present(); both click handlers end in dismiss(true), which takes
 * the banner out again and tells the listener. The state only moves forward, from INITIALIZED to
 * PRESENTED to DISMISSED.
 */
package com.vallavel.shared.util.sessionM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.shared.util.AnimationFactory;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.sessionm.api.AchievementData;

/**
 * Banner for an earned SessionM achievement (root of R.layout.custom_achievement). present()
 * slides it in at the bottom of its view group; a tap on it opens the SessionM achievement screen
 * to claim the points, the close button just dismisses it.
 */
public class CustomAchievement extends LinearLayout {
    private static final String TAG = LogUtils.makeLogTag(CustomAchievement.class);

    public enum AchievementState {
        INITIALIZED, PRESENTED, DISMISSED
    }

    public interface CustomAchievementListener {
        void onDismiss(CustomAchievement achievement);

        void onPresent(CustomAchievement achievement);
    }

    /**
     * Nothing sets this back, so once dismissed, getState() reports DISMISSED for good and the
     * owner can tell a finished banner from one not yet shown.
     */
    private AchievementState state = AchievementState.INITIALIZED;
    private CustomAchievementListener listener;
    /**
     * Must be set before present() or dismiss(), since both call into it without a null check.
     */
    private ViewGroup viewGroup;

    public CustomAchievement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation has finished, so the close button can be
        // looked up here and not in the constructor.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points screen is opened before the banner is removed, so the tap both claims
                // and dismisses.
                PointsUtility.getInstance().presentActivity(getContext());
                dismiss(true);
            }
        });
        findViewById(R.id.custom_achievement_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
    }

    public AchievementState getState() {
        return state;
    }

    /**
     * Underscores in the action become spaces, e.g. "read_article" shows as "You earned points:
     * read article".
     */
    public void setAchievementData(AchievementData data) {
        ((TextView) findViewById(R.id.custom_achievement_message)).setText("You earned points: " + data.getAction().replace('_', ' '));
    }

    public void setAchievementListener(CustomAchievementListener listener) {
        this.listener = listener;
    }

    public void setAchievementViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void present() {
        LogUtils.LOGI(TAG, "present()");
        state = AchievementState.PRESENTED;
        // The bottom gravity takes effect only when the view group is a FrameLayout.
        viewGroup.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The banner has not been laid out yet, so it is measured here to get a height for the
        // slide; that height is the start offset and 0 the end.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        startAnimation(AnimationFactory.slide(getMeasuredHeight(), 0));
        if (listener != null) {
            listener.onPresent(this);
        }
    }

    /**
     * Removes the banner; when animated it slides out, the view group drawing it until the slide
     * ends.
     */
    public void dismiss(boolean animated) {
        LogUtils.LOGI(TAG, "dismiss(" + animated + ")");
        state = AchievementState.DISMISSED;
        if (animated) {
            // Unlike present(), this uses the laid-out height, since the banner has been on
            // screen.
            startAnimation(AnimationFactory.slide(0, getHeight()));
        } else {
            clearAnimation();
        }
        viewGroup.removeView(this);
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
