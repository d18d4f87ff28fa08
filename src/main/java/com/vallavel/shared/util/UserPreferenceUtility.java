/*
 * Provides a single shared instance that reads and writes String, Boolean and Long values, and
 * checks or clears keys, in one private SharedPreferences file. init must run first: it stores the
 * Context and the file name that every accessor reads, and until then getInstance returns null.
 * Each write uses commit, which stores the value synchronously before the call returns.
 */
package com.vallavel.shared.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallavel.adeptsports.R;

/**
 * Shared Preference Utilties
 */
public class UserPreferenceUtility {

    /** Singleton */
    private static UserPreferenceUtility instance = null;

    /**
     * Default constructor
     */
    protected UserPreferenceUtility()
    {

    }

    /** Context provided during initialization. */
    private Context context;
    /**
     * Name of the preferences file, read once from the string resource when init first creates the
     * instance.
     */
    private String preferencesName;

    /**
     * Initialize utility
     *
     * @param c
     *            Context used to access the shared preferences
     */
    public static UserPreferenceUtility init(Context c)
    {
        // Only the first call creates the instance. Later calls return it unchanged and ignore
        // their Context, so the stored Context and file name stay those of the first caller.
        if (instance == null)
        {
            instance = new UserPreferenceUtility();
            instance.context = c;
            instance.preferencesName = c.getString(R.string.database_name);
        }

        return instance;
    }
    
    /** Singleton */
    public static UserPreferenceUtility getInstance()
    {
        // Returns null until init has run, and any accessor called on that null result throws.
        return instance;
    }


/**
 * A fresh SharedPreferences handle is looked up on every call; no handle is cached between calls.
 */
public String readString(String key, String defaultValue)
    {
    	// Every accessor uses the same file, named by R.string.database_name.
    	SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.getString(key, defaultValue);
    }
/**
 * A missing key reads as an empty string here, rather than the caller's default.
 */
public String readString(String key)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.getString(key, "");
    }

/**
 * commit writes synchronously and reports success as a boolean, which this method drops.
 */
public void writeString(String key, String value)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key, value);
	    editor.commit();
    }

/**
 * defaultValue must not be null, because getBoolean takes a primitive and unboxing null throws
 * NullPointerException.
 */
public Boolean readBoolean(String key, Boolean defaultValue)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.getBoolean(key, defaultValue);
    }
/**
 * A missing key reads as false.
 */
public Boolean readBoolean(String key)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.getBoolean(key, false);
    }

/**
 * value must not be null, since putBoolean unboxes it.
 */
public void writeBoolean(String key, Boolean value)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(key, value);
	    editor.commit();
    }

/**
 * defaultValue must not be null, because getLong takes a primitive long.
 */
public Long readLong(String key, Long defaultValue)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.getLong(key, defaultValue);
    }
/**
 * A missing key reads as 0.
 */
public Long readLong(String key)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.getLong(key, 0);
    }

public void writeLong(String key, Long value)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(key, value);
	    editor.commit();
    }

/**
 * True when the key exists with any value type, so callers can tell a stored default from an
 * absent key.
 */
public boolean hasKey(String key)
    {
	    SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    return settings.contains(key);
    }

    /**
     * Removes every key in this file, including keys written outside this class, and commits the
     * result synchronously.
     */
    public void clearAll()
    {
        SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
}
