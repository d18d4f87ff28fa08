/*
 * Builds a tabbed screen in which a ViewPager shows fragments from parallel lists of fragments,
 * tab titles and tracking labels, with an optional banner ad at the bottom. onCreate sets the
 * layout and calls createView, which creates the lists and the adapter; subclasses then fill the
 * lists through addFragmentToPager, and the adapter reads them each time it is asked. The
 * page-change listener, returned by getPageChangeListener, sets the action bar title and reports
 * the selected tab's tracking label. loadBottomAd looks up an ad tag for section, attaches the ad
 * view and pads the pager so the banner does not cover its content.
 */
package com.vallavel.adeptsports.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class BaseTabbedActivity extends BaseActivity {
	
	private static final String TAG = LogUtils.makeLogTag(BaseTabbedActivity.class);
	  
	protected ViewPager mPager;
	protected PagerSlidingTabStrip tabs;
	protected FragmentPagerAdapter mPagerAdapter;
	protected List<Fragment> fragments;
	protected List<String> tabTitles;
	protected List<String> trackSections;
	/**
	 * Must be non-empty for trackTabSelected to report anything; trackEnding and section default
	 * to empty as well.
	 */
	protected String trackSection = "";
	protected String trackEnding = "";
	protected String section = "";
	private boolean changeABTitleOnTabChange = false;
	PublisherAdView adView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		createView();
	}
	
	protected void createView() {
		fragments = new ArrayList<Fragment>();
		tabTitles = new ArrayList<String>();
		trackSections = new ArrayList<String>();
		mPager = (ViewPager) findViewById(R.id.activity_pager_with_tabs);
		// Keeps up to five pages on each side of the current one alive instead of rebuilding them
		// on swipe.
		mPager.setOffscreenPageLimit(5);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.activity_tabs);
	
		mPagerAdapter = new BaseTabActivityAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
	}
	
	protected void setChangeActionBarTitleOnTabChange(boolean change) {
		changeABTitleOnTabChange = change;
	}
	
	/**
	 * A fragment already in the list is ignored along with its title, so titles stay aligned with
	 * fragments; this overload appends no tracking label.
	 */
	protected void addFragmentToPager(Fragment f, String title) {
		if(!fragments.contains(f)) {
			fragments.add(f);
			tabTitles.add(title);
		}
	}
	
	protected void addFragmentToPager(Fragment f, String title,String track) {
		if(!fragments.contains(f)) {
			fragments.add(f);
			tabTitles.add(title);
			trackSections.add(track);
		}
	}
	
	//must override this function to add the tabs you need.
	protected void loadTabsForActivity() {
		
	}
	
	protected class BaseTabActivityAdapter extends FragmentPagerAdapter {
		public BaseTabActivityAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Returns an empty title for a position past the list instead of throwing.
			return tabTitles.size() > position ? tabTitles.get(position) : "";
		}

		@Override
		public int getCount() {
			// The page count follows tabTitles, which grows together with fragments in both
			// overloads.
			return tabTitles.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.size() > pos ? fragments.get(pos) : null;
		}
	}
	
	protected OnPageChangeListener getPageChangeListener() {
		return pageListener;
	}
	
	private OnPageChangeListener pageListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The title changes only when enabled through setChangeActionBarTitleOnTabChange and
			// an action bar exists.
			if(tabTitles.size() > position && changeABTitleOnTabChange && getActionBar() != null) {
				getActionBar().setTitle(tabTitles.get(position));	
			}
			
			// Positions beyond the tracking list, such as tabs added without a label, report
			// nothing.
			if(trackSections != null && trackSections.size() > position) {
				trackTabSelected(trackSections.get(position));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Reports only when both action and trackSection are non-empty; for example trackSection
	 * "news", an empty trackEnding and action "scores" call trackPageView("news", "scores").
	 */
	protected void trackTabSelected(String action) {
		if(action != null && trackSection != null && trackSection.length() > 0 && action.length() > 0) {
			if(trackEnding != null && trackEnding.length() > 0) {
				TrackingFacade.trackPageView(trackSection,trackEnding, action);
			}
			else {
				TrackingFacade.trackPageView(trackSection, action);
			}
		}
	}
	
	protected void loadBottomAd() {
		// With the default empty section, this only loads an ad if the manager has one for that
		// empty key.
		if(com.vallavel.shared.util.AdManager.getInstance().hasAdForSection(section)) {
			loadBottomAd(com.vallavel.shared.util.AdManager.getInstance().getAdTagForSection(section));
		}
	}
	
	protected void loadBottomAd(String adUnitId) {
		if(adUnitId != null && adUnitId.length() > 0) {
			try {
				FrameLayout fLayout = (FrameLayout)findViewById(R.id.pager_container_can_contain_ad);
				// Without the ad container in the layout, no ad view is created.
				if(fLayout == null) return;
				adView = new PublisherAdView(this);
				adView.setAdUnitId(adUnitId);
				adView.setAdSizes(AdSize.BANNER);
			    if(adView != null) {
			    	PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			    	adView.setAdListener(new AdListener() {
			    		@Override
			    		public void onAdLoaded() {
			    			addPaddingForAd();
			    		}
			    		
			    		@Override
			    		public void onAdFailedToLoad(int errorCode) {
			    			// On failure the padding stays only when a default floating ad is
			    			// configured to fill the space.
			    			if(Settings.hasDefaultFloatingAd()) {
			    				addPaddingForAd();
			    			}
			    			else {
			    				removePaddingForAd();
			    			}
			    		}
			    	});
			    	
			    	// Full width and anchored to the bottom edge, so the banner sits over the
			    	// pager's bottom padding.
			    	FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			    	adView.setLayoutParams(param);
			    	adView.setBackgroundColor(getResources().getColor(R.color.floating_ad_background_color));
			    	fLayout.addView(adView);	
				    adView.loadAd(adRequest);
			    }
			}
			catch(Exception e) {
				// Any failure while building the ad is logged and the screen continues without a
				// banner.
				LogUtils.LOGE(TAG,"Error", e);
			}
		}
	}
	
	protected void addPaddingForAd() {
		try {
			if(mPager != null) {
				float scale = getResources().getDisplayMetrics().density;
				// Converts 50dp, the banner height, to pixels; at density 2.0 this gives 100 px of
				// bottom padding.
				mPager.setPadding(0, 0, 0,  (int)(50.0f * scale));
			}
		}
		catch(Exception e) {
		}
	}
	
	protected void removePaddingForAd() {
		try {
			if(mPager != null) {
				mPager.setPadding(0, 0, 0,  0);
			}
		}
		catch(Exception e) {
		}
	}
}
