/*
 * A singleton that downloads the cheerleader feed into one Cheerleaders object and reports the
 * outcome to observers. fetchCheerleaders enqueues an OkHttp request, and its callback replaces
 * mCheerleaders with the Gson result. The callback then sends id 0 (updated) or 1 (failure)
 * through notifyObservers, which calls the matching CheerleaderViewModelObserver method on each
 * observer. getCheerleaderMedia and getCheerleaderRoster read whatever the last successful parse
 * stored.
 */
package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;

import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.model.Cheerleaders;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class CheerleaderViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(CheerleaderViewModel.class);

    private static CheerleaderViewModel mInstance;
    private static Context mContext;

    private Cheerleaders mCheerleaders;

    /**
     * Creates the instance on the first call only. Each later call keeps that instance but
     * replaces the static context with the one passed in.
     */
    public static CheerleaderViewModel getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new CheerleaderViewModel(c);
        }

        if (mContext != c) {
            mContext = c;
        }

        return mInstance;
    }

    private CheerleaderViewModel(Context c) {
        mContext = c;
        mCheerleaders = new Cheerleaders();
    }

    /**
     * Falls back to an empty array only when the whole Cheerleaders object is null, as after an
     * empty response body. A null media field is returned as it is.
     */
    public Article[] getCheerleaderMedia() {
        return (mCheerleaders != null) ? mCheerleaders.media : new Article[0];
    }

    public Cheerleaders.Cheerleader[] getCheerleaderRoster() {
        return (mCheerleaders != null) ? mCheerleaders.roster : new Cheerleaders.Cheerleader[0];
    }

    public void fetchCheerleaders() {
        Request request = new Request.Builder().url(Settings.getCheerleadersFeedUrl()).build();
        Settings.getOkHttpClient().newCall(request).enqueue(cheerleaderResponseHandler);
    }

    private Callback cheerleaderResponseHandler = new Callback() {
        @Override public void onResponse(Response response) {
            try {
                // A non-success status closes the body and reuses the IOException path, which
                // leaves the earlier data in place.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                mCheerleaders = new Gson().fromJson(response.body().string(), Cheerleaders.class);

            } catch (JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(CheerleaderViewModelObserver.OBSERVER_CHEERLEADER_FAILURE);
                return;
            } catch (IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                notifyObservers(CheerleaderViewModelObserver.OBSERVER_CHEERLEADER_FAILURE);
                return;
            }
            // Reached only after a parse that threw nothing, so observers can read the new data
            // through the getters.
            notifyObservers(CheerleaderViewModelObserver.OBSERVER_CHEERLEADER_UPDATED);
        }

        @Override public void onFailure(Request request, IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());
            notifyObservers(CheerleaderViewModelObserver.OBSERVER_CHEERLEADER_FAILURE);
        }
    };

    public interface CheerleaderViewModelObserver extends BaseViewModelObserver {
        public static final int OBSERVER_CHEERLEADER_UPDATED = 0;
        public static final int OBSERVER_CHEERLEADER_FAILURE = 1;

        void onCheerleadersUpdated();
        void onCheerleadersFailure();
    }

	/**
	 * Casts every observer in the snapshot to CheerleaderViewModelObserver, so a registered
	 * observer of another type throws ClassCastException. Ids other than 0 and 1 notify nobody.
	 */
	@Override
	public List<BaseViewModelObserver> notifyObservers(int messageId) {
		List<BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);
		if (messageId == CheerleaderViewModelObserver.OBSERVER_CHEERLEADER_UPDATED) {
            for (BaseViewModelObserver obj : observersLocal) {
                ((CheerleaderViewModelObserver) obj).onCheerleadersUpdated();
            }
        }
        else if (messageId == CheerleaderViewModelObserver.OBSERVER_CHEERLEADER_FAILURE) {
        	for (BaseViewModelObserver obj : observersLocal) {
                ((CheerleaderViewModelObserver) obj).onCheerleadersFailure();
            }
        }
		return observersLocal;
	}

}
