/*
 * Builds the main screen's left navigation drawer and routes every navigation request into
 * selectNavigationItem, which does nothing here and is left for subclasses to override. onCreate
 * calls createAppDrawer, which wires the drawer list, the ad image, the drawer toggle and the
 * first selection, in that order. Requests reach selectNavigationItem from four places: drawer
 * taps, launch intents, later intents through onNewIntent, and NavigationBuilder messages.
 * NavigationBuilder messages arrive only between onResume and onPause, because the listener is
 * registered and unregistered there. A tap on the left-nav ad leads through a confirmation dialog
 * to an external browser.
 */
package com.vallavel.adeptsports.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.adapters.SeparatedListAdapter;
import com.vallavel.adeptsports.ui.articles.NewsDetailNotificationActivity;
import com.vallavel.navigation.NavigationAdapter;
import com.vallavel.navigation.NavigationBuilder;
import com.vallavel.navigation.NavigationDrawerItem;
import com.vallavel.navigation.NavigationDrawerSection;
import com.vallavel.shared.util.AudioUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;
import com.vallavel.shared.util.media.BackgroundAudioService;
import com.sessionm.api.SessionM;

import java.util.ArrayList;

public class BaseMainActivity extends BaseActivity implements NavigationBuilder.NavigationListener {
    private static final String TAG = LogUtils.makeLogTag(BaseMainActivity.class);

    public static final String TRIGGER_TAB_ON_LOAD = "MainActivity.triggertab";
    public static final String TRIGGER_NEWS_DETAIL_ON_LOAD = "MainActivity.newsdetail";
    public static final String TRIGGER_NEWS_DETAIL_ON_LOAD_ID = "MainActivity.newsdetailid";
    public static final String TRIGGER_NEWS_DETAIL_ON_LOAD_TYPE = "MainActivity.newsdetailtype";

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ImageView leftNavAd;
    protected ActionBarDrawerToggle mDrawerToggle;

