package com.vallavel.shared.util;

import android.util.Log;

import com.vallavel.adeptsports.Settings;

/**
 * Logging helpers. A message is written when its android.util.Log priority is at least
 * Settings.getLogLevel() (0 before Settings.init, so everything is written then).
 */
public class LogUtils {
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // Android before 7.0 refuses tags longer than 23 characters in Log.isLoggable.
        return str.length() > MAX_LOG_TAG_LENGTH ? str.substring(0, MAX_LOG_TAG_LENGTH) : str;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    private static boolean isLoggable(int priority) {
        return priority >= Settings.getLogLevel();
    }

    public static void LOGD(final String tag, String message) {
        if (isLoggable(Log.DEBUG)) Log.d(tag, String.valueOf(message));
    }

    public static void LOGI(final String tag, String message) {
        if (isLoggable(Log.INFO)) Log.i(tag, String.valueOf(message));
    }

    public static void LOGW(final String tag, String message) {
        if (isLoggable(Log.WARN)) Log.w(tag, String.valueOf(message));
    }

    public static void LOGE(final String tag, String message) {
        if (isLoggable(Log.ERROR)) Log.e(tag, String.valueOf(message));
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        if (isLoggable(Log.ERROR)) Log.e(tag, String.valueOf(message), cause);
    }
}
