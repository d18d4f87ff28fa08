/*
 * Shows one article in a single pane by handing a NewsDetailLoadingItemFragment whatever the
 * launching intent carries: a whole serialized Article, a URL, or an id with a type, checked in
 * that order. The fragment is kept in a field so that onNewIntent can ask it to load a different
 * article in place. The options menu builds the share intent from whichever intent is current, and
 * onNewIntent replaces that intent.
 */
package com.vallavel.adeptsports.ui.articles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;
import com.vallavel.shared.util.LogUtils;

public class NewsDetailNotificationActivity extends SimpleSinglePaneActivity {
	private static final String TAG = LogUtils.makeLogTag(NewsDetailNotificationActivity.class);
	
	/**
	 * These keys are read from the launching intent and copied as fragment arguments under the
	 * same names, so the fragment reads the same keys; the paging activity also uses EXTRA_ARTICLE
	 * as its fragment argument key.
	 */
	public static final String EXTRA_ARTICLE_ID = "com.vallavel.adeptsports.ui.articles.article_id";
	public static final String EXTRA_ARTICLE_TYPE = "com.vallavel.adeptsports.ui.articles.article_type";
	public static final String EXTRA_ARTICLE_URL = "com.vallavel.adeptsports.ui.articles.article_url";
	public static final String EXTRA_ARTICLE = "com.vallavel.adeptsports.ui.articles.article";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    LogUtils.LOGI(TAG, "Loading activity");
	
	    setContentView(R.layout.activity_singlepane_empty);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayShowHomeEnabled(true);
	    getActionBar().setDisplayShowTitleEnabled(false);
	}
    
    /**
     * Assigned only in onCreatePane; onNewIntent uses it to reload without building a new pane.
     */
    private NewsDetailLoadingItemFragment newsDetailFragment;
    
    @Override
    protected Fragment onCreatePane() {
        newsDetailFragment = new NewsDetailLoadingItemFragment();
        Bundle args = new Bundle();
        // The first key present wins, so an intent holding both an article and a URL passes only
        // the article.
        if (getIntent().getExtras().containsKey(EXTRA_ARTICLE)) {
        	LogUtils.LOGI(TAG, "has article. passing to frag");
        	args.putSerializable(EXTRA_ARTICLE, getIntent().getSerializableExtra(EXTRA_ARTICLE));
        } else if (getIntent().getExtras().containsKey(EXTRA_ARTICLE_URL)) {
        	LogUtils.LOGI(TAG, "has article url. passing url to frag");
        	args.putString(EXTRA_ARTICLE_URL, getIntent().getStringExtra(EXTRA_ARTICLE_URL));
        } else {
        	// Absent id or type extras come back from getStringExtra as null and are stored as
        	// null arguments.
        	LogUtils.LOGI(TAG, "has article id and type. passing to frag");
        	args.putString(EXTRA_ARTICLE_ID, getIntent().getStringExtra(EXTRA_ARTICLE_ID));
            args.putString(EXTRA_ARTICLE_TYPE, getIntent().getStringExtra(EXTRA_ARTICLE_TYPE));
        }
        
        newsDetailFragment.setArguments(args);
        return newsDetailFragment;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_page_menu, menu);
        // The base call runs after inflation, so it sees this menu's items; the share provider
        // field is read only after it returns.
        super.onCreateOptionsMenu(menu);
        
        // set the share intent once the share provider is available
        if (mShareActionProvider != null) {
        	setShareIntentIfAble(getIntent());
        }
        return true;
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls, such as the menu's share intent and
		// onCreatePane, read its extras rather than the launch extras.
		setIntent(intent);
		
		// Only an id with a type and a non-empty id causes a reload; an intent carrying only an
		// article or a URL is stored but loads nothing here.
		if (intent != null && intent.hasExtra(EXTRA_ARTICLE_ID) && intent.hasExtra(EXTRA_ARTICLE_TYPE) 
				&& intent.getStringExtra(EXTRA_ARTICLE_ID).length() > 0) {
			
			// break out the intent data and to the pane change and load the new data
			if (newsDetailFragment != null) {
				newsDetailFragment.loadNewsArticleWithTypeAndId(intent.getStringExtra(EXTRA_ARTICLE_ID), 
						intent.getStringExtra(EXTRA_ARTICLE_TYPE));
			} else {
				try {
					// With no fragment yet, onCreatePane builds one from the intent just stored
					// and keeps it in the field.
					onCreatePane();
				} catch (Exception ex) {}
			}
		}
	}
}
