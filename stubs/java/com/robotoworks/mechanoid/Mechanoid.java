// Stand-in for the Mechanoid SQLite helper library (not served by any registry): keeps the application context for content provider calls.
package com.robotoworks.mechanoid;

import android.content.ContentResolver;
import android.content.Context;

public class Mechanoid {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static ContentResolver getContentResolver() {
        return sContext.getContentResolver();
    }
}
