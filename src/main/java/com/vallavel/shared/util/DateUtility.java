/*
 * Parses RFC 3339 timestamps into a Date or epoch milliseconds, rewrites 24-hour "H:mm" strings in
 * 12-hour form, reports the current month as a number and a name, and compares two dates by
 * calendar day. Every method is static and the only shared field is the log tag.
 * getRFC3339DateAsLong is built on ParseRFC3339DateFormat, and getCurrentMonthName takes the 0-11
 * index that getCurrentMonth returns.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGI;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtility {
	private static final String TAG = DateUtility.class.getSimpleName();

	/**
	 * Tries the pattern with milliseconds first and then the one without, so
	 * "2014-08-28T18:18:21-04:00" fails the first, becomes "2014-08-28T18:18:21-0400" and parses
	 * with the second. Null input or text neither pattern accepts ends in the logged second
	 * failure and a null result.
	 */
	public static Date ParseRFC3339DateFormat(String timestamp) {
		try {
			//an exception will be thrown on invalid input
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			// SimpleDateFormat's Z reads offsets as +hhmm, so the colon inside a numeric offset is
			// removed first, turning "+05:30" into "+0530".
			String dts = timestamp.replaceAll("([\\+\\-]\\d\\d):(\\d\\d)", "$1$2");
			return formatter.parse(dts);
		} catch (Exception e) {
		}

		try {
			//just in case the milliseconds are missing
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String dts = timestamp.replaceAll("([\\+\\-]\\d\\d):(\\d\\d)", "$1$2");
			return formatter.parse(dts);
		} catch (Exception e) {
			Log.e(TAG, "Error in ParseRFC3339DateFormat", e);
		}
		return null;
	}

	public static long getRFC3339DateAsLong(String timeStamp) {
		//2014-08-28T18:18:21-04:00

		Date d = ParseRFC3339DateFormat(timeStamp);
		// Stays 0 when parsing fails, so callers cannot tell a bad timestamp from the epoch
		// itself.
		long retL = 0;
		if (d != null)
			retL = d.getTime();
		return retL;
	}
	
	
	/**
	 * Only the text before the first colon is read as the hour, and only hours 13 and up are
	 * changed, so "18:05" becomes "6:05". "12:30", "09:00", "00:15" and a non-numeric hour all
	 * come back unchanged, because the hour then stays at or below 12.
	 */
	public static String militaryToStandardTime(String timeString) {
	
	String standardTime = timeString;
	String hourString = StringUtils.substringBefore(timeString, ":");
	String minuteString = StringUtils.substringAfter(timeString, ":");
	int hour = 0;
	if(!hourString.equalsIgnoreCase("")) {
		try{ 
			hour = Integer.parseInt(hourString);
		}
		catch(Exception e) {
	
		}
	}
		
	if(hour > 12) {
		hour = hour - 12;
		try {
			standardTime = hour + ":" + minuteString;
		}
		catch(Exception e) {
			standardTime = timeString;
		}
	}
	
	return standardTime;
	}

        /**
         * Returns a simple int for the current month (Jan 0 - Dec 11)
         */
        public static int getCurrentMonth() {
            Calendar cal = Calendar.getInstance();
            // Logs the current instant in GMT before the month is read in the device's default
            // time zone.
            LOGI(TAG, cal.getTime().toGMTString());
            return cal.get(Calendar.MONTH);
        }

        /**
         * Converts the month int to a predefined month name.
         */
        public static String getCurrentMonthName(int monthInt) {
            String[] monthName = { "January", "February",
                    "March", "April", "May", "June", "July",
                    "August", "September", "October", "November",
                    "December" };

            // Indexes match Calendar.MONTH as returned by getCurrentMonth; any value outside 0-11
            // throws ArrayIndexOutOfBoundsException.
            return monthName[monthInt];
        }

    /**
     * @return true if both dates fall on the same day
     */
    public static boolean isSameDay(Date d1, Date d2) {
        boolean result = false;

        if(d1 != null && d2 != null) {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();

            try {
                c1.setTime(d1);
                c2.setTime(d2);

                // Both calendars use the default time zone, so two instants match when they share
                // a local year and day of year; a null date on either side gives false.
                result = ((c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) &&
                        (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)));
            } catch(Exception ex) {
                result = false;
            }
        }

        return result;
    }
}
