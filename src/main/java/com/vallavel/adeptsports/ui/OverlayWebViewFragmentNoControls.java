/*
 * A variant of the overlay webview dialog with no frame and no controls. onCreateView inflates a
 * layout holding only the web view and the loading spinner, sends the back key to
 * handleBackPressed, and records itself in the inherited instance field.
 */
package com.vallavel.adeptsports.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavel.adeptsports.R;

public class OverlayWebViewFragmentNoControls extends SimpleOverlayWebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Frameless dialog with the webview theme
        setStyle(STYLE_NO_FRAME, R.style.Theme_Adeptsports_WebView);

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_webview_no_controls, container, false);
        mLoadingSpinner = mRootView.findViewById(R.id.dialog_loading_spinner);

        // Only the key-down of the back key is consumed and passed to handleBackPressed; every
        // other key and action returns false, leaving it to the dialog's default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            handleBackPressed();
                            result = true;
                            break;
                    }
                }
                return result;
            }
        });

        instance = this;

        return mRootView;
    }
}