    protected Fragment fragment;
    protected String savedTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        createAppDrawer();
		// Because this runs in onCreate, the open event is tracked on every creation of the
		// activity, including when the system recreates it.
		TrackingFacade.trackEvent("lifecycle", "open");
	}

    @Override
    public void onResume() {
        super.onResume();
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        // The listener is registered here and removed in onPause, so navigation messages are only
        // acted on while the activity is in the foreground.
        NavigationBuilder.get_default_instance().registerListener(this);
        SessionM.getInstance().setSessionListener(this);
        SessionM.getInstance().setAutopresentMode(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        NavigationBuilder.get_default_instance().unregisterListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This depends on createAppDrawer having assigned mDrawerToggle during onCreate, which
        // runs before onPostCreate.
        mDrawerToggle.syncState();
    }

    protected void createAppDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
        leftNavAd = (ImageView) findViewById(R.id.left_nav_ad);

        leftNavAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadUrlDialogIfNecessary();
            }
        });

        // This must come after mDrawerList is looked up, because setNavigationList only attaches
        // its adapter when mDrawerList is non-null.
        setNavigationList();

        // Set the list's click listener
        AdapterView.OnItemClickListener mDrawerItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the tapped position, so header rows added by
                // SeparatedListAdapter must not be tapped as items.
                NavigationDrawerItem item = (NavigationDrawerItem) parent.getAdapter().getItem(position);
                selectNavigationItem(item.identifier);
                // Selection has already happened before this check. For the points item, matched
                // case-insensitively, audio is paused only if it is currently playing. Any
                // exception from the audio helper is swallowed, so the navigation is unaffected.
                if (item.identifier.equalsIgnoreCase("nav_fanzone_points")) {
                    try {
                        // pause audio that is currently playing
                        if (AudioUtil.get_default_instance().getPlayerStatus()  == BackgroundAudioService.AudioState.AUDIO_STATE_PLAYING) {
                            AudioUtil.get_default_instance().sendAudioMessage(BackgroundAudioService.AudioMessage.MSG_PAUSE_AUDIO);
                        }
                    } catch (Exception e) {
                        // eat the error
                    }
                }
            }
        };
        mDrawerList.setOnItemClickListener(mDrawerItemListener);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                           /* Host activity */
                mDrawerLayout,                  /* DrawerLayout object */
                R.drawable.ic_navigation_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.title_menu,            /* "open drawer" description for accessibility */
                R.string.title_menu             /* "close drawer" description for accessibility */
        ) {
            // Holds the last slide offset seen, which lets the next callback tell the drawer's
            // direction. The offset runs from 0 when closed to 1 when open.
            float mPreviousOffset = 0f;
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // restore the saved title while the drawer is closing
                if (mPreviousOffset > slideOffset) {
                    setActionBarTitle(savedTitle);

                }

                mPreviousOffset = slideOffset;
            }
        };


        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        // In both branches the latest-news item is selected first. A requested identifier is then
        // passed as-is, even an empty one, unlike onNewIntent, which skips empty values.
        if (getIntent() != null && getIntent().hasExtra(TRIGGER_TAB_ON_LOAD)) {

            selectNavigationItem("nav_news_latest");
            selectNavigationItem(getIntent().getStringExtra(TRIGGER_TAB_ON_LOAD));
        } else {
            selectNavigationItem("nav_news_latest");
        }

        if (getIntent() != null && getIntent().hasExtra(TRIGGER_NEWS_DETAIL_ON_LOAD)) {
            // This reuses onNewIntent for the article extras. Because onNewIntent checks
            // TRIGGER_TAB_ON_LOAD first, an intent carrying both extras selects the tab again and
            // does not open the article.
            onNewIntent(getIntent());
        }

    }

    /**
     * Builds a fresh SeparatedListAdapter from the current NavigationBuilder sections and replaces
     * the list's adapter. updatePointsBadge calls it too, so the drawer is rebuilt whenever that
     * callback fires.
     */
    private void setNavigationList() {
        SeparatedListAdapter adapter = new SeparatedListAdapter(this, R.layout.navigation_header);

        ArrayList<NavigationDrawerSection> navItems = NavigationBuilder.get_default_instance().getLeftNavigationSections();
        for (NavigationDrawerSection item : navItems) {
            // Sections with no items are skipped, so no header appears without rows under it.
            // Settings.useSessionM() picks between the two NavigationAdapter constructors, and the
            // four-argument one receives true.
            if (item.items.size() > 0) {
                if (Settings.useSessionM()) adapter.addSection(item.title, new NavigationAdapter(this, R.layout.list_item_navigation_item, item.items, true));
                else adapter.addSection(item.title, new NavigationAdapter(this, R.layout.list_item_navigation_item, item.items));
            }
        }
        if (mDrawerList != null) {
            mDrawerList.setAdapter(adapter);
        }
    }

    protected void selectNavigationItem(String item) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNavigationMessage(String message) {
        selectNavigationItem(message);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtils.LOGI(TAG, "onCreateOptionsMenu(ACTIVITY)");
		// The menu is inflated before super is called, so super and showOrHideShopMenuItem both
		// receive a menu that already holds these items.
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		super.onCreateOptionsMenu(menu);
        showOrHideShopMenuItem(menu);
        return true;
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must run first, because the tab branch below reads the extra through
        // getIntent() and expects the new intent rather than the launch intent.
        setIntent(intent);
        if (intent != null && intent.hasExtra(TRIGGER_TAB_ON_LOAD)) {

            if (intent.getStringExtra(TRIGGER_TAB_ON_LOAD).length() > 0) {
                selectNavigationItem(getIntent().getStringExtra(TRIGGER_TAB_ON_LOAD));
            }
        } else if (intent != null && intent.hasExtra(TRIGGER_NEWS_DETAIL_ON_LOAD) && !Settings.shouldLoadArticleDetailAsWebView()) {
            Intent i = new Intent(this, NewsDetailNotificationActivity.class);
            i.putExtra("com.vallavel.adeptsports.ui.articles.article_id", intent.getStringExtra(TRIGGER_NEWS_DETAIL_ON_LOAD_ID));
            i.putExtra("com.vallavel.adeptsports.ui.articles.article_type", intent.getStringExtra(TRIGGER_NEWS_DETAIL_ON_LOAD_TYPE));
            startActivity(i);
        }
    }

    protected String navAdLink;
    /**
     * Set by showLoadUrlDialogIfNecessary just before the dialog is shown, and read by the
     * positive button when the user confirms.
     */
    protected Uri currentRequestedUri;
    /**
     * Both dialog buttons share this listener, which tells them apart by the which argument. No
     * dismisses the dialog, and Yes dismisses it and then hands currentRequestedUri to an
     * ACTION_VIEW intent.
     */
    protected DialogInterface.OnClickListener mLoadExternalUrlClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // load url with browser
                    dialog.dismiss();
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(currentRequestedUri));
                    break;
            }
        }
    };

    public void showLoadUrlDialogIfNecessary() {
        // With no ad URL, or an empty one, a tap on the ad does nothing: no page view is tracked
        // and no dialog is shown.
        if (Settings.getLeftNavAdUrl() != null && Settings.getLeftNavAdUrl().length() > 0) {
            TrackingFacade.trackPageView("left-nav-ad");
            currentRequestedUri = Uri.parse(Settings.getLeftNavAdUrl());
            new AlertDialog.Builder(this)
                    .setTitle("Load in Browser?")
                    .setMessage("Do you want to leave the app and open this link in a browser?")
                    .setNegativeButton("No", mLoadExternalUrlClickListener)
                    .setPositiveButton("Yes", mLoadExternalUrlClickListener)
                    .show();
        }
    }

	@Override
	public void updatePointsBadge() {
		// This refreshes the drawer by rebuilding its whole adapter from the current navigation
		// sections.
		setNavigationList();
	}
}
