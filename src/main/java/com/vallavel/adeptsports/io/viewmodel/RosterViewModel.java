/*
 * Downloads a roster feed, replaces the roster table through the content provider with the parsed
 * players, and reports the result to observers. fetchRoster enqueues the request, and
 * playersResponseHandler parses the body with Gson and deletes the existing roster rows. It then
 * maps each Roster into ContentValues and bulk inserts them using the resolver of the most
 * recently supplied context. Success or failure goes through notifyObservers, which forwards the
 * code to the base class and then calls the matching typed callback on each observer it returns.
 * No parsed data is kept in this object.
 */
package com.vallavel.adeptsports.io.viewmodel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Roster;
import com.vallavel.adeptsports.provider.AdeptSportsDBContract;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.robotoworks.mechanoid.db.SQuery;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

public class RosterViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(RosterViewModel.class);

    /**
     * Static and overwritten by getInstance, so the handler below uses whichever context was
     * passed last.
     */
    private static Context mContext;
    private static RosterViewModel mInstance;

    public interface RosterViewModelObserver extends BaseViewModel.BaseViewModelObserver {
        public static final int OBSERVER_ROSTER_SUCCESS = 0;
        public static final int OBSERVER_ROSTER_FAILURE = 1;
        public void onRosterSuccess();
        public void onRosterFailure();
    }

    /**
     * Inner class holding the status strings as compile-time constants, which can be read as
     * RosterStatus.ACTIVE and so on without an instance.
     */
    public class RosterStatus {
        public static final String ACTIVE    = "Active";
        public static final String COACH     = "Coach";
        public static final String INJURED    = "Injured_Reserve";
        public static final String PRACTICE    = "Practice_Squad";
    }

    private RosterViewModel(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the shared instance and updates the stored context whenever a different one
     * is passed.
     */
    public static RosterViewModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RosterViewModel(context);
        }
        if (mContext != context) {
            mContext = context;
        }
        return mInstance;
    }

    private Callback playersResponseHandler = new Callback() {
        @Override
        public void onFailure(final Request request, final IOException e) {
            // A network failure is logged and turned into the failure code; the database is left
            // untouched because the delete comes later.
            LOGE(TAG, e.getMessage(), e.getCause());
            RosterViewModel.this.notifyObservers(RosterViewModelObserver.OBSERVER_ROSTER_FAILURE);
        }

        @Override
        public void onResponse(Response response) {
            Roster[] items;
            try {
                // A non-2xx reply closes its body and throws, so the IOException catch below
                // handles it like a read failure; returning early there also means the table is
                // not cleared.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }

                // string() reads the whole body into memory, then Gson maps the top-level array
                // into Roster objects; malformed JSON surfaces as JsonSyntaxException.
                items = new Gson().fromJson(response.body().string(), Roster[].class);

            } catch (JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                RosterViewModel.this.notifyObservers(RosterViewModelObserver.OBSERVER_ROSTER_FAILURE);
                return;
            } catch (IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                RosterViewModel.this.notifyObservers(RosterViewModelObserver.OBSERVER_ROSTER_FAILURE);
                return;
            }

            // Clearing existing rows before the insert makes the feed replace the table rather
            // than add to it, so a player dropped from the feed disappears locally.
            SQuery.newQuery().delete(AdeptSportsDBContract.Roster.CONTENT_URI);

            ContentResolver contentResolver = mContext.getContentResolver();

            ContentValues[] cvArray;

            // A null result or an empty array yields a zero-length array, so the table ends up
            // empty and observers still get the success code.
            if(items != null && items.length > 0) {
                cvArray = new ContentValues[items.length];

                int count = 0;
                // Model fields map to columns of the same name, except _id to roster_id, id to
                // nfl_id and order to roster_order; jersey comes from getJerseyNumber rather than
                // a raw field.
                for (Roster item : items) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("roster_id"              , item._id);
                        cv.put("nfl_id"                 , item.id);
                        cv.put("link_id"                , item.link_id);
                        cv.put("first_name"             , item.first_name);
                        cv.put("last_name"              , item.last_name);
                        cv.put("display_name"           , item.display_name);
                        cv.put("track_path"             , item.track_path);
                        cv.put("status"                 , item.status);
                        cv.put("jersey"                 , item.getJerseyNumber());
                        cv.put("position"               , item.position);
                        cv.put("height"                 , item.height);
                        cv.put("weight"                 , item.weight);
                        cv.put("birth_date"             , item.birth_date);
                        cv.put("experience"             , item.experience);
                        cv.put("college"                , item.college);
                        cv.put("short_bio"              , item.short_bio);
                        cv.put("image"                  , item.image);
                        cv.put("full_image"             , item.full_image);
                        cv.put("player_link"            , item.player_link);
                        cv.put("content_url"            , item.content_url);
                        cv.put("mobile_web_content_path", item.mobile_web_content_path);
                        cv.put("age"                    , item.age);
                        cv.put("quick_stat"             , item.quick_stat);
                        cv.put("filter"                 , item.filter);
                        cv.put("games_played"           , item.games_played);
                        cv.put("points_per_game"        , item.points_per_game);
                        cv.put("rebounds"               , item.rebounds);
                        cv.put("assists"                , item.assists);
                        cv.put("roster_order"           , item.order);
                    
                        // count advances only after a row is complete, so a failing item is logged
                        // and skipped and later rows shift down. For example, with three items
                        // where the second throws, rows land in slots 0 and 1.
                        cvArray[count++] = cv;
                    } catch (Exception e) {
                        LOGE(TAG, e.getMessage(), e);
                        LOGE(TAG, e.getMessage(), e.getCause());
                    }
                }
            }else{
                cvArray = new ContentValues[0];
            }

            try {
                // The bulkInsert is timed and its duration logged in milliseconds. Success is
                // notified only if the insert returns without throwing; otherwise the failure code
                // goes out.
                LOGI(TAG, "Sync bulk insert contains " + cvArray.length + " operations and is starting");
                long startTime = System.currentTimeMillis();
                contentResolver.bulkInsert(AdeptSportsDBContract.Roster.CONTENT_URI, cvArray);
                LOGI(TAG, "Bulk Insert took: " + (System.currentTimeMillis() - startTime) + " ms");
                RosterViewModel.this.notifyObservers(RosterViewModelObserver.OBSERVER_ROSTER_SUCCESS);
            } catch (Exception e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                RosterViewModel.this.notifyObservers(RosterViewModelObserver.OBSERVER_ROSTER_FAILURE);
            }
        }
    };

    public void fetchRoster() {
        Request request = new Request.Builder()
                .url(Settings.getRosterFeedUrl()).build();
        LOGI(TAG, Settings.getRosterFeedUrl());
        Settings.getOkHttpClient().newCall(request).enqueue(playersResponseHandler);
    }

    @Override
    public List<BaseViewModelObserver> notifyObservers(int message) {
        // Each returned observer is cast to RosterViewModelObserver, so all observers registered
        // here must implement it.
        List<BaseViewModelObserver> observers = super.notifyObservers(message);
        if (message == RosterViewModelObserver.OBSERVER_ROSTER_FAILURE ) {
            for ( BaseViewModelObserver obj : observers) {
                ((RosterViewModelObserver) obj).onRosterFailure();
            }
        } else if (message == RosterViewModelObserver.OBSERVER_ROSTER_SUCCESS ) {
            for ( BaseViewModelObserver obj : observers) {
                ((RosterViewModelObserver) obj).onRosterSuccess();
            }
        }
        return observers;
    }
}
