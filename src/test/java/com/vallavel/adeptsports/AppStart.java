package com.vallavel.adeptsports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavel.navigation.NavigationDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start (README): launches the manifest's LAUNCHER activity, follows it to the
 * activity it starts, taps the drawer item named by -Dnav (if any), prints the action-bar title and
 * the visible texts, and writes target/screen[-nav].png. Run by stubs/start.sh, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(launch);
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next == null && activity.isFinishing() == false) {
            settle(500);
            next = shadowOf(activity).getNextStartedActivity();
        }
        activity = launch(next);
        settle(3000);

        String nav = System.getProperty("nav", "");
        if (!nav.isEmpty()) {
            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
            int position = -1;
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                Object item = drawer.getAdapter().getItem(i);
                if (item instanceof NavigationDrawerItem && nav.equals(((NavigationDrawerItem) item).identifier)) {
                    position = i;
                }
            }
            if (position < 0) {
                throw new IllegalArgumentException("no drawer item " + nav);
            }
            drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
            settle(3000);
        }

        System.out.println("== " + activity.getClass().getSimpleName() + ", title: "
                + (activity.getActionBar() != null ? activity.getActionBar().getTitle() : null));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen" + (nav.isEmpty() ? "" : "-" + nav) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main thread run what the feeds' background threads post, for the given time. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
