// Stand-in for the Google IMA SDK (not served by any registry): no ad server here, so every ad request ends in an ad error and the content plays.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {
    CompanionAdSlot() {
    }

    public void setContainer(ViewGroup container) {
    }

    public void setSize(int width, int height) {
    }
}
