/*
 * Downloads one news article on request and hands it to observers. Both lookup methods build a
 * feed URL through Settings, enqueue an OkHttp GET and share a single response handler. That
 * handler accepts a JSON array or a single object, fills a missing full text and full image from
 * description and image, keeps the first article and reports success only when that article has a
 * title. Failures are split by whether the request URL contains article_detail_by_link, so
 * observers can tell the link-based lookup from the id-based one.
 */
package com.vallavel.adeptsports.io.viewmodel;

import static com.vallavel.shared.util.LogUtils.LOGE;

import android.content.Context;

import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.shared.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailViewModel extends BaseViewModel {
    private static final String TAG = LogUtils.makeLogTag(NewsViewModel.class);

    /**
     * Created once by getInstance and shared by every caller, so the stored article reflects the
     * latest handled response for any screen.
     */
    private static NewsDetailViewModel mInstance;
    private static Context mContext;

    private String originalUrl;
    /**
     * Reset to null once a response body has parsed, then set to its first article; a response
     * that throws before that point keeps the previous article.
     */
    protected Article mArticle;

    /**
     * Implemented by News Detail fragments using this viewmodel.
     */
    public interface NewsDetailViewModelObserver extends BaseViewModelObserver {
        /**
         * notifyObservers maps each of these ids to one callback below; the third is used when the
         * failed request URL contains article_detail_by_link.
         */
        public static final int OBSERVER_NEWSDETAIL_SUCCESS = 0;
        public static final int OBSERVER_NEWSDETAIL_FAILURE = 1;
        public static final int OBSERVER_NEWSDETAIL_FAILURE_WEBCONTENT = 2;

        public void onArticleDownloaded(final Article article);
        public void onArticleFailure();
        public void onArticleWebsiteContentUrlFailure();
    }

    private NewsDetailViewModel(final Context c) {
        mContext = c;
    }

    /**
     * Gets the last downloaded news detail article.
     *
     * @return the news article
     */
    public Article getLastNewsDetailArticle() {
        // Can return null after a parsed response that had no articles.
        return mArticle;
    }

    /**
     * Gets the single instance of NewsDetailViewModel.
     *
     * @param c Context to use for singleton lifetime for
     *          Androud resources access.
     * @return single instance of NewsDetailViewModel
     */
    public static NewsDetailViewModel getInstance(final Context c) {
        // Later calls return the same instance and only replace the stored context.
        if (mInstance == null)
            mInstance = new NewsDetailViewModel(c);

        if (mContext != c)
            mContext = c;

        return mInstance;
    }

    /**
     * Asynchronous HTTP GET call to retrieve and read article data from
     * content id.
     */
    public void getArticleForIdAndType(String articleId, String articleType) {

        String feedUrl = Settings.getArticleDetailFeedForArticleType(articleType, articleId);

        // When Settings maps the inputs to an empty URL, no request is sent and no observer is
        // called.
        if (!feedUrl.isEmpty()) {

            final Request request = new Request.Builder()
                    .url(feedUrl)
                    .build();

            Settings.getOkHttpClient().newCall(request).enqueue(detailResponseHandler);

        }
    }

    public void getArticleForWebsiteContentUrl(String cUrl) {

        String feedUrl = Settings.getArticleDetailFeedForWebsiteContentUrl(cUrl);

        LogUtils.LOGI(TAG, feedUrl);

        if (!feedUrl.isEmpty()) {

            final Request request = new Request.Builder()
                    .url(feedUrl)
                    .build();

            // Shares the handler with the id lookup; that handler recognizes this path by the URL
            // text when it reports failures.
            Settings.getOkHttpClient().newCall(request).enqueue(detailResponseHandler);

        }
    }

    /**
     * Privately notify all observers with message parameter for how
     * query went.
     *
     * @param messageId the message type.
     *
     * @see BaseViewModel.BaseViewModelObserver
     */
    public List<BaseViewModelObserver> notifyObservers(final int messageId) {
        // Each observer is cast to NewsDetailViewModelObserver, so every registered observer must
        // implement it.
        List<BaseViewModelObserver> observersLocal = super.notifyObservers(messageId);

        // Success passes the stored article as it stands at notification time.
        if (messageId == NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_SUCCESS) {
            for (Object obj : observersLocal)
                ((NewsDetailViewModelObserver) obj).onArticleDownloaded(mArticle);

            return observersLocal;
        }

        if (messageId == NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_FAILURE) {
            for (Object obj : observersLocal) {
                ((NewsDetailViewModelObserver) obj).onArticleFailure();
            }
        } else if (messageId == NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_FAILURE_WEBCONTENT) {
            for (Object obj : observersLocal)
                ((NewsDetailViewModelObserver) obj).onArticleWebsiteContentUrlFailure();
        }

        // Any other id calls no article callback and only returns the list.
        return observersLocal;
    }

    /**
     * Request handler that reads the article detail response.
     */
    private com.squareup.okhttp.Callback detailResponseHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(final Request req, final IOException e) {
            LOGE(TAG, e.getMessage(), e.getCause());

            // A transport failure is classed by its URL: a request containing
            // article_detail_by_link gets the website-content failure, and every other request
            // gets the general failure.
            if (req != null && req.urlString() != null && req.urlString().contains("article_detail_by_link"))
                notifyObservers(NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_FAILURE_WEBCONTENT);
            else
                notifyObservers(NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_FAILURE);
        }

        @Override
        public void onResponse(final com.squareup.okhttp.Response response) {

            // Set before the status check, so a non-2xx response to a link-based lookup reports
            // the web-content failure, as onFailure does.
            boolean usedWebUrl = false;
            Request req = response.request();
            if (req != null && req.urlString() != null && req.urlString().contains("article_detail_by_link"))
                usedWebUrl = true;

            try {
                {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        final String msg = response.body().string();

                        // we can get a single article or array of articles...we prepare to do both...

                        ArrayList<Article> articles = new ArrayList<Article>();

                        // Only a body whose first character is an opening bracket takes the array
                        // path; anything else is parsed as a single object.
                        if (msg.startsWith("[")) {
                            // we got an array of articles
                            final Gson gson = new Gson();
                            final Article[] ret = gson.fromJson(msg, Article[].class);
                            // Each element gets the same fallbacks; for example, an article with
                            // no full_text but with a description shows the description as its
                            // full text.
                            for (Article a : ret) {
                                if (a.full_text == null && a.description != null) {
                                    a.full_text = a.description;
                                }
                                if (a.full_image == null && a.image != null) {
                                    a.full_image = a.image;
                                }
                                articles.add(a);
                            }
                        } else {
                            // we got a single article object
                            final Gson gson = new Gson();
                            // An empty body parses to null, which is added and reported as a failure.
                            Article a = gson.fromJson(msg, Article.class);
                            if (a != null && a.full_text == null && a.description != null) {
                                a.full_text = a.description;
                            }
                            if (a != null && a.full_image == null && a.image != null) {
                                a.full_image = a.image;
                            }
                            articles.add(a);
                        }

                        // Clearing first means a parsed response without a usable article drops
                        // the previously stored one.
                        mArticle = null;
                        // we get the first->
                        if (articles.size() > 0)
                            mArticle = articles.get(0);

                        // Only the first article is checked: if the first item of an array lacks a
                        // title and the second has one, the result is still a failure. Success
                        // returns here, so the code after the try runs only on failures.
                        if (mArticle != null && mArticle.title != null) {
                            notifyObservers(NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_SUCCESS);
                            return;
                        }
                    }
                }
            } catch (final JsonSyntaxException e) {
                // Each caught exception, including a non-2xx status turned into an IOException, is
                // logged and then falls through to the failure notification below.
                e.printStackTrace();
                LOGE(TAG, e.getMessage(), e.getCause());
            } catch (final IOException e) {
                e.printStackTrace();
                LOGE(TAG, e.getMessage(), e.getCause());
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                LOGE(TAG, e.getMessage(), e.getCause());
            }
            // if we got here notify failure
            if (usedWebUrl) {
                // The flag set before the try picks the id, so a link lookup that parsed but
                // produced no titled article also reports the website-content failure.
                notifyObservers(NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_FAILURE_WEBCONTENT);
            } else {
                notifyObservers(NewsDetailViewModelObserver.OBSERVER_NEWSDETAIL_FAILURE);
            }
        }

    };

}
