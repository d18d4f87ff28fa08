/*
 * Shows a WebViewFragment in a single pane, loading the URL passed under CONTENT_URL in the
 * articles section. The options menu sets its share intent from the launching intent, as the
 * single-article activity does.
 */
package com.vallavel.adeptsports.ui.articles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;
import com.vallavel.adeptsports.ui.WebViewFragment;

public class NewsDetailWebViewActivity extends SimpleSinglePaneActivity {
	
	/**
	 * Key for the page URL in the launching intent; onCreatePane copies its value under the
	 * fragment's own default-URL argument key.
	 */
	public static final String CONTENT_URL = "news_detail_url";
	private WebViewFragment webviewFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayShowHomeEnabled(true);
	    getActionBar().setDisplayShowTitleEnabled(true);
	}

    @Override
    protected Fragment onCreatePane() {
    	
    	// we get the content url and pass into this
    	Bundle args = new Bundle();
        if (getIntent() != null && getIntent().hasExtra(CONTENT_URL)) {
        	// Without the extra, the fragment gets empty arguments and falls back to its own
        	// default.
        	args.putString("com.vallavel.adeptsports.ui.extra_default_url", getIntent().getStringExtra(CONTENT_URL));
        }
        
        webviewFragment = new WebViewFragment();
        webviewFragment.setSection("articles");
        webviewFragment.setArguments(args);
        
        return webviewFragment;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_page_menu, menu);
        super.onCreateOptionsMenu(menu);
        
        // set the share intent once the share provider is available
        if (mShareActionProvider != null) {
        	// The share intent is the launching intent itself, so it carries the CONTENT_URL
        	// extra.
        	setShareIntentIfAble(getIntent());
        }
        return true;
    }
}
