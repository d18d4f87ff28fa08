/*
 * Holds the game list downloaded from the schedule feed and tells observers whether the last
 * download worked. fetchSchedule enqueues an OkHttp call, and its callback replaces mGames with
 * the Gson-parsed array, runs parseSchedule, then sends id 0 (updated) or 1 (failure) through
 * notifyObservers. Callers read the results through getAllGames and getGameByGameKey after an
 * update notice.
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

public class BaseScheduleViewModel extends BaseViewModel {

    private static final String TAG = LogUtils.makeLogTag(BaseScheduleViewModel.class);

    /**
     * Static, so every instance shares it and each constructor call overwrites it.
     */
    protected static Context mContext;
    protected Game[] mGames;

    public Game[] getAllGames() {
        return mGames;
    }

    /**
     * Starts with an empty array so getAllGames returns a non-null value before the first download
     * completes.
     */
    protected BaseScheduleViewModel(Context c) {
        mContext = c;
        mGames = new Game[0];
    }

    /**
     * A linear scan that returns the first game whose key matches, ignoring case, and skips games
     * with a null key. A null argument or a null or empty list gives null. For example, with keys
     * "ABC1" then "abc1", asking for "abc1" returns the first.
     */
    public Game getGameByGameKey(String game_key) {
        if (mGames != null && mGames.length > 0) {
            for (Game g : mGames) {
                if (g.game_key != null && g.game_key.equalsIgnoreCase(game_key)) {
                    return g;
                }
            }
        }

        return null;
    }

    public void fetchSchedule() {
        LOGI(TAG, Settings.getScheduleFeedUrl());
        Request request = new Request.Builder().url(Settings.getScheduleFeedUrl()).build();
        Settings.getOkHttpClient().newCall(request).enqueue(scheduleResponseHandler);
    }

    /**
     * Runs after mGames is replaced and before the updated notice is sent. A failed download skips
     * it.
     */
    protected void parseSchedule() {

    }

    private Callback scheduleResponseHandler = new Callback() {
        @Override public void onResponse(Response response) {
            try {
                // A non-success status closes the body and becomes an IOException, so it shares
                // the failure path below and mGames keeps its old value.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // Gson returns null for an empty body, and getGameByGameKey tolerates that.
                mGames = new Gson().fromJson(response.body().string(), Game[].class);

            } catch (JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(ScheduleViewModelObserver.OBSERVER_SCHEDULE_FAILURE);
                return;
            } catch (IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(ScheduleViewModelObserver.OBSERVER_SCHEDULE_FAILURE);
                return;
            }

            parseSchedule();

            notifyObservers(ScheduleViewModelObserver.OBSERVER_SCHEDULE_UPDATED);
        }

        @Override public void onFailure(Request request, IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            notifyObservers(ScheduleViewModelObserver.OBSERVER_SCHEDULE_FAILURE);
        }
    };

    public interface ScheduleViewModelObserver extends BaseViewModelObserver {
        public static final int OBSERVER_SCHEDULE_UPDATED = 0;
        public static final int OBSERVER_SCHEDULE_FAILURE = 1;

        void onScheduleUpdated();
        void onScheduleFailure();
    }

	/**
	 * Calls onScheduleUpdated for id 0 or onScheduleFailure for id 1 on the copied list; any other
	 * id notifies nobody. Every registered observer must implement ScheduleViewModelObserver, or
	 * the cast throws ClassCastException.
	 */
	@Override
	public List<BaseViewModelObserver> notifyObservers(
			int messageId) {
		List<BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);
		if (messageId == ScheduleViewModelObserver.OBSERVER_SCHEDULE_UPDATED) {
            for (BaseViewModelObserver obj : observersLocal) {
                ((ScheduleViewModelObserver) obj).onScheduleUpdated();
            }
        }  
        else if (messageId == ScheduleViewModelObserver.OBSERVER_SCHEDULE_FAILURE) {
        	for (BaseViewModelObserver obj : observersLocal) {
                ((ScheduleViewModelObserver) obj).onScheduleFailure();
            }
        }
		return observersLocal;
	}
}
