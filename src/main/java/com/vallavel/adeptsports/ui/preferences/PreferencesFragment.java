/*
 * Settings screen that turns several checkbox preferences into calls on the push helper. The
 * notification and location toggles take effect at once through the shared-preferences listener,
 * which is registered in onAttach and unregistered in onDetach. Notification category checkboxes
 * are handled in a batch instead. onCreate records which categories are checked as a string, and
 * onDetach builds that string again and sends it only if it differs. A separate preference deletes
 * the files in the saved-audio directory when clicked.
 */
package com.vallavel.adeptsports.ui.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.FileUtility;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LogUtils;

import java.io.File;

public class PreferencesFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the clickable preference that triggers clearAudio. If the inflated XML has no such
     * preference, no click listener is attached.
     */
    private static final String PREFERENCE_KEY_CLEAR_AUDIO = "pref_clear_audio";

    /**
     * Snapshot taken in onCreate and compared with editedSegmentationList in onDetach. Both fields
     * are set to "" first, so the comparison never meets null when segmentations are disabled.
     */
    private String segmentationList;
    
    private String editedSegmentationList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        segmentationList = "";
        editedSegmentationList = "";
        
        addPreferencesFromResource(R.xml.preferences);

        // The snapshot is taken when the screen opens, so checkbox edits made here show up as a
        // difference on detach.
        if(Settings.hasKahunaSegmentations())
            loadCurrentSegmentations(true);
    }

    /**
     * Setup our clear audio preference.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Preference clearAudioPreference = findPreference(PREFERENCE_KEY_CLEAR_AUDIO);
        if (clearAudioPreference != null) {
            clearAudioPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(
                        Preference preference) {
                    clearAudio();
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * When we attach to our hosting activity, setup all of our listeners.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // The listener watches the default shared preferences, which is where
        // PreferenceManager-backed preferences store their values.
        sp.registerOnSharedPreferenceChangeListener(this);
        
    }

    /**
     * When this preference fragment detaches from the current activity (leaving prefs)
     * compare segmentation checkbox list and push any changes
     */
    @Override
    public void onDetach()
    {
        // grab current values
        if(Settings.hasKahunaSegmentations())
            loadCurrentSegmentations(false);

        // compare original (initial onCreate) values with current
        if(Settings.hasKahunaSegmentations() && didSegmentationsChange())
            KahunaUtil.updateSegmentations(editedSegmentationList);
        
        super.onDetach();
        
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Unregisters the listener added in onAttach, so the fragment stops reacting to preference
        // changes once it is detached.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        
    }
    
    /**
     * Load the list of segmentations (which preferences are checked)
     */
    private void loadCurrentSegmentations(boolean isInitialLoad)
    {
        // Builds the string in a fixed order, with a comma after each checked category. For
        // example, if breaking news and promotions are checked, the result is
        // "breakingNews,promotions,", and if nothing is checked it is "". The fixed order makes
        // the same set always produce the same string, so a plain string comparison detects
        // changes.
        String newSegList = "";
        
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
            
        // Keys that were never written read as false, so an unset checkbox counts as unchecked.
        boolean news = sp.getBoolean("preference_notifications_breakingnews",
                false);
            
        boolean liveProgramming = sp.getBoolean("preference_notifications_liveprogramming",
                false);

        boolean livePressConf = sp.getBoolean("preference_notifications_livepressconferences",
                false);
        
        boolean general = sp.getBoolean("preference_notifications_generalcontent",
                false);

        boolean gameUpdates = sp.getBoolean("preference_notifications_gameupdates",
                false);

        boolean promotions = sp.getBoolean("preference_notifications_promotions",
                false);
        
        
        if(news)
            newSegList = newSegList + "breakingNews,";
        if(liveProgramming)
            newSegList = newSegList + "liveProgramming,";
        if(livePressConf)
            newSegList = newSegList + "livePressConferences,";
        if(general)
            newSegList = newSegList + "generalContent,";
        if(gameUpdates)
            newSegList = newSegList + "gameUpdates,";
        if(promotions)
            newSegList = newSegList + "promotions,";
        
        // onCreate passes true to fill the baseline, and onDetach passes false to fill the edited
        // value.
        if(isInitialLoad)
            segmentationList = newSegList;
        else
            editedSegmentationList = newSegList;
    }
    
    /**
     * Did the user change their Kahuna Segmentations?
     * 
     * @return true if the edited list differs from the initial one
     */
    public boolean didSegmentationsChange() {
        try {
            // The comparison ignores case. Any exception is reported as "no change", so nothing is
            // sent.
            if(segmentationList.equalsIgnoreCase(editedSegmentationList))
                return false;
            LogUtils.LOGI("adeptsports_P", "segmentations changed!");
            return true;
        }catch(Exception e) {
            return false;
        }
    }
    
    /**
     * When a preference is toggled enable pushes or disable them
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        // Each of the two key checks is separate, and a given key matches at most one. A missing
        // value reads as false, which leads to the disable call.
        if (key != null
                && key.equalsIgnoreCase(Preferences.KEY_ENABLE_NOTIFICATIONS)) {
            boolean enabled = sharedPreferences.getBoolean(
                    Preferences.KEY_ENABLE_NOTIFICATIONS, false);
            if (enabled == true)
                KahunaUtil.enablePush();
            else
                KahunaUtil.disablePush();
        }

        if (key != null
                && key.equalsIgnoreCase(Preferences.KEY_ENABLE_LOCATION)) {
            boolean enabled = sharedPreferences.getBoolean(
                    Preferences.KEY_ENABLE_LOCATION, false);
            if (enabled == true)
                KahunaUtil.enableLocation();
            else
                KahunaUtil.disableLocation();
        }
    }
    
    private void clearAudio() {
        File sd = FileUtility.getInstance(getActivity()).getAudioStorageDir();
        
        // If the audio directory is not a directory, for example because it does not exist,
        // nothing is deleted and no toast is shown.
        if(sd.isDirectory()) {
            String[] children = sd.list();
            // Only the directory's direct entries are deleted. File.delete does not remove a
            // non-empty subdirectory.
            for(int i = 0; i < children.length; i++) {
                new File(sd, children[i]).delete();
            }
            Toast.makeText(getActivity(), "All saved audio has been cleared", Toast.LENGTH_SHORT).show();
         }
    }
}
