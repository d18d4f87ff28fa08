/*
 * Fetches a JSON array of articles over OkHttp, keeps the parsed list in a process-wide singleton
 * and pushes the outcome to registered observers. fetchArticles enqueues a request whose answer
 * arrives in articlesResponseHandler on an OkHttp worker thread. The handler rebuilds mArticles
 * and then calls notifyObservers with either the updated or the failure code. notifyObservers lets
 * the base class deliver the code, then calls the typed callback on each observer it returns,
 * passing the current list on success. getArticles reads the same list, so it reflects the most
 * recent parse.
 */
package com.vallavel.adeptsports.io.viewmodel;

import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.shared.util.CrashUtil;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

public class NewsViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(NewsViewModel.class);

    public interface NewsViewModelObserver extends BaseViewModel.BaseViewModelObserver {

        /**
         * notifyObservers turns only the updated and failure codes into typed callbacks; other
         * codes reach observers only through the base class.
         */
        public static final int OBSERVER_NEWS_UPDATED = 0;
        public static final int OBSERVER_NEWS_FAILURE = 1;
        public static final int OBSERVER_NEWSDETAIL_SUCCESS = 2;
        public static final int OBSERVER_NEWSDETAIL_FAILURE = 3;

        public void onNewsUpdated(ArrayList<Article> articles);
        public void onNewsFailure();
    }

    /**
     * Static, so every caller shares the context most recently passed to getInstance.
     */
    private static Context mContext;
    private static NewsViewModel mInstance;


    private ArrayList<Article> mArticles;

    private NewsViewModel(Context context) {
        mContext = context;
        mArticles = new ArrayList<Article>();
    }

    /**
     * Creates the single instance on the first call; later calls keep it and only swap in the new
     * context when it differs by reference.
     */
    public static NewsViewModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewsViewModel(context);
        }
        if (mContext != context) {
            mContext = context;
        }
        return mInstance;
    }

    private Callback articlesResponseHandler = new Callback() {
        @Override
        public void onFailure(final Request request, final IOException e) {
            // A network-level failure is recorded with CrashUtil and logged, then observers get
            // the failure code.
            CrashUtil.logHandledException(e);
            LOGE(TAG, e.getMessage(), e.getCause());
            NewsViewModel.this.notifyObservers(NewsViewModelObserver.OBSERVER_NEWS_FAILURE);
        }

        @Override
        public void onResponse(Response response) {
            try {
                // A non-2xx reply closes its body and becomes an IOException, so it takes the same
                // failure path as a read error below.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                // Streams the array element by element from the body instead of reading it all
                // into a string first.
                JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));

                reader.beginArray();

                // A fresh list is assigned before parsing, so getArticles sees it fill as elements
                // are read; if parsing stops partway, it keeps the articles read so far.
                mArticles = new ArrayList<Article>();
                while (reader.hasNext()) {
                    // A new Gson instance binds each element to an Article, reading straight from
                    // the shared reader.
                    Article article = new Gson().fromJson(reader, Article.class);
                    mArticles.add(article);
                }

                reader.endArray();
                reader.close();

            } catch (JsonSyntaxException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                NewsViewModel.this.notifyObservers(NewsViewModelObserver.OBSERVER_NEWS_FAILURE);
                return;
            } catch (IOException e) {
                LOGE(TAG, e.getMessage(), e.getCause());
                NewsViewModel.this.notifyObservers(NewsViewModelObserver.OBSERVER_NEWS_FAILURE);
                return;
            }
            // Reached only when parsing finished without a caught exception.
            NewsViewModel.this.notifyObservers(NewsViewModelObserver.OBSERVER_NEWS_UPDATED);
        }
    };

    public ArrayList<Article> getArticles() {
        return mArticles;
    }

    public void fetchArticles() {
        LOGI(TAG, Settings.getArticlesFeedUrl());
        Request request = new Request.Builder()
                .url(Settings.getArticlesFeedUrl()).build();

        Settings.getOkHttpClient().newCall(request).enqueue(articlesResponseHandler);
    }

    @Override
    public List<BaseViewModelObserver> notifyObservers(int message) {
        List<BaseViewModelObserver> observers = super.notifyObservers(message);
        if( message == NewsViewModelObserver.OBSERVER_NEWS_UPDATED ) {
            for ( BaseViewModelObserver obj : observers) {
                ((NewsViewModelObserver) obj).onNewsUpdated(mArticles);
            }
        } else if ( message == NewsViewModelObserver.OBSERVER_NEWS_FAILURE ) {
            for ( BaseViewModelObserver obj : observers) {
                ((NewsViewModelObserver) obj).onNewsFailure();
            }
        }
        return observers;
    }
}
