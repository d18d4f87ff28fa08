// Stand-in for the Google IMA SDK (not served by any registry): the player an ad display container plays ads in, and its playback callbacks.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();

        void onVolumeChanged(int percentage);
    }
}
