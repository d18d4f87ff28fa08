// Stand-in for the Google IMA SDK (not served by any registry): no ad server here, so every ad request ends in an ad error and the content plays.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final String mMessage;

    AdErrorEvent(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent: " + mMessage;
    }
}
