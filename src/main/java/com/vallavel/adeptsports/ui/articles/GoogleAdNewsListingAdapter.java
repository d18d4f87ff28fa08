/*
 * Wraps an ArrayAdapter of articles and passes count, items, ids and view types straight through
 * to it. Articles flagged isAd are drawn as banner ads instead of delegate rows. Each ad is
 * created and loaded once per list position and cached in two mirror maps, so scrolling back
 * reuses the loaded ad. clear empties both caches and the delegate together.
 */
package com.vallavel.adeptsports.ui.articles;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.shared.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleAdNewsListingAdapter extends BaseAdapter {

    private static final String TAG = LogUtils.makeLogTag(GoogleAdNewsListingAdapter.class);

    /**
     * Kept in step by saveAd and removeAd; ads are keyed by list position, not by article, until
     * clear replaces both maps.
     */
    private HashMap<Integer, View> savedAds = new HashMap<>(3);
    private HashMap<View, Integer> savedAdPositions = new HashMap<>(3);
    private ArrayAdapter<Article> delegate;
    private Activity activity;
    private Article article;

    public GoogleAdNewsListingAdapter(final Activity a, ArrayAdapter<Article> delegateAdapter) {
        activity = a;
        delegate = delegateAdapter;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        article = getItem(position);
        if (article.isAd) {
            // First showing of this ad position: build a banner, request it with the article's
            // adPosition, then cache it.
            if (!savedAds.containsKey(position)) {
                final PublisherAdView adView = new PublisherAdView(activity);
                adView.setAdUnitId(Settings.getAdUnitIdArticleList());
                adView.setAdSizes(AdSize.BANNER);
                PublisherAdRequest adRequest = createRequest(article.adPosition);
                adView.setAdListener(new AdListener() {
                });

                // Height is 50 density units in pixels; for example, a density of 2.0 gives 100
                // pixels.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (50 * Settings.getScreenDensity()));
                adView.setLayoutParams(layoutParams);
                // The banner and the children it has now are made non-focusable, so they don't
                // take focus within the list.
                for (int x = 0; x < adView.getChildCount(); x++) {
                    adView.getChildAt(x).setFocusable(false);
                }
                adView.setFocusable(false);
                adView.loadAd(adRequest);
                saveAd(position, adView);

                adView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                adView.setTag(R.id.list_view_item_position, position);
                convertView = adView;
            } else {
                convertView = savedAds.get(position);
            }
        } else {
            // an ad view can't be recycled as an article row
            if (convertView instanceof PublisherAdView) {
                // Passing null makes the delegate inflate a fresh article row.
                convertView = null;
                convertView = delegate.getView(position, convertView, parent);
            } else {
                convertView = delegate.getView(position, convertView, parent);
            }
        }
        return convertView;
    }

    private PublisherAdRequest createRequest(final String pos) {
        Bundle admobExtras = new Bundle();
        // The ad position reaches the ad network as the "pos" extra in an AdMob extras bundle.
        admobExtras.putString("pos", pos);
        PublisherAdRequest.Builder rb = new PublisherAdRequest.Builder();
        rb.addNetworkExtras(new AdMobExtras(admobExtras));
        return rb.build();
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Article getItem(int pos) {
        return delegate.getItem(pos);
    }

    @Override
    public long getItemId(int pos) {
        return delegate.getItemId(pos);
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int pos) {
        return delegate.getItemViewType(pos);
    }

    public void saveAd(final int position, final PublisherAdView adView) {
        // A position that is already cached keeps its first view, and a second save is ignored, so
        // the two maps stay mirror images.
        if (!savedAds.containsKey(position)) {
            savedAds.put(position, adView);
            savedAdPositions.put(adView, position);
        }
    }

    public void removeAd(PublisherAdView adView) {
        // The view must have been saved: an unknown view yields a null Integer, and unboxing it to
        // int throws NullPointerException.
        int pos = savedAdPositions.get(adView);
        savedAds.remove(pos);
        savedAdPositions.remove(adView);
    }

    /**
     * Returns the live map, not a copy, so callers see later saves and removals until clear swaps
     * in a new map.
     */
    public HashMap<Integer, View> getSavedAds() {
        return savedAds;
    }

    /**
     * New maps drop every cached ad at once, so new data at the same positions gets fresh banners.
     */
    public void clear() {
        savedAds = new HashMap<>(3);
        savedAdPositions = new HashMap<>(3);
        delegate.clear();
    }
    public void notifyDataSetChanged() {
        // The delegate is notified first, then this adapter's own observers, so a list bound here
        // redraws with the delegate's current contents.
        delegate.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    public void addAll(ArrayList<Article> arts) {
        delegate.addAll(arts);
    }
}
