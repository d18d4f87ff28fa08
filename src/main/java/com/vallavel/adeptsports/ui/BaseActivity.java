/*
 * Base activity for the app's screens. It forwards lifecycle events to points tracking, starts
 * crash reporting, resumes paused background audio, and supplies shared handling for the action
 * bar, sharing and overlay web views. SessionM session callbacks show a one-time welcome, report
 * daily visits and build custom achievement banners. The static customAchievement is shared across
 * activities: it is built when an unclaimed custom achievement arrives, shown then or on a later
 * resume, and cleared when the activity that built it is destroyed. The share menu item's provider
 * receives intents through setShareIntent, and a completed share is reported on the next resume
 * through isSharing.
 */
package com.vallavel.adeptsports.ui;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.AudioUtil;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;
import com.vallavel.shared.util.TrackingFacade;
import com.vallavel.shared.util.media.BackgroundAudioService;
import com.vallavel.shared.util.sessionM.CustomAchievement;
import com.vallavel.shared.util.sessionM.WelcomeDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.sessionm.api.AchievementData;
import com.sessionm.api.SessionListener;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;

import io.fabric.sdk.android.Fabric;

public class BaseActivity
        extends ActionBarActivity
        implements ActionBar.OnNavigationListener, ShareActionProvider.OnShareTargetSelectedListener, SessionListener, CustomAchievement.CustomAchievementListener {

    /**
     * Intent extra keys that setShareIntentIfAble reads to fill the share menu item.
     */
    public static final String EXTRA_SHARE_URL = "com.vallavel.adeptsports.share_url";
    public static final String EXTRA_SHARE_TITLE = "com.vallavel.adeptsports.share_title";
    private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * Found or created in onCreateOptionsMenu. It is null until the menu exists, so setShareIntent
     * does nothing before then.
     */
    protected ShareActionProvider mShareActionProvider;

    /**
     * Holds the most recently shown overlay; onBackPressed checks whether it is still added.
     */
    protected SimpleOverlayWebViewFragment popoverWebviewFragment;
    /**
     * The share menu item, shown or hidden by the share methods. It is null until
     * onCreateOptionsMenu finds it.
     */
    protected MenuItem shareItem;

    /**
     * Static, so only one custom achievement exists across activities, and a pending one is
     * presented by whichever activity resumes next. It holds the views and listener of the
     * activity that built it, so it is let go when that activity is destroyed.
     */
    public static CustomAchievement customAchievement;

    /**
     * Set when a share target is picked. The next onResume clears it and reports the share
     * activity to PointsUtility, so the report happens after the user returns from the sharing
     * app.
     */
    protected boolean isSharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menus go on the framework action bar: appcompat's window callback would drop them.
        getWindow().setCallback(this);
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Fabric.with(this, new Crashlytics());
    }

    /**
     * Each lifecycle step from start to stop is reported to PointsUtility here, so subclasses that
     * override these callbacks must call super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PointsUtility.getInstance().onActivityResume(BaseActivity.this);

        // An achievement that onUnclaimedAchievement built but did not present is shown by
        // whichever activity resumes next, provided it is still in the INITIALIZED state.
        if (customAchievement != null && customAchievement.getState() == CustomAchievement.AchievementState.INITIALIZED) {
            customAchievement.present();
        }

        if (isSharing) {
            isSharing = false;
            PointsUtility.getInstance().presentActivity(this, getString(R.string.points_share_content));
        }
        updatePointsBadge();

        try{
            // Restarts background audio that was paused. Any failure in the audio helper is
            // ignored so that resume always completes.
            if(AudioUtil.get_default_instance().getPlayerStatus() == BackgroundAudioService.AudioState.AUDIO_STATE_PAUSED){
                AudioUtil.get_default_instance().sendAudioMessage(BackgroundAudioService.AudioMessage.MSG_PLAY_AUDIO);
            }
        } catch(Exception exception){
            //Swallow
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PointsUtility.getInstance().onActivityStart(BaseActivity.this);
        SessionM.getInstance().setApplicationContext(this);
        KahunaUtil.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PointsUtility.getInstance().onActivityStop(BaseActivity.this);
        KahunaUtil.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PointsUtility.getInstance().onActivityPause(BaseActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared achievement only if this activity built it. An achievement built by
        // another activity survives this one being destroyed.
        if (customAchievement != null && customAchievement.getContext() == this) {
            customAchievement = null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return true;
    }

    /**
     * Errors while invalidating the menu are printed and then ignored.
     */
    protected void redrawOptionsMenu() {
        try {
            supportInvalidateOptionsMenu();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A null or empty title sets the title to empty text instead of leaving the previous one in
     * place.
     */
    protected void setActionBarTitle(String title) {
        if (getActionBar() != null) {
            if (title != null && title.length() > 0) {
                getActionBar().setTitle(title);
            } else {
                getActionBar().setTitle("");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Handle item selection
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home) {
            // On the main activity, home is not handled here, and the method reports it as
            // unhandled.
            if (this instanceof BaseMainActivity) {
                //The main activity doesn't do anything.
                result = false;
            } else {
                try {
                    // When no parent activity is declared, or looking one up throws, Up behaves
                    // like Back and the item is reported as unhandled.
                    if (getSupportParentActivityIntent() == null) {
                        onBackPressed();
                        return false;
                    }
                } catch (Exception e) {
                    onBackPressed();
                    return false;
                }
                // Otherwise, navigates up to the parent activity intent and reports the item as
                // handled.
                supportNavigateUpTo(getSupportParentActivityIntent());
                result = true;
            }
        } else if (item.getItemId() == R.id.menu_item_shop) {
            // Opens the shop URL in the overlay. showPopoverWebview ignores a null or empty URL,
            // so the item then does nothing.
            showPopoverWebview(Settings.getTeamShopUrl());
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds fragment arguments from an intent: the data URI goes under the key _uri and all
     * extras follow. Extras are copied afterwards, so an extra named _uri would overwrite the data
     * URI. A null intent yields an empty bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Reverses intentToFragmentArguments. The _uri entry becomes the intent's data and is removed
     * from the extras, and every other entry stays as an extra. A null bundle gives an empty
     * intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    /**
     * Shows the URL in an overlay dialog that cannot be cancelled; a null or empty URL does
     * nothing. The new fragment replaces the field, so onBackPressed tracks only the latest
     * overlay.
     */
    public void showPopoverWebview(String url) {
        if (url != null && url.length() > 0) {
            Bundle args = new Bundle();
            args.putString("com.vallavel.adeptsports.ui.extra_default_url", url);

            this.popoverWebviewFragment = new SimpleOverlayWebViewFragment();
            this.popoverWebviewFragment.setArguments(args);

            this.popoverWebviewFragment.setCancelable(false);
            this.popoverWebviewFragment.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Same as showPopoverWebview, but it also sets the flag that hides the browser button.
     */
    public void showPopoverWebviewNoBrowserButton(String url) {
        if (url != null && url.length() > 0) {
            Bundle args = new Bundle();
            args.putString("com.vallavel.adeptsports.ui.extra_default_url", url);
            args.putBoolean("com.vallavel.adeptsports.ui.hide_browser_button", true);

            this.popoverWebviewFragment = new SimpleOverlayWebViewFragment();
            this.popoverWebviewFragment.setArguments(args);

            this.popoverWebviewFragment.setCancelable(false);
            this.popoverWebviewFragment.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Uses the no-controls overlay class and also passes show_controls set to false.
     */
    public void showPopoverWebviewWithoutControls(String url) {
        if (url != null && url.length() > 0) {
            Bundle args = new Bundle();
            args.putString("com.vallavel.adeptsports.ui.extra_default_url", url);
            args.putBoolean("com.vallavel.adeptsports.ui.show_controls", false);

            this.popoverWebviewFragment = new OverlayWebViewFragmentNoControls();
            this.popoverWebviewFragment.setArguments(args);
            this.popoverWebviewFragment.setCancelable(false);
            this.popoverWebviewFragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity unless an overlay is still showing (the overlay itself
        // handles Back while it is shown).
        if (this.popoverWebviewFragment == null || !this.popoverWebviewFragment.isAdded()) {
            this.finish();
        }
    }

    protected Intent makeShareIntent(String url) {
        return makeShareIntent(url, "");
    }

    protected Intent makeShareIntent(String url, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (!(Settings.getTwitterHashTagOnShare() == null) && Settings.getTwitterHashTagOnShare().length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        }

        shareIntent.setType("text/plain");

        // The subject is added only for a non-empty title. The one-argument form passes an empty
        // title, so it never sets a subject.
        if (title != null && title.length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        LogUtils.LOGI(TAG, "Share Intent Made");
        LogUtils.LOGI(TAG, "Share Intent URL: " + shareIntent.getStringExtra(Intent.EXTRA_TEXT));

        return shareIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (menu != null) {
            // Looks up the share item in the menu passed in, so a subclass must inflate the menu
            // containing it before calling this method.
            shareItem = menu.findItem(R.id.menu_item_share);
            if (shareItem != null) {
                mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
                // A framework menu item holds no support provider: it shows the provider's view.
                if (mShareActionProvider == null) {
                    mShareActionProvider = new ShareActionProvider(this);
                    shareItem.setActionView(mShareActionProvider.onCreateActionView());
                }
                if (mShareActionProvider != null) {
                    mShareActionProvider.setOnShareTargetSelectedListener(this);
                }
            }
        }
        // Returns true whether or not a share item was found, so the menu is always shown.
        return true;
    }

    protected void setShareIntent(Intent shareIntent) {
        LogUtils.LOGI(TAG, "setShareIntent()");
        if (mShareActionProvider != null) {
            LogUtils.LOGI(TAG, "Setting share intent setShareIntent");
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Needs the share item: before onCreateOptionsMenu has found it, nothing is set or shown. A
     * non-empty URL sets the intent and shows the item; otherwise the item is hidden.
     */
    public void updateShareIntentIfAble(String title, String url) {
        LogUtils.LOGI(TAG, "updateShareIntentIfAble(" + title + ")");
        if (url != null && url.length() > 0 && shareItem != null) {
            if (title != null && title.length() > 0) {
                setShareIntent(makeShareIntent(url, title));
            } else {
                setShareIntent(makeShareIntent(url));
            }

            LogUtils.LOGI(TAG, "Setting share item to visible");
            shareItem.setVisible(true);
        } else {
            if (shareItem != null) {
                LogUtils.LOGI(TAG, "Setting share item to hidden");
                shareItem.setVisible(false);
            }
        }
    }

    /**
     * Unlike updateShareIntentIfAble, this sets the intent even before the share item is known. A
     * title extra is used whenever its key is present, even if the value is empty.
     */
    protected void setShareIntentIfAble(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_SHARE_URL) && intent.getStringExtra(EXTRA_SHARE_URL) != null && intent.getStringExtra(EXTRA_SHARE_URL).length() > 0) {
            if (intent.hasExtra(EXTRA_SHARE_TITLE)) {
                setShareIntent(makeShareIntent(intent.getStringExtra(EXTRA_SHARE_URL), intent.getStringExtra(EXTRA_SHARE_TITLE)));
            } else {
                setShareIntent(makeShareIntent(intent.getStringExtra(EXTRA_SHARE_URL)));
            }

            if (shareItem != null) {
                LogUtils.LOGI(TAG, "Setting share item to visible");
                shareItem.setVisible(true);
            }
        } else {
            if (shareItem != null) {
                LogUtils.LOGI(TAG, "Setting share item to hidden");
                shareItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        try {
            isSharing = true;
            TrackingFacade.trackEvent("share-button-tapped");
        } catch (Exception ignored) {

        }
        return false;
    }

    public void showOrHideShopMenuItem(Menu menu) {
        if (menu != null) {
            try {
                LogUtils.LOGI(TAG, "showOrHideShopMenuItem");
                MenuItem shopItem = menu.findItem(R.id.menu_item_shop);
                MenuItem subscribeItem = menu.findItem(R.id.menu_item_subscribe);

                if(subscribeItem != null) LogUtils.LOGI(TAG, "subscribe isn't null");

                // Hides the shop item when no shop URL is set or when the menu also contains a
                // subscribe item. This method never makes the item visible.
                if (shopItem != null && ((Settings.getTeamShopUrl() == null) || (Settings.getTeamShopUrl().length() == 0) || subscribeItem != null)) {
                    shopItem.setVisible(false);
                }
            } catch(Exception e){

            }
        }
    }

    @Override
    public void onDismiss(CustomAchievement achievement) {

    }

    @Override
    public void onPresent(CustomAchievement achievement) {

    }

    @Override
    public void onSessionStateChanged(SessionM session, SessionM.State state) {
        // Each time the session reaches STARTED_ONLINE, the one-time welcome is checked and the
        // daily visit is reported. The points badge is updated on every state change.
        if (session.getSessionState().equals(SessionM.State.STARTED_ONLINE)) {
            showMPointsWelcome();
            PointsUtility.getInstance().presentActivity(this, getString(R.string.points_daily_visit));
        }
        updatePointsBadge();

    }

    @Override
    public void onSessionFailed(SessionM session, int reason) {

    }

    @Override
    public void onUserUpdated(SessionM session, User user) {
        updatePointsBadge();
    }

    @Override
    public void onUnclaimedAchievement(SessionM session, AchievementData data) {
        // Only custom achievements with data are handled; all others are ignored.
        if (data != null && data.isCustom()) {
            String action = data.getAction();

            // A pending achievement that has not been shown yet takes priority, and the new one is
            // dropped. An achievement already presented is dismissed and replaced.
            if (customAchievement != null) {
                if(customAchievement.getState() == CustomAchievement.AchievementState.INITIALIZED){
                    return;
                } else if(customAchievement.getState() == CustomAchievement.AchievementState.PRESENTED){
                    customAchievement.dismiss(false);
                }
                customAchievement = null;
            }
            ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_achievement_container);

            // Audio and video achievements go in the detail container instead of the main one. If
            // the chosen container is missing from this layout, no achievement is built.
            if(action.equals(getString(R.string.points_view_audio)) || (action.equals(getString(R.string.points_view_video)))){
                mainLayout = (ViewGroup) findViewById(R.id.detail_achievement_container);
            }

            if (mainLayout != null) {
                customAchievement = (CustomAchievement) getLayoutInflater().inflate(R.layout.custom_achievement, null);
                customAchievement.setAchievementData(data);
                customAchievement.setAchievementListener(BaseActivity.this);
                customAchievement.setAchievementViewGroup(mainLayout);
                // In auto-present mode, the listed actions turn auto-present off for the session
                // and are not presented here; all other actions are shown at once. Outside
                // auto-present mode, nothing is presented here.
                if (session.isAutopresentMode()) {
                    if (action.equals(getString(R.string.points_view_gallery)) || action.equals(getString(R.string.points_searched_fanclub)) || action.equals(getString(R.string.points_share_content)) ||
                            action.equals(getString(R.string.points_view_video))) {
                        //These achievements are not presented automatically
                        session.setAutopresentMode(false);
                    } else {
                        customAchievement.present();
                    }

                }

            }
        }
    }

    private void showMPointsWelcome() {
        // Shows the welcome dialog only once. The stored count starts at 0, so the first call
        // shows the dialog and stores 1, and later calls find 1 and skip it. Users who have opted
        // out never see it.
        if (!SessionM.getInstance().getUser().isOptedOut()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            int previouslyOpened = prefs.getInt(getString(R.string.show_welcome_message), 0);
            if (previouslyOpened == 0) {
                DialogFragment dialogFragment = new WelcomeDialogFragment();
                dialogFragment.show(getFragmentManager(), "points_welcome_dialog");

                previouslyOpened++;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt(getString(R.string.show_welcome_message), previouslyOpened);
                edit.apply();
            }
        }
    }

    /**
     * Empty here. It is called on resume and on every session state or user update, so a subclass
     * can override it to refresh a points display.
     */
    public void updatePointsBadge() {

    }
}
