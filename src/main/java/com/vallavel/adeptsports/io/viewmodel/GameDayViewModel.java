/*
 * Holds the live game-day state in one app-wide instance and refreshes it from HTTP feeds. Each
 * fetch method enqueues an OkHttp GET. A matching callback parses the JSON body with Gson, stores
 * the result in a field and calls notifyObservers with one of the GameDayViewModelObserver ids. A
 * successful game-for-game-day response drives the rest: it starts a repeating timer that runs
 * that fetch again, then chains the play-by-play and chat fetches using URLs taken from the new
 * game. Getters return whatever the latest callback stored, and callbacks and timer ticks run on
 * OkHttp and Timer threads, so observers are called from those threads.
 */
package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;
import static com.vallavel.shared.util.LogUtils.LOGW;
import static com.vallavel.shared.util.LogUtils.makeLogTag;

import android.content.Context;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.CoverItLiveEventData;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.model.NexusContent;
import com.vallavel.adeptsports.io.model.PlayByPlay;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The Class GameDayViewModel provides access to the game for game day feed.
 */
public class GameDayViewModel extends BaseViewModel {
    private static final String TAG = makeLogTag(GameDayViewModel.class);

    /**
     * Created once by getInstance and kept for the life of the process, so every screen shares the
     * same fields and the same timer.
     */
    private static GameDayViewModel mInstance;
    /**
     * Replaced on each getInstance call whose context differs from the stored one; the constructor
     * reads the check-back text from the context passed to it, not from this field.
     */
    private static Context mContext;
    /*
     * Holder for live play-by-play event.
     */
    private PlayByPlay mPlayByPlay;
    /**
     * Game object for Game for Game Day
     */
    private Game mGameForGameDay;

    /**
     * Starts with result set to "init" and is replaced by every chat response that parses, even
     * when the parse yields null.
     */
    private CoverItLiveEventData mChatData;
    /**
     * Seeded from a string resource and replaced by each parsed check-back response, which can
     * leave it null.
     */
    private NexusContent mCheckbackData;
    /**
     * Empty until a game-center response carries a non-empty URL; failures never clear it.
     */
    private String mGameCenterUrl;
    /**
     * Timer to perform data feed updates if needed.
     */
    private Timer liveTimer;
    /**
     * Set by destroyTimer and cleared by createOrContinueTimer; the game response handler reads it
     * so that a response arriving after destroyTimer does not restart polling.
     */
    private boolean mTimerDestroyed;

    /**
     * Seeds every field with a placeholder so getters return non-null objects before any feed has
     * answered: play-by-play id 0, an empty game, chat result "init", the check-back text from
     * resources and an empty game-center URL.
     */
    private GameDayViewModel(final Context c) {
        mContext = c;
        this.mPlayByPlay = new PlayByPlay();
        this.mPlayByPlay.id = 0;
        this.mGameForGameDay = new Game();
        this.mChatData = new CoverItLiveEventData();
        this.mCheckbackData = new NexusContent();
        this.mCheckbackData.detail = c.getString(R.string.chat_check_back);
        this.mChatData.result = "init";

        mGameCenterUrl = "";
    }

    /**
     * Gets the single instance of GameDayViewModel.
     *
     * @param c Context to use for singleton lifetime for
     *          Androud resources access.
     * @return single instance of GameDayViewModel
     */
    public static GameDayViewModel getInstance(final Context c) {
        // Later calls return the same instance and only swap the stored context; values set in the
        // constructor, such as the check-back text, are not read again.
        if (mInstance == null)
            mInstance = new GameDayViewModel(c);

        if (mContext != c)
            mContext = c;

        return mInstance;
    }

    /**
     * Gets the last play by play event data.
     *
     * @return the last play by play
     */
    public PlayByPlay getPlayByPlay() {
        return mPlayByPlay;
    }

    public CoverItLiveEventData getChatData() {
        return mChatData;
    }

    /**
     * Returns an empty string when a check-back response parsed to null or had no detail, so
     * callers can display the result without a null check.
     */
    public String getCheckbackMessage() {
        if (mCheckbackData != null && mCheckbackData.detail != null)
            return mCheckbackData.detail;
        else
            return "";
    }

