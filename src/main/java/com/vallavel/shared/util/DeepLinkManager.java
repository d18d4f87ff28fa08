/*
 * Routes an article deep link to one listener. A shared instance keeps the listener most recently
 * passed to getInstance, and processDeepArticleLink reports to it according to the source code.
 * Paging-detail links are handed back as the raw URL. Article-detail links are matched against the
 * articles NewsViewModel already holds, after which NewsDetailViewModel is asked to look the URL
 * up. isArticleDeepLink is a static path test that uses none of this state.
 */
package com.vallavel.shared.util;

import android.content.Context;

import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.NewsDetailViewModel;
import com.vallavel.adeptsports.io.viewmodel.NewsViewModel;

import java.util.ArrayList;

public class DeepLinkManager {
    private static DeepLinkManager instance;
    private OnDeepLinkProcessedListener listener;

    public interface OnDeepLinkProcessedListener {
        public void onCompleted(Object objectReturned);
        public void onFailed(String link);
    }

    private DeepLinkManager () {
        //Prevent constructor calls
    }

    /**
     * Each call swaps in the given listener, so whoever called last receives the callbacks for
     * every later processDeepArticleLink.
     */
    public static DeepLinkManager getInstance(OnDeepLinkProcessedListener l) {
        if(instance == null) {
            instance = new DeepLinkManager();
        }

        instance.setListener(l);

        return instance;
    }



    /**
     * Codes accepted as the source argument of processDeepArticleLink.
     */
    public class DeepLinkSource {
        public final static int ARTICLE_PAGING_DETAIL		= 0;
        public final static int ARTICLE_DETAIL				= 1;
        public final static int ARTICLE_NOTIFICATION_DETAIL = 2;
    }

    private void setListener(OnDeepLinkProcessedListener l) {
        listener = l;
    }

    public void processDeepArticleLink(Context c, int source, String url) {
        if(source == DeepLinkSource.ARTICLE_PAGING_DETAIL) {
            listener.onCompleted(url);
        } else if (source == DeepLinkSource.ARTICLE_DETAIL) {
            ArrayList<Article> arts = NewsViewModel.getInstance(c).getArticles();
            if(arts != null) {
                for(Article a : arts) {
                    // The comparison ignores case, and the loop does not stop, so every matching
                    // article gets its own onCompleted call.
                    if(a.website_content_url != null && a.website_content_url.equalsIgnoreCase(url)) {
                        listener.onCompleted(a);
                    }
                }

                // Runs whether or not a loaded article matched. When getArticles returns null,
                // nothing runs and the listener is not called.
                NewsDetailViewModel.getInstance(c).getArticleForWebsiteContentUrl(url);
            }
        }
    }

    public static boolean isArticleDeepLink(String url) {
        return ( (url.contains("/news")) ||  (url.contains("/blog")) ||
                (url.contains("/audio")) ||  (url.contains("/video")) ||
                (url.contains("/gallery"))
                );
    }
}
