// Stand-in for the SessionM rewards SDK (not served by any registry): a session that starts online for a user with no achievements; sends nothing.
package com.sessionm.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SessionM {
    public enum State { STOPPED, STARTED_ONLINE }

    public enum ActivityType { ACHIEVEMENT, PORTAL }

    private static SessionM sInstance;

    private final User mUser = new User();
    private State mState = State.STOPPED;
    private SessionListener mListener;
    private boolean mStateUnreported;
    private boolean mAutopresentMode;

    public static synchronized SessionM getInstance() {
        if (sInstance == null) {
            sInstance = new SessionM();
        }
        return sInstance;
    }

    public void setApplicationContext(Context context) {
    }

    public void setSessionListener(SessionListener listener) {
        mListener = listener;
        reportState();
    }

    /** The first activity start starts the session; the listener hears of it on the main looper. */
    public void onActivityStart(Activity activity) {
        if (mState == State.STOPPED) {
            mState = State.STARTED_ONLINE;
            mStateUnreported = true;
            reportState();
        }
    }

    /** A start that happened before any listener was set is reported to the first one set. */
    private void reportState() {
        if (!mStateUnreported) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStateUnreported && mListener != null) {
                    mStateUnreported = false;
                    mListener.onSessionStateChanged(SessionM.this, mState);
                }
            }
        });
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public State getSessionState() {
        return mState;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isAutopresentMode() {
        return mAutopresentMode;
    }

    public void setAutopresentMode(boolean autopresent) {
        mAutopresentMode = autopresent;
    }

    /** No achievement is ever earned here, so logged actions are dropped. */
    public void logAction(String action) {
    }

    /** The user has nothing to claim and there is no portal service, so nothing is shown. */
    public void presentActivity(ActivityType type) {
    }
}