    /**
     * Gets the game object for game day.
     *
     * @return the game for game day
     */
    public Game getGameForGameDay() {
        return mGameForGameDay;
    }

    public String getNFLGameCenterUrl() {
        return mGameCenterUrl;
    }

    /**
     * Asynchronous query to populate the live game day chat check back field
     */
    public void fetchAndStoreLiveChatCheckbackMessage() {
        // When no check-back URL is configured (null or empty), nothing is requested and the text
        // seeded from resources stays in place.
        if (Settings.getLiveChatCheckbackFeedUrl() != null && Settings.getLiveChatCheckbackFeedUrl().length() > 0) {
            final Request request = new Request.Builder()
                    .url(Settings.getLiveChatCheckbackFeedUrl())
                    .build();

            // The check-back handler only stores the text and never notifies observers, so callers
            // read it later through getCheckbackMessage.
            Settings.getOkHttpClient().newCall(request).enqueue(liveChatCheckbackResponseHandler);
        }
    }

    /**
     * Asynchronous HTTP query to retrieve the live play by play data in our
     * response handler.
     */
    public void fetchPlayByPlay(String url) {
        final Request request = new Request.Builder()
                .url(url)
                .build();

        // Its callback reports through the play-by-play ids; a successful game response calls this
        // automatically when the game uses the play-by-play feed.
        Settings.getOkHttpClient().newCall(request).enqueue(playByPlayResponseHandler);
    }

    /**
     * Asynchronous HTTP query to retrieve game for game day data in our
     * response handler.
     */
    public void fetchGameForGameDay() {
        final Request request = new Request.Builder()
                .url(Settings.getGameForGameDayFeedUrl())
                .build();

        // Each success also starts the 15-second polling timer if it is not running, and that
        // timer calls this method again, so a single call can begin repeated polling.
        Settings.getOkHttpClient().newCall(request).enqueue(gameForGameDayResponseHandler);
    }

    /**
     * Asynchronous query to populate the live chat messages
     */
    public void fetchChatMessage(String url) {
        // A null or empty endpoint is skipped without notifying observers, so no chat callback
        // arrives for that game.
        if (url != null && url.length() > 0) {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            LOGI(TAG, "Loading: " + url);
            Settings.getOkHttpClient().newCall(request).enqueue(chatMessagesResponseHandler);
        }
    }

    /**
     * Fetch nfl game center url.
     */
    public void fetchGameCenterUrl() {
        final Request request = new Request.Builder()
                .url(Settings.getGameForGameDayFeedUrl())
                .build();

        // Requests the same feed as fetchGameForGameDay, but its handler keeps only the
        // game-center URL and leaves the stored game untouched.
        Settings.getOkHttpClient().newCall(request).enqueue(gameCenterUrlResponseHandler);
    }

