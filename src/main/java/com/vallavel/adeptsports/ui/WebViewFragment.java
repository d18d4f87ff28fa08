package com.vallavel.adeptsports.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.viewmodel.GalleryViewModel;
import com.vallavel.adeptsports.ui.team.RosterDetailActivity;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.AdUtility;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.UIUtils;
import com.vallavel.shared.util.media.VideoPlayerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.apache.commons.lang3.StringUtils;

public class WebViewFragment extends Fragment {
	/**
	 * Static and non-final, so it applies to every instance; when true, onViewCreated clears the
	 * WebView cache, disk files included, before the first load.
	 */
	private static boolean CLEAR_CACHE_ON_LOAD = false;
    public static final String EXTRA_AD_TO_LOAD = "com.vallavel.adeptsports.ui.webview_ad";
	private static final String TAG = LogUtils.makeLogTag(WebViewFragment.class);
    protected View mLoadingSpinner;
    private String url;
    /**
     * Set from the intent extra only when the arguments carry no URL, and again by setAndLoadUrl;
     * it starts as an empty string rather than null.
     */
    protected String baseUrl = "";
    private static final String SYSTEM_FEATURE_MULTITOUCH = "android.hardware.touchscreen.multitouch";
    protected ViewGroup mRootView;

    public static final String EXTRA_DEFAULT_URL =
            "com.vallavel.adeptsports.ui.extra_default_url";
    
    public static final String EXTRA_HAS_REFRESH =
    		"com.vallavel.adeptsports.ui.has_refresh";


    public static final String EXTRA_SECTION =
            "com.vallavel.adeptsports.ui.webview_section";
    
    /**
     * onCreate resets loadAd to true, so onViewCreated requests a banner unless something clears
     * the flag between those calls; hasMenu comes from EXTRA_HAS_REFRESH and decides whether the
     * options menu is inflated.
     */
    protected boolean loadAd = true, hasMenu = false;
    
    /**
     * Key used to look up this page's ad unit, in loadBottomAd through AdManager and in setSection
     * through AdUtility.
     */
    protected String section = "";
    
    private static final String JAVASCRIPT_INTERFACE_OBJECT_NAME = "AndroidBridge";
    
    protected PublisherAdView adView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAd = true;
        this.setHasOptionsMenu(true);
        
