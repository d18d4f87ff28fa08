/*
 * Shows cheerleader photo galleries in a grid fed by the shared CheerleaderViewModel, with
 * loading, empty and error states from an EmptyLayout and an optional banner ad at the bottom.
 * onViewCreated shows the loading state, wires up the grid, registers as an observer, starts a
 * fetch and requests the ad. Updates replace the grid's items on the UI thread. Tapping a gallery
 * opens GalleryPicturesActivity with the article and its share title and URL. When an ad loads,
 * the grid gets bottom padding so its last items stay above the banner.
 */
package com.vallavel.adeptsports.ui.cheerleaders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.CheerleaderViewModel;
import com.vallavel.adeptsports.ui.AdeptFragment;
import com.vallavel.adeptsports.ui.photos.GalleryPicturesActivity;
import com.vallavel.adeptsports.ui.photos.PhotosGridAdapter;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.KahunaUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.kanak.emptylayout.EmptyLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class CheerleaderPhotosGridFragment extends AdeptFragment
        implements CheerleaderViewModel.CheerleaderViewModelObserver {

    private GridView photosGridView;
    private EmptyLayout mEmptyLayout;
    private PhotosGridAdapter photoGridAdapter;
    private View rootView;
    private PublisherAdView adView;
    private ArrayList<Article> mGalleries = new ArrayList<>();

    /**
     * The whole Article goes in as an extra, so Article must be Serializable or Parcelable for
     * putExtra to accept it.
     */
    AdapterView.OnItemClickListener gridTapListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Article article = (Article)parent.getAdapter().getItem(position);

            Intent i = new Intent(getActivity(), GalleryPicturesActivity.class);
            i.putExtra("gallerypictures_gallery", article);

            i.putExtra("com.vallavel.adeptsports.share_title", article.title);
            i.putExtra("com.vallavel.adeptsports.share_url", article.website_content_url);
            startActivity(i);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Section key that loadBottomAd uses to look up this screen's ad tag.
        photoGridAdapter = new PhotosGridAdapter(getActivity(), R.layout.grid_item_photo_layout, mGalleries);
        section = "cheerleader_photos";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        photosGridView = (GridView)root.findViewById(R.id.photo_gridview);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The EmptyLayout wraps the grid, and showLoading shows the loading message at once.
        mEmptyLayout = new EmptyLayout(getActivity(), photosGridView);
        mEmptyLayout.setEmptyMessage("No Cheerleader Galleries");
        mEmptyLayout.setLoadingMessage("Loading Cheerleader Galleries...");
        mEmptyLayout.showLoading();

        // Kept so loadBottomAd can find the ad container and read the background color.
        rootView = view;

        photosGridView.setOnItemClickListener(gridTapListener);
        photosGridView.setAdapter(photoGridAdapter);

        // Register self as an observer to the cheerleaders viewmodel to receive updates
        CheerleaderViewModel.getInstance(getActivity()).registerObserver(this);
        // Registering before the fetch means an update that arrives straight away still reaches
        // this fragment.
        CheerleaderViewModel.getInstance(getActivity()).fetchCheerleaders();

        KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_cheerleader));
        KahunaUtil.trackUserAttribute(getString(R.string.kahuna_track_ua_cheerleader),getString(R.string.kahuna_track_view_cheerleader_st));

        loadBottomAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ad together with the fragment's view; adView stays null when no ad was
        // created.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregister self as an observer to the cheerleaders viewmodel to stop receiving updates
        CheerleaderViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onCheerleadersUpdated() {


        // This reads the media array, not the roster. A null array shows the empty layout, while
        // an empty array just clears the grid, and items are swapped in on the UI thread.
        if (CheerleaderViewModel.getInstance(getActivity()).getCheerleaderMedia() != null) {
            mGalleries = new ArrayList<>(Arrays.asList(CheerleaderViewModel.getInstance(getActivity()).getCheerleaderMedia()));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photoGridAdapter.clear();
                    photoGridAdapter.addAll(mGalleries);
                    photoGridAdapter.notifyDataSetChanged();
                }
            });
        } else {
            showEmptyLayout();
        }
    }

    @Override
    public void onCheerleadersFailure() {
        // Both checks stop the call from running once the view or activity is gone; the error
        // state is set on the UI thread.
        if (mEmptyLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyLayout.showError();
                }
            });
        }
    }

    public void showEmptyLayout() {
        if (mEmptyLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyLayout.showEmpty();
                }
            });
        }
    }

    protected void showLoadingLayout() {
        if (mEmptyLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyLayout.showLoading();
                }
            });
        }
    }

    /**
     * An ad is requested only when AdManager has one for this screen's section.
     */
    protected void loadBottomAd() {
        if (AdManager.getInstance().hasAdForSection(section)) {
            String adUnitId = AdManager.getInstance().getAdTagForSection(section);

            loadBottomAd(adUnitId);
        }
    }

    /**
     * Builds a BANNER-sized PublisherAdView pinned to the bottom of the container frame, attaches
     * it and starts the load. Nothing happens for a null or empty unit id, a missing container or
     * a detached fragment. Any exception thrown while building the ad is caught and ignored.
     */
    protected void loadBottomAd(String adUnitId) {
        if (adUnitId != null && adUnitId.length() > 0) {
            try {
                FrameLayout container = (FrameLayout) rootView.findViewById(R.id.grid_container_can_contain_ad);
                if (container != null && getActivity() != null) {
                    adView = new PublisherAdView(getActivity());
                    adView.setAdUnitId(adUnitId);
                    adView.setAdSizes(AdSize.BANNER);

                    if (adView != null) {
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

                        // Padding is added when the ad loads. On failure it is removed, unless
                        // Settings.hasDefaultFloatingAd() reports a default floating ad, in which
                        // case the space is kept.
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

                        FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                        adView.setLayoutParams(adLayoutParam);
                        adView.setBackgroundColor(rootView.getResources().getColor(R.color.floating_ad_background_color));

                        container.addView(adView);
                        adView.loadAd(adRequest);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    protected void addPaddingForAd() {
        try {
            if (photosGridView != null) {
                // Converts 50 dp to pixels for the banner height; for example, at density 2.0 the
                // bottom padding is 100 px. Setting all four sides replaces any side padding from
                // the layout with 0.
                float scale = getResources().getDisplayMetrics().density;
                int bottomPadding = (int)(50 * scale);
            photosGridView.setPadding(0,0,0,bottomPadding);
        }
        } catch (Exception e) {

        }
    }

    protected void removePaddingForAd() {
        try {
            if (photosGridView != null) {
                // Sets all four sides to zero, which also drops any padding the layout defined.
                photosGridView.setPadding(0,0,0,0);
            }
        } catch (Exception e) {

        }
    }
}
