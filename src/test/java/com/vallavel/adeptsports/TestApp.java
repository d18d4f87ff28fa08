package com.vallavel.adeptsports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavel.adeptsports.ui.SimpleOverlayWebViewFragment;
import com.vallavel.navigation.NavigationDrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user does: from the launcher, through the drawer. */
public class TestApp {

    /** Starts the manifest's LAUNCHER activity and follows it to the activity it opens. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(intent);
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int i = 0; next == null && i < 100; i++) {
            settle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity activity = start(next);
        settle(1000);
        return activity;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the drawer item of the navigation message. */
    public static void tapDrawerItem(Activity activity, String message) throws InterruptedException {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavigationDrawerItem && message.equals(((NavigationDrawerItem) item).identifier)) {
                drawer.performItemClick(null, i, drawer.getAdapter().getItemId(i));
                settle(1000);
                return;
            }
        }
        throw new IllegalArgumentException("no drawer item " + message);
    }

    /** Lets the main thread run, for the given time, what the feeds' background threads post. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the text views (and web pages' addresses) that show on screen, in tree order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof WebView) {
                texts.add("[web page " + ((WebView) view).getUrl() + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The pop-up (overlay web view) that shows over the activity, or null. */
    public static SimpleOverlayWebViewFragment popup(Activity activity) {
        for (Object fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SimpleOverlayWebViewFragment && ((SimpleOverlayWebViewFragment) fragment).isAdded()) {
                return (SimpleOverlayWebViewFragment) fragment;
            }
        }
        return null;
    }

    /** The address that the pop-up showing over the activity loaded last, or null. */
    public static String popupUrl(Activity activity) {
        SimpleOverlayWebViewFragment popup = popup(activity);
        return popup == null ? null : shadowOf(popup.getWebView()).getLastLoadedUrl();
    }
}
