/*
 * Opens the detail screen for one game. It reads a game key and a title from the launching intent,
 * looks the game up in ScheduleViewModel and, if the game is found, builds web-view tabs from its
 * content URLs and loads a bottom ad. If no game is found, it logs an error and backs out. Whether
 * the game is still upcoming decides which tabs are created.
 */
package com.vallavel.adeptsports.ui.season;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.viewmodel.ScheduleViewModel;
import com.vallavel.adeptsports.ui.BaseTabbedActivity;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;

public class ScheduleDetailActivity extends BaseTabbedActivity {
	
    private static final String TAG = LogUtils.makeLogTag(ScheduleDetailActivity.class.getSimpleName());

	/** Expects a gamekey be set on the intent to this Activity */
	public final static String GAME_KEY = "scheduledetail_gamekey";
	public final static String GAME_TITLE = "scheduledetail_gametitle";
	/**
	 * This stays empty when the intent lacks GAME_KEY; onCreate then skips the lookup and closes
	 * the screen.
	 */
	private String gameKey = "";
    /**
     * This is false only when the game has a non-null status other than UPCOMING. A null status
     * counts as upcoming.
     */
    private boolean loadUpcomingOnly = true;
	private String gameTitle = "";
	private Game mGame;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

		KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_game));

		section = "schedule_detail";
		
		// get the game key that will be used to get the correct information
		if (getIntent().hasExtra(GAME_KEY)) {
			this.gameKey = getIntent().getStringExtra(GAME_KEY);
		}
		
		// get the name to put in the action bar
		if (getIntent().hasExtra(GAME_TITLE)) {
			this.gameTitle = getIntent().getStringExtra(GAME_TITLE);
		}
		setActionBarTitle(this.gameTitle);
		
		if (gameKey.length() > 0) {
			mGame = ScheduleViewModel.getInstance(this).getGameByGameKey(gameKey);
		}
		
		if (mGame == null) {
			LogUtils.LOGE(TAG, "No game found with passed game key.");
			// Tab and ad loading sit in the else branch, so they never run with a null mGame;
			// loadTabsForActivity dereferences it.
			this.onBackPressed();
		} else {
            // For example, "Final" or "LIVE" gives false, while "upcoming" in any case, or a null
            // status, gives true.
            if ((mGame.status != null) && (!mGame.status.equalsIgnoreCase("UPCOMING"))) {
                loadUpcomingOnly = false;
            } else {
                loadUpcomingOnly = true;
            }

			trackSection = "schedule-detail";
			// The tracked page name is the home team name followed by the title from the intent.
			trackEnding = getString(R.string.home_team_name) + " " + gameTitle;
			TrackingFacade.trackPageView(trackSection,trackEnding, "stats");
			loadTabsForActivity();
            loadBottomAd();
		}
	}
	
	@Override
	protected void loadTabsForActivity(){
		String[] titles = getResources().getStringArray(R.array.tab_navigation_schedule_titles);
		String[] sections = getResources().getStringArray(R.array.tab_navigation_schedule_sections);
        String[] tracking = getResources().getStringArray(R.array.tab_navigation_schedule_tracking);

        // If the sections array is missing or empty, or the titles count differs from the sections
        // count, no tabs are added and the pager and tab strip are left unwired.
        if (sections == null || sections.length <= 0) {
            return;
        }

        if (titles == null || titles.length != sections.length) {
            return;
        }

        // Sections are matched case-insensitively, and every tab also needs a non-null
        // content_url. Players and drives are added only when the game is not upcoming, and any
        // other section name is skipped. For example, an upcoming game with stats, players and
        // drives configured gets only a stats tab.
        for (int i = 0; i < sections.length; i++) {
            Bundle fragArgs = new Bundle();
            if (sections[i].equalsIgnoreCase("stats") && mGame.content_url != null) {
                Fragment frag = new ScheduleWebViewFragment();
                fragArgs.putString("com.vallavel.adeptsports.ui.extra_default_url", mGame.content_url.stats);
                frag.setArguments(fragArgs);
                addFragmentToPager(frag, titles[i], tracking[i]);
            }
            else if (sections[i].equalsIgnoreCase("players") && mGame.content_url != null && !loadUpcomingOnly) {
                Fragment frag = new ScheduleWebViewFragment();
                fragArgs.putString("com.vallavel.adeptsports.ui.extra_default_url", mGame.content_url.players);
                frag.setArguments(fragArgs);
                addFragmentToPager(frag, titles[i], tracking[i]);
            }
            else if (sections[i].equalsIgnoreCase("drives") && mGame.content_url != null && !loadUpcomingOnly) {
                Fragment frag = new ScheduleWebViewFragment();
                fragArgs.putString("com.vallavel.adeptsports.ui.extra_default_url", mGame.content_url.drives);
                frag.setArguments(fragArgs);
                addFragmentToPager(frag, titles[i], tracking[i]);
            }
        }
		mPagerAdapter.notifyDataSetChanged();
		tabs.setViewPager(mPager);
		tabs.setOnPageChangeListener(getPageChangeListener());
        // Three or fewer tabs are stretched to fill the strip's width.
        if(mPagerAdapter.getCount() <= 3){
            tabs.setShouldExpand(true);
        }
        // Only for an upcoming game is the first tracking entry reported as the selected tab right
        // away.
        if (loadUpcomingOnly) {
            trackTabSelected(tracking[0]);
        }
	}
}
