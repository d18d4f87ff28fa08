/*
 * Hosts an article detail fragment in a single pane and feeds it articles. onCreatePane builds the
 * fragment's arguments from the launching intent: either one article under EXTRA_ARTICLE, which is
 * tracked as a page view, or a list with a start position. loadDeepLink asks NewsDetailViewModel
 * to look up an article by its website content URL, and the result reaches the fragment through
 * onArticleDownloaded. The observer is registered only between onResume and onPause, so callbacks
 * arrive only in that window. If the lookup fails, the saved URL is opened with an ACTION_VIEW
 * intent.
 */
package com.vallavel.adeptsports.ui.articles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.NewsDetailViewModel;
import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;
import com.vallavel.shared.util.DeepLinkManager;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;

import java.util.ArrayList;

/**
 * Single pane activity that hosts the detail fragment for an article.
 */
public class NewsDetailActivity extends SimpleSinglePaneActivity implements
        DeepLinkManager.OnDeepLinkProcessedListener, NewsDetailViewModel.NewsDetailViewModelObserver {

    /**
     * EXTRA_ARTICLE is also the fragment's argument key. It holds one article in the single case
     * and the whole list in the list case.
     */
    public static final String EXTRA_ARTICLE = "com.vallavel.adeptsports.ui.articles.article";
    public static final String EXTRA_ARTICLE_LIST = "com.vallavel.adeptsports.ui.articles.article_list";
    public static final String EXTRA_ARTICLE_POSITION = "com.vallavel.adeptsports.ui.articles.article_position";

    private static final String TAG = LogUtils.makeLogTag(NewsDetailActivity.class);

    private ArrayList<Article> articles;
    /**
     * Index of the item to show first; it stays 0 unless EXTRA_ARTICLE_POSITION is given.
     */
    private int position = 0;
    /**
     * Kept so the deep-link and download callbacks can push new articles into the pane after
     * creation.
     */
    private NewsDetailLoadingItemFragment newsDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singlepane_empty);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so a lookup that completes while the activity is
        // paused does not reach it.
        NewsDetailViewModel.getInstance(this).registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        NewsDetailViewModel.getInstance(this).unregisterObserver(this);
    }

    /**
     * When both extras are present, the list block runs second and overwrites articles, position
     * and the EXTRA_ARTICLE argument, so the list wins. getExtras() is dereferenced, so the
     * launching intent must carry extras.
     */
    @Override
    protected Fragment onCreatePane() {
        newsDetailFragment = new NewsDetailLoadingItemFragment();
        articles = new ArrayList<Article>();
        Bundle args = new Bundle();
        if (getIntent() != null
                && getIntent().getExtras().containsKey(EXTRA_ARTICLE)) {
            articles.add((Article) getIntent().getSerializableExtra(EXTRA_ARTICLE));
            position = 0;
            args.putSerializable(EXTRA_ARTICLE, articles.get(position));
            // Only the single-article path sends a page view here.
            trackForArticle(articles.get(position));
        }
        if (getIntent() != null
                && getIntent().getExtras().containsKey(EXTRA_ARTICLE_LIST)) {
            // The position is read before gallery items are removed from the list.
            position = getIntent().getExtras().getInt(EXTRA_ARTICLE_POSITION,
                    0);
            articles = removeSpecialDetailItemsFromList((ArrayList<Article>) getIntent().getSerializableExtra(
                    EXTRA_ARTICLE_LIST));
            args.putSerializable(EXTRA_ARTICLE,
                    getIntent().getSerializableExtra(EXTRA_ARTICLE_LIST));
        }
        newsDetailFragment.setArguments(args);

        return newsDetailFragment;
    }

    /**
     * Gallery maps to photos/gallery and news to news/article, ignoring case. Any other type is
     * lowercased and paired with its lowercased filter, so type "Video" with filter "Live" gives
     * "video" and "live". The author is added as an extra parameter only when it is non-empty.
     */
    private void trackForArticle(Article a) {
        if (a != null) {
            String articleType;
            String articleSubType;
            if (a.type.equalsIgnoreCase("gallery")) {
                articleType = "photos";
                articleSubType = "gallery";
            } else if (a.type.equalsIgnoreCase("news")) {
                articleType = "news";
                articleSubType = "article";
            } else {
                articleType = a.type.toLowerCase();
                articleSubType = a.filter.toLowerCase();
            }
            if (a.author != null && a.author.length() > 0) {
                TrackingFacade.trackPageView("latest-news-detail", articleType, a.title, articleSubType, "article_author="+a.author);
            }
            else
                TrackingFacade.trackPageView("latest-news-detail", articleType, a.title, articleSubType);
        }
    }

    // Drops gallery items from the list
    private ArrayList<Article> removeSpecialDetailItemsFromList(
            ArrayList<Article> arts) {
        ArrayList<Article> result = new ArrayList<Article>();
        for (int i = 0; i < arts.size(); i++) {
            Article a = arts.get(i);
            if (!a.type.equalsIgnoreCase("Gallery")) {
                result.add(a);
                if (i == position)
                    position = i;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_page_menu, menu);
        super.onCreateOptionsMenu(menu);

        // The share intent is set from the launching intent only when a share provider exists.
        if (mShareActionProvider != null) {
            setShareIntentIfAble(getIntent());
        }

        return true;
    }

    /**
     * Kept so that a failed lookup can still open the original URL outside the app.
     */
    private String savedDeepLinkUrl;

    public void loadDeepLink(String _url){
        savedDeepLinkUrl = _url;
        NewsDetailViewModel.getInstance(this).getArticleForWebsiteContentUrl(_url);
    }

    @Override
    public void onCompleted(Object obj) {
        // Hands the object straight to the fragment without posting to the UI thread; obj must be
        // an Article, or the cast throws.
        Article a = (Article) obj;
        newsDetailFragment.loadNewArticle(a);
    }

    @Override
    public void onFailed(String url) {}


    @Override
    public void onArticleDownloaded(final Article article) {
        // The view model calls back on its network thread; the fragment's views need the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the pane was never created or the download returned no article.
                if(newsDetailFragment != null){
                    if(article != null){
                        newsDetailFragment.loadNewArticle(article);
                    }
                }
            }
        });
    }

    @Override
    public void onArticleFailure() {}

    @Override
    public void onArticleWebsiteContentUrlFailure() {
        // Skipped when no deep link was requested, so a lookup failure that did not start in
        // loadDeepLink opens nothing.
        if (savedDeepLinkUrl != null && savedDeepLinkUrl.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(savedDeepLinkUrl));
            startActivity(i);
        }
    }
}
