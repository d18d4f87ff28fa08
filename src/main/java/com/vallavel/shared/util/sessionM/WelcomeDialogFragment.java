/*
 * Builds the points welcome as a plain alert dialog whose title carries the app name from
 * resources.
 */
package com.vallavel.shared.util.sessionM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.vallavel.adeptsports.R;

/**
 * Points welcome shown by BaseActivity the first time a SessionM session starts online.
 */
public class WelcomeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has no listener, so OK only closes the dialog; the text is rebuilt
        // each time the fragment creates its dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Welcome to " + getString(R.string.app_name) + " points")
                .setMessage("You now earn points for using the app: visit daily, read news, watch videos, listen to audio and share content. Open the points section in the menu to see your rewards.")
                .setPositiveButton("OK", null)
                .create();
    }
}