        // Both buttons of the leave-app dialog share this listener. It reads currentRequestedUri
        // when clicked, so it opens the URI stored just before the dialog was shown, in whatever
        // app handles ACTION_VIEW.
        mLoadExternalUrlClickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW)
                                    .setData(currentRequestedUri));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                }
            }
        };
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must hold views with the ids webview and loading_spinner; the ad container is
        // optional and looked up later.
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_webview_with_spinner, container, false);
        mLoadingSpinner = mRootView.findViewById(R.id.loading_spinner);
        
        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Forces the WebView to be set up with its clients before any load, so the first page
        // already reports start, finish and errors.
        getWebView();
        if(CLEAR_CACHE_ON_LOAD){
        	getWebView().clearCache(true);
    	}

        final String defaultUrlToLoad;
        final Bundle args = getArguments();
        // Arguments take priority over the activity intent; baseUrl is only filled in the intent
        // branch here.
        if (args != null && args.containsKey(EXTRA_DEFAULT_URL)) {
            defaultUrlToLoad = args.getString(EXTRA_DEFAULT_URL);
        } else {
            defaultUrlToLoad = getActivity().getIntent()
                    .getStringExtra(EXTRA_DEFAULT_URL);
            baseUrl = getActivity().getIntent()
                    .getStringExtra(EXTRA_DEFAULT_URL);
        }

        if (args != null)
        {
            // Section and refresh flag are read only from the arguments; without arguments they
            // keep "" and false.
            section = args.getString(EXTRA_SECTION, "");
            hasMenu = args.getBoolean(EXTRA_HAS_REFRESH, false);
        }
        
        // With no URL the WebView stays blank, and the spinner shown by getWebView stays visible,
        // because no page ever finishes.
        if (defaultUrlToLoad != null) {
            LogUtils.LOGI(TAG, "Loading Url: " + defaultUrlToLoad);
            getWebView().loadUrl(defaultUrlToLoad);
        }

        if(loadAd) {
            loadBottomAd();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onDestroyView() {
    	// Loading about:blank stops the current page's scripts and media. The field is then
    	// cleared so the next getWebView call looks the WebView up in the new view hierarchy
    	// instead of keeping the destroyed one.
    	mWebView.loadUrl("about:blank");
    	super.onDestroyView();
        mWebView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showProgressDialog() {
        // Posting to the root view runs the toggle on the UI thread's queue, so WebViewClient
        // callbacks can call it directly; the WebView becomes INVISIBLE rather than GONE, so it
        // keeps its layout size during the load.
        mRootView.post(new Runnable() {
            public void run() {
                if (mLoadingSpinner != null)
                    mLoadingSpinner.setVisibility(View.VISIBLE);
                getWebView().setVisibility(View.INVISIBLE);
            }
        });
    }

    public void hideProgressDialog() {
        mRootView.post(new Runnable() {
            public void run() {
                if (mLoadingSpinner != null)
                    mLoadingSpinner.setVisibility(View.GONE);
                getWebView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Writing the URL into the arguments makes a recreated fragment reload this URL in
     * onViewCreated instead of the one it was first given.
     */
    public void setAndLoadUrl(String _url) {
    	if(getArguments() != null)
    		getArguments().putString(EXTRA_DEFAULT_URL, _url);
    	LogUtils.LOGI(TAG, "Loading url: " + _url);
        url = _url;
        baseUrl = _url;
        // If getWebView returns null because the view does not exist yet, the first call throws
        // and is caught here, so calling this too early only logs an error and loads nothing.
        try {
        	getWebView().loadUrl("about:blank");
            getWebView().clearHistory();
            while (getWebView().canGoBack()) {
            	getWebView().goBack();
            }

            getWebView().clearHistory();
            getWebView().loadUrl(url);
            // Only the scroll bars are hidden; the page can still be scrolled.
            disableScrolling();
        } catch (Exception e) {
        	LogUtils.LOGE(TAG, "View not loaded");
        }
        
    }

    public void reloadWebview() {
        getWebView().reload();
    }

    private WebView mWebView;

    /**
     * Looks first in the cached root view, then in getView(); if both lookups throw, it returns
     * null and the WebView stays unconfigured until a later call succeeds.
     */
    public WebView getWebView() {
    	if(mWebView == null){
    		try {
				mWebView = (WebView) mRootView.findViewById(R.id.webview);
			} catch (Exception e) {
				try{
					mWebView = (WebView) getView().findViewById(R.id.webview);
				} catch (Exception e1) {
					LogUtils.LOGE(TAG, "set url called before view loaded");
					return null;
				}
			}
			// The clients and settings are applied once for each WebView instance; because
			// onDestroyView clears the field, a recreated view gets them again.
			mWebView.setWebChromeClient(mWebChromeClient);
			mWebView.setWebViewClient(mWebViewClient);
			
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setAllowFileAccess(true);
	            mWebView.getSettings().setJavaScriptEnabled(true);
	            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	            mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setAllowContentAccess(true);
	            // The spinner shown here is hidden again through hideProgressDialog when a page
	            // finishes.
	            if(mLoadingSpinner != null){
		            mLoadingSpinner.setVisibility(View.VISIBLE);
		   }
    	}
    	return mWebView;
    }

    /**
     * Any exception, including a null WebView, gives false, so the menu handlers get false rather
     * than a crash before the view exists.
     */
    public boolean canWebViewGoBack() {
        try {
            return getWebView().canGoBack();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean canWebViewGoForward() {
        try {
            return getWebView().canGoForward();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This has no exception guard, so the view must already exist; check canWebViewGoBack first.
     */
    public void goBack() {
        getWebView().goBack();
    }
    
    protected void disableScrolling()
    {
    	// Reads the field directly instead of calling getWebView, so before the WebView is set up
    	// this does nothing.
    	if (mWebView != null)
    	{
	    	mWebView.setHorizontalScrollBarEnabled(false);
	    	mWebView.setVerticalScrollBarEnabled(false);
    	}
    }
    
    protected void loadBottomAd()
    {
    	// Uses AdManager's section-to-tag mapping; setSection uses AdUtility instead.
    	if(AdManager.getInstance().hasAdForSection(section))
        {
        	loadBottomAd(AdManager.getInstance().getAdTagForSection(section));
        }
    }
    
    protected void loadBottomAd(String adUnitId)
    {
    	
    	// A null or empty unit id means no banner for this page.
    	if(adUnitId != null && adUnitId.length() > 0)
    	{
    		// The empty catch below swallows any failure in ad setup, so a bad ad configuration
    		// leaves the page without a banner instead of failing the view.
    		try {
    			//check to see if we have an ad container in xml, we don't necessarily need an ad in this layout
                FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.list_container_can_contain_ad);
                // Both the optional container and an attached activity are needed; without them no
                // ad view is created and adView keeps its previous value.
                if(frameLayout != null && getActivity() != null){
	                adView = new PublisherAdView(getActivity());
	                adView.setAdUnitId(adUnitId);
	                adView.setAdSizes(AdSize.BANNER);
	                if(adView != null){
		                PublisherAdRequest adRequest =
		                		new  PublisherAdRequest.Builder().build();
		                // On load, padding reserves room so the banner does not cover the bottom
		                // of the page; on failure, the padding is removed unless a default
		                // floating ad still occupies that spot.
		                adView.setAdListener(new AdListener(){
		    				@Override
		    				public void onAdLoaded() {
		    					addListPaddingForAd();
		    				}
		    				@Override
		    				public void onAdFailedToLoad(int errorCode) {
		    					//If there is a default floating ad loaded thats a global ad will be able to view this ad
		    					if(!Settings.hasDefaultFloatingAd()) {
		    						//we don't have a default ad make sure we move the list up
		    						removeListPaddingForAd();
		    					}
		    				}
		                });
		        
		                // The banner is pinned to the bottom of the FrameLayout and lies over the
		                // WebView, which is why the padding is needed.
		                FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		                adView.setLayoutParams(adLayoutParam);
		                adView.setBackgroundColor(mRootView.getResources().getColor(R.color.floating_ad_background_color));
		                frameLayout.addView(adView);
		           
		                adView.loadAd(adRequest);
               }
             }
			} catch (Exception e) {
			}
    	}
    }
    
    protected void addListPaddingForAd()
    {
    	try {
        	if(getWebView() != null){
    	    	//convert to dp
    	        float scale = getResources().getDisplayMetrics().density;
    	    	// Converts 50 dp to pixels: at density 2.0, 50 × 2.0 = 100 px of bottom padding,
    	    	// the height of a BANNER-sized ad.
    	    	getWebView().setPadding( 0, 0, 0, (int) (50*scale));
        	}
		} catch (Exception e) {
		}
    	
    }
    
    protected void removeListPaddingForAd()
    {
    	try {
        	if(getWebView() != null){
    	    	getWebView().setPadding( 0, 0, 0, 0);
        	}
		} catch (Exception e) {
		}
    }
    


    /**
     * Only copies JavaScript console output to the log; returning false also leaves the WebView's
     * default console handling in place.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            LogUtils.LOGI(TAG, "JS Console message: (" + cm.sourceId() +": "
                    + cm.lineNumber() + ") " + cm.message());
            return false;
        }
    };

    protected DialogInterface.OnClickListener mLoadExternalUrlClickListener;
    /**
     * Last URL offered in the leave-app dialog; each new prompt overwrites it and the dialog
     * listener reads it.
     */
    private Uri currentRequestedUri;
    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
                showProgressDialog();    
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressDialog();
            // Resets the cache mode to LOAD_DEFAULT after every finished page.
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.LOGE(TAG, "Error " + errorCode + ": " + description);
            // Shows the raw error code and description to the user as well as logging them.
            Toast.makeText(view.getContext(), "Error " + errorCode + ": " + description,
                    Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	LogUtils.LOGI(TAG, "Loading URL: " + url);
        	// handled here unless a branch below decides otherwise
        	boolean retVal = true;
        	String urlLower = url.toLowerCase();
        	Uri inUri = Uri.parse(url);
        	String host = inUri.getHost();
        		
        		// These first patterns are passed through to load inside the WebView.
        		if ((urlLower.contains("twitter") &&
        			 urlLower.contains("intent") &&
        			 urlLower.contains("tweet"))){
        			retVal = super.shouldOverrideUrlLoading(view, url);
        		}
        		else if(urlLower.contains("accounts.google")){
        			retVal = super.shouldOverrideUrlLoading(view, url);
        		}
        		else if (urlLower.contains("facebook") &&
       			 urlLower.contains("oauth")){
       				retVal = super.shouldOverrideUrlLoading(view, url);
       			}
        		else if (urlLower.contains("tagboard")){
        			retVal = super.shouldOverrideUrlLoading(view, url);
        		}
        		else if ((urlLower.contains("expapp") ||
        				  urlLower.contains("findexp"))){
        			retVal = super.shouldOverrideUrlLoading(view, url);
        		}
        		else if (urlLower.contains("api.twitter"))
        		{
        			retVal = super.shouldOverrideUrlLoading(view, url);
        		}
        		else if (urlLower.contains("coveritlive")){
        			retVal = super.shouldOverrideUrlLoading(view, url);
        		}

        		else if (urlLower.contains("app://pushonstack")){
        			if (urlLower.contains("player_detail"))
        			{	
        				view.stopLoading();
                        String title = StringUtils.substringAfter(url, "&title=");
        				if(title != null)
        				{
        					title = title.replace("%20", " ");
        				}
        				String content_url = StringUtils.substringBetween(url, "?url=", "&");
        				Intent intent = new Intent(getActivity(), RosterDetailActivity.class);
						intent.putExtra("com.vallavel.adeptsports.ui.team.player_name", title);
						intent.putExtra("com.vallavel.adeptsports.ui.team.player_content_url", content_url);
						startActivity(intent);
        			}
        		}
        		else if(urlLower.contains("skidata_users/")){
        			// The username is taken from the lower-cased URL, so it is stored in
        			// lowercase. It is acted on only when no slash follows it: ".../abc" is stored
        			// and loaded, while ".../abc/edit" is swallowed with retVal true.
        			String username = StringUtils.substringAfter(urlLower, "skidata_users/");
        			if(!username.contains("/"))
        			{
        				try{
	        				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
	        			      Activity.INPUT_METHOD_SERVICE);
	        				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        				}
        				catch(Exception ex){
        					//don't do anything if issue with inputmanager
        				}
        				PointsUtility.getInstance().storeSkidataUsername(username);
        				// History is cleared before the page loads, so Back cannot return to the
        				// pages before sign-in.
        				view.clearHistory();
        				retVal = super.shouldOverrideUrlLoading(view, url);
        			}
        		}
        		else if (urlLower.contains("app://skidata_signout"))
        		{
        			view.stopLoading();
        			PointsUtility.getInstance().logoutSkidataUser();
        			// Sign-out loads the PointsUtility user URL in place and clears history, so
        			// Back cannot reach the signed-in pages.
        			view.loadUrl(PointsUtility.getInstance().getSkidataUserUrl());
        			view.clearHistory();
        			retVal = true;
        		}
        		else if(url.contains("app://updateGameForAlert"))
                {
                    // Consumed without any action, so nothing is loaded.
                    retVal = true;
                }
        		else if(urlLower.contains("app://tweettoplayer")){
        			view.stopLoading();
        			// The handle is everything after "handle=", and the hashtags are the text
        			// between "hashtags=" and "&handle", so hashtags must come before handle. For
        			// "...?hashtags=go&handle=abc" the popover gets screen_name=abc&hashTags=go;
        			// retVal stays true.
        			String username = StringUtils.substringAfter(url, "handle=");
        			String hashtag = StringUtils.substringBetween(url, "hashtags=", "&handle");
        			if(hashtag != null && hashtag.length() > 0){
						((BaseActivity)getActivity()).showPopoverWebview("http://twitter.com/intent/tweet?"
                            	+ "source=webclient&screen_name=" + username + "&" + "hashTags=" + hashtag);
        			}
        			else{
        				((BaseActivity)getActivity()).showPopoverWebview("http://twitter.com/intent/tweet?"
                            	+ "source=webclient&screen_name=" + username);
        			}
        		}
        		else if(url.contains("app://tweet")){
    				//load new tweet dialog
        			view.stopLoading();
                    String hashtag = StringUtils.substringAfter(url, "hashTag=");
                    ((BaseActivity)getActivity()).showPopoverWebview("http://twitter.com/intent/tweet?source=webclient&hashtags=" + hashtag);

                    retVal = false;
                }
    			else if (url.contains("http") && 
    					 url.contains("/intent") &&
    					 url.contains("complete")){
    				// This must come before the plain /intent branch, which would also match a
    				// completed-tweet URL.
    				view.loadUrl(Settings.getTeamTwitterUrl());
    				UIUtils.showDialog(getActivity(), "Tweet Posted", "Your tweet has been posted and you are now signed in.");
    				retVal = true;
    			}
    			else if (url.contains("http") && url.contains("/intent")){
    				// Other intent pages load inside the WebView.
    				retVal = false;
    			}
    			else if (urlLower.contains("app://gametimeaudio") &&
    					 url.contains("auth") &&
    					 url.contains("yes")){
        			Context c = view.getContext();
        			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        			// Two separate commits store the registration flag and the uuid, which is
        			// everything after "&uuid="; both are written even when uuid is missing, as
        			// substringAfter then returns an empty string.
        			sp.edit().putBoolean("live_audio_register_key",
        		                 true).commit();
    				sp.edit().putString("live_audio_uuid",
    						StringUtils.substringAfter(url, "&uuid=")).commit();

                    retVal= true;
    			}
    			else if (url.contains("app://displayPlayerGallery")){
                    // stop webview
                    view.stopLoading();
    				// If the activity does not implement the gallery observer, retVal stays true
    				// and the link does nothing.
    				if(getActivity() != null && getActivity() instanceof GalleryViewModel.GalleryViewModelObserver){
    					LogUtils.LOGI(TAG, "Gallery detail instance of GalleryViewModel");
    					String content_url = StringUtils.substringAfter(url, "?url=");
    					LogUtils.LOGI(TAG, content_url);
                        ((GalleryViewModel.GalleryViewModelObserver)getActivity()).downloadGallery(content_url);
    					retVal = true;
    				}
    			}
                else {
        			// The following URL patterns load inside the WebView.
        			if(urlLower.contains("m.patriots")|| urlLower.contains("herokuapp") || urlLower.contains("m.49ers")){
        				
        				retVal = super.shouldOverrideUrlLoading(view, url);
        			}
        			else if (urlLower.contains("chargers")){
        				retVal = super.shouldOverrideUrlLoading(view, url);
    				}
        			else if (urlLower.contains("adeptfeeds")){

        				retVal = super.shouldOverrideUrlLoading(view, url);
    				}
        			else if (urlLower.contains(".mp4") || urlLower.contains(".3gp") || StringUtils.endsWithIgnoreCase(inUri.getPath(), ".ts") || urlLower.contains(".webm") || urlLower.contains("rtsp:")) { // show a movie
        				retVal = playVideo(url);
                    } 
        			else if (urlLower.contains("ticketmaster")){         				
        				try{
        					// With no activity, retVal stays true and nothing loads; if the cast
        					// fails, the page loads inside the WebView instead.
        					if (getActivity() != null){
        						((BaseActivity)getActivity()).showPopoverWebview(url);
        						view.stopLoading();
                                retVal = true;
        					}
        				}
        				catch (Exception ex){
        					retVal = super.shouldOverrideUrlLoading(view, url);
        				}
        			}
        			else {
                		// allowed_hosts is one string resource searched with contains, so a host
                		// passes if its text appears anywhere in that resource.
                		if(host != null && Settings.getApplicationContext().getString(R.string.allowed_hosts).contains(host)) {
                    		retVal = super.shouldOverrideUrlLoading(view, url);
                    	}
  
                		else {
                			//ask before opening a url from an unknown host in the browser
                	  		view.stopLoading();
                	  		// Stored before the dialog is shown, because the dialog listener reads
                	  		// it when a button is clicked.
                	  		currentRequestedUri = Uri.parse(url);
                	  		new AlertDialog.Builder(getActivity())
                	                .setTitle("Load in Browser?")
                	                .setMessage(
                	                        "Do you want to leave the app and open this link in a browser?")
                	                .setNegativeButton("No", mLoadExternalUrlClickListener)
                	                .setPositiveButton("Yes", mLoadExternalUrlClickListener)
                	                .show();

                            retVal = true;
                		}
                	} 
        		}

            return retVal;

        }
    };
    
    
    // Intents
    
	public boolean playVideo(final String url) {
    	// Returns true even when only the "can't play" dialog appears; it returns false only if
    	// the fallback chooser path throws, and then the WebView loads the URL itself.
    	boolean success = false;
        try {
			try {
					Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
					intent.putExtra("video_url", url);
					
					if (UIUtils.isCallable(getActivity(), intent)) {
						startActivity(intent);
					}
					else{
						UIUtils.showCantPlayVideoDialog(getActivity());
					}
			}
			catch (Exception ex) {
				// Fall back to any app that can view the video
				Intent videoChooserIntent = new Intent(Intent.ACTION_VIEW);
				videoChooserIntent.setDataAndType(Uri.parse(url), "video/*");
				 Uri linkUri = Uri.parse(url);
		         
		            
		            if (UIUtils.isCallable(getActivity(), videoChooserIntent)) {
						startActivity(videoChooserIntent);
					}
					else{
						UIUtils.showCantPlayVideoDialog(getActivity());
					}
			}
		
			
            success = true;
        } 
        catch (Exception ex) {
        	// Can't handle action.
        }
        return success;
    }
    
    /**
     * With no ad view yet, one is built if AdUtility lists a floating ad for the section. An
     * existing view whose unit differs (compared ignoring case) is given the new unit and a new
     * request; a matching unit is left alone. Failures are swallowed.
     */
    public void setSection(String newSection)
    {
    	section = newSection;
    	
    	try {
			if(section != null && section.length() > 0 && getActivity() != null && adView == null)
			{
				if(AdUtility.doesSectionHaveFloatingAd(getActivity(), section))
				{
					loadBottomAd(AdUtility.getFloatingAdCodeForSection(getActivity(), section));
				}
			}
			else if(section != null  && section.length() > 0 && getActivity() != null && !adView.getAdUnitId().equalsIgnoreCase(AdUtility.getFloatingAdCodeForSection(getActivity(), section)))
			{
				adView.setAdUnitId(AdUtility.getFloatingAdCodeForSection(getActivity(), section));
				PublisherAdRequest adRequest =
						new  PublisherAdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		} catch (Exception e) {
			// ad not loaded
		}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh, back and forward items exist only when EXTRA_HAS_REFRESH was true.
        if(hasMenu) {
            // Inflate the menu items for use in the action bar
            inflater.inflate(R.menu.webview_refresh_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null) {
            // Back and forward are checked against the history first; refresh reloads the current
            // page.
            if(item.getItemId() == R.id.menu_item_back) {
                // handle back button
                if(canWebViewGoBack()) {
                    getWebView().goBack();
                }
            }
            else if(item.getItemId() == R.id.menu_item_forward) {
                // handle forward button
                if(canWebViewGoForward()) {
                    getWebView().goForward();
                }
            }
            else if(item.getItemId() == R.id.menu_item_refresh) {
                // handle refresh button
                getWebView().reload();
            }
        }

        // Every item falls through to the superclass, so this method returns the base Fragment's
        // result, false, and does not report the item as consumed.
        return super.onOptionsItemSelected(item);
    }
}
