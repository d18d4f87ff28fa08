/*
 * Shows a list of articles from the shared NewsViewModel, narrowed to the category named by the
 * displayType argument, and opens the matching screen or player when a row is tapped. Once the
 * view exists, onViewCreated pushes the model's current articles through onNewsUpdated and then
 * registers as an observer, so later updates take the same path until onDetach unregisters.
 * onNewsUpdated picks a filter string for displayType, and filterItems or filterItemsHighlights
 * keeps the matching articles and records that string in currentFilter. A fresh NewsListingAdapter
 * is then set on the UI thread. The click listener branches on article type and passes
 * currentFilter on when it opens the paging detail screen.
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

public class HighlightListingFragment extends AdeptListFragment implements
        NewsViewModel.NewsViewModelObserver {

    private static final String TAG = LogUtils.makeLogTag(NewsListingFragment.class);

    private BaseAdapter newsListingAdapter;

    /**
     * Chooses the filter in onNewsUpdated and is matched ignoring case. It defaults to "latest",
     * which keeps every article, and onAttach replaces it with the fragment argument when one is
     * given; a value matching no branch leaves articleList as it was.
     */
    private String displayType = "latest";
    /**
     * Replaced rather than mutated on each update, and starts empty, so the UI runnable sees size
     * 0 until the first filter pass has run.
     */
    private ArrayList<Article> articleList = new ArrayList<Article>();
    /**
     * Set only when a player activity is actually started, and cleared again in onResume when the
     * fragment comes back.
     */
    private boolean isWatchingVideo = false;
    /**
     * Guards the UI runnable in onNewsUpdated so no adapter is set before onViewCreated or after
     * onDetach; an update arriving at those times only refreshes articleList.
     */
    private boolean viewCreated = false;
    /**
     * Read once in onCreate; it chooses the row layout and is also handed to the adapter, so the
     * two always agree.
     */
    private boolean useExpandedLayout;

    /**
     * Holds the last filter string passed to filterItems or filterItemsHighlights. It is sent to
     * the paging detail screen.
     */
    private String currentFilter = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the preference was never written, which gives the compact row
        // layout.
        useExpandedLayout = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("preference_use_modern_layout", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_list,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        // A transparent selector hides the default pressed highlight on list rows.
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(newsListener);

        // Must be set before the onNewsUpdated call below, otherwise its UI runnable would skip
        // setting the adapter.
        viewCreated = true;

        // Seeds the list with whatever the model already holds, so the screen fills without
        // waiting for the next update; registering afterwards sends later changes through the same
        // callback.
        onNewsUpdated(NewsViewModel.getInstance(getActivity()).getArticles());
        NewsViewModel.getInstance(getActivity()).registerObserver(this);
    }

    /**
     * Runs before onCreate and onViewCreated, so displayType is fixed before the first filter
     * pass. Missing arguments or a missing key keep the default "latest".
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            if (getArguments().containsKey("newslistingfragment_displaytype")) {
                displayType = getArguments().getString("newslistingfragment_displaytype");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared before unregistering so that a runnable already posted by onNewsUpdated finds it
        // false and sets no adapter.
        viewCreated = false;
        NewsViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resets the flag; coming back from the player does not reload the list here.
        if (getActivity() != null && isWatchingVideo) {
            isWatchingVideo = false;
        }
    }

    /**
     * Receives the full article list, both directly from onViewCreated and from the model. While
     * the fragment is added, filter strings come from string resources. When it is not added,
     * getString would throw, so literal comma-separated type names are used for the same
     * categories.
     */
    @Override
    public void onNewsUpdated(ArrayList<Article> articles) {
        // update articleList
        if(isAdded()){
            // "latest" passes "all", which filterItems treats as keep everything.
            if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles, "all");
            }
            else if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles,
                        getString(R.string.article_latest_filter));
            } else if (displayType.equalsIgnoreCase("news")) {
                articleList = filterItems(articles,
                        getString(R.string.article_news_filter));
            } else if (displayType.equalsIgnoreCase("media")) {
                articleList = filterItems(articles,
                        getString(R.string.article_media_filter));
            } else if (displayType.equalsIgnoreCase("photos")) {
                articleList = filterItems(articles,
                        getString(R.string.article_photo_filter));
            } else if (displayType.equalsIgnoreCase("audio")) {
                articleList = filterItems(articles,
                        getString(R.string.article_audio_filter));
            } else if (displayType.equalsIgnoreCase("video")) {
                articleList = filterItems(articles,
                        getString(R.string.article_video_filter));
            } else if (displayType.equalsIgnoreCase("social")) {
                articleList = filterItems(articles,
                        getString(R.string.article_social_filter));
            } else if (displayType.equalsIgnoreCase("lifestyle")) {
                articleList = filterItems(articles,
                        getString(R.string.article_lifestyle_filter));
            } else if (displayType.equalsIgnoreCase("league-videos")) {
                articleList = filterItems(articles,
                        getString(R.string.article_highlights_filter));
            }
        }
        else{
            // Worked example for "media": with "Video,Audio,Live" a Video item is kept, and a Live
            // item is kept when its filter is "Video" or "Audio", because Live items are matched
            // on their filter field.
            if (displayType.equalsIgnoreCase("latest")) {
                articleList = filterItems(articles, "all");
            }
            else if (displayType.equalsIgnoreCase("latest")) {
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
                // Only league-videos uses filterItemsHighlights. An item of type "Highlight" is
                // kept because "Highlights".contains("Highlight") is true.
                articleList = filterItemsHighlights(articles, "Highlights");
            }

        }

        // The model may call back off the UI thread, so the adapter is set through runOnUiThread.
        // getActivity() is null once detached, and in that case nothing is posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (viewCreated) {
                            // A non-empty result gets a brand new adapter. An empty one calls
                            // showEmptyLayout and sets no adapter.
                            if (articleList.size() > 0)
                                getListView().setAdapter(
                                        createNewNewsListingAdapter(articleList));
                            else
                                showEmptyLayout();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    @Override
    public void onNewsFailure() {

    }

    /**
     * Builds a new adapter on every update and keeps the latest one in newsListingAdapter. The
     * expanded row layout is used exactly when useExpandedLayout is true.
     */
    private BaseAdapter createNewNewsListingAdapter(
            ArrayList<Article> articles) {
        if (useExpandedLayout) {
            newsListingAdapter = new NewsListingAdapter(getActivity(),
                    R.layout.list_item_layout_article_expanded, articles,
                    useExpandedLayout);
        }
        else {
            newsListingAdapter = new NewsListingAdapter(getActivity(),
                    R.layout.list_item_layout_article, articles,
                    useExpandedLayout);
        }
        return newsListingAdapter;
    }

    /**
     * Any filter other than "all" is matched with String.contains, which is case-sensitive. Live
     * items are matched on their filter field, and all other items on their type. With
     * "Video,Live", a Video item is kept, a Live item with filter "Video" is kept, and a Live item
     * with filter "Audio" is dropped. An article with no type, or a Live item with no filter, is
     * dropped too.
     */
    private synchronized ArrayList<Article> filterItems(
            ArrayList<Article> articles, String filter) {
        // Overwritten on every pass, so the paging screen always receives the filter of the most
        // recent update. Both filter methods are synchronized on the fragment, so two passes
        // cannot interleave their writes.
        currentFilter = filter;
        ArrayList<Article> arts = new ArrayList<Article>();

        // "all" is compared ignoring case, while type matching below uses case-sensitive contains.
        if (filter.equalsIgnoreCase("all")) {
            for (int i = 0; i < articles.size(); i++) {
                LogUtils.LOGI(TAG, articles.get(i).title);
                arts.add(articles.get(i));
            }
        } else {
            for (int i = 0; i < articles.size(); i++) {
                // The "Live" check ignores case, but the match on the filter field does not: a
                // Live item with filter "video" is dropped by "Video,Live".
                if ("Live".equalsIgnoreCase(articles.get(i).type)) {
                    if (articles.get(i).filter != null && filter.contains(articles.get(i).filter)) {
                        arts.add(articles.get(i));
                    }
                } else {
                    if (articles.get(i).type != null && filter.contains(articles.get(i).type)) {
                        arts.add(articles.get(i));
                    }
                }
            }
        }
        return arts;
    }

    /**
     * Same matching as the non-"all" branch of filterItems but without the "all" shortcut. Because
     * contains matches substrings, both "Highlight" and "Highlights" types pass the "Highlights"
     * filter.
     */
    private synchronized ArrayList<Article> filterItemsHighlights(
            ArrayList<Article> articles, String filter) {
        currentFilter = filter;
        ArrayList<Article> arts = new ArrayList<Article>();

        for (int i = 0; i < articles.size(); i++) {
            if ("Live".equalsIgnoreCase(articles.get(i).type)) {
                if (articles.get(i).filter != null && filter.contains(articles.get(i).filter)) {
                    arts.add(articles.get(i));
                }
            } else {
                if (articles.get(i).type != null && filter.contains(articles.get(i).type)) {
                    arts.add(articles.get(i));
                }
            }
        }
        return arts;
    }

    /**
     * Routes a tapped row by article type. Null items, items without a type and ads are ignored,
     * and any exception thrown while routing is logged rather than propagated.
     */
    private AdapterView.OnItemClickListener newsListener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("static-access")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            LogUtils.LOGI(TAG, "News item clicked");
            Article article;
            try {
                // Reads the item from the list's current adapter rather than from articleList.
                article = (Article) parent.getAdapter().getItem(position);
                if (article != null && article.type != null && !article.isAd) {
                    // Points items open the portal and skip both tracking and the routing below.
                    if (article.type.equalsIgnoreCase("mPoints")) {
                        PointsUtility.getInstance().loadPortal(getActivity());
                    } else {
                        // Tracks before routing, so every non-points item is tracked whichever
                        // branch then handles it.
                        trackKahunaForArticleType(article);
                        LogUtils.LOGI(TAG, "News item clicked: " + article.type);
                        if (article.type.equalsIgnoreCase("Twitter")) {

                            UIUtils.loadTweet((BaseActivity) getActivity(), article.id,
                                    article.website_content_url);

                        }
                        // Launch in popover
                        else if (article.type.equalsIgnoreCase("Draft")) {
                            // Draft items open content_url in a popover web view instead of a
                            // detail screen.
                            showPopoverWebViewFromUrl(article.content_url,false);
                        } else if (article.type.equalsIgnoreCase("Live")
                                && article.filter.equalsIgnoreCase("Audio")
                                && Settings.launchFromListing(getActivity())) {
                            // When launchFromListing is false, Live and Video items skip their
                            // player branches and fall through to the detail screen at the end of
                            // the chain.
                            TrackingFacade.trackEvent("live-audio-play-button-tapped", article.type, article.title, article.filter);
                            // The streaming URL wins when present. A null or empty one falls back
                            // to media_url.
                            if (article.streaming_media_url != null
                                    && article.streaming_media_url.length() > 0) {
                                playAudio(article.streaming_media_url,
                                        article.title);
                            } else {
                                playAudio(article.media_url, article.title);
                            }
                        } else if (article.type.equalsIgnoreCase("Live")
                                && article.filter.equalsIgnoreCase("Video")
                                && Settings.launchFromListing(getActivity())) {
                            TrackingFacade.trackEvent("live-video-play-button-tapped", article.type, article.title, article.filter);
                            playVideo(article.media_url, article);
                        } else if (article.type.equalsIgnoreCase("Video")
                                && article.media_url != null
                                && article.media_url.length() > 0
                                && Settings.launchFromListing(getActivity())) {
                            TrackingFacade.trackEvent("video-play-button-tapped", article.type, article.title, article.filter);
                            playVideo(article.media_url, article);
                        } else if (article.type.equalsIgnoreCase("Highlight")
                                && article.media_url != null
                                && !article.media_url.isEmpty()) {
                            // Highlight items play whenever media_url is non-empty, without
                            // consulting launchFromListing; with an empty URL they fall through to
                            // the detail screen.
                            TrackingFacade.trackEvent("video-play-button-tapped", article.type, article.title, article.filter);
                            playVideo(article.media_url, article);
                        } else if (article.type.equalsIgnoreCase("gallery")) {
                            // use gallery pictures activity
                            Intent i = new Intent(getActivity(),
                                    GalleryPicturesActivity.class);
                            // The gallery screen gets the whole article, with the share title and
                            // URL alongside it.
                            i.putExtra(
                                    "gallerypictures_gallery",
                                    article);
                            i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                            i.putExtra("com.vallavel.adeptsports.share_url",
                                    article.website_content_url);
                            startActivity(i);

                        } else {
                            // With paging enabled, the detail screen receives currentFilter and
                            // the article id rather than the article itself.
                            if (PreferenceManager
                                    .getDefaultSharedPreferences(getActivity())
                                    .getBoolean(
                                            "preference_enable_article_paging",
                                            false)) {
                                Intent i = new Intent(getActivity(),
                                        NewsDetailPagingActivity.class);
                                i.putExtra(
                                        "com.vallavel.adeptsports.ui.articles.article_filter",
                                        currentFilter);
                                i.putExtra(
                                        "com.vallavel.adeptsports.ui.articles.article_id",
                                        article.id);
                                i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                                i.putExtra("com.vallavel.adeptsports.share_url",
                                        article.website_content_url);
                                startActivity(i);
                            } else {
                                // Chooses between a web view of content_url and the native detail
                                // screen.
                                if (Settings
                                        .shouldLoadArticleDetailAsWebView()) {
                                    LogUtils.LOGI(TAG, "Load as webview");
                                    Intent i = new Intent(getActivity(),
                                            NewsDetailWebViewActivity.class);
                                    // Share extras are added only for a URL that does not start
                                    // with "/"; a site-relative one leaves the web view without
                                    // share data.
                                    if (article.website_content_url != null
                                            && !article.website_content_url
                                                    .startsWith("/")) {
                                        i.putExtra("com.vallavel.adeptsports.share_title",
                                                article.title);
                                        i.putExtra("com.vallavel.adeptsports.share_url",
                                                article.website_content_url);
                                    }
                                    i.putExtra("news_detail_url",
                                            article.content_url);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(getActivity(),
                                            NewsDetailActivity.class);
                                    // The native screen gets the whole article under
                                    // EXTRA_ARTICLE, which NewsDetailActivity.onCreatePane reads
                                    // back as its single-article case.
                                    i.putExtra(NewsDetailActivity.EXTRA_ARTICLE, article);
                                    i.putExtra("com.vallavel.adeptsports.share_title", article.title);
                                    i.putExtra("com.vallavel.adeptsports.share_url",
                                            article.website_content_url);
                                    startActivity(i);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "News click failed.", e);
            }
        }

    };

    /**
     * A News item sends two events, but only when displayType equals "latest" or "news",
     * ignoring case. Video, Highlight, Audio, Photo and Gallery items send one event each. All
     * other cases send nothing.
     */
    private void trackKahunaForArticleType(Article a) {
        // Only called from the click listener, which has already checked that a.type is not null.
        if (a.type.equalsIgnoreCase("News")
                && displayType.equalsIgnoreCase("latest")) {
            KahunaUtil
                    .trackEvent(getString(R.string.kahuna_track_view_latest));
            KahunaUtil
                    .trackEvent(getString(R.string.kahuna_track_view_article));

        } else if (a.type.equalsIgnoreCase("News")
                && displayType.equalsIgnoreCase("news")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_news));
            KahunaUtil
                    .trackEvent(getString(R.string.kahuna_track_view_article));

        } else if (a.type.equalsIgnoreCase("Video")
                || a.type.equalsIgnoreCase("Highlight")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_video));
        } else if (a.type.equalsIgnoreCase("Audio")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_audio));
        } else if (a.type.equalsIgnoreCase("Photo")
                || a.type.equalsIgnoreCase("Gallery")) {
            KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_photo));
        }
    }

    /**
     * Asks the package manager for activities that can take the intent with MATCH_DEFAULT_ONLY; an
     * empty list means startActivity would have nothing to launch. It dereferences getActivity(),
     * so the fragment must be attached.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getActivity().getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Overload without an article, so no VideoDetails or league extras are added.
     */
    public boolean playVideo(final String videoUrl) {
        return playVideo(videoUrl, null);
    }

    public boolean playVideo(final String videoUrl, Article a) {

        try {
            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);

            if (a != null) {
                // The league flag is always put, true or false, whenever an article is given.
                if (a.is_league)
                    i.putExtra("VideoPlayer.is_league_video", true);
                else
                    i.putExtra("VideoPlayer.is_league_video", false);
                if (a.category != null && !a.category.isEmpty())
                    i.putExtra("VideoPlayer.league_ad_sponsor", a.category);

                VideoDetails vd = new VideoDetails();
                vd.setTitle(a.title);
                vd.setId(a.id);
                vd.setDuration(a.duration);
                // Compared ignoring case, so items of type "Live" are marked as live.
                if (a.type.equalsIgnoreCase("LIVE")) {
                    vd.setIsLive(true);
                }
                i.putExtra("VideoPlayer.video_details", vd);
            }

            i.putExtra("video_url", videoUrl);

            // isWatchingVideo is set only on the branches that actually start an activity.
            if (isCallable(i)) {
                isWatchingVideo = true;
                startActivity(i);
            } else {

                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(Uri.parse(videoUrl), "video/*");

                    if (isCallable(viewIntent)) {
                        isWatchingVideo = true;
                        startActivity(viewIntent);
                    } else {
                        UIUtils.showCantPlayVideoDialog(getActivity());
                    }
                } catch (Exception x) {
                    return false;
                }
            }

        } catch (Exception e) {
            String lowerUrl = videoUrl.toLowerCase();
            try {
                // Reached when anything in the first attempt throws. It goes straight to the
                // generic viewer and does not retry the in-app player.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(videoUrl), "video/*");

                if (isCallable(i)) {
                    isWatchingVideo = true;
                    startActivity(i);
                } else {
                    UIUtils.showCantPlayVideoDialog(getActivity());
                }
            } catch (Exception x) {
                return false;
            }
        }

        return true;

    }

    /**
     * Shows the points screen for the audio-view string, then hands the URL and title to the
     * application's shared player. Always returns true.
     */
    public boolean playAudio(String audioUrl, String title) {
        PointsUtility.getInstance().presentActivity(getActivity(),getString(R.string.points_view_audio));
        BaseApplication.playAudio(audioUrl, title);
        return true;
    }

    /**
     * Opens the post in the installed external app when both the package check and the profile
     * load succeed; otherwise, or on any exception, it opens the hosting activity's popover web
     * view. A URL containing the checked host is split on "/" with StringUtils.split, which skips
     * empty pieces, so ".../status/123" and ".../status/123/" both give "123". Any other string is
     * passed on unchanged.
     */
    private void loadTweet(String website_content_url) {

        if (UIUtils.isAppInstalled(getActivity(),
                "com.twitter.android")) {
            try {
                String profileName = "";
                if (website_content_url.contains("twitter.com")) {
                    String[] spString = StringUtils.split(
                            website_content_url, "/");
                    profileName = spString[spString.length - 1];
                } else {
                    profileName = website_content_url;
                }

                if (UIUtils.loadProfileForExternalApp(getActivity(),
                        "twitter://tweet?tweet=", profileName)) {
                    return;
                }

            } catch (Exception e) {
            }
        }
        ((BaseActivity) getActivity())
                .showPopoverWebview(website_content_url);

    }

    public String getDisplayType() {
        return displayType;
    }

}
