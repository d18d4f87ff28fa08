package com.vallavel.adeptsports.widget;

import android.text.style.URLSpan;
import android.view.View;

/**
 * A URLSpan whose clicks are ignored.
 */
public class AppUrlSpan extends URLSpan {

    public AppUrlSpan(String url) {
        super(url);
    }

    /**
     * Overrides URLSpan's click handling so tapping the link opens nothing.
     */
    public void onClick(View widget) {
        // Do nothing
    }

}
