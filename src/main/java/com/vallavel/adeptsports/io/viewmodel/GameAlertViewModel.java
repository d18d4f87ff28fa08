/*
 * A singleton that polls a feed for the game to alert on and passes each fetched Game to
 * observers. fetchGameAlert enqueues an OkHttp call, and its callback stores the Gson result in
 * mGameForAlert, may start a repeating Timer, then notifies observers. The timer calls
 * fetchGameAlert on its own thread. liveTimer and mTimerDestroyed are guarded by the instance
 * monitor, which createOrContinueTimer, destroyTimer and the callback all take. Only destroyTimer
 * stops the polling.
 */
package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameAlertViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(GameAlertViewModel.class);

    private static GameAlertViewModel mInstance;
    private static Context mContext;
    private Timer liveTimer;
    /**
     * True from destroyTimer until the next createOrContinueTimer call.
     */
    private boolean mTimerDestroyed;

    private Game mGameForAlert;

    public static GameAlertViewModel getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new GameAlertViewModel(c);
        }

        if (mContext != c) {
            mContext = c;
        }

        return mInstance;
    }

    private GameAlertViewModel(Context c) {
        mContext = c;
        mGameForAlert = new Game();
    }

    public Game getGameForAlert() {
        return mGameForAlert;
    }

    public void fetchGameAlert() {
        LOGI(TAG, "Fetching Game For Alert");
        LOGI(TAG, Settings.getGameForAlertFeedUrl());
        Request request = new Request.Builder().url(Settings.getGameForAlertFeedUrl()).build();
        Settings.getOkHttpClient().newCall(request).enqueue(gameAlertResponseHandler);
    }

    /**
     * The period is in seconds. If a timer already exists, only the flag is cleared and the new
     * period is ignored. For example, calling with 30 and then with 10 keeps the 30-second
     * schedule.
     */
    public synchronized void createOrContinueTimer(long period) {
        mTimerDestroyed = false;
        if (liveTimer == null) {
            liveTimer = new Timer();
            // delay of 1 second, then loop every period seconds
            liveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    fetchGameAlert();
                }
            }, 1000, period * 1000);
        }
    }

    /**
     * Sets the flag before cancelling so that a response already in flight does not recreate the
     * timer. The field is set to null because a cancelled Timer accepts no new tasks, so the next
     * createOrContinueTimer call must build a fresh one.
     */
    public synchronized void destroyTimer() {
        mTimerDestroyed = true;
        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer.purge();
            liveTimer = null;
        }
    }

    private Callback gameAlertResponseHandler = new Callback() {
        @Override public void onResponse(Response response) {
            try {
                // A non-success status goes to the failure path, which neither starts the timer
                // nor changes mGameForAlert.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // Stores null for an empty body, and observers then receive that null.
                mGameForAlert = new Gson().fromJson(response.body().string(), Game.class);

            } catch (JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(GameAlertViewModelObserver.OBSERVER_GAMEALERT_FAILURE);
                return;
            } catch (IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(GameAlertViewModelObserver.OBSERVER_GAMEALERT_FAILURE);
                return;
            }
            LOGI(TAG,"GameAlertViewModel got data");
            // A successful response starts ten-second polling if no timer is running, so a single
            // fetchGameAlert call begins repeated polling. A response that arrives after
            // destroyTimer leaves it stopped.
            synchronized (GameAlertViewModel.this) {
                if (!mTimerDestroyed) createOrContinueTimer(10);
            }
            notifyObservers(GameAlertViewModelObserver.OBSERVER_GAMEALERT_UPDATED);
        }

        @Override public void onFailure(Request request, IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            notifyObservers(GameAlertViewModelObserver.OBSERVER_GAMEALERT_FAILURE);
        }
    };

    /**
     * Uses ids 2 and 3, and notifyObservers reacts only to these.
     */
    public interface GameAlertViewModelObserver extends BaseViewModelObserver {
        public static final int OBSERVER_GAMEALERT_UPDATED = 2;
        public static final int OBSERVER_GAMEALERT_FAILURE = 3;

        void onGameAlertUpdated(Game g);
        void onGameAlertFailure();
    }

	/**
	 * Passes the current mGameForAlert to each observer for id 2 and calls onGameAlertFailure for
	 * id 3. Every observer must implement GameAlertViewModelObserver for the cast. Notices from
	 * fetches run on the callback thread, not on the caller's thread.
	 */
	@Override
	public List<BaseViewModelObserver> notifyObservers(int messageId) {
		List<BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);
		if (messageId == GameAlertViewModelObserver.OBSERVER_GAMEALERT_UPDATED) {
            for (BaseViewModelObserver obj : observersLocal) {
                ((GameAlertViewModelObserver) obj).onGameAlertUpdated(mGameForAlert);
            }
        }
        else if (messageId == GameAlertViewModelObserver.OBSERVER_GAMEALERT_FAILURE) {
        	for (BaseViewModelObserver obj : observersLocal) {
                ((GameAlertViewModelObserver) obj).onGameAlertFailure();
            }
        }
		return observersLocal;
	}
}
