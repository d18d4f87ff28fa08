/*
 * Robolectric tests for the web pop-up that opens over the main screen from the drawer and the
 * action bar menu. They check that each pop-up loads its page, that its back, forward and browser
 * controls and the Back key work through the pop-up WebView's history, and that app links close
 * it. Each test starts from a main activity launched in setUp while the Feeds rule is active.
 * popup() looks the fragment up afresh on every call, so it returns null once the pop-up has been
 * dismissed.
 */
package com.vallavel.adeptsports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.vallavel.adeptsports.Feeds;
import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @Rule
    public final Feeds feeds = new Feeds();

    /**
     * Root of the served pages on the loopback port; each expected URL is this prefix plus a page
     * name, such as PAGES + "shop.html".
     */
    private static final String PAGES = "http://127.0.0.1:8089/pages/";

    private Activity main;

    @Before
    public void setUp() throws Exception {
        // A fresh main activity for each test, so no pop-up or back-stack state carries over
        // between tests.
        main = TestApp.launch();
    }

    private SimpleOverlayWebViewFragment popup() {
        return TestApp.popup(main);
    }

    /**
     * Needs an open pop-up, since popup() is null otherwise and getWebView() would throw. It reads
     * the URL the pop-up's WebView last loaded, taps close, waits 300 ms and checks that no pop-up
     * is left. It returns the URL, so each caller compares the page and closes the pop-up in one
     * step.
     */
    private String closePopup() throws InterruptedException {
        String url = shadowOf(popup().getWebView()).getLastLoadedUrl();
        popup().getView().findViewById(R.id.webview_action_close).performClick();
        TestApp.settle(300);
        assertEquals(null, popup());
        return url;
    }

    @Test
    public void eachPopupOpensItsPage() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_shop");
        // Shop is opened twice, once from the drawer and once from the action bar menu item, and
        // both routes must load the same shop.html.
        assertEquals(PAGES + "shop.html", closePopup());
        shadowOf(main).clickMenuItem(R.id.menu_item_shop);
        TestApp.settle(300);
        assertEquals(PAGES + "shop.html", closePopup());
        TestApp.tapDrawerItem(main, "nav_fanzone_tickets");
        assertEquals(PAGES + "tickets.html", closePopup());
        TestApp.tapDrawerItem(main, "nav_fanzone_popout_one");
        assertEquals(PAGES + "fanzone_popout_one.html", closePopup());
        TestApp.tapDrawerItem(main, "nav_fanzone_popout_two");
        assertEquals(PAGES + "fanzone_popout_two.html", closePopup());
        // After every pop-up has been closed the title is still "Latest", so opening pop-ups did
        // not replace the screen underneath.
        assertEquals("Latest", main.getActionBar().getTitle());
    }

    @Test
    public void backForwardBrowserAndBackClosesThePopupThenLeaves() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_popout_one");
        View popupView = popup().getView();
        WebView web = popup().getWebView();
        // The user followed a link from the first page to a second one
        shadowOf(web).pushEntryToHistory(PAGES + "fanzone_popout_one.html");
        // Only two entries are pushed and sponsor.html is the newest, so the history holds nothing
        // ahead of it.
        shadowOf(web).pushEntryToHistory(PAGES + "sponsor.html");
        // Reporting the page as finished gives the pop-up its cue to refresh its controls from the
        // history pushed above.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGES + "sponsor.html");
        TestApp.settle(200);
        View forward = popupView.findViewById(R.id.webview_action_forward);
        // Forward stays hidden because no history entry lies ahead of sponsor.html.
        assertEquals(View.INVISIBLE, forward.getVisibility());

        popupView.findViewById(R.id.webview_action_back).performClick();
        assertEquals(PAGES + "fanzone_popout_one.html", web.getUrl());
        // Going back leaves sponsor.html ahead, so forward becomes visible and then leads back to
        // it.
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        assertEquals(PAGES + "sponsor.html", web.getUrl());

        // The browser button asks for confirmation first. Only the positive button starts an
        // ACTION_VIEW intent, and that intent carries the page the WebView is on now.
        popupView.findViewById(R.id.webview_action_browser).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Load in Browser?", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(200);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGES + "sponsor.html", browser.getDataString());

        // Back goes back through the pop-up's pages, then closes it (S11: then Back leaves the screen)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the WebView can still go back, the first Back key moves through its history and
        // does not close the pop-up.
        popup().getDialog().dispatchKeyEvent(back);
        assertEquals(PAGES + "fanzone_popout_one.html", web.getUrl());
        popup().getDialog().dispatchKeyEvent(back);
        TestApp.settle(300);
        assertEquals(null, popup());
        // Closing the pop-up must not finish the activity. Only the following Back press does
        // that.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void appLinksAreRoutedAndOtherLinksLoad() throws Exception {
        TestApp.tapDrawerItem(main, "nav_fanzone_popout_one");
        WebView web = popup().getWebView();
        // S14: an ordinary address that merely contains "app" loads in the pop-up
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/pages/happy.html"));
        // Returning true means the client handled the app link itself. After 300 ms the pop-up is
        // gone.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://close"));
        TestApp.settle(300);
        assertEquals(null, popup());
    }
}
