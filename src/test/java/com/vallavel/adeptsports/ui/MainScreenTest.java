/*
 * Starts the app from its launcher through TestApp, with the Feeds rule answering every feed
 * request, and checks two dialogs on the main screen. The location consent must come up on each
 * start until it is answered and never after. The sponsor image must ask first and only then hand
 * its page to the browser.
 */
package com.vallavel.adeptsports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Starts the local feed server before each test and shuts it down after it.
     */
    @Rule
    public final Feeds feeds = new Feeds();

    /** The consent dialogs shown so far, the latest last. */
    private static List<AlertDialog> consents() {
        List<AlertDialog> consents = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", so dialogs without a title never
            // match.
            if (dialog instanceof AlertDialog && "Location Services".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                consents.add((AlertDialog) dialog);
            }
        }
        return consents;
    }

    @Test
    public void locationConsentIsAskedOnResumeUntilAnswered() throws Exception {
        Activity main = TestApp.launch();
        assertEquals(1, consents().size());
        assertEquals(main.getString(R.string.permission_location_services_message), shadowOf(consents().get(0)).getMessage());

        // The first consent was left unanswered, so starting again must ask a second time.
        TestApp.launch();
        assertEquals(2, consents().size());
        consents().get(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(200);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // A yes stores two flags: location services on, and the question answered.
        assertTrue(prefs.getBoolean("preference_enable_location_services", false));
        assertTrue(prefs.getBoolean("preference_checked_enable_location_services", false));

        TestApp.launch();
        // The count stays at 2, so an answered consent is not asked again.
        assertEquals(2, consents().size());
    }

    @Test
    public void theSponsorImageAsksThenOpensTheBrowser() throws Exception {
        Activity main = TestApp.launch();
        // A tap on the sponsor image must not open the browser at once but show a confirmation
        // first.
        main.findViewById(R.id.left_nav_ad).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Load in Browser?", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(200);
        // Only after the yes is there a VIEW intent, carrying the sponsor page's address on the
        // local server.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8089/pages/sponsor.html", browser.getDataString());
    }
}
