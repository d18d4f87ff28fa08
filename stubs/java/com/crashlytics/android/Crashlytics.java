// Stand-in for the Crashlytics crash reporter (not served by any registry): writes handled exceptions to the log, sends nothing.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "handled exception", throwable);
    }
}
