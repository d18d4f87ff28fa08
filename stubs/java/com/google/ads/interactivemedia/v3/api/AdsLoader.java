// Stand-in for the Google IMA SDK (not served by any registry): no ad server here, so every ad request ends in an ad error and the content plays.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    /** No ads manager is ever loaded here, so this listener is never called. */
    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    /** Reports, on the main looper, that the ad tag could not be loaded. */
    public void requestAds(AdsRequest request) {
        final AdErrorEvent error = new AdErrorEvent("no ad server here for " + request.getAdTagUrl());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
                    listener.onAdError(error);
                }
            }
        });
    }

    public void contentComplete() {
    }
}
