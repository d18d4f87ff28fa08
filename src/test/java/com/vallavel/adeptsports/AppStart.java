package com.vallavel.adeptsports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The host's part of a start (README): launches the manifest's LAUNCHER activity, follows it to the
 * activity it starts; with a drawer message in -Dnav, answers the first start's pop-ups (the points
 * welcome, the location question) with their button, taps the item and follows the screen or pop-up it
 * opens; then prints the action-bar title and the visible texts, and writes target/screen[-nav].png. Run by stubs/start.sh, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = TestApp.launch();
        TestApp.settle(2000);
        String nav = System.getProperty("nav", "");
        if (!nav.isEmpty()) {
            for (Dialog popup : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (popup.isShowing() && popup instanceof AlertDialog) {
                    ((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    TestApp.settle(500);
                }
            }
            TestApp.tapDrawerItem(activity, nav);
            TestApp.settle(3000);
            // the item may open another screen, as the system would start it
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = TestApp.start(next);
                TestApp.settle(3000);
            }
        }

        System.out.println("== " + activity.getClass().getSimpleName() + ", title: "
                + (activity.getActionBar() != null ? activity.getActionBar().getTitle() : null));
        View root = activity.getWindow().getDecorView();
        // a pop-up (dialog) in front of the screen is what shows
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a web page pop-up is not drawn here, so its address tells what it shows
            String url = activity instanceof FragmentActivity ? TestApp.popupUrl(activity) : null;
            System.out.println("== pop-up in front" + (url != null ? ": " + url : ""));
            root = dialog.getWindow().getDecorView();
        }
        for (String text : TestApp.visibleTexts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen" + (nav.isEmpty() ? "" : "-" + nav) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
