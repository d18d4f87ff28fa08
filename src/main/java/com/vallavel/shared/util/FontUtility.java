package com.vallavel.shared.util;

import android.content.Context;
import android.graphics.Typeface;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;

import java.lang.reflect.Field;

/**
 * The team font. R.string.team_font_name is a path inside the assets folder, e.g.
 * "fonts/team.ttf"; an empty name means no team font.
 */
public class FontUtility {

    private static FontUtility instance;

    private Context context;
    private Typeface twitterFont;

    private FontUtility(Context c) {
        context = c;
    }

    public static FontUtility getInstance() {
        if (instance == null) {
            instance = new FontUtility(Settings.getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces one of Typeface's static typefaces (e.g. "MONOSPACE") with the font asset, so every
     * view that asks for that family draws with it.
     */
    public static void setDefaultFont(Context c, String staticTypefaceFieldName, String fontAssetName) throws Exception {
        Typeface font = Typeface.createFromAsset(c.getAssets(), fontAssetName);
        Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        field.setAccessible(true);
        field.set(null, font);
    }

    /**
     * Tweets are drawn with the team font when the app has one.
     */
    public static boolean hasCustomTwitterFont(Context c) {
        return c.getString(R.string.team_font_name).length() > 0;
    }

    public Typeface getTwitterFont() {
        if (twitterFont == null) {
            twitterFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.team_font_name));
        }
        return twitterFont;
    }
}
