/*
 * Builds the articles section as a tabbed pager and keeps a game alert refreshing while it is on
 * screen. onAttach resets the starting tab and records a page view, and onViewCreated starts
 * fetches for the game alert and the article list. onResume and onPause start and stop the alert
 * timer, so polling runs only between them. Tabs come from three string-array resources read in
 * parallel by position.
 */
package com.vallavel.adeptsports.ui.articles;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.viewmodel.GameAlertViewModel;
import com.vallavel.adeptsports.io.viewmodel.GameDayViewModel;
import com.vallavel.adeptsports.io.viewmodel.NewsViewModel;
import com.vallavel.adeptsports.ui.BaseSectionFragment;
import com.vallavel.adeptsports.ui.photos.PhotosGridFragment;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;

public class ArticleFragment extends BaseSectionFragment {

    private static final String TAG = LogUtils.makeLogTag(ArticleFragment.class);

    /**
     * Bundle key under which each NewsListingFragment receives its section id, stored exactly as
     * it appears in the resource array.
     */
    public static final String DISPLAY_TYPE           = "newslistingfragment_displaytype";
    public static final String DISPLAY_ALL            = "latest";

    public static final String DISPLAY_SOCIAL         = "social";
    public static final String DISPLAY_SOCIAL_TAGBOARD = "social";

    /**
     * Each section id is compared to this value ignoring case, and a match gets a photo grid
     * instead of a news list.
     */
    public static final String DISPLAY_PHOTOS         = "photos";
    public static final String DISPLAY_NEWS           = "news";
    public static final String DISPLAY_MEDIA          = "media";
    public static final String DISPLAY_LEAGUE_HIGHLIGHTS = "league-videos";
    public static final String DISPLAY_LATEST         = "latest";
    public static final String DISPLAY_AUDIO          = "audio";
    public static final String DISPLAY_VIDEO          = "video";
    public static final String DISPLAY_LIFESTYLE      = "lifestyle";

    public ArticleFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChangeActionBarTitleOnTabChange(true);
        trackSection = "articles";
        section = "articles";
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GameAlertViewModel.getInstance(getActivity()).fetchGameAlert();
        NewsViewModel.getInstance(getActivity()).fetchArticles();

        loadBottomAd();
    }

    @Override
    public void onAttach(Activity activity) {
        // Reset on every attach, so the pager reopens on "all" rather than the last tab shown;
        // loadFragmentsForApplication selects it by looking it up among the section ids.
        selectedTab = "all";
        trackSection = "articles";
        TrackingFacade.trackPageView(trackSection, "all");
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both timers stop here so no polling continues in the background; onResume restarts only
        // the game alert timer.
        GameAlertViewModel.getInstance(getActivity()).destroyTimer();
        GameDayViewModel.getInstance(getActivity()).destroyTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameAlertViewModel.getInstance(getActivity()).createOrContinueTimer(30);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void loadFragmentsForApplication() {
        String[] fragTitles = getResources().getStringArray(R.array.tab_navigation_articles_titles);
        String[] sectionIds = getResources().getStringArray(R.array.tab_navigation_articles_sections);
        String[] trackingIds = getResources().getStringArray(R.array.tab_navigation_articles_tracking);

        // Titles and tracking ids are read at the section's index, so tabs are built only when
        // titles and section ids match one to one; otherwise no tab is added, but the selection
        // below still runs.
        if ( sectionIds != null && sectionIds.length > 0 && fragTitles != null && (fragTitles.length == sectionIds.length) ) {
            for (int i = 0; i < sectionIds.length; i++) {
                Fragment f;
                String sectionId = sectionIds[i];

                // Example: "photos" or "Photos" yields a PhotosGridFragment, while "news" yields a
                // NewsListingFragment whose arguments hold DISPLAY_TYPE = "news".
                if ( sectionId.equalsIgnoreCase(DISPLAY_PHOTOS) ) {
                    f = new PhotosGridFragment();
                }
                else {
                    f = new NewsListingFragment();
                    Bundle args = new Bundle();
                    args.putString(DISPLAY_TYPE, sectionId);
                    f.setArguments(args);
                }
                addFragmentToPager(f, fragTitles[i], trackingIds[i]);
            }
            mPagerAdapter.notifyDataSetChanged();
            tabs.setViewPager(mPager);
            tabs.setOnPageChangeListener(getPageChangeListener());
        }
        selectFragmentWithIdentifier(selectedTab, R.array.tab_navigation_articles_sections);
    }

}
