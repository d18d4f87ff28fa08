/*
 * Shows web content like WebViewFragment, but clears the inherited loadAd flag after the base
 * onCreate has run.
 */
package com.vallavel.adeptsports.ui.season;

import android.os.Bundle;

import com.vallavel.adeptsports.ui.WebViewFragment;

public class ScheduleWebViewFragment extends WebViewFragment {
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAd = false;
    }
}