    /**
     * Timer task to do our game for game day query
     */
    public synchronized void createOrContinueTimer(final long timerIntervalInSeconds) {
        // Clearing the flag lets game responses start a timer again after destroyTimer; it is
        // cleared even when a timer is already running.
        mTimerDestroyed = false;
        // An existing timer is kept as it is, so a later call with a different interval does not
        // change the polling period.
        if (liveTimer == null) {
            liveTimer = new Timer();
            // The first tick runs 1 s after scheduling and then once per interval: for 15 the
            // fetch repeats every 15000 ms. A zero or negative interval makes java.util.Timer
            // reject the schedule with an IllegalArgumentException.
            liveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    fetchGameForGameDay();
                }

            }, 1000, timerIntervalInSeconds * 1000);

        }
    }

    /**
     * Stop our timer
     */
    public synchronized void destroyTimer() {
        // Set before cancelling, so a game response that checks it under the same monitor will not
        // create the timer again.
        mTimerDestroyed = true;
        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer.purge();
            // A cancelled java.util.Timer cannot accept new tasks, so the field is cleared to let
            // createOrContinueTimer build a fresh one.
            liveTimer = null;
        }
    }

    /**
     * Privately notify all observers with message parameter for how
     * query went.
     *
     * @param messageId the message type.
     * @see BaseViewModel.BaseViewModelObserver
     */
    public List<BaseViewModel.BaseViewModelObserver> notifyObservers(final int messageId) {
        // Every entry of the list from the base class is cast to GameDayViewModelObserver, so each
        // registered observer must implement it or the cast throws.
        List<BaseViewModel.BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);

        // Each id sends its matching callback with the field as it stands at notification time.
        if (messageId == GameDayViewModelObserver.OBSERVER_PBP_UPDATED) {
            for (Object obj : observersLocal) {
                ((GameDayViewModelObserver) obj).onPlayByPlayUpdated(mPlayByPlay);
            }
            return observersLocal;
        }

        if (messageId == GameDayViewModelObserver.OBSERVER_PBP_FAILURE) {
            for (Object obj : observersLocal) {
                ((GameDayViewModelObserver) obj).onPlayByPlayFailure();
            }
        } else if (messageId == GameDayViewModelObserver.OBSERVER_GAMEFORGAMEDAY_UPDATED) {
            for (Object obj : observersLocal)
                ((GameDayViewModelObserver) obj).onGameForGameDayUpdated(mGameForGameDay);
        } else if (messageId == GameDayViewModelObserver.OBSERVER_GAMEFORGAMEDAY_FAILURE) {
            for (Object obj : observersLocal)
                ((GameDayViewModelObserver) obj).onGameForGameDayFailure();
        } else if (messageId == GameDayViewModelObserver.OBSERVER_GAMECENTER_URL_UPDATED) {
            for (Object obj : observersLocal)
                ((GameDayViewModelObserver) obj).onGameCenterUrlUpdated(mGameCenterUrl);
        } else if (messageId == GameDayViewModelObserver.OBSERVER_CHATDATA_UPDATED) {
            for (Object obj : observersLocal)
                ((GameDayViewModelObserver) obj).onChatDataUpdated(mChatData);
        } else if (messageId == GameDayViewModelObserver.OBSERVER_CHATDATA_FAILURE) {
            for (Object obj : observersLocal)
                ((GameDayViewModelObserver) obj).onChatDataFailure();
        }

        // Any other id calls no game-day callback and only returns the list.
        return observersLocal;
    }

    /**
     * PlayByPlay OkHttp query response handler
     */
    private com.squareup.okhttp.Callback playByPlayResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            // Network failures report the play-by-play failure id; nothing retries here, and only
            // a later successful game response may request the feed again.
            notifyObservers(GameDayViewModelObserver.OBSERVER_PBP_FAILURE);
        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {
            try {
                {
                    // A non-2xx status is turned into an IOException after the body is closed, so
                    // it reaches the same failure notification as a parse error.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String msg = response.body().string();
                        final Gson gson = new Gson();
                        // The parsed object replaces the stored one before it is checked, so a
                        // response that parses to null leaves getPlayByPlay returning null until a
                        // later success.
                        GameDayViewModel.this.mPlayByPlay = gson.fromJson(msg, PlayByPlay.class);

                        // A response without a plays array counts as a failure even though it
                        // parsed.
                        if (mPlayByPlay == null || mPlayByPlay.plays == null) {
                            notifyObservers(GameDayViewModelObserver.OBSERVER_PBP_FAILURE);
                            return;
                        }

                        // reverse items so we have latest at top
                        ArrayUtils.reverse(mPlayByPlay.plays);
                    }

                }
            } catch (final JsonSyntaxException e) {
                notifyObservers(GameDayViewModelObserver.OBSERVER_PBP_FAILURE);
                return;
            } catch (final IOException e) {
                notifyObservers(GameDayViewModelObserver.OBSERVER_PBP_FAILURE);
                return;
            }

            // Reached only after plays was reversed in place; for example, plays [p1, p2, p3] from
            // the feed are delivered as [p3, p2, p1].
            notifyObservers(GameDayViewModelObserver.OBSERVER_PBP_UPDATED);
        }

    };

    private com.squareup.okhttp.Callback liveChatCheckbackResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {
            LOGI(TAG, "onResponse LiveChatCheckback");
            try {
                {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String msg = response.body().string();
                        final Gson gson = new Gson();
                        // Stored directly, so a null parse replaces the resource text and
                        // getCheckbackMessage then returns an empty string.
                        GameDayViewModel.this.mCheckbackData = gson.fromJson(msg, NexusContent.class);

                        // Only a non-empty detail is rewritten: each backslash followed by n
                        // becomes a real line break, so text sent as Back soon, backslash, n, Stay
                        // tuned shows on two lines.
                        if (GameDayViewModel.this.mCheckbackData != null &&
                                GameDayViewModel.this.mCheckbackData.detail != null &&
                                GameDayViewModel.this.mCheckbackData.detail.length() > 0) {
                            // turn escaped new lines into real line breaks
                            GameDayViewModel.this.mCheckbackData.detail = GameDayViewModel.this.mCheckbackData.detail.replace("\\n", "\n");
                        }
                    }

                }
            } catch (final Exception e) {
                // Every exception here, including a non-2xx status, is only logged, because
                // check-back has no observer message.
                LOGE(TAG, "Error with liveChatCheckback", e);
                return;
            }

        }

    };

    /**
     * Request handler that returns a list of chat messages.
     */
    private com.squareup.okhttp.Callback chatMessagesResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            LOGI(TAG, "Live Chat failure");
            notifyObservers(GameDayViewModelObserver.OBSERVER_CHATDATA_FAILURE);

        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {
            try {
                {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {

                        final String msg = response.body().string();
                        final Gson gson = new Gson();
                        // Replaced even when Gson yields null; that case is logged but still
                        // reported as a chat update with a null payload.
                        mChatData = gson.fromJson(msg, CoverItLiveEventData.class);
                        if (mChatData == null)
                            LOGW(TAG, "Chat data is null!");

                        // Items are reversed only when every level is present and at least one
                        // item exists; otherwise the data is kept as parsed.
                        if (mChatData != null && mChatData.data != null &&
                                mChatData.data.event_items != null && mChatData.data.event_items.length > 0) {
                            // reverse items so we have latest at top
                            ArrayUtils.reverse(mChatData.data.event_items);
                        }
                    }

                }
            } catch (final JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(GameDayViewModelObserver.OBSERVER_CHATDATA_FAILURE);
                return;
            } catch (final IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(GameDayViewModelObserver.OBSERVER_CHATDATA_FAILURE);
                return;
            }

            notifyObservers(GameDayViewModelObserver.OBSERVER_CHATDATA_UPDATED);
        }

    };

    /**
     * Response handler for Live - game for game day.
     */
    private com.squareup.okhttp.Callback gameForGameDayResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            notifyObservers(GameDayViewModelObserver.OBSERVER_GAMEFORGAMEDAY_FAILURE);
        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {
            try {
                {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String msg = response.body().string();
                        final Gson gson = new Gson();
                        // Replaced even when the body parses to null; the follow-up fetches below
                        // check for null, while observers receive whatever was stored.
                        GameDayViewModel.this.mGameForGameDay = gson.fromJson(msg, Game.class);
                    }

                }
            } catch (final JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(GameDayViewModelObserver.OBSERVER_GAMEFORGAMEDAY_FAILURE);
                return;
            } catch (final IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(GameDayViewModelObserver.OBSERVER_GAMEFORGAMEDAY_FAILURE);
                return;
            }

            // start the refresh timer if it isn't running yet, unless destroyTimer ran meanwhile
            synchronized (GameDayViewModel.this) {
                // This check and createOrContinueTimer both hold the instance monitor that
                // destroyTimer takes, so a stop cannot slip in between the check and the creation
                // of the timer.
                if (!mTimerDestroyed) createOrContinueTimer(15L);
            }

            try {
                // Play-by-play is fetched only when the game opts into that feed and the status
                // and URL path are all present; any exception while building or enqueuing the
                // request is swallowed, so the game update below is still reported.
                if (mGameForGameDay != null && mGameForGameDay.usePBPFeed() && mGameForGameDay.status != null &&
                        mGameForGameDay.content_url != null && mGameForGameDay.content_url.play_by_play != null)
                    fetchPlayByPlay(mGameForGameDay.content_url.play_by_play);
            } catch (final Exception e) {
                // failed because url was null...

            }

            try {
                // The chat fetch runs when a coveritlive section exists; fetchChatMessage then
                // skips a null or empty endpoint.
                if (mGameForGameDay != null && mGameForGameDay.content_url != null &&
                        mGameForGameDay.content_url.coveritlive != null )
                    fetchChatMessage(mGameForGameDay.content_url.coveritlive.comment_api_endpoint);
            } catch (final Exception e) {
                // failed because url was null...
            }

            // The follow-up fetches are separate asynchronous calls, so their updates can arrive
            // before or after this one.
            notifyObservers(GameDayViewModelObserver.OBSERVER_GAMEFORGAMEDAY_UPDATED);
        }
    };

    /**
     * Handler for nfl game center game center url.
     */
    private com.squareup.okhttp.Callback gameCenterUrlResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            // not retrieved by caller so..fail silently
        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {
            try {
                {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String msg = response.body().string();
                        final Gson gson = new Gson();
                        // Parsed into a local variable, so this lookup never replaces
                        // mGameForGameDay.
                        final Game gameCurrent = gson.fromJson(msg, Game.class);

                        // An empty URL leaves the stored URL and the observers alone; only a
                        // non-empty value triggers the game-center update.
                        if (gameCurrent != null && gameCurrent.getNFLGameCenterUrl().length() > 0) {
                            GameDayViewModel.this.mGameCenterUrl = gameCurrent.getNFLGameCenterUrl();
                            notifyObservers(GameDayViewModelObserver.OBSERVER_GAMECENTER_URL_UPDATED);
                        }
                    }

                }
            } catch (final JsonSyntaxException e) {
                // Parse errors and non-2xx statuses are only logged, because no failure id exists
                // for the game-center URL.
                LOGE(TAG, e.getMessage(), e.getCause());
                return;
            } catch (final IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                return;
            }
        }
    };

    /**
     *
     * Implemented by Game Day fragments using this viewmodel.
     *
     */
    public interface GameDayViewModelObserver extends BaseViewModelObserver {
        /**
         * This is 0.
         */
        public static final int OBSERVER_PBP_UPDATED = 0;
        /**
         * This is 1.
         */
        public static final int OBSERVER_PBP_FAILURE = 1;
        /**
         * This is 2.
         */
        public static final int OBSERVER_GAMEFORGAMEDAY_UPDATED = 2;
        /**
         * This is 3.
         */
        public static final int OBSERVER_GAMEFORGAMEDAY_FAILURE = 3;
        /**
         * This is 4.
         */
        public static final int OBSERVER_GAMECENTER_URL_UPDATED = 4;
        /**
         * This is 5.
         */
        public static final int OBSERVER_CHATDATA_UPDATED = 5;
        /**
         * This is 6.
         */
        public static final int OBSERVER_CHATDATA_FAILURE = 6;

        /**
         * Play by play has been updated.
         *
         * @param playByPlay the new play by play data
         */
        public void onPlayByPlayUpdated(PlayByPlay playByPlay);

        /**
         * Update for play by play data failed.
         */
        public void onPlayByPlayFailure();

        /**
         * Game for game day has been updated.
         *
         * @param newGame the new game data
         */
        public void onGameForGameDayUpdated(Game newGame);

        /**
         * Update for game for game day data failed.
         */
        public void onGameForGameDayFailure();

        /**
         * Nfl game center url was updated.
         *
         * @param url new url of game center
         */
        public void onGameCenterUrlUpdated(final String url);

        /**
         * Chat data has been updated.
         *
         * @param chatData the new chat data
         */
        public void onChatDataUpdated(CoverItLiveEventData chatData);

        /**
         * Update for chat data failed.
         */
        public void onChatDataFailure();
    }
}
