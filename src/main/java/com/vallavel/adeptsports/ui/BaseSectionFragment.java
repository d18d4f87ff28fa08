/*
 * Hosts a tab strip over a ViewPager whose pages are child fragments supplied by subclasses.
 * onViewCreated creates empty parallel lists of fragments, tab titles and tracking actions,
 * attaches BaseTabFragmentAdapter, and then calls the loadFragmentsForApplication hook. Subclasses
 * fill the lists through addFragmentToPager, and the adapter reads the lists live by index. A
 * page-change listener, handed out by getPageChangeListener, tracks page views and can retitle the
 * action bar. loadBottomAd can pin a banner to the bottom of the container, adding padding to the
 * pager while an ad is shown.
 */
package com.vallavel.adeptsports.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class BaseSectionFragment extends AdeptFragment {
    private static final String TAG = LogUtils.makeLogTag(BaseSectionFragment.class);
    public static final String SELECTED_TAB = "fragment_selected_tab";
    protected ViewPager mPager;
    protected List<Fragment> fragments;
    protected View rootView;
    protected PagerSlidingTabStrip tabs;
    protected FragmentPagerAdapter mPagerAdapter;
    protected List<String> tabTitles;
    protected List<String> trackSections;
    protected String selectedTab = "";

    protected String trackSection = "";
    protected String trackEnding = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_with_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        fragments = new ArrayList<Fragment>();
        tabTitles = new ArrayList<String>();
        trackSections = new ArrayList<String>();
        mPager = (ViewPager) view.findViewById(R.id.pager_with_tabs);
        // Up to four pages on each side of the current one are kept alive rather than destroyed as
        // the user swipes.
        mPager.setOffscreenPageLimit(4);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one. The adapter is attached while the lists are still empty, and the hook fills them
        // afterwards.
        mPagerAdapter = new BaseTabFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        loadFragmentsForApplication();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onViewCreated, so selectedTab is already set from the arguments
        // when subclasses load their pages. It stays "" if no argument was given.
        if (getArguments() != null && getArguments().containsKey(SELECTED_TAB)) {
            selectedTab = getArguments().getString(SELECTED_TAB);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // trackSections is not cleared here. After detach, getCount reports 0 and
        // addFragmentToPager ignores new fragments, because both null-check these lists.
        tabTitles = null;
        fragments = null;
    }

    /**
     * Off by default, and only setChangeActionBarTitleOnTabChange turns it on.
     */
    private boolean changeABTitleOnTabChange = false;
    /**
     * This listener is not attached to the pager in this class. It only takes effect where a
     * subclass attaches the one returned by getPageChangeListener.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (tabTitles.size() > position && changeABTitleOnTabChange) {
                setActionBarTitleToTabTitle(tabTitles.get(position));
            }
            if (trackSections != null && trackSections.size() > position) {
                trackTabSelected(trackSections.get(position));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    protected void setActionBarTitleToTabTitle(String title) {
        if (getActivity() != null && title != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(title);
        }
    }

    /**
     * Finds identifier, case-insensitively, in the string-array resource and selects the page at
     * the same index, falling back to page 0 if the pager has fewer pages. For example, with
     * sections [latest, video, photos] and 2 pages, "VIDEO" selects page 1 and "photos" selects
     * page 0. If several entries match, the last one wins. No match leaves the pager unchanged,
     * and any exception, such as a bad resource ID, is ignored.
     */
    public void selectFragmentWithIdentifier (String identifier, int array) {
        try {
            String[] sections = getResources().getStringArray(array);
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equalsIgnoreCase(identifier)) {
                    if (mPagerAdapter.getCount() > i) {
                        mPager.setCurrentItem(i);
                    } else {
                        mPager.setCurrentItem(0);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Like selectFragmentWithIdentifier, except that index 0 also takes the fallback branch. That
     * branch tracks the first section directly, because selecting page 0 while the pager is
     * already on it fires no page change.
     */
    public void selectFragmentWithIdentifierFirstLoad (String identifier, int array) {
        try {
            String[] sections = getResources().getStringArray(array);
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equalsIgnoreCase(identifier)) {
                    if (mPagerAdapter.getCount() > i && i > 0) {
                        mPager.setCurrentItem(i);
                    } else {
                        mPager.setCurrentItem(0);
                        if (trackSections != null && trackSections.size() > 0) {
                            trackTabSelected(trackSections.get(0));
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    protected void trackTabSelected(String action) {
        // Nothing is tracked unless both the action and trackSection are non-empty. trackSection
        // starts as "", so a subclass must set it before any tab view is reported.
        if (action != null && trackSection != null && trackSection.length() > 0 && action.length() > 0) {
            TrackingFacade.trackPageView(trackSection, action);
        }
    }

    protected void setChangeActionBarTitleOnTabChange(boolean status) {
        changeABTitleOnTabChange = status;
    }

    protected void addFragmentToPager(Fragment f, String title) {
        // A fragment already in the list, by equals, is ignored, so tabTitles stays index-aligned
        // with fragments. This overload adds no tracking action, so trackSections lines up with
        // the tabs only if every page is added through the three-argument overload.
        if (fragments != null && f != null && !fragments.contains(f)) {
            fragments.add(f);
            tabTitles.add(title);
        }
    }

    protected void addFragmentToPager(Fragment f, String title, String trackAction) {
        if (fragments != null && f != null && !fragments.contains(f)) {
            fragments.add(f);
            tabTitles.add(title);
            trackSections.add(trackAction);
        }
    }

    protected void loadFragmentsForApplication() {

    }

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return pageListener;
    }

    /**
     * The page count comes from tabTitles alone, so getItem returns null for any position beyond
     * the end of fragments.
     */
    protected class BaseTabFragmentAdapter extends FragmentPagerAdapter {
        public BaseTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.size() > position ? tabTitles.get(position) : "";
        }

        @Override
        public int getCount() {
            return tabTitles != null ? tabTitles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.size() > position ? fragments.get(position) : null;
        }
    }

    PublisherAdView adView;

    protected void loadBottomAd() {
        // section is inherited from AdeptFragment. If AdManager has no ad for it, no ad view is
        // created.
        if (AdManager.getInstance().hasAdForSection(section)) {
            loadBottomAd(AdManager.getInstance().getAdTagForSection(section));
        }
    }

    protected void loadBottomAd(String adUnitId) {
        // Each call creates a new PublisherAdView and adds it to the container. rootView must
        // already be set by onViewCreated; otherwise the exception is caught and logged below.
        if (adUnitId != null && adUnitId.length() > 0) {
            try {
                FrameLayout container = (FrameLayout) rootView.findViewById(R.id.pager_container_can_contain_ad);
                if (container != null && getActivity() != null) {
                    adView = new PublisherAdView(getActivity());
                    adView.setAdUnitId(adUnitId);
                    adView.setAdSizes(AdSize.BANNER);

                    if (adView != null) {
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                addPaddingForAd();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // On failure, padding is kept when Settings reports a default
                                // floating ad, and removed otherwise.
                                if (Settings.hasDefaultFloatingAd()) {
                                    addPaddingForAd();
                                } else {
                                    removePaddingForAd();
                                }
                            }
                        });
                        // pin to the bottom of the container
                        FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.BOTTOM);
                        adView.setLayoutParams(adLayoutParam);
                        adView.setBackgroundColor(rootView.getResources().getColor(R.color.floating_ad_background_color));

                        container.addView(adView);

                        adView.loadAd(adRequest);
                    }
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Error", e);
            }
        }
    }

    protected void addPaddingForAd() {
        try {
            if (mPager != null) {
                // convert 50 dp to pixels
                final float scale = getResources().getDisplayMetrics().density;
                // The 50 dp becomes pixels through the screen density, and the cast truncates: a
                // density of 2.0 gives 100 px, and 1.5 gives 75 px. The padding keeps the pager's
                // last content clear of the 50 dp tall banner.
                int pixels = (int) (50 * scale);
                mPager.setPadding(0,0,0,pixels);
            }
        } catch (Exception e) {
            // eat it
        }
    }

    protected void removePaddingForAd() {
        try {
            if (mPager != null) {
                mPager.setPadding(0,0,0,0);
            }
        } catch (Exception e) {
            // eat it
        }
    }

}
