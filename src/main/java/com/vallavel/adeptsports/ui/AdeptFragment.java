/*
 * Base fragment that holds a section string and two refresh hooks that subclasses can override; on
 * its own it adds no behaviour.
 */
package com.vallavel.adeptsports.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AdeptFragment extends Fragment {
    protected String section = "";

    public AdeptFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both refresh hooks are empty here, so calling them on this base class has no effect.
     */
    public void onRefresh()
    {
        return;
    }

    public void onRefreshComplete()
    {
        return;
    }
}
