package com.vallavel.adeptsports.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallavel.adeptsports.R;
import com.vallavel.shared.util.AudioUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class SimpleOverlayWebViewFragment extends DialogFragment {
    /**
     * Key looked up first in the fragment arguments and then in the host activity's intent extras.
     */
    public static final String EXTRA_DEFAULT_URL = "com.vallavel.adeptsports.ui.extra_default_url";
    protected static final String TAG = LogUtils.makeLogTag(SimpleOverlayWebViewFragment.class);
    public static final String SHOW_CONTROLS = "com.vallavel.adeptsports.ui.show_controls";
    public static final String HIDE_BROWSER_BUTTON = "com.vallavel.adeptsports.ui.hide_browser_button";
    /**
     * Compared case-insensitively with the requested URL; a match loads the bundled
     * schedule_subscribe.html asset instead.
     */
    public static final String LOAD_SCHEDULE_SUBSCRIBE = "com.vallavel.schedule_subscribe";
    /**
     * Static, so one setting is shared by every instance; when true, onViewCreated clears the
     * WebView cache, including disk files, before the first load.
     */
    protected static boolean CLEAR_CACHE_ON_LOAD = false;

    protected WebView mWebView;
    protected ViewGroup mRootView;
    protected View mLoadingSpinner;

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView closeButton;
    private ImageView browserButton;
    protected String url;
    /**
     * Set for every link passed to shouldOverrideUrlLoading and by handleBrowserPressed; the "Yes"
     * button of the browser dialog opens this URI.
     */
    private Uri currentRequestedUri;

    /**
     * Assigned only at the end of onCreateView, so onBackPressed depends on the view having been
     * created at least once.
     */
    DialogFragment instance;

    /**
     * URL first requested, kept so the page can return to it after a Facebook login; an empty
     * string when no URL was given.
     */
    protected String originalUrl = "";
    protected DialogInterface.OnClickListener mLoadExternalUrlClickListener;

    View v;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Adeptsports_WebView);
        setRetainInstance(true);

    // One listener serves both buttons of the dialog built in handleBrowserPressed: positive opens
    // currentRequestedUri in another app with ACTION_VIEW, and negative only closes the dialog.
    mLoadExternalUrlClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                    	dialog.dismiss();
                    	Intent i = new Intent(Intent.ACTION_VIEW);
                    	i.setData(currentRequestedUri);
                    	getActivity().startActivity(i);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    	dialog.dismiss();
                        break;
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Adeptsports_WebView);
    	mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_webview_with_spinner,container, false);
        mLoadingSpinner = mRootView.findViewById(R.id.dialog_loading_spinner);
        backButton = (ImageView) mRootView.findViewById(R.id.webview_action_back);
        forwardButton = (ImageView) mRootView.findViewById(R.id.webview_action_forward);
        closeButton = (ImageView) mRootView.findViewById(R.id.webview_action_close);
        browserButton = (ImageView) mRootView.findViewById(R.id.webview_action_browser);

        if(backButton != null){
            backButton.setOnClickListener(backListener);
        }

        // The forward button starts with no listener; updateButtonStates attaches forwardListener
        // once the history has a forward entry.
        if(forwardButton != null){
            forwardButton.setOnClickListener(null);
        }

        if(closeButton != null){
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleClosePressed();
                }
            });
        }

        if(browserButton != null){
            browserButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleBrowserPressed();
                }
            });
        }

        // Only the presence of the key matters; its value is never read.
        if(getArguments() != null  && getArguments().containsKey(HIDE_BROWSER_BUTTON) ){
            if(browserButton != null){
                browserButton.setVisibility(View.GONE);
            }
        }

        // Turns the Back key into web-history back. Only ACTION_DOWN is handled, so the matching
        // key-up passes through, and returning true stops the dialog from being cancelled by
        // default.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_BACK)) {
                    handleBackPressed();
                    return true;
                } else {
                    return false; // pass on to be processed as normal
                }
            }
        });
        instance = this;
        return mRootView;
    }
    

    protected OnClickListener forwardListener = new View.OnClickListener() {
        public void onClick(View v) {
            handleForwardPressed();
        }
    };

    protected OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
        	handleBackPressed();
        }
    };

    

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This first call finds the WebView and installs the clients and settings before any URL
        // is loaded.
        getWebView();
        if(CLEAR_CACHE_ON_LOAD)getWebView().clearCache(true);
        
        String defaultUrlToLoad = null;
        Bundle bundle = getArguments();
        // Arguments take precedence over the intent. If neither holds a URL, nothing loads and the
        // spinner that getWebView made visible stays on screen.
        if (bundle != null && bundle.containsKey(EXTRA_DEFAULT_URL)) {
        	defaultUrlToLoad = bundle.getString(EXTRA_DEFAULT_URL);
        	originalUrl = bundle.getString(EXTRA_DEFAULT_URL,"");
        } else {
        	defaultUrlToLoad = getActivity().getIntent().getStringExtra(EXTRA_DEFAULT_URL);
        	originalUrl = StringUtils.defaultString(defaultUrlToLoad);
        }

        if (defaultUrlToLoad != null && defaultUrlToLoad.equalsIgnoreCase(LOAD_SCHEDULE_SUBSCRIBE)) {
            getWebView().loadUrl("file:///android_asset/schedule_subscribe.html");

        } else if(defaultUrlToLoad != null){
            getWebView().loadUrl(defaultUrlToLoad);
        } 
               
    }
    
    public void dismiss(){
        super.dismiss();
    }
    
    /**
     * Goes back one page when the history allows it, otherwise closes the dialog.
     */
    public void onBackPressed(){
        if(getWebView().canGoBack()){
            
            getWebView().goBack();
        }else{
            instance.dismiss();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// getWindow is reached through getDialog, which can be null when the fragment is not shown
    	// as a dialog; the exception is swallowed so that case does not crash.
    	try{
    	getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
    	}catch(Exception e){
    		
    	}
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }
    
    @Override
    public void onDestroyView() {
    	// Blanking the page before teardown stops the current page's content. Clearing the field
    	// afterwards makes the next getWebView look the WebView up in whichever view is created
    	// next.
    	mWebView.loadUrl("about:blank");
    	super.onDestroyView();
    	mWebView=null;
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
    }
    
    public void showProgressDialog() {
    	// Posting to the root view runs the change on the UI thread, so WebViewClient callbacks
    	// can call this directly. INVISIBLE keeps the WebView's layout space while the spinner
    	// covers it.
    	mRootView.post(new Runnable(){
    		@Override
            public void run(){
    			mLoadingSpinner.setVisibility(View.VISIBLE);
    			getWebView().setVisibility(View.INVISIBLE);
    		}
    	});
        
    }

    public void hideProgressDialog() {
    	mRootView.post(new Runnable(){
    		@Override
            public void run(){
    			mLoadingSpinner.setVisibility(View.GONE);
    			getWebView().setVisibility(View.VISIBLE);
    		}
    	});
    }

    private void downloadLiveAudioUrls(String url){
        // Builds an inner DownloadPlaylistTask of the default AudioUtil instance and starts it
        // with a one-element URL array.
        AudioUtil.DownloadPlaylistTask download = 
                AudioUtil.get_default_instance().new DownloadPlaylistTask();
        String [] urls = {url};
        download.execute(urls);
        
    }
    
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            LogUtils.LOGI(TAG, "JS Console message: (" + cmsg.sourceId() + ": " + cmsg.lineNumber() + ") "
                    + cmsg.message());
            // Returning false lets the WebView also apply its default console handling after
            // logging.
            return false;
        }
    };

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
            // The cache mode is reset to LOAD_DEFAULT after every finished page.
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            LogUtils.LOGI(TAG, "page finished: " + url);
            // After a Facebook login succeeds, return to the originally requested page.
            if (url != null && url.contains("facebook") && url.contains("login_success") && !url.contains("next"))
            {
                view.loadUrl(originalUrl);
            }
            
            updateButtonStates();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.LOGE(TAG, "Error " + errorCode + ": " + description);
            // Shows the same error code and description that was just logged.
            Toast.makeText(view.getContext(), "Error " + errorCode + ": " + description,
                    Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only asset URLs produce a stream, served with a null MIME type and encoding; every
            // other request falls through to normal loading.
            InputStream in = inputStreamForAndroidResource(url);
            if (in != null) {
                return new WebResourceResponse(null, null, in);
            }
            return super.shouldInterceptRequest(view, url);
        }

        private InputStream inputStreamForAndroidResource(String url) {
            String ANDROID_ASSET = "file:///android_asset/";

            if (url.startsWith(ANDROID_ASSET)) {
                url = url.replaceFirst(ANDROID_ASSET, "");
                try {
                    AssetManager assets = mWebView.getContext().getAssets();
                    Uri uri = Uri.parse(url);
                    return assets.open(uri.getPath(), AssetManager.ACCESS_STREAMING);
                } catch (IOException e) {
                }
            }
            return null;
        }
        
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LOGI(TAG, "Loading URL: " + url);
            boolean retval = false;
            
            String lowerUrl = url.toLowerCase();
            // Updated for every link, including the ones the WebView goes on to load itself.
            currentRequestedUri = Uri.parse(url);
            
            Log.i(TAG, url);
            
            if(lowerUrl.contains("twitter") && lowerUrl.contains("intent") && lowerUrl.contains("tweet"))  {
                retval = super.shouldOverrideUrlLoading(view, url);
            }else if(lowerUrl.contains("accounts.google")){
                retval = super.shouldOverrideUrlLoading(view, url);
            }else if(lowerUrl.contains("facebook") && lowerUrl.contains("oauth")){
                retval = super.shouldOverrideUrlLoading(view, url);
            }else if(lowerUrl.contains("coveritlive")){
                retval = super.shouldOverrideUrlLoading(view, url);
            }else if(lowerUrl.contains("expapp")|| lowerUrl.contains("findexp")){
                retval = super.shouldOverrideUrlLoading(view, lowerUrl);
            }else if(lowerUrl.contains("draft")){
                retval = super.shouldOverrideUrlLoading(view, lowerUrl);
            }else if(lowerUrl.contains("celtics")){
                retval = super.shouldOverrideUrlLoading(view, lowerUrl);
            }else if(lowerUrl.contains("chargers")){
            	LogUtils.LOGI(TAG, "url contains chargers");
                retval = super.shouldOverrideUrlLoading(view, lowerUrl);

            }else if (url.contains("app://")) {
            	handleAppRoutes(view, url);
                retval = true;
            }else if (url.contains("http") && url.contains(".pls")) {
                view.stopLoading();
                downloadLiveAudioUrls(url);
                retval = true;
            }else if(!url.contains("https:") && !url.contains("http:")){
                retval = super.shouldOverrideUrlLoading(view, url);
            }
            return retval;
        }

    };
    
    private void handleAppRoutes(WebView view, String url) {
        if (url.contains("auth") && url.contains("yes")) {
            Context context = view.getContext();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            settings.edit().putBoolean("live_audio_register_key", true).commit();
            settings.edit().putString("live_audio_uuid", StringUtils.substringAfter(url, "&uuid=")).commit();
            UIUtils.showDialog(view.getContext(), "Registration Complete", "You have been registered for live audio." +
                    " Please open the live audiostream again in order to load the live stream.");
        }else if(url.contains("close")){
        	dismiss();
        }
    }

    
    public void setAndLoadUrl(String _url){
        // Saving the URL in the arguments means onViewCreated loads it if the view is created
        // again.
        if(getArguments() != null){
           getArguments().putString(EXTRA_DEFAULT_URL, _url);
        }
        this.url = _url;
        try{
        // Loading about:blank, clearing the history and stepping back empties the back stack, so
        // Back after this load closes the dialog instead of returning to earlier pages. Before the
        // view exists, getWebView returns null and the resulting exception is logged here.
        getWebView().loadUrl("about:blank");
        getWebView().clearHistory();
        while(getWebView().canGoBack()) {
        	getWebView().goBack();
        }
        getWebView().clearHistory();
        getWebView().loadUrl(url);
        disableScrolling();
        }catch(Exception e){
            LogUtils.LOGE(TAG, "View not loaded");
        }
    }


    
    public void reloadWebview(){
        getWebView().reload();
    }
    
    
    /**
     * Looks in mRootView first and falls back to getView; it returns null when both lookups throw.
     * The configuration runs once per lookup and enables JavaScript, script-opened windows, DOM
     * storage and file and content access. The spinner is shown until the first onPageFinished
     * hides it.
     */
    public WebView getWebView() {
        if(mWebView == null){
            try{
                mWebView = (WebView) mRootView.findViewById(R.id.dialog_webview);
                
            }catch(Exception e){
                try{
                	mWebView = (WebView) getView().findViewById(R.id.dialog_webview);
                }catch(Exception ex){
                    LogUtils.LOGE(TAG, "set url called before view loaded");
                    return null;
                }
            }
            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mLoadingSpinner.setVisibility(View.VISIBLE);
        }
        
        return mWebView;
    }
    
    public boolean canWebViewGoBack(){
        return getWebView().canGoBack();
    }
    
    public boolean canWebViewGoForward(){
        return getWebView().canGoForward();
    }
    
    public void goBack(){
        getWebView().goBack();
    }
    
    
    @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
    }

    protected void disableScrolling() {
        if (mWebView != null) {
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
        }
    }

    public void handleClosePressed() {
        this.dismiss();
    }

    public void handleBackPressed() {
        // Steps back in the web history when possible, otherwise closes the dialog; the buttons
        // are refreshed right after going back.
        if(canWebViewGoBack()){
            getWebView().goBack();
            updateButtonStates();
        }else {
            this.dismiss();
        }
    }
    public void handleForwardPressed() {
        if(canWebViewGoForward()){
           getWebView().goForward();
            updateButtonStates();
        }
    }
    
    /**
     * The forward button is visible and clickable only while the WebView has a forward entry;
     * INVISIBLE keeps its slot in the layout.
     */
    public void updateButtonStates(){
        if(forwardButton != null){
            if(this.canWebViewGoForward()){
                enableForwardButton();
            }else{
                disableForwardButton();
            }
            
        }
    }

    protected void enableForwardButton() {
        if (forwardButton != null) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardButton.setOnClickListener(forwardListener);
        }
        
    }

    protected void disableForwardButton() {
        if(forwardButton != null){
            forwardButton.setVisibility(View.INVISIBLE);
            forwardButton.setOnClickListener(null);
        }
        
    }

    public void handleBrowserPressed() {
        try{
        	// The current page URL replaces the last link URI. If parsing throws, for example
        	// because the WebView has no URL yet, the earlier value is kept.
        	currentRequestedUri = Uri.parse(getWebView().getUrl());
        }catch(Exception e){
        	
        }
        
        new AlertDialog.Builder(getActivity())
        .setTitle("Load in Browser?")
        .setMessage("Do you want to leave the app and open this link in a browser?")
        .setNegativeButton("No", mLoadExternalUrlClickListener)
        .setPositiveButton("Yes", mLoadExternalUrlClickListener).show();
    }
}
