/*
 * Shows league game scores in a two-column sectioned grid that is filled asynchronously from
 * LeagueScoresViewModel, with an optional banner ad pinned to the bottom. The fragment registers
 * as the view model's observer in onAttach and unregisters in onDetach. onViewCreated builds the
 * loading and empty overlay, binds the adapter, requests a fetch and starts the ad. Results arrive
 * through onScoresUpdated, which replaces the adapter contents on the UI thread, or through
 * onScoresFailure, which shows the empty message. The ad's load outcome sets the grid's bottom
 * padding so the banner does not cover the last row.
 */
package com.vallavel.adeptsports.ui.season;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.viewmodel.LeagueScoresViewModel;
import com.vallavel.adeptsports.ui.AdeptFragment;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.kanak.emptylayout.EmptyLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class LeagueScoresGridFragment extends AdeptFragment implements LeagueScoresViewModel.LeagueScoresViewModelObserver {

    private static final String TAG = LogUtils.makeLogTag(LeagueScoresGridFragment.class);

    private PublisherAdView adView;
    private LeagueScoreSectionedGridAdapter leagueScoreGridAdapter;
    private EmptyLayout mEmptyLayout;
    private GridView mScoresGrid;
    /**
     * The adapter is built around this initial list in onCreate. Later assignments in
     * onScoresUpdated do not rebind it, so the grid is refreshed through the adapter's clear and
     * addAll instead.
     */
    private ArrayList<Game> scoreList = new ArrayList<Game>();

    /**
     * Saved in onViewCreated so that loadBottomAd can find the ad container; it is null until
     * then.
     */
    private View rootView;

    public LeagueScoresGridFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so it is ready when onViewCreated binds it
        // to the grid. The two layouts are the section header and the grid cell.
        leagueScoreGridAdapter = new LeagueScoreSectionedGridAdapter(getActivity(), R.layout.listview_leaguescore_header, R.layout.league_score_grid_item, scoreList);
        // This is the key that loadBottomAd passes to AdManager to look up this screen's ad tag.
        section = "leaguescores";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gridview_two_columns, container, false);
        mScoresGrid = (GridView) v.findViewById(R.id.gridview_two_column);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        // The overlay wraps the grid and starts in the loading state. Only showEmptyLayout changes
        // it here.
        mEmptyLayout = new EmptyLayout(getActivity(), mScoresGrid);
        mEmptyLayout.setEmptyMessage("No League Scores");
        mEmptyLayout.setLoadingMessage("Loading Scores...");
        mEmptyLayout.showLoading();

        // A transparent selector removes the pressed highlight from the grid cells.
        mScoresGrid.setSelector(android.R.color.transparent);
        mScoresGrid.setAdapter(leagueScoreGridAdapter);
        // Results come back through onScoresUpdated or onScoresFailure (observer registered in
        // onAttach); fetched once mEmptyLayout exists, so a quick failure still reaches it.
        LeagueScoresViewModel.getInstance(getActivity()).fetchLeagueScores();
        loadBottomAd();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The observer is registered at attach, before onViewCreated requests the fetch, so the
        // result of that fetch reaches this fragment.
        LeagueScoresViewModel.getInstance(activity).registerObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops the view model from calling back into a fragment that has no
        // activity.
        LeagueScoresViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onScoresUpdated(Game[] games) {
        // A null array is handled as a failed fetch. An empty array clears the grid and shows the
        // "No League Scores" message instead.
        if (games != null) {
            scoreList = new ArrayList<Game>(Arrays.asList(games));
            // The callback may arrive off the main thread, so the adapter changes are posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    leagueScoreGridAdapter.clear();
                    if (scoreList.size() > 0) {
                        leagueScoreGridAdapter.addAll(scoreList);
                    } else {
                        showEmptyLayout();
                    }
                    leagueScoreGridAdapter.notifyDataSetChanged();
                }
            });
        } else {
            onScoresFailure();
        }
    }

    @Override
    public void onScoresFailure() {
        showEmptyLayout();
    }

    public void showEmptyLayout() {
        // Before onViewCreated the overlay is null, and after detach there is no activity; in
        // either case nothing is shown.
        if (mEmptyLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyLayout.showEmpty();
                }
            });
        }
    }

    /**
     * Loads an ad for the given section.  If no ad is set for this section, no ad is loaded
     * Sections are assigned in onCreate
     */
    protected void loadBottomAd() {
        if (AdManager.getInstance().hasAdForSection(section)) {
            loadBottomAd(AdManager.getInstance().getAdTagForSection(section));
        }
    }

    /**
     * Builds a BANNER-sized ad view for the tag, adds it to the grid's FrameLayout container and
     * starts loading it. A null or empty tag, a missing container, or a missing activity means no
     * ad. Any exception during setup is caught, which leaves the screen without an ad.
     */
    protected void loadBottomAd(final String adTag) {
        if (adTag == null || adTag.length() <= 0) {
            return;
        }
        try {
            final FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.grid_container_can_contain_ad);
            if (adContainer != null && getActivity() != null) {
                adView = new PublisherAdView(getActivity());
                adView.setAdUnitId(adTag);
                adView.setAdSizes(AdSize.BANNER);
                if (adView != null) {
                    PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                    // On load, the grid gains bottom padding. On failure, the padding is removed,
                    // unless Settings reports a default floating ad, in which case the padding
                    // stays.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            addPaddingForAd();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (!Settings.hasDefaultFloatingAd()) {
                                removePaddingForAd();
                            }
                        }
                    });
                    // The banner spans the full width and is pinned to the container's bottom
                    // edge, overlaying the grid.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM
                    );
                    adView.setLayoutParams(params);
                    adView.setBackgroundColor(rootView.getResources().getColor(R.color.floating_ad_background_color));
                    adContainer.addView(adView);
                    adView.loadAd(request);
                }

            }
        } catch (Exception e) {
        }
    }

    protected void addPaddingForAd() {
        try {
            if (mScoresGrid != null) {
                // The bottom padding is 50dp converted to pixels, plus the card padding, which
                // matches the 50dp banner height. For example, at density 2.0 with a 16px card
                // padding: 100 + 16 = 116px at the bottom and 16px on the other sides.
                int defaultPadding = Math.round(getResources().getDimension(R.dimen.card_padding));
                float scale = getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (50 * scale) + defaultPadding;
                mScoresGrid.setPadding(defaultPadding, defaultPadding, defaultPadding, dpAsPixels);
            }
        } catch (Exception ex) {
        }

    }

    protected void removePaddingForAd() {
        try {
            if (mScoresGrid != null) {
                int defaultPadding = Math.round(getResources().getDimension(R.dimen.card_padding));
                // This restores the same card padding on all four sides.
                mScoresGrid.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            }
        } catch (Exception ex) {
        }
    }


}
