// Stand-in for the Jalvilix player SDK logger (not served by any registry): writes to Android's log.
package com.jalvilix.androidsdk.util;

import android.util.Log;

public class AnvtLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
