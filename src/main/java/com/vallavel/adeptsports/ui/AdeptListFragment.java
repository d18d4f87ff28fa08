/*
 * List fragment base that covers its list with a loading or empty placeholder and can float a
 * banner ad at the bottom of its container. onViewCreated builds the placeholder and stores the
 * root view and the list, and the ad and padding methods depend on both, so they must run after
 * it. When an ad loads, its listener pads the bottom of the list by the banner's height so the
 * last rows stay reachable. If the ad fails, that extra padding is removed unless a default
 * floating ad is configured. Web pages are opened through the hosting BaseActivity.
 */
package com.vallavel.adeptsports.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.kanak.emptylayout.EmptyLayout;

public class AdeptListFragment extends ListFragment {
    protected String section = "";
    PublisherAdView adView;
    protected EmptyLayout mEmptyLayout;
    protected View rootView;
    private ListView listviewWithAds; //used to adjust padding

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The placeholder wraps the list view, so it can exist only once the view hierarchy is
        // built. Until then, the show methods below do nothing.
        mEmptyLayout = new EmptyLayout(getActivity(), getListView());
        rootView = view;
        // The list starts in the loading state until a subclass shows either data or the empty
        // view.
        showLoadingLayout();
        listviewWithAds = getListView();
    }

    /**
     * Posts the change to the UI thread so a background loader can call it. Nothing happens if the
     * fragment is detached or its view has not been created yet.
     */
    public void showEmptyLayout() {
        if(mEmptyLayout != null && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyLayout.showEmpty();
                }
            });
        }
    }

    public void showLoadingLayout() {
        if(mEmptyLayout != null && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmptyLayout.showLoading();
                }
            });
        }
    }

    /**
     * Unlike the two show methods, this runs on the calling thread.
     */
    public void setLoadingMessage(String message) {
        if (mEmptyLayout != null) {
            mEmptyLayout.setLoadingMessage(message);
        }
    }


    /**
     * Looks up the ad tag for this fragment's section. When the section has no ad, nothing is
     * loaded and the list keeps its normal padding.
     */
    protected void loadBottomAd() {
        if (AdManager.getInstance().hasAdForSection(this.section)) {
            this.loadBottomAd(AdManager.getInstance().getAdTagForSection(this.section));
        }
    }

    protected void loadBottomAd(String adUnitId) {
        if (adUnitId != null && adUnitId.length() > 0) {
            try {
                // The ad goes into a frame with this id in the fragment's layout, so layouts
                // without that frame get no ad. Any exception in this setup is swallowed, and the
                // list then shows without an ad.
                FrameLayout container = (FrameLayout)rootView.findViewById(R.id.list_container_can_contain_ad);
                if (container != null && getActivity() != null) {
                    this.adView = new PublisherAdView(getActivity());
                    this.adView.setAdUnitId(adUnitId);

                    this.adView.setAdSizes(AdSize.BANNER);
                    if (adView != null) {
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                        this.adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                addListPaddingForAd();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                LogUtils.LOGE("ads", "Ad failed to load with error: " + errorCode);

                                if (!Settings.hasDefaultFloatingAd()) {
                                    removeListPaddingForAd();
                                }
                            }
                        });

                        // The ad spans the full width, wraps its own height, and is pinned to the
                        // bottom of the frame, so it floats over the end of the list.
                        FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.BOTTOM);
                        this.adView.setLayoutParams(adLayoutParam);
                        this.adView.setBackgroundColor(rootView.getResources().getColor(R.color.floating_ad_background_color));
                        container.addView(this.adView);
                        // The request starts only after the view is attached. The listener above
                        // adjusts the list padding when the result comes back.
                        this.adView.loadAd(adRequest);
                    }
                }
            } catch(Exception e) {
            }
        }
    }

    protected void addListPaddingForAd() {
        try {
            if (this.listviewWithAds != null) {
                // Converts 50 density-independent pixels, the height of a standard banner, to
                // pixels. For example, at density 2.0 with a card padding of 16 px, the bottom
                // padding is 100 + 16 = 116 px.
                final float scale = getResources().getDisplayMetrics().density;
                int defaultPadding = Math.round(getResources().getDimension(R.dimen.card_padding));
                this.listviewWithAds.setPadding(defaultPadding, defaultPadding, defaultPadding, (int) (50 * scale) + defaultPadding);
            }
        } catch(Exception e) {
        }
    }

    protected void removeListPaddingForAd() {
        try {
            if (this.listviewWithAds != null) {
                // Restores even card padding on all four sides, which drops the extra banner
                // space.
                int defaultPadding = Math.round(getResources().getDimension(R.dimen.card_padding));
                this.listviewWithAds.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            }
        } catch(Exception e) {

        }
    }

    protected void showPopoverWebViewFromUrl(String url)
    {
        //Default is to show controls
        showPopoverWebViewFromUrl(url, true);
    }

    /**
     * Casts the host to BaseActivity, so the fragment must be attached to a BaseActivity when this
     * is called.
     */
    protected void showPopoverWebViewFromUrl(String url, boolean showControls)
    {
        if(showControls)
            ((BaseActivity)getActivity()).showPopoverWebview(url);
        else
            ((BaseActivity)getActivity()).showPopoverWebviewWithoutControls(url);
    }
}
