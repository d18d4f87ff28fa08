/*
 * A singleton that searches a fan club feed by coordinates and optional text and passes the clubs
 * it finds to observers. searchFanClubsByLocationAndQuery builds a query suffix, and
 * performFanClubSearch appends that suffix to the feed URL and enqueues the call. The callback
 * stores the Gson-parsed array in mClubs before notifying. Update notices pass mClubs directly to
 * onFanClubsUpdated.
 */
package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;

import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.FanClub;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FanClubViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(FanClubViewModel.class);

    private static FanClubViewModel mInstance;
    private static Context mContext;

    private FanClub[] mClubs;

    /**
     * Creates the single instance on first use. Each call with a different context replaces the
     * static one.
     */
    public static FanClubViewModel getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new FanClubViewModel(c);
        }

        if (mContext != c) {
            mContext = c;
        }

        return mInstance;
    }

    private FanClubViewModel(Context c) {
        mContext = c;
        mClubs = new FanClub[0];
    }

    /**
     * Both coordinates must be non-null and non-empty to be used; otherwise 0,0 is sent. The
     * coordinates are not encoded, but the search text is. For example, 40.1, -75.2 and "red sox"
     * give search_by_coordinates?latitude=40.1&longitude=-75.2&query=red+sox. An empty search text
     * adds no query parameter.
     */
    public void searchFanClubsByLocationAndQuery(String latitude, String longitude, String searchQuery) {
        String query = "";
        if (latitude != null && longitude != null && latitude.length() != 0 && longitude.length() != 0) {
            query = "search_by_coordinates?latitude=" + latitude + "&longitude=" + longitude;
        } else {
            query = "search_by_coordinates?latitude=0&longitude=0";
        }

        if (searchQuery != null && searchQuery.length() > 0) {
            // encode the user's text so it stays a single query value
            try {
                query += "&query=" + URLEncoder.encode(searchQuery, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Appends the text unencoded if the encoder rejects the charset. Java platforms
                // are required to support UTF-8.
                query += "&query=" + searchQuery;
            }
        }

        performFanClubSearch(query);
    }

    /**
     * Joins the suffix onto the feed URL with no separator, so the suffix must carry its own path
     * and query syntax.
     */
    public void performFanClubSearch(String searchQuery) {
        String url = Settings.getFanClubFinderFeedUrl() + searchQuery;
        Request request = new Request.Builder().url(url).build();
        Settings.getOkHttpClient().newCall(request).enqueue(clubsResponseHandler);
    }

    private Callback clubsResponseHandler = new Callback() {
        @Override public void onResponse(Response response) {
            try {
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // Gson returns null for an empty body, and observers then receive that null.
                mClubs = new Gson().fromJson(response.body().string(), FanClub[].class);

            } catch (JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(FanClubViewModelObserver.OBSERVER_FANCLUBS_FAILURE);
                return;
            } catch (IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(FanClubViewModelObserver.OBSERVER_FANCLUBS_FAILURE);
                return;
            }
            notifyObservers(FanClubViewModelObserver.OBSERVER_FANCLUBS_UPDATED);
        }

        @Override public void onFailure(Request request, IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            notifyObservers(FanClubViewModelObserver.OBSERVER_FANCLUBS_FAILURE);
        }
    };

    public interface FanClubViewModelObserver extends BaseViewModelObserver {
        public static final int OBSERVER_FANCLUBS_UPDATED = 0;
        public static final int OBSERVER_FANCLUBS_FAILURE = 1;

        void onFanClubsUpdated(FanClub[] clubs);
        void onFanClubsFailure();
    }

	/**
	 * Id 0 calls onFanClubsUpdated with the current mClubs and id 1 calls onFanClubsFailure. Every
	 * observer must implement FanClubViewModelObserver for the cast to succeed.
	 */
	@Override
	public List<BaseViewModelObserver> notifyObservers(int messageId) {
		List<BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);
		if (messageId == FanClubViewModelObserver.OBSERVER_FANCLUBS_UPDATED) {
            for (BaseViewModelObserver obj : observersLocal) {
                ((FanClubViewModelObserver) obj).onFanClubsUpdated(mClubs);
            }
        }
        else if (messageId == FanClubViewModelObserver.OBSERVER_FANCLUBS_FAILURE) {
        	for (BaseViewModelObserver obj : observersLocal) {
                ((FanClubViewModelObserver) obj).onFanClubsFailure();
            }
        }
		return observersLocal;
	}


}
