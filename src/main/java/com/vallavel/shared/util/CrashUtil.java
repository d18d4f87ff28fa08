/*
 * Reports a caught exception to Crashlytics and ignores any error from the report itself.
 */
package com.vallavel.shared.util;

import com.crashlytics.android.Crashlytics;

public class CrashUtil {

	public static void logHandledException(Exception e) {
		try {
			Crashlytics.logException(e);
		} catch (Exception ex) {

		}

	}
}
