package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.makeLogTag;

import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Game;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

/**
 * The Class LeagueScoresViewModel provides access to our league scores data feed.
 */
public class LeagueScoresViewModel extends BaseViewModel {
    /**
     * One instance per process. The static Context is overwritten by each getInstance caller.
     */
    private static LeagueScoresViewModel mInstance;
    private static Context mContext;
    private static final String TAG = makeLogTag(LeagueScoresViewModel.class);
    /**
     * Null until the first successful response. After that it holds whatever the last parse
     * returned, which can be null.
     */
    private Game[] mScores;

    private LeagueScoresViewModel(final Context c) {
        mContext = c;
    }

    /**
     * Gets the single instance of LeagueScoresViewModel.
     *
     * @param c Context to use for singleton lifetime for
     *          Androud resources access.
     * @return single instance of LeagueScoresViewModel
     */
    public static LeagueScoresViewModel getInstance(final Context c) {
        // The first caller builds the instance; later calls only swap mContext.
        if (mInstance == null)
            mInstance = new LeagueScoresViewModel(c);

        if (mContext != c)
            mContext = c;

        return mInstance;
    }

    /**
     * Asynchronous HTTP query to retrieve the league scores data in our
     * response handler.
     */
    public void fetchLeagueScores() {
        // The URL comes straight from Settings, and the response is handled on an OkHttp worker
        // thread.
        final Request request = new Request.Builder()
                .url(Settings.getLeagueScoresFeedUrl())
                .build();

        Settings.getOkHttpClient().newCall(request).enqueue(leagueScoresResponseHandler);
    }

    /**
     * Gets the last league scores data notified to observers.
     *
     * @return the scores data
     */
    public Game[] getScores() {
        return mScores;
    }

    /**
     * Notify all league score view model observers with message parameter for how
     * query went.
     *
     * @param messageId the message type.
     * @see BaseViewModel.BaseViewModelObserver
     */
    public List<BaseViewModel.BaseViewModelObserver> notifyObservers(final int messageId) {
        // For OBSERVER_SCORES_UPDATED every observer gets onScoresUpdated with the current array,
        // for OBSERVER_SCORES_FAILURE onScoresFailure.
        // Each entry is cast to LeagueScoresViewModelObserver, so every registered observer must
        // implement it.
        List<BaseViewModel.BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);

        if (messageId == LeagueScoresViewModelObserver.OBSERVER_SCORES_UPDATED) {
            for (Object obj : observersLocal) {
                ((LeagueScoresViewModelObserver) obj).onScoresUpdated(mScores);
            }
            return observersLocal;
        }
        if (messageId == LeagueScoresViewModelObserver.OBSERVER_SCORES_FAILURE) {
            for (Object obj : observersLocal) {
                ((LeagueScoresViewModelObserver) obj).onScoresFailure();
            }
            return observersLocal;
        }

        return observersLocal;
    }

    /**
     * Request handler that returns a list of score data.
     */
    private com.squareup.okhttp.Callback leagueScoresResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            notifyObservers(LeagueScoresViewModelObserver.OBSERVER_SCORES_FAILURE);
        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {
            try {
                {
                    // A non-2xx status is turned into an IOException so it takes the failure path.
                    // When parsing throws, the previous mScores stays in place.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String msg = response.body().string();
                        final Gson gson = new Gson();
                        mScores = gson.fromJson(msg, Game[].class);
                    }

                }
            } catch (final JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(LeagueScoresViewModelObserver.OBSERVER_SCORES_FAILURE);
                return;
            } catch (final IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(LeagueScoresViewModelObserver.OBSERVER_SCORES_FAILURE);
                return;
            }

            // Sent after mScores has been replaced, even when the parse gave null.
            notifyObservers(LeagueScoresViewModelObserver.OBSERVER_SCORES_UPDATED);
        }

    };

    /*
     * Implemented by  fragments using this viewmodel.
     *
     */
    public interface LeagueScoresViewModelObserver extends BaseViewModelObserver {
        /**
         * This is 0.
         */
        public static final int OBSERVER_SCORES_UPDATED = 0;
        /**
         * This is 1.
         */
        public static final int OBSERVER_SCORES_FAILURE = 1;

        /**
         * League Scores data has been updated.
         *
         * @param newScores the new scores
         */
        public void onScoresUpdated(Game[] newScores);

        /**
         * League Scores data has failed to update.
         */
        public void onScoresFailure();

    }

}
