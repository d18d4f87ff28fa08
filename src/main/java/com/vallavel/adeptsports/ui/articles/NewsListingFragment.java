/*
 * Shows the articles held by the shared NewsViewModel as a list, filtered by a display type taken
 * from the fragment arguments, and turns each tap into the right screen or player for that
 * article's type. onAttach reads the display type. onViewCreated wires the click listener, marks
 * the view as ready, pushes the current articles through onNewsUpdated and then registers for
 * later updates; onDetach unregisters. onNewsUpdated filters the articles (optionally inserting ad
 * placeholders) and, on the UI thread, installs a fresh adapter or shows the empty layout. The
 * filter methods write articleList and currentFilter, and the click handler later reads
 * currentFilter.
 */
package com.vallavel.adeptsports.ui.articles;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vallavel.adeptsports.BaseApplication;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.NewsViewModel;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.adeptsports.ui.photos.GalleryPicturesActivity;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.TrackingFacade;
import com.vallavel.shared.util.UIUtils;
import com.vallavel.shared.util.media.VideoDetails;
import com.vallavel.shared.util.media.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewsListingFragment extends AdeptListFragment implements NewsViewModel.NewsViewModelObserver {

    private static final String TAG = LogUtils.makeLogTag(NewsListingFragment.class);

    /**
     * Holds the adapter most recently built by createNewNewsListingAdapter; it is replaced on
     * every non-empty update, not refreshed in place.
     */
    private BaseAdapter newsListingAdapter;
    /**
     * Read once in onCreate from the default shared preferences; it picks the row layout and the
     * ad spacing, so a preference change only applies to a newly created fragment.
     */
    private boolean useExpandedLayout;
    /**
     * Stays "latest" unless the arguments carry a display type; an unrecognised value matches no
     * branch in onNewsUpdated, so articleList keeps its previous contents.
     */
    private String displayType = "latest";
    /**
     * Replaced wholesale by each onNewsUpdated call and read inside the UI-thread runnable, which
     * sees whichever list was assigned last.
     */
    private ArrayList<Article> articleList = new ArrayList<Article>();

    /**
     * Set to true when playVideo starts any activity and set back to false in onResume when the
     * user returns.
     */
    private boolean isWatchingVideo = false;
    /**
     * Guards the UI-thread runnable: it becomes true only after the list view exists and false
     * again on detach, so late updates don't touch a list view that is gone.
     */
    private boolean viewCreated = false;
    private String currentFilter = "";

    /**
     * Items are fetched through the adapter, so positions count ad rows; ad placeholders, null
     * items and items without a type are ignored. The type branches below are tested in order and
     * the first match wins, so for example a Video with an empty media_url falls through to the
     * detail-screen branches. Any exception is logged rather than crashing the list.
     */
    private AdapterView.OnItemClickListener newsListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                Article article = (Article) adapterView.getAdapter().getItem(position);
                if(article != null && article.type != null && !article.isAd){
                    // Points items open the portal directly and skip event tracking.
                    if (article.type.equalsIgnoreCase("mPoints")) {
                        PointsUtility.getInstance().loadPortal(getActivity());
                    } else {

                        trackKahunaForArticleType(article);

                        Intent i;
                        if (article.type.equalsIgnoreCase("Twitter")){
                            UIUtils.loadTweet((BaseActivity) getActivity(), article.id, article.website_content_url);
                        } else if (article.type.equalsIgnoreCase("Draft")) {
                            showPopoverWebViewFromUrl(article.content_url, false);
                        } else if (article.type.equalsIgnoreCase("Live") && article.filter.equalsIgnoreCase("Audio") && Settings.launchFromListing(getActivity())) {
                            TrackingFacade.trackEvent("live-audio-play-button-tapped", article.type, article.title, article.filter);
                            if(article.streaming_media_url != null && article.streaming_media_url.length() > 0) {
                                playAudio(article.streaming_media_url, article.title);
                            } else {
                                playAudio(article.media_url, article.title);
                            }
                        } else if (article.type.equalsIgnoreCase("Live") && article.filter.equalsIgnoreCase("Video") && Settings.launchFromListing(getActivity())) {
                            TrackingFacade.trackEvent("live-video-play-button-tapped", article.type, article.title, article.filter);
                            playVideo(article.media_url, article);
                        } else if (article.type.equalsIgnoreCase("Video") && article.media_url != null && article.media_url.length() > 0 && Settings.launchFromListing(getActivity())) {
                            TrackingFacade.trackEvent("video-play-button-tapped", article.type, article.title, article.filter);
                            playVideo(article.media_url, article);
                        } else if (article.type.equalsIgnoreCase("Highlight") && article.media_url != null && !article.media_url.isEmpty()) {
                            TrackingFacade.trackEvent("video-play-button-tapped", article.type, article.title, article.filter);
                            playVideo(article.media_url, article);
                        } else if (article.type.equalsIgnoreCase("gallery")) {
                            i = new Intent(getActivity(), GalleryPicturesActivity.class);
                            i.putExtra("gallerypictures_gallery", article);
                            i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                            i.putExtra("com.vallavel.adeptsports.share_url", article.website_content_url);
                            startActivity(i);
                        } else if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preference_enable_article_paging", false)) {
                            i = new Intent(getActivity(), NewsDetailPagingActivity.class);
                            i.putExtra("com.vallavel.adeptsports.ui.articles.article_filter", currentFilter);
                            i.putExtra("com.vallavel.adeptsports.ui.articles.article_id", article.id);
                            i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                            i.putExtra("com.vallavel.adeptsports.share_url", article.website_content_url);
                            startActivity(i);
                        } else if (Settings.shouldLoadArticleDetailAsWebView()) {
                            i = new Intent(getActivity(), NewsDetailWebViewActivity.class);
                            // Share extras are only added for an absolute website URL; a path
                            // starting with "/" is left out of sharing but the detail page still
                            // loads from content_url.
                            if(article != null && article.website_content_url != null && !article.website_content_url.startsWith("/"))
                            {
                                i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                                i.putExtra("com.vallavel.adeptsports.share_url", article.website_content_url);
                            }
                            i.putExtra("news_detail_url", article.content_url);
                            startActivity(i);
                        } else {
                            // Fallback: the whole Article is passed as an extra to the native
                            // detail screen.
                            i = new Intent(getActivity(), NewsDetailActivity.class);
                            i.putExtra("com.vallavel.adeptsports.ui.articles.article", article);
                            i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                            i.putExtra("com.vallavel.adeptsports.share_url", article.website_content_url);
                            startActivity(i);
                        }

                    }
                }
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, "News click failed.", ex);
            }
        }
    };

    /**
     * Handles link spans tapped inside tweet rows. A value starting with "/" is treated as a
     * hashtag path and appended to the mobile Twitter hashtag address; any other value is opened
     * as given.
     */
    private TwitterNewsListingAdapter.OnSpanClickListener twitterLinkListener = new TwitterNewsListingAdapter.OnSpanClickListener() {

        @Override
        public void onClick(String url) {
            LogUtils.LOGI(TAG, "onClick Url=" + url);
            String finalUrl = url;
            if (url.startsWith("/")) {
                finalUrl = "https://mobile.twitter.com/hashtag" + url;
            }
            // The span click can arrive after the fragment has left its activity, in which case
            // the tap is dropped.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showPopoverWebview(finalUrl);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useExpandedLayout = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("preference_use_modern_layout", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_list_with_game_alert_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click listener is installed before the first data push, so rows are tappable as soon
        // as the adapter is set.
        ListView listView = getListView();
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(newsListener);

        // viewCreated must become true before the initial onNewsUpdated call, otherwise its
        // runnable would skip installing the adapter.
        viewCreated = true;
        onNewsUpdated(NewsViewModel.getInstance(getActivity()).getArticles());
        // Registering after the initial push means the list shows the view model's current data
        // even if no further update ever arrives.
        NewsViewModel.getInstance(getActivity()).registerObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onViewCreated, so the display type is already set when
        // the first update is filtered.
        if (getArguments() != null) {
            if (getArguments().containsKey("newslistingfragment_displaytype")) {
                displayType = getArguments().getString("newslistingfragment_displaytype");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing viewCreated first makes any runnable still queued from onNewsUpdated skip the
        // list view.
        viewCreated = false;
        NewsViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a video player clears the watching flag.
        if (getActivity() != null && isWatchingVideo) {
            isWatchingVideo = false;
        }
    }

    @Override
    public void onNewsUpdated(ArrayList<Article> articles) {
        if (isAdded()) {
            if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles, "all");
            } else if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles, getString(R.string.article_latest_filter));
            } else if (displayType.equalsIgnoreCase("news")) {
                articleList = filterItems(articles, getString(R.string.article_news_filter));
            } else if (displayType.equalsIgnoreCase("media")) {
                articleList = filterItems(articles, getString(R.string.article_media_filter));
            } else if (displayType.equalsIgnoreCase("photos")) {
                articleList = filterItems(articles, getString(R.string.article_photo_filter));
            } else if (displayType.equalsIgnoreCase("audio")) {
                articleList = filterItems(articles, getString(R.string.article_audio_filter));
            } else if (displayType.equalsIgnoreCase("video")) {
                articleList = filterItems(articles, getString(R.string.article_video_filter));
            } else if (displayType.equalsIgnoreCase("social")) {
                articleList = filterItems(articles, getString(R.string.article_social_filter));
            } else if (displayType.equalsIgnoreCase("lifestyle")) {
                articleList = filterItems(articles, getString(R.string.article_lifestyle_filter));
            } else if (displayType.equalsIgnoreCase("league-videos")) {
                articleList = filterItems(articles, getString(R.string.article_highlights_filter));
            }
        } else {
            if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles, "all");
            } else if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles, "News,Blog,Video,Audio,Gallery,Instagram,Social,Twitter,Live,Draft,Lifestyle");
            } else if (displayType.equalsIgnoreCase("news")) {
                articleList = filterItems(articles, "News,Blog,Social,Twitter");
            } else if (displayType.equalsIgnoreCase("media")) {
                articleList = filterItems(articles, "Video,Audio,Live");
            } else if (displayType.equalsIgnoreCase("photos")) {
                articleList = filterItems(articles, "Gallery,Instagram,Flickr");
            } else if (displayType.equalsIgnoreCase("audio")) {
                articleList = filterItems(articles, "Live,Audio");
            } else if (displayType.equalsIgnoreCase("video")) {
                articleList = filterItems(articles, "Video,Live");
            } else if (displayType.equalsIgnoreCase("social")) {
                articleList = filterItems(articles, "Social,Twitter,Facebook");
            } else if (displayType.equalsIgnoreCase("lifestyle")) {
                articleList = filterItems(articles, "Lifestyle");
            } else if (displayType.equalsIgnoreCase("league-videos")) {
                articleList = filterItemsHighlights(articles, "Highlights");
            }
        }

        if (getActivity() != null) {
            // runOnUiThread runs the block immediately when already on the UI thread and posts it
            // otherwise. An empty result shows the empty layout instead of setting an empty
            // adapter. Exceptions inside the block are swallowed.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (viewCreated) {
                            if (articleList.size() > 0){
                                getListView().setAdapter(createNewNewsListingAdapter(articleList));
                            }
                            else {
                                showEmptyLayout();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }

    }

    /**
     * Chooses one of eight adapters from three switches: the ad setting wraps the inner adapter in
     * GoogleAdNewsListingAdapter, the Twitter setting picks the tweet-aware adapter with the span
     * listener, and useExpandedLayout picks the expanded or compact row layout.
     */
    private BaseAdapter createNewNewsListingAdapter(ArrayList<Article> articles) {
        if (Settings.hasListingAds()) {
            if (Settings.hasTwitterInNews()) {
                if (useExpandedLayout) {
                    newsListingAdapter = new GoogleAdNewsListingAdapter(getActivity(),
                            new TwitterNewsListingAdapter(getActivity(), R.layout.list_item_layout_article_expanded, articles, useExpandedLayout, twitterLinkListener));
                } else {
                    newsListingAdapter = new GoogleAdNewsListingAdapter(getActivity(),
                            new TwitterNewsListingAdapter(getActivity(), R.layout.list_item_layout_article, articles, useExpandedLayout, twitterLinkListener));
                }
            } else {
                if (useExpandedLayout) {
                    newsListingAdapter = new GoogleAdNewsListingAdapter(getActivity(),
                            new NewsListingAdapter(getActivity(), R.layout.list_item_layout_article_expanded, articles, useExpandedLayout));
                } else {
                    newsListingAdapter = new GoogleAdNewsListingAdapter(getActivity(),
                            new NewsListingAdapter(getActivity(), R.layout.list_item_layout_article, articles, useExpandedLayout));
                }
            }
        } else {
            if (Settings.hasTwitterInNews()) {
                if (useExpandedLayout) {
                    newsListingAdapter = new TwitterNewsListingAdapter(getActivity(), R.layout.list_item_layout_article_expanded, articles, useExpandedLayout, twitterLinkListener);
                } else {
                    newsListingAdapter = new TwitterNewsListingAdapter(getActivity(), R.layout.list_item_layout_article, articles, useExpandedLayout, twitterLinkListener);
                }
            } else {
                if (useExpandedLayout) {
                    newsListingAdapter = new NewsListingAdapter(getActivity(), R.layout.list_item_layout_article_expanded, articles, useExpandedLayout);
                } else {
                    newsListingAdapter = new NewsListingAdapter(getActivity(), R.layout.list_item_layout_article, articles, useExpandedLayout);
                }
            }
        }
        return newsListingAdapter;
    }

    /**
     * This also sets currentFilter as a side effect. The click handler passes it to the paging
     * screen.
     */
    private synchronized ArrayList<Article> filterItems(ArrayList<Article> articles, String filter) {
        currentFilter = filter;
        ArrayList<Article> arts = new ArrayList<Article>();
        // "all" copies every article into a new list, so the ad placeholders added below go into
        // that copy and not into the list passed in.
        if (filter.equalsIgnoreCase("all")) {
            for (int i = 0; i < articles.size(); i++) {
                arts.add(articles.get(i));
            }
        } else {
            for (int i = 0; i < articles.size(); i++) {
                // Live items are matched on their filter field, all others on their type.
                // contains() is a substring test on the comma-separated list, so "Audio" matches
                // "Live,Audio". An article with no type, or a Live item with no filter, matches
                // no filter.
                if ("Live".equalsIgnoreCase(articles.get(i).type)) {
                    if (articles.get(i).filter != null && filter.contains(articles.get(i).filter)) {
                        arts.add(articles.get(i));
                    }
                } else if (articles.get(i).type != null && filter.contains(articles.get(i).type)) {
                    arts.add(articles.get(i));
                }
            }
        }

        // Ads are only inserted when more than three articles matched; shorter lists stay ad-free.
        if (Settings.hasListingAds() && arts != null && arts.size() > 3) {
            arts = addAdsToList(arts);
        }

        return arts;
    }

    /**
     * Matches like filterItems, except that non-Live items must also be league items, and no ads
     * are inserted. For example, with filter "Highlights", a Highlight article with is_league
     * false is dropped.
     */
    private synchronized ArrayList<Article> filterItemsHighlights(ArrayList<Article> articles, String filter) {
        currentFilter = filter;
        ArrayList<Article> arts = new ArrayList<Article>();

        for (int i = 0; i < articles.size(); i++) {
            if ("Live".equalsIgnoreCase(articles.get(i).type)) {
                if (articles.get(i).filter != null && filter.contains(articles.get(i).filter)) {
                    arts.add(articles.get(i));
                }
            } else if (articles.get(i).type != null && filter.contains(articles.get(i).type) && articles.get(i).is_league) {
                arts.add(articles.get(i));
            }
        }
        return arts;
    }

    // Inserts up to three ad placeholders (top, middle, bottom) at regular intervals.
    private ArrayList<Article> addAdsToList(ArrayList<Article> articles) {
        // The spacing comes from integer resources while an activity is attached; with no
        // activity, or if the lookup throws, it falls back to 4 for the expanded layout and 6 for
        // the compact one.
        int adSpacing;
        try {
            if (getActivity() != null) {
                if (useExpandedLayout) {
                    adSpacing = getResources().getInteger(
                            R.integer.listing_ad_interval_modern);
                } else {
                    adSpacing = getResources().getInteger(
                            R.integer.listing_ad_interval_compact);
                }
            } else {
                if (useExpandedLayout) {
                    adSpacing = 4;
                } else {
                    adSpacing = 6;
                }
            }
        } catch (Exception ex) {
            if (useExpandedLayout) {
                adSpacing = 4;
            } else {
                adSpacing = 6;
            }
        }
        Article ad1 = new Article();
        ad1.isAd = true;
        ad1.adPosition = "top";
        // Each later index adds the number of ads already inserted, giving k*spacing + (k-1). With
        // spacing 4 and 13 articles, the top ad goes in at 4 (size 14), the middle at 9 (size 15)
        // and, since 15 >= 14, the bottom at 14. With 10 articles the list reaches only 12 after
        // the middle ad, so there is no bottom ad. A list shorter than the spacing just gets the
        // top ad appended at its end.
        if (articles.size() < adSpacing) {
            articles.add(ad1);
        } else {
            articles.add(adSpacing, ad1);
            if (articles.size() >= ((adSpacing * 2) + 1)) {
                Article ad2 = new Article();
                ad2.isAd = true;
                ad2.adPosition = "middle";
                articles.add((adSpacing * 2) + 1, ad2);
                if (articles.size() >= ((adSpacing * 3) + 2)) {
                    Article ad3 = new Article();
                    ad3.isAd = true;
                    ad3.adPosition = "bottom";
                    articles.add((adSpacing * 3) + 2, ad3);
                }
            }

        }
        return articles;
    }

    /**
     * A failed fetch leaves the current list and adapter as they are.
     */
    @Override
    public void onNewsFailure() {

    }

    /**
     * The News branches compare the display type, since currentFilter holds the filter string
     * passed to filterItems ("all" for latest). Other types send no event.
     */
    private void trackKahunaForArticleType(Article a) {
        // latest
        if (a.type.equalsIgnoreCase("News") && displayType.equalsIgnoreCase("latest")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_latest));
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_article));
        }
        // news
        else if (a.type.equalsIgnoreCase("News") && displayType.equalsIgnoreCase("news")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_news));
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_article));
        }
        // video / highlight
        else if (a.type.equalsIgnoreCase("Video") || a.type.equalsIgnoreCase("Highlight")) {
            // Video and Highlight are tracked whatever the display type, whereas a News tap in any
            // display type other than latest or news sends nothing.
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_video));
        }
        // audio
        else if (a.type.equalsIgnoreCase("Audio")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_audio));
        }
        // photo / gallery
        else if (a.type.equalsIgnoreCase("Photo") || a.type.equalsIgnoreCase("Gallery")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_photo));
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the check to activities accepting the default category, which
     * startActivity requires for implicit intents; for the explicit player intent it tells whether
     * the player activity resolves.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list =
                getActivity().getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    /**
     * Without an article, no league flag, sponsor or video details are attached, only the URL.
     */
    public boolean playVideo(String url) {
        return playVideo(url, null);
    }

    public boolean playVideo(String url, Article a) {
        try {

            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            if (a != null) {
                if (a.is_league) {
                    i.putExtra("VideoPlayer.is_league_video", true);
                } else {
                    i.putExtra("VideoPlayer.is_league_video", false);
                }

                if (a.category != null && !a.category.isEmpty()) {
                    i.putExtra("VideoPlayer.league_ad_sponsor", a.category);
                }

                VideoDetails vd = new VideoDetails();
                vd.setTitle(a.title);
                vd.setId(a.id);
                vd.setDuration(a.duration);

                // The type comparison ignores case, so "Live" items from the listing are flagged
                // as live in the player details.
                if (a.type.equalsIgnoreCase("LIVE")) {
                    vd.setIsLive(true);
                }

                i.putExtra("VideoPlayer.video_details", vd);
            }
            i.putExtra("video_url", url);

            if (isCallable(i)) {
                isWatchingVideo = true;
                startActivity(i);
            } else {
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(Uri.parse(url), "video/*");
                    if (isCallable(viewIntent)) {
                        isWatchingVideo = true;
                        startActivity(viewIntent);
                    } else {
                        UIUtils.showCantPlayVideoDialog(getActivity());
                    }
                } catch (Exception vex) {
                    return false;
                }
            }
        } catch (Exception e) {
            String val = url.toLowerCase();
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "video/*");
                if (isCallable(i)) {
                    isWatchingVideo = true;
                    startActivity(i);
                } else {
                    UIUtils.showCantPlayVideoDialog(getActivity());
                }
            } catch (Exception vex) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shows the audio points screen first, then hands playback to the application-wide player; the
     * result is always true.
     */
    public boolean playAudio(String url, String title) {
        PointsUtility.getInstance().presentActivity(getActivity(), getString(R.string.points_view_audio));
        BaseApplication.playAudio(url, title);
        return true;
    }


    /**
     * When the Twitter app is installed, a twitter.com URL is split on "/" and its last segment is
     * used as the tweet id, so ".../status/123" gives "123"; StringUtils.split drops empty tokens,
     * so a trailing slash still yields the last real segment. If the app is missing, the external
     * launch reports failure or anything throws, the URL opens in the popover web view instead.
     */
    private void loadTweet(String url) {
        if (UIUtils.isAppInstalled(getActivity(), "com.twitter.android")) {
            try {
                String profileName;
                if (url.contains("twitter.com")) {
                    String[] spString = StringUtils.split(url, "/");
                    profileName = spString[spString.length - 1];
                } else {
                    profileName = url;
                }


                if (UIUtils.loadProfileForExternalApp(getActivity(),
                        "twitter://tweet?tweet=", profileName))
                    return;
            } catch (Exception ex) {

            }
        }
        ((BaseActivity) getActivity()).showPopoverWebview(url);
    }

    public String getDisplayType() {
        return displayType;
    }
}
