/*
 * Pages vertically through articles taken from the shared NewsViewModel list, narrowed by the
 * intent's filter and opened at the article whose id matches the intent. Each page is a
 * NewsDetailLoadingItemFragment given one serialized Article. Selecting a page records a page view
 * and updates the share intent, and the prev and next menu items move the pager. A deep-link
 * result URL in onCompleted is looked up first in the filtered list to select a page, then in the
 * full list to open NewsDetailNotificationActivity. If neither list holds it, the URL is requested
 * from NewsDetailViewModel, and that request's outcome arrives through observer callbacks
 * registered only between onResume and onPause.
 */
package com.vallavel.adeptsports.ui.articles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.NewsDetailViewModel;
import com.vallavel.adeptsports.io.viewmodel.NewsViewModel;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.shared.util.DeepLinkManager;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailPagingActivity extends BaseActivity 
		implements DeepLinkManager.OnDeepLinkProcessedListener, NewsDetailViewModel.NewsDetailViewModelObserver {
	
	public static final String TAG = "adeptsports_NDPA";
	
	/**
	 * Same string as NewsDetailNotificationActivity.EXTRA_ARTICLE_ID, so either constant reads the
	 * same extra.
	 */
	public static final String EXTRA_ARTICLE_ID = "com.vallavel.adeptsports.ui.articles.article_id";
	public static final String EXTRA_ARTICLE_POSITION = "com.vallavel.adeptsports.ui.articles.article_position";
	public static final String EXTRA_ARTICLE_FILTER = "com.vallavel.adeptsports.ui.articles.article_filter";
	public static final String EXTRA_ARTICLE_LIST = "com.vallavel.adeptsports.ui.articles.article_list";
	
	private VerticalViewPager viewPager;
	/**
	 * Page index into articles, computed once in onCreate from the intent's article id.
	 */
	private int position = 0;
	private String filter = "";
	
	/**
	 * The filtered copy that backs the pager; every page index used in this class indexes this
	 * list, not the full view-model list.
	 */
	private ArrayList<Article> articles;
	/**
	 * True from onCreate until the first menu build sets the share intent; after that, page
	 * selection keeps the share intent current.
	 */
	private boolean firstLoad;
	/**
	 * URL of the last article requested by URL; the failure callbacks fall back to a webview only
	 * when it is non-empty.
	 */
	private String originalUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_news_detail);
	    
	    firstLoad = true;
	
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayShowHomeEnabled(true);
	    getActionBar().setDisplayShowTitleEnabled(false);
	    
	    // get the view pager
	    viewPager = (VerticalViewPager)this.findViewById(R.id.news_detail_pager);
	    viewPager.setOffscreenPageLimit(0);
	    
	    // get the intent
	    filter = getIntent().getExtras().getString(EXTRA_ARTICLE_FILTER, "all");
	    
	    // The default filter "all" keeps every type except the excluded ones; see filterItems.
	    articles = filterItems(NewsViewModel.getInstance(this).getArticles(), filter);
	    
	    // create the adaptor
	    position = calculatePosition(getIntent().getExtras().getString(EXTRA_ARTICLE_ID, "0"));
	    
	    // Created only after articles is assigned, because getCount and getItem read it.
	    mPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
	    viewPager.setAdapter(mPagerAdapter);
	    viewPager.setOnPageChangeListener(pageListener);
	    
	    // Page 0 is the pager's default, and the upper bound keeps an index beyond the filtered
	    // list from being set.
	    if (position > 0 && position < articles.size()) {
	    	viewPager.setCurrentItem(position);
	    }
	    
	    // track for the first selection if it's the first position
	    if (articles != null && position == 0 && articles.size() > 0) {
	    	trackForArticle(articles.get(0));
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// NewsDetailViewModel callbacks reach this activity only while it is resumed; onPause
		// removes it again.
		NewsDetailViewModel.getInstance(this).registerObserver(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		NewsDetailViewModel.getInstance(this).unregisterObserver(this);
	}
	
	/**
	 * Always returns a new list and leaves the input unchanged. For "all", matching is
	 * case-insensitive and drops Twitter, mPoints and Draft. For any other filter, the test is a
	 * case-sensitive substring check on the filter string. For example, filter "News,Video" keeps
	 * types News and Video, and it also keeps a Live article whose own filter field is "Video".
	 */
	private synchronized ArrayList<Article> filterItems(ArrayList<Article> articles, String filter) {
		ArrayList<Article> arts = new ArrayList<Article>();
		
		if (filter.equalsIgnoreCase("all")) {
			// since this is all options, we need to parse it based on the exclusions
			for (Article a : articles) {
				// if we didn't find an excluded type, then add it to the list
				if (!a.type.equalsIgnoreCase("Twitter") && !a.type.equalsIgnoreCase("mPoints")
						&& !a.type.equalsIgnoreCase("Draft")) {
					arts.add(a);
				}
			}
			return arts;
		}
		
		for (Article a : articles) {
			// Live articles are matched by their filter field rather than their type.
			if (a.type.equalsIgnoreCase("Live")) {
				if (filter.contains(a.filter)) {
					arts.add(a);
				}
			} else {
				if (filter.contains(a.type)) {
					arts.add(a);
				}
			}
		}
		
		return arts;
	}
	
	/**
	 * One NewsDetailLoadingItemFragment per entry in articles.
	 */
	protected class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	    public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return "";
	    }

	    @Override
	    public int getCount() {
	        // The page count follows the filtered list, so it is zero when nothing passes the
	        // filter.
	        return articles.size();
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// create the fragment and pass it the article for this position
	    	NewsDetailLoadingItemFragment fragment = new NewsDetailLoadingItemFragment();
	    	
	    	// An out-of-range position yields a fragment with no arguments instead of throwing.
	    	if (articles.size() > position) {
	    		// set the data
	    		Bundle args = new Bundle();
	    		// The key is the one the single-article activity uses, so the fragment reads a
	    		// paged article the same way it reads a launched one.
	    		args.putSerializable(NewsDetailNotificationActivity.EXTRA_ARTICLE, articles.get(position));
	    		fragment.setArguments(args);
	    	}
	  
	        return fragment;
	    }
	}
	
	private FragmentPagerAdapter mPagerAdapter;
	
	// OVERRIDEN METHODS
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtils.LOGI("adeptsports-NDPA", "onCreateOptionsMenu()");
	    getMenuInflater().inflate(R.menu.detail_paging_page_menu, menu);
	    
	    super.onCreateOptionsMenu(menu);
	    
	    // on first load, set the share intent for the current article
	    if (mShareActionProvider != null && viewPager != null && firstLoad && articles != null && articles.size() > 0) {
	    	try {
	    		// get the current article
	    		Article a = articles.get(viewPager.getCurrentItem());
	    		firstLoad = false;  // flip the flag
	    		LogUtils.LOGI("adeptsports-NDPA", "onCreateOptionsMenu() - First Load");
	    		updateShareIntentIfAble(a.title, a.website_content_url);
	    	} catch (Exception ex) {}
	    }
	    
	    return true;
	}
	
	private void updateShareForSelectedPage(int position) {
		// Only the upper bound is checked, because pager positions start at 0.
		if (articles != null && position < articles.size()) {
    		updateShareIntentIfAble(articles.get(position).title, articles.get(position).website_content_url);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item still reaches the base handler, including the three handled here.
		if (item.getItemId() == R.id.menu_item_prev) {
			loadPreviousArticle();
		} else if (item.getItemId() == R.id.menu_item_next) {
			loadNextArticle();
		} else if (item.getItemId() == R.id.menu_item_test_deep) {
			testDeepLinking();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void loadPreviousArticle() {
		int pos = viewPager.getCurrentItem();
		// On page 0 nothing happens; otherwise the pager animates one page back.
		if (pos > 0) {
			viewPager.setCurrentItem(pos - 1, true);
		}
	}
	
	private void loadNextArticle() {
		int pos = viewPager.getCurrentItem();
		// On the last page, pos + 1 equals the size and the pager stays put; for example, with 5
		// articles, page 4 does not advance.
		if (pos + 1 < articles.size()) {
			viewPager.setCurrentItem(pos + 1, true);
		}
	}
	
	// need a method to calculate which position it's at
    private int calculatePosition(String articleId) {
    	// The first id matching without regard to case wins; no match, or an empty list, yields 0.
    	int pos = 0;
    	
    	if (articles != null && articles.size() > 0) {
	    	for (int i = 0; i < articles.size(); i++) {
	    		if (articleId.equalsIgnoreCase(articles.get(i).id)) {
	    			pos = i;
	    			break;
	    		}
	    	}
    	}
    	
    	return pos;
    }
    
    // METHOD TO MANAGE THE PAGE LISTENING
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			if (articles != null) {
				// Pager positions run from 0 to articles.size() - 1, so this lookup stays in
				// range.
				trackForArticle(articles.get(position));
			}
			
			// update the share for the selected page
			updateShareForSelectedPage(position);
		}
	};
	
	private void trackForArticle(Article a) {
		if (a != null) {
        	// track it
			String articleType = "";
			String articleSubType = "";
        	// Type gallery maps to photos/gallery and news maps to news/article; any other type is
        	// sent as its lowercased type, with its lowercased filter field as the subtype.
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
        	
        	// track for this article and get the author and anything from the article
        	if (a.author != null && a.author.length() > 0) {
        		TrackingFacade.trackPageView("latest-news-detail", articleType, a.title, articleSubType, 
        				"article_author=" + a.author);
        	} else {
        		TrackingFacade.trackPageView("latest-news-detail", articleType, a.title, articleSubType);
        	}
		}
	}
	
	@Override
	public void onCompleted(Object obj) {
		// we pull the article and jump straight to the next step
		LogUtils.LOGI(TAG, "onCompleted()");
		
		// The deep-link result is taken to be a URL string; a null or empty one is ignored.
		String url = (String)obj;
		LogUtils.LOGI(TAG, "onCompleted() - " + url);
		
		if (url != null && url.length() > 0) {
			// we have a valid url, so process
			jumpToArticle(url);
		}
	}
	
	private void jumpToArticle(String url) {
		LogUtils.LOGI(TAG, "jumpToArticle(" + url + ")");
		
		// search for the item at the current pos
		boolean foundArticle = false;
		// When the loop breaks, i is the index of the matching page in the filtered list.
		int i = 0;
		for (Article a : articles) {
			if (a.website_content_url != null && a.website_content_url.equalsIgnoreCase(url)) {
				foundArticle = true;
				break;
			}
			i++;
		}
		
		// if not found, go to a backup, loading method of finding the article
		if (!foundArticle) {
			// search the complete list
			boolean foundArticleLargerList = false;
			// The full, unfiltered list is searched, so an article dropped by this pager's filter
			// can still be opened in a separate activity.
			List<Article> qList = NewsViewModel.getInstance(this).getArticles();
			Article art = new Article();
			for (Article a : qList) {
				if (a.website_content_url != null && a.website_content_url.equalsIgnoreCase(url)) {
					foundArticleLargerList = true;
					art = a;
					break;
				}
			}
			
			// Found: opened as a single article. Not found anywhere: requested by URL, with the
			// result arriving through the observer callbacks.
			if (foundArticleLargerList) {
				LogUtils.LOGI(TAG, "jumpToArticle() - found article in larger list");
				Intent in = createNewsIntentWithArticle(this, art);
				startActivity(in);
			} else {
				// load the article from the cloud since we couldn't find it
				loadArticleWithUrl(url);
			}
		} else {
			// we found the article, so select it in our pager
			viewPager.setCurrentItem(i, true);
		}
	}
	
	private void testDeepLinking() {
		ArrayList<Article> arts = NewsViewModel.getInstance(getApplicationContext()).getArticles();
		// The floor of random times size gives an index from 0 to size - 1; for example, with 10
		// articles it gives 0 to 9.
		int i = (int)Math.floor(Math.random() * arts.size());
		Article a = arts.get(i);
		
		String appLink = "app://" + a.type.toLowerCase() + "/" + a.id;
		LogUtils.LOGI(TAG, "Generated deep link: " + appLink);
		
		// This activity implements OnDeepLinkProcessedListener, whose onCompleted expects the
		// resulting URL string.
		DeepLinkManager.getInstance(this).processDeepArticleLink(getApplicationContext(), DeepLinkManager.DeepLinkSource.ARTICLE_PAGING_DETAIL, appLink);
	}
	
	// creates an article detail activity
	private Intent createNewsIntent(Context c, String filter, String id) {
    	Intent i = new Intent(c, NewsDetailNotificationActivity.class);
    	i.putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE_ID, id);
    	i.putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE_TYPE, filter);
    	
    	return i;
    }
	
	private Intent createNewsIntentWithArticle(Context c, Article a) {
    	Intent i = new Intent(c, NewsDetailNotificationActivity.class);
    	// NewsDetailNotificationActivity checks this key first, so the full article is shown
    	// without another lookup.
    	i.putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE, a);
    	
    	return i;
    }
	
	// requests the article for the url; the result arrives through the observer callbacks
	private void loadArticleWithUrl(String url) {
		// Stored before the request so that either failure callback can open a webview for the
		// same URL.
		originalUrl = url;
		NewsDetailViewModel.getInstance(this).getArticleForWebsiteContentUrl(url);
	}
	
	private Intent createNewsIntentWithUrl(Context c, String url) {
    	Intent i = new Intent(c, NewsDetailNotificationActivity.class);
    	i.putExtra(NewsDetailNotificationActivity.EXTRA_ARTICLE_URL, url);
    	
    	return i;
    }

	@Override
	public void onArticleFailure() {
		// An empty originalUrl means this activity has made no URL request, so a failure reported
		// here opens nothing.
		if (originalUrl != null && originalUrl.length() > 0) {
			showPopoverWebview(originalUrl);
		}
	}

	@Override
	public void onArticleWebsiteContentUrlFailure() {
		// only trigger the webview if we failed to get an article
		if (originalUrl != null && originalUrl.length() > 0) {
			showPopoverWebview(originalUrl);
		}
	}

	@Override
	public void onFailed(String url) { }
	
	@Override
	public void onArticleDownloaded(final Article article) {
		// Activity launch is posted to the UI thread, which lets this callback run on any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// we passed a valid url so continue
				Intent in = createNewsIntentWithArticle(NewsDetailPagingActivity.this, article);
				startActivity(in);
			}
		});
	}

}
