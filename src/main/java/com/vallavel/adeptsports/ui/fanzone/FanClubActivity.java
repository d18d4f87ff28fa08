package com.vallavel.adeptsports.ui.fanzone;

import android.support.v4.app.Fragment;

import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;

/**
 * Fan club screen opened from the drawer: a single pane holding the fan club listing, which
 * searches near the current location on attach.
 */
public class FanClubActivity extends SimpleSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new FanClubListingFragment();
    }
}
