/*
 * Shows one article in detail: a native header (title, date line, lead image with a media overlay,
 * comment and audio-download buttons) above the article body, which is rendered as HTML in a
 * WebView, plus an optional bottom banner ad. The article either comes in the fragment arguments
 * or is fetched asynchronously through NewsDetailViewModel. The view model answers through
 * onArticleDownloaded, onArticleFailure or onArticleWebsiteContentUrlFailure; the observer is
 * registered in onAttach, before onViewCreated makes any request. Links tapped inside the WebView
 * pass through the WebViewClient, which sends video files to a player, article deep links back to
 * the view model and roster links to RosterDetailActivity, lets a few load in place, and asks
 * before opening anything else in a browser. The article field is shared by loadArticle, the media
 * tap handler, comments and audio download, and isWatchingVideo links playVideo to onResume so
 * video points are granted after returning.
 */
package com.vallavel.adeptsports.ui.articles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavel.adeptsports.BaseApplication;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.NewsDetailViewModel;
import com.vallavel.adeptsports.io.viewmodel.NewsViewModel;
import com.vallavel.adeptsports.provider.AdeptSportsDBContract;
import com.vallavel.adeptsports.provider.RosterRecord;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.adeptsports.ui.photos.GalleryPicturesActivity;
import com.vallavel.adeptsports.ui.team.RosterDetailActivity;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.DeepLinkManager;
import com.vallavel.shared.util.FileUtility;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.TrackingFacade;
import com.vallavel.shared.util.UIUtils;
import com.vallavel.shared.util.media.VideoDetails;
import com.vallavel.shared.util.media.VideoPlayerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.robotoworks.mechanoid.db.SQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewsDetailLoadingItemFragment extends Fragment implements NewsDetailViewModel.NewsDetailViewModelObserver, NewsViewModel.NewsViewModelObserver {
    private final static String TAG = LogUtils.makeLogTag(NewsDetailLoadingItemFragment.class);

    /**
     * Static and only read in onViewCreated; when true, the WebView cache is cleared each time the
     * view is created.
     */
    private static boolean CLEAR_CACHE_ON_LOAD = false;
    /**
     * Set just before a video player activity is started and cleared in onResume, so points for
     * viewing a video are granted once, on return to this screen.
     */
    private boolean isWatchingVideo = false;
    private View rootView;
    private TextView articleTitle;
    private TextView articleDate;
    private ImageView articleImage;
    private ImageView articleImagePlayButton;
    private Button commentButton;
    private Button downloadButton;
    private TextView audioText;
    private ProgressDialog dialog;
    /**
     * Deep link last handed to the view model from the WebView; onArticleWebsiteContentUrlFailure
     * opens it in a popover when the lookup fails. Stays empty for loads started from the fragment
     * arguments.
     */
    private String savedDeepLink = "";

    private Article article;
    private String articleId;
    /**
     * Last URL given to setAndLoadUrl; loadNewArticle loads it again after resetting the WebView
     * history.
     */
    private String url;
    /**
     * Ad section key used by loadBottomAd to look up an ad unit, fixed in onCreate.
     */
    private String section;

    private ScrollView mScrollView;

    //Loading External URLs
    private Uri currentRequestedUri;
    /**
     * Built in onCreate and used as both buttons of the "Load in Browser?" dialog; the Yes button
     * opens currentRequestedUri, which the WebViewClient sets just before showing the dialog.
     */
    protected DialogInterface.OnClickListener mLoadExternalUrlClickListener;

    private PublisherAdView adView;

    //WebView
    protected ViewGroup mRootView;
    private WebView mWebView;
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning false keeps the WebView's default handling of page console messages.
            return false;
        }

    };

    /**
     * Routes every link the article page tries to open. Returning true means this code has handled
     * the link and the WebView must not navigate; returning the superclass result lets the WebView
     * load the page itself.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Sets the cache mode back to the default after each page finishes, so later loads use
            // normal caching.
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // Load errors are both logged and shown to the user as a long toast carrying the
            // WebView error code and description.
            LogUtils.LOGE(TAG, "Error " + errorCode + ": " + description);
            Toast.makeText(view.getContext(), "Error " + errorCode + ": " + description, Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defaults to true, so a link is treated as handled unless a branch below says
            // otherwise.
            boolean result = true;
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.contains(".mp4") || lowerUrl.contains(".3gp") || StringUtils.endsWithIgnoreCase(Uri.parse(url).getPath(), ".ts") || lowerUrl.contains(".webm") || lowerUrl.contains("rtsp:")) {
                result = playVideo(url);
            } else if (lowerUrl.contains("twitter") && lowerUrl.contains("intent") && lowerUrl.contains("tweet")) {
                // This branch and the next three (tweet intents, account sign-in, OAuth pages and
                // live-blog pages) are left to the default WebViewClient behaviour, so they load
                // inside this WebView rather than triggering the browser prompt.
                result = super.shouldOverrideUrlLoading(view, url);
            } else if (lowerUrl.contains("accounts.google")) {
                result = super.shouldOverrideUrlLoading(view, url);
            } else if (lowerUrl.contains("facebook") && lowerUrl.contains("oauth")) {
                result = super.shouldOverrideUrlLoading(view, url);
            } else if (lowerUrl.contains("coveritlive")) {
                result = super.shouldOverrideUrlLoading(view, url);
            } else {
                if (!lowerUrl.contains("app://") || !lowerUrl.contains("article")) {
                    // Article deep links are resolved by the view model instead of being loaded;
                    // the result arrives in onArticleDownloaded, or in
                    // onArticleWebsiteContentUrlFailure, which opens the saved link in a popover.
                    if (DeepLinkManager.isArticleDeepLink(lowerUrl)) {
                        savedDeepLink = url;
                        NewsDetailViewModel.getInstance(getActivity()).getArticleForWebsiteContentUrl(url);
                        return result;
                    }
                    if (lowerUrl.contains("/team/roster/")) {
                        String[] sep = url.split("\\/");
                        String linkId = sep[sep.length-1];
                        // Looks up the first local roster row whose link_id matches. If no row
                        // exists or it has no content URL, the code falls through to the browser
                        // prompt.
                        RosterRecord rosRec = (RosterRecord) SQuery.newQuery()
                                .expr("link_id", " = ", linkId)
                                .selectFirst(AdeptSportsDBContract.Roster.CONTENT_URI);
                        if (rosRec != null) {
                            String urlStr = rosRec.getContentUrl();
                            String name = rosRec.getDisplayName();
                            if (urlStr != null && urlStr.length() > 0) {
                                Intent intent = new Intent(getActivity(), RosterDetailActivity.class);
                                intent.putExtra("com.vallavel.adeptsports.ui.team.player_name", name);
                                intent.putExtra("com.vallavel.adeptsports.ui.team.player_content_url", urlStr);
                                startActivity(intent);
                                return result;
                            }
                        }
                    } else if (lowerUrl.contains("app://pushonstack") && lowerUrl.contains("player_detail")) {
                        // In-app player links are not loaded; the player name and content URL are
                        // pulled out of the URL's query text and passed to the player detail
                        // screen.
                        view.stopLoading();
                        String name = StringUtils.substringAfter(url, "&title=");
                        if (name != null) {
                            name = name.replace("%20", " ");
                        }
                        String pUrl = StringUtils.substringBetween(url, "?url=", "&");
                        Intent intent = new Intent(getActivity(), RosterDetailActivity.class);
                        intent.putExtra("com.vallavel.adeptsports.ui.team.player_name", name);
                        intent.putExtra("com.vallavel.adeptsports.ui.team.player_content_url", pUrl);
                        startActivity(intent);
                        return result;
                    }
                }
                // Stops any load already started, remembers the URI for the dialog listener and
                // asks the user. Because result stays true, the WebView itself never navigates to
                // the link; only the Yes button leaves the app.
                view.stopLoading();
                //ask before opening anything else in an external browser
                currentRequestedUri = Uri.parse(url);
                (new AlertDialog.Builder(getActivity()))
                        .setTitle("Load in Browser?")
                        .setMessage(
                                "Do you want to leave the app and open this link in a browser?")
                        .setNegativeButton("No", mLoadExternalUrlClickListener)
                        .setPositiveButton("Yes", mLoadExternalUrlClickListener).show();
            }
            // Reached by the video branch, whose value comes from playVideo, by the four in-place
            // branches with the superclass result, and by the browser prompt with true.
            return result;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set up alert
        mLoadExternalUrlClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Yes dismisses the dialog and opens currentRequestedUri with ACTION_VIEW; No only
                // dismisses it. Other button values are ignored.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        dialog.dismiss();
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW).setData(currentRequestedUri));
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        // Key passed to AdManager when the bottom ad is loaded.
        section = "article_detail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // mRootView is kept because getWebView first looks for the WebView inside it.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_webview, container, false);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        //Manually change focus to webview in scrollview
        mScrollView = (ScrollView)view.findViewById(R.id.article_detail_scrollview);
        // The scroll view takes focus before its children, and each touch requests focus from
        // touch. Returning false from the listener leaves the event unconsumed, so normal
        // scrolling and taps on the WebView still work.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        articleTitle = (TextView)view.findViewById(R.id.news_detail_title);
        articleDate = (TextView)view.findViewById(R.id.news_detail_date);
        articleImage = (ImageView)view.findViewById(R.id.news_detail_image);
        articleImagePlayButton = (ImageView)view.findViewById(R.id.news_detail_image_play_button);
        // The play overlay, comment button and download button start hidden; loadArticle shows
        // whichever ones the article type calls for.
        articleImagePlayButton.setVisibility(View.GONE);

        commentButton = (Button)view.findViewById(R.id.news_detail_comment_button);
        commentButton.setVisibility(View.GONE);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments();
            }
        });

        downloadButton = (Button)view.findViewById(R.id.news_detail_download_audio_button);
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAudio();
            }
        });
        audioText = (TextView)view.findViewById(R.id.detail_audio_text);
        // Resolving the WebView here attaches the clients and settings before any URL or HTML is
        // loaded into it.
        getWebView();
        if (CLEAR_CACHE_ON_LOAD) {
            getWebView().clearCache(true);
        }
        // Arguments are checked in order: a full article is shown at once; otherwise a website
        // URL, or an id together with a type, starts an async fetch and shows the progress dialog
        // until a view-model callback hides it. An id without a type loads nothing.
        if (getArguments() != null) {
            if (getArguments().containsKey("com.vallavel.adeptsports.ui.articles.article")) {
                LogUtils.LOGI(TAG, "has article. loading");
                loadNewArticle((Article)getArguments().getSerializable("com.vallavel.adeptsports.ui.articles.article"));
            } else if (getArguments().containsKey("com.vallavel.adeptsports.ui.articles.article_url")){
                LogUtils.LOGI(TAG, "has article url. loading");
                NewsDetailViewModel.getInstance(getActivity()).getArticleForWebsiteContentUrl(getArguments().getString("com.vallavel.adeptsports.ui.articles.article_url"));
                showDialog();
            } else if (getArguments().containsKey("com.vallavel.adeptsports.ui.articles.article_id") && getArguments().containsKey("com.vallavel.adeptsports.ui.articles.article_type")) {
                LogUtils.LOGI(TAG, "has article id/type. loading");
                NewsDetailViewModel.getInstance(getActivity()).getArticleForIdAndType(getArguments().getString("com.vallavel.adeptsports.ui.articles.article_id"), getArguments().getString("com.vallavel.adeptsports.ui.articles.article_type"));
                showDialog();
            }
        }

        // The bottom ad is requested whether or not an article was found in the arguments.
        loadBottomAd();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here, before onViewCreated issues any request, lets this fragment receive
        // the view-model callbacks for its own requests.
        NewsDetailViewModel.getInstance(activity).registerObserver(this);
        // A new progress dialog is made on each attach; showDialog and hideDialog do nothing while
        // it is null.
        dialog = new ProgressDialog(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes this observer so a detached fragment gets no more article callbacks.
        NewsDetailViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Loads a blank page before the view goes away, then drops the WebView reference so the
        // next getWebView call looks it up again; the banner ad is destroyed as well.
        mWebView.loadUrl("about:blank");
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
        mWebView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Grants the video-viewing points when returning from a player started by playVideo, then
        // clears the flag so it happens only once per launch.
        if (getActivity() != null && isWatchingVideo) {
            isWatchingVideo = false;
            PointsUtility.getInstance().presentActivity(getActivity(), getActivity().getString(R.string.points_view_video));
        }
    }

    private void showDialog() {
        // Both dialog helpers post to the UI thread, so they can be called from view-model
        // callbacks; they do nothing while detached or before onAttach has created the dialog.
        if (getActivity() != null && dialog != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("Loading");
                    dialog.show();
                }
            });
        }
    }

    private void hideDialog() {
        if (getActivity() != null && dialog != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Replaces whatever the WebView shows with a new URL and an empty back history. Any exception,
     * such as getWebView returning null before the view exists, is caught and only logged.
     */
    public void setAndLoadUrl(final String _url){
        LogUtils.LOGI(TAG, "Loading url: " + _url);
        // blank the page and clear the history before loading the new url
        url = _url;
        try {
            // The page is blanked, history cleared, any remaining back entries walked off and
            // history cleared again, so Back cannot return to an earlier article once the new URL
            // loads.
            getWebView().loadUrl("about:blank");
            getWebView().clearHistory();
            while (getWebView().canGoBack()) {
                getWebView().goBack();
            }
            getWebView().clearHistory();
            getWebView().loadUrl(url);
            disableScrolling();
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "View not loaded");
        }
    }

    /**
     * Reloads the webview
     */
    public void reloadWebview() {
        getWebView().reload();
    }

    /**
     * Get the webview belonging to this fragment.
     *
     * @return WebView.
     */
    public WebView getWebView() {
        // Lazily resolves the WebView, first from the inflated root and then from getView(); if
        // both lookups throw, null is returned. Clients and settings are applied only on this
        // first resolution, so they are set once per WebView instance.
        if (mWebView == null) {
            try {
                mWebView = (WebView) mRootView.findViewById(R.id.detail_webview);
            } catch (Exception ex) {
                //using locally inflated view so need to use getView
                try {
                    mWebView = (WebView) getView().findViewById(R.id.detail_webview);
                } catch (Exception ex1) {
                    LogUtils.LOGE(TAG, "set url called before view loaded");
                    return null;
                }
            }

            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setWebViewClient(mWebViewClient);

            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setAllowFileAccess(true);
            // JavaScript, pop-up windows opened by script, DOM storage, file access and automatic
            // image loading are all enabled for the article page.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);
        }

        return mWebView;
    }

    /**
     * Checks whether the underlying WebView can navigate backwards or not.
     * @see android.webkit.WebView#canGoBack()
     *
     * @return True if the WebView has at least one history item (page it can go back to).
     */
    public boolean canWebViewGoBack() {
        // Both navigation helpers go through getWebView, so they resolve the WebView on first use.
        return getWebView().canGoBack();
    }

    /**
     * Move the underlying WebView back a single history item. This will likely result in the viewable
     * contents in the WebView changing.
     * @see android.webkit.WebView#goBack()
     */
    public void goBack() {
        getWebView().goBack();
    }

    /**
     * Helper method to disable scrolling
     */
    protected void disableScrolling(){
        // Works on the field directly, so it does nothing until getWebView has resolved the
        // WebView; only the scrollbars are hidden.
        if (mWebView != null) {
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * A null article is ignored and leaves the current one on screen. Otherwise the WebView
     * history is reset the same way as in setAndLoadUrl, then loadArticle renders the new
     * article's HTML and header.
     */
    public void loadNewArticle(Article newArticle){
        if (newArticle != null) {
            article = newArticle;

            try {
                getWebView().loadUrl("about:blank");
                getWebView().clearHistory();
                while (getWebView().canGoBack()) {
                    getWebView().goBack();
                }
                getWebView().clearHistory();
                getWebView().loadUrl(url);
                disableScrolling();
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, "View not loaded");
            }

            loadArticle();
        }
    }

    private void loadArticle() {
        if (article != null) {
            String imageUrl = article.detail_image;
            // The article HTML is built by the article itself and loaded with the configured base
            // URL, so relative links and resources in the body resolve against that URL.
            getWebView().loadDataWithBaseURL(getString(R.string.setting_article_webview_baseurl), article.getHtml(getActivity()), "text/html", "UTF-8", null);

            articleTitle.setText(article.title);
            // Live articles show "Now". Otherwise the line is built in steps, for example "Posted
            // 2 hours ago by Sam // News": the time ago from publish_datetime, or time_since when
            // that is empty, then the author if present, then the type.
            if (article.type != null && article.type.equalsIgnoreCase("Live")) {
                articleDate.setText("Now");
            } else {
                if (article.publish_datetime != null
                        && article.publish_datetime.length() > 0) {
                    articleDate.setText("Posted "
                            + UIUtils.getTimeAgo(article.publish_datetime, getActivity()));
                } else {
                    articleDate.setText("Posted " + article.time_since);
                }
                if (article.author != null && article.author.length() > 0) {
                    articleDate.setText(articleDate.getText() + " by "
                            + article.author);
                }
                articleDate.setText(articleDate.getText() + " // " + article.type);
                articleDate.setVisibility(View.VISIBLE);
            }

            // From here on, type is dereferenced without null checks, so the article must carry it.
            if (article.type.equalsIgnoreCase("Live") && Settings.useAppLiveIcon()) {
                // Live articles use the bundled live image when the setting asks for it; every
                // other article loads detail_image through Picasso, with the default thumbnail as
                // placeholder and on error.
                Picasso.with(getActivity()).load(R.drawable.default_live_wide)
                        .into(articleImage);
            } else {
                Picasso.with(getActivity()).load(imageUrl)
                        .placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb)
                        .into(articleImage);
            }

            // && binds tighter than ||, so the audio label shows for Live articles filtered as
            // Audio and for every Audio article.
            if (article.type.equalsIgnoreCase("Live") && "Audio".equalsIgnoreCase(article.filter) || article.type.equalsIgnoreCase("Audio")) {
                audioText.setVisibility(View.VISIBLE);
            } else {
                audioText.setVisibility(View.GONE);
            }

            // The image becomes tappable with a play overlay when the article has a media URL, or
            // when it is a Gallery without one; otherwise the overlay stays hidden and no tap
            // handler is set here.
            if (article.media_url == null || article.media_url.length() <= 0) {
                if (article.type.equalsIgnoreCase("Gallery")) {
                    updatePlayButtonForArticle(article);
                    articleImage.setOnClickListener(mediaClickListener);
                    articleImagePlayButton.setVisibility(View.VISIBLE);
                } else {
                    articleImagePlayButton.setVisibility(View.GONE);
                }
            } else {
                updatePlayButtonForArticle(article);
                articleImage.setOnClickListener(mediaClickListener);
                articleImagePlayButton.setVisibility(View.VISIBLE);
            }

            // Comments are offered only for News and Blog articles, and only when the setting
            // enables them.
            if ((article.type.equalsIgnoreCase("News") || article.type.equalsIgnoreCase("Blog")) && Settings.hasNewsBlogComments()) {
                commentButton.setVisibility(View.VISIBLE);
            }

            // Audio articles get the download button and never the comment button.
            if (article.type.equalsIgnoreCase("Audio")) {
                downloadButton.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }

            // Points for reading news are granted when the article's filter is "News", ignoring
            // case.
            if ("News".equalsIgnoreCase(article.filter)) {
                PointsUtility.getInstance().presentActivity(getActivity(), getActivity().getString(R.string.points_view_news));
            }

            //Analytics
            trackForArticle(article);
        }
    }

    /**
     * Maps the article to tracking values: "Gallery" gives photos/gallery, "News" gives
     * news/article, and any other type uses its lower-cased type and filter, so a Video with a
     * null filter gives "video" and "". A non-empty author is added as an "article_author="
     * parameter.
     */
    private void trackForArticle(Article trackedArticle) {
        if (trackedArticle != null) {
            String type = "photos";
            String subtype = "gallery";
            if (trackedArticle.type
                    .equalsIgnoreCase("gallery")) {
                type = "photos";
                subtype = "gallery";
            } else if (trackedArticle.type
                    .equalsIgnoreCase("news")) {
                type = "news";
                subtype = "article";
            } else {
                type = trackedArticle.type
                        .toLowerCase();
                subtype = StringUtils.defaultString(trackedArticle.filter).toLowerCase();
            }

            if (trackedArticle.author != null && trackedArticle.author.length() > 0) {
                TrackingFacade.trackPageView("latest-news-detail", type, trackedArticle.title, subtype, "article_author="+trackedArticle.author);
            } else {
                TrackingFacade.trackPageView("latest-news-detail", type, trackedArticle.title, subtype);
            }
        }
    }

    /**
     * Chooses the overlay icon: Video, Gallery and Audio get their own icons; Live uses the video
     * icon when its filter is "Video", the audio icon for any other non-null filter and the live
     * icon when the filter is null; an unknown or null type gets the video icon.
     */
    private void updatePlayButtonForArticle(Article article) {
        if (article.type != null) {
            if (article.type.equalsIgnoreCase("Video")) {
                articleImagePlayButton
                        .setImageDrawable(getResources()
                                .getDrawable(
                                        R.drawable.news_detail_overlay_video));
            } else if (article.type.equalsIgnoreCase("Gallery")) {
                articleImagePlayButton
                        .setImageDrawable(getResources()
                                .getDrawable(
                                        R.drawable.news_detail_overlay_photo));
            } else if (article.type.equalsIgnoreCase("Audio")) {
                articleImagePlayButton
                        .setImageDrawable(getResources()
                                .getDrawable(
                                        R.drawable.news_detail_overlay_audio));
            } else if (article.type.equalsIgnoreCase("Live")) {
                if (article.filter != null) {
                    if (article.filter.equalsIgnoreCase("Video")) {
                        articleImagePlayButton
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.news_detail_overlay_video));
                    } else {
                        articleImagePlayButton
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.news_detail_overlay_audio));
                    }
                } else {
                    articleImagePlayButton
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.news_detail_overlay_live));
                }
            } else {
                articleImagePlayButton.setImageDrawable(getResources()
                        .getDrawable(R.drawable.news_detail_overlay_video));
            }
        } else {
            articleImagePlayButton.setImageDrawable(getResources()
                    .getDrawable(R.drawable.news_detail_overlay_video));
        }
    }

    /**
     * Dispatches a tap on the lead image by type and filter. Live with an Audio filter plays
     * streaming_media_url when it is non-empty, else media_url; Live with a Video filter, Video,
     * and Highlight with a non-empty media_url play video; Audio plays audio; Gallery opens the
     * gallery; any other type does nothing. Each playback path records a tracking event first.
     */
    private View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (article.type.equalsIgnoreCase("Live")
                    && "Audio".equalsIgnoreCase(article.filter)) {
                TrackingFacade.trackEvent("live-audio-play-button-tapped", article.type, article.title, article.filter);
                if (article.streaming_media_url != null
                        && article.streaming_media_url
                        .length() > 0) {
                    playAudio(article.streaming_media_url);
                } else {
                    playAudio(article.media_url);
                }
            } else if (article.type.equalsIgnoreCase("Live")
                    && "Video".equalsIgnoreCase(article.filter)) {
                TrackingFacade.trackEvent("live-video-play-button-tapped", article.type, article.title, article.filter);
                playVideo(article.media_url, article);
            } else if (article.type.equalsIgnoreCase("Video")) {
                TrackingFacade.trackEvent("video-play-button-tapped", article.type, article.title, article.filter);
                playVideo(article.media_url, article);
            } else if (article.type.equalsIgnoreCase("Highlight") && article.media_url != null && !article.media_url.isEmpty() ) {
                TrackingFacade.trackEvent("video-play-button-tapped", article.type, article.title, article.filter);
                playVideo(article.media_url, article);
            } else if (article.type.equalsIgnoreCase("Audio")) {
                TrackingFacade.trackEvent("audio-play-button-tapped", article.type, article.title, article.filter);
                playAudio(article.media_url);
            } else if (article.type.equalsIgnoreCase("Gallery")) {
                loadGallery(article);
            }
        }
    };

    /**
     * Opens the gallery screen with the current article as a serializable extra, plus its title
     * and website URL for sharing.
     */
    private void loadGallery(Article gallery) {
        Intent galleryIntent = new Intent(getActivity(),
                GalleryPicturesActivity.class);
        galleryIntent.putExtra(
                "gallerypictures_gallery",
                article);
        galleryIntent.putExtra(
                "com.vallavel.adeptsports.share_title",
                article.title);
        galleryIntent.putExtra(
                "com.vallavel.adeptsports.share_url",
                article.website_content_url);
        startActivity(galleryIntent);
    }

    /**
     * Used by the WebViewClient for video links, which carry no article, so no video details or
     * league flag are sent.
     */
    public boolean playVideo(String url) {
        return playVideo(url, null);
    }

    public boolean playVideo(String url, Article videoArticle) {
        WebView view = getWebView();
        try {

            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            // With an article, the player gets the league flag and a VideoDetails with title, id,
            // duration, and a live flag when the type is "LIVE" in any case.
            if (videoArticle != null) {
                if (videoArticle.is_league) {
                    i.putExtra("VideoPlayer.is_league_video", true);
                } else {
                    i.putExtra("VideoPlayer.is_league_video", false);
                }

                VideoDetails vd = new VideoDetails();
                vd.setTitle(videoArticle.title);
                vd.setId(videoArticle.id);
                vd.setDuration(videoArticle.duration);
                if (videoArticle.type.equalsIgnoreCase("LIVE")) {
                    vd.setIsLive(true);
                }

                i.putExtra("VideoPlayer.video_details", vd);
            }
            i.putExtra("video_url", url);
            // isWatchingVideo is set only when a player is actually started, so onResume grants
            // points only after a real launch.
            if (isCallable(i)) {
                isWatchingVideo = true;
                startActivity(i);
            } else {
                // try to view the video using another player
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    if (isCallable(intent)) {
                        isWatchingVideo = true;
                        startActivity(intent);
                    } else {
                        UIUtils.showCantPlayVideoDialog(view.getContext());
                    }
                } catch (Exception ex2) {
                    return false;
                }
            }
        } catch (Exception ex) {
            // fall back to an external video player
            url.toLowerCase();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                if (isCallable(intent)) {
                    isWatchingVideo = true;
                    startActivity(intent);
                } else {
                    UIUtils.showCantPlayVideoDialog(view.getContext());
                }
            } catch (Exception ex2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grants the audio points and hands the URL to the application-wide player, labelled with the
     * title currently shown in the header. Always returns true.
     */
    public boolean playAudio(String url) {
        PointsUtility.getInstance().presentActivity(getActivity(), getString(R.string.points_view_audio));
        BaseApplication.playAudio(url, articleTitle.getText().toString());
        return true;
    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY; needs the
     * fragment to be attached, since it uses getActivity().
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Public entry for loading another article asynchronously; the progress dialog stays up until
     * onArticleDownloaded or onArticleFailure hides it.
     */
    public void loadNewsArticleWithTypeAndId(String id, String aType) {
        showDialog();
        NewsDetailViewModel.getInstance(getActivity()).getArticleForIdAndType(id, aType);
    }

    private void loadComments() {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showPopoverWebview(article.content_url + "/comments");
        }
    }

    //region Bottom Ad Logic
    protected void loadBottomAd() {
        // An ad is requested only when AdManager has a tag for the "article_detail" section.
        if (AdManager.getInstance().hasAdForSection(section)) {
            loadBottomAd(AdManager.getInstance().getAdTagForSection(section));
        }
    }

    /**
     * Builds a banner for the given ad unit, pins it to the bottom of the ad container and loads
     * it. The view is kept in adView so onDestroyView can destroy it. Any exception is logged and
     * the screen stays without an ad.
     */
    protected void loadBottomAd(String adUnitId) {
        if (adUnitId != null && adUnitId.length() > 0) {
            try {
                FrameLayout container = (FrameLayout)rootView.findViewById(R.id.detail_container_can_contain_ad);
                if (container != null && getActivity() != null) {
                    // Create an ad.
                    adView = new PublisherAdView(getActivity());
                    adView.setAdUnitId(adUnitId);
                    adView.setAdSizes(AdSize.BANNER);
                    // Create a banner ad. The ad size and ad unit ID must be set before
                    // calling loadAd.

                    // Initiate a generic request to load it with an ad.
                    if (adView != null) {
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                        // The listener keeps the scroll view padding in step with the ad: padding
                        // on load, and on failure padding only if the setting says a default
                        // floating ad is shown instead.
                        adView.setAdListener(new AdListener(){
                            @Override
                            public void onAdLoaded() {
                                addPaddingForAd();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (Settings.hasDefaultFloatingAd()) {
                                    addPaddingForAd();
                                } else {
                                    removePaddingForAd();
                                }
                            }
                        });

                        //add the ad view to the container
                        FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
                        );
                        adView.setLayoutParams(adLayoutParam);

                        adView.setBackgroundColor(rootView.getResources().getColor(R.color.floating_ad_background_color));
                        // The banner overlays the bottom of the container with bottom gravity,
                        // which is why the scroll view gets matching padding once an ad is in
                        // place.
                        container.addView(adView);

                        adView.loadAd(adRequest);
                    }
                }
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, "Error", ex);
            }
        }
    }

    protected void addPaddingForAd() {
        try {
            if (mScrollView != null) {
                float scale = getResources().getDisplayMetrics().density;
                // Converts 50 dp, the height of a standard banner, to pixels: at density 2.0 that
                // is 100 px, at 1.5 it is 75 px. The bottom padding lets the end of the article
                // scroll clear of the banner.
                int extraPadding = (int) (50 * scale);
                mScrollView.setPadding(0, 0, 0, extraPadding);
            }
        } catch (Exception ex) {
            // ignored
        }
    }

    protected void removePaddingForAd() {
        try {
            if (mScrollView != null) {
                // Removes the bottom padding when no ad will cover the content; exceptions are
                // ignored, as in addPaddingForAd.
                mScrollView.setPadding(0, 0, 0, 0);
            }
        } catch (Exception ex) {
            // ignored
        }
    }
    //endregion

    //region NewsDetailViewModel Callbacks
    @Override
    public void onArticleDownloaded(final Article _article) {
        // The field is set before posting, so the runnable and later taps see the new article.
        this.article = _article;
        // With no attached activity the new article is stored but nothing is drawn. Otherwise, on
        // the UI thread, the dialog is hidden, the header and body are rendered, and the host's
        // share intent is updated with the title and website URL.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    loadArticle();
                    if (article != null) {
                        ((BaseActivity)getActivity()).updateShareIntentIfAble(article.title, article.website_content_url);
                    }
                }
            });
        }
    }

    @Override
    public void onArticleFailure() {
        // Hides the progress dialog and tells the user the article was not found; the current
        // content stays as it was.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    Toast.makeText(getActivity(), "Article item was not found.", 1000).show();
                }
            });
        }
    }
    //endregion
    //region NewsViewModelObserver Callbacks
    @Override
    public void onNewsUpdated(ArrayList<Article> _articles) {
    }

    /**
     * The news-list callbacks do no work in this fragment.
     */
    @Override
    public void onNewsFailure() {
    }
    //endregion

    private void downloadAudio() {
        LogUtils.LOGI(TAG, "downloadAudio()");
        // Needs a current article with a media URL; the download is handed to FileUtility as an
        // audio file, and otherwise a toast reports that it cannot start.
        if (article != null && article.media_url != null) {
            LogUtils.LOGI(TAG, "downloadAudio() - " + article.media_url);
            Toast.makeText(getActivity(), "Starting download...", Toast.LENGTH_SHORT).show();
            FileUtility.getInstance(getActivity()).download(article.media_url, FileUtility.FileType.AUDIO);
        } else {
            Toast.makeText(getActivity(), "Unable to download audio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when a website-URL lookup fails. The dialog is hidden, and when the lookup came from
     * a tapped deep link, that link is opened in the host's popover WebView instead.
     */
    @Override
    public void onArticleWebsiteContentUrlFailure() {
        hideDialog();
        if (savedDeepLink != null && savedDeepLink.length() > 0) {
            ((BaseActivity)getActivity()).showPopoverWebview(savedDeepLink);
        }
    }
}
