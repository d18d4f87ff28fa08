/*
 * Shows the season schedule as a sectioned list built from ScheduleViewModel's per-type game
 * lists. Once the view exists, the fragment registers as the model's observer and starts a fetch.
 * Each onScheduleUpdated call rebuilds a SeparatedListAdapter with one section per non-empty game
 * type and installs it on the UI thread. Tapping a game either sends a gameday navigation message
 * or opens ScheduleDetailActivity. A subscribe menu item appears only when Settings enables
 * schedule subscription.
 */
package com.vallavel.adeptsports.ui.season;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.adapters.SeparatedListAdapter;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.viewmodel.BaseScheduleViewModel;
import com.vallavel.adeptsports.io.viewmodel.ScheduleViewModel;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.navigation.NavigationBuilder;
import com.vallavel.shared.util.LogUtils;

public class ScheduleListingFragment extends AdeptListFragment implements BaseScheduleViewModel.ScheduleViewModelObserver {

	private static final String TAG = LogUtils.makeLogTag(ScheduleListingFragment.class);

	/**
	 * Replaced on every schedule update; the UI-thread runnable reads this field, so it installs
	 * whichever adapter was built last.
	 */
	private SeparatedListAdapter scheduleListAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		section = "schedule";
		
		// Without setHasOptionsMenu(true) Android never calls onCreateOptionsMenu here, so the
		// subscribe item exists only when subscription is enabled.
		if(Settings.hasScheduleSubscribe()) {
			setHasOptionsMenu(true); 
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(
				R.layout.fragment_list_with_card_layout, container, false);

	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setSelector(android.R.color.transparent);
        // Registering before fetchSchedule ensures an update raised by this fetch reaches
        // onScheduleUpdated.
        ScheduleViewModel.getInstance(getActivity()).registerObserver(this);
        ScheduleViewModel.getInstance(getActivity()).fetchSchedule();
        loadBottomAd();
    }


    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onViewCreated so the model stops calling back into a
		// detached fragment.
		ScheduleViewModel.getInstance(getActivity()).unregisterObserver(this);
	}

	@Override
	public void onScheduleUpdated() {

		// Sections are added in a fixed order (next/last game, preseason, regular season,
		// playoffs, superbowl), and each is added only when its list is non-empty. For example, if
		// only REGULAR and POSTSEASON have games, the list shows just the headers "REGULAR SEASON"
		// and "PLAYOFFS".
		ScheduleViewModel viewModel = ScheduleViewModel.getInstance(getActivity());

		// A new adapter is built each time rather than changing the one currently shown.
		scheduleListAdapter = new SeparatedListAdapter(getActivity(),R.layout.listview_schedule_header);

		// Next Game
		if(viewModel.fetchScheduleForType("NEXT") != null && viewModel.fetchScheduleForType("NEXT").size() > 0) {
			String nextGameString = "NEXT GAME";
			// The view model decides whether the single NEXT game is really the most recent past
			// one, and only the header text changes.
			if (viewModel.isNextGameLastGame()) {
				nextGameString = "LAST GAME";
			}
			// Only this section passes the trailing true flag to ScheduleListAdapter.
			scheduleListAdapter.addSection(nextGameString, new ScheduleListAdapter(getActivity(), R.layout.list_item_schedule_view, ScheduleViewModel.getInstance(getActivity()).fetchScheduleForType("NEXT"), true));
		}

		if(viewModel.fetchScheduleForType("PRESEASON").size() > 0) {
			scheduleListAdapter.addSection("PRESEASON", new ScheduleListAdapter(getActivity(), R.layout.list_item_schedule_view, ScheduleViewModel.getInstance(getActivity()).fetchScheduleForType("PRESEASON")));
		}

		if(viewModel.fetchScheduleForType("REGULAR").size() > 0) {
			scheduleListAdapter.addSection("REGULAR SEASON", new ScheduleListAdapter(getActivity(), R.layout.list_item_schedule_view, ScheduleViewModel.getInstance(getActivity()).fetchScheduleForType("REGULAR")));
		}

		if(viewModel.fetchScheduleForType("POSTSEASON").size() > 0) {
			scheduleListAdapter.addSection("PLAYOFFS", new ScheduleListAdapter(getActivity(), R.layout.list_item_schedule_view, ScheduleViewModel.getInstance(getActivity()).fetchScheduleForType("POSTSEASON")));
		}

		if(viewModel.fetchScheduleForType("SUPERBOWL").size() > 0) {
			scheduleListAdapter.addSection("SUPERBOWL", new ScheduleListAdapter(getActivity(), R.layout.list_item_schedule_view, ScheduleViewModel.getInstance(getActivity()).fetchScheduleForType("SUPERBOWL")));
		}


		if (getActivity() != null) {
			// The list view is touched only on the UI thread. The update is dropped if the
			// fragment is no longer attached, or its view is gone by the time this runs.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
                    if (getView() != null) {
                        getListView().setAdapter(scheduleListAdapter);
                        getListView().setOnItemClickListener(scheduleListener);
                    }
				}

			});

		}

	}

	@Override
	public void onScheduleFailure() {
	}

	/**
	 * Null items and bye weeks are ignored. The current or next game goes to the gameday screen,
	 * and any other game opens its detail screen keyed by game_key.
	 */
	private AdapterView.OnItemClickListener scheduleListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.LOGI(TAG, "onItemClick");

			Game game = (Game) parent.getAdapter().getItem(position);

			if (game != null && !game.is_bye) {
				if (game.is_current_or_next_game) { // go to gameday/playbyplay (native)
					NavigationBuilder.get_default_instance().sendNavigationMessage(
							"nav_gameday_playbyplay");
				} else {
					Intent i = new Intent(getActivity(), ScheduleDetailActivity.class);
	                i.putExtra("scheduledetail_gamekey", game.game_key);

	                // Only "AWAY" (any case) gets the "@ " prefix; home games and a null
	                // game_played_at fall to "vs. ". For example, an away opponent "ABC" gives the
	                // title "@ ABC".
	                if(game.game_played_at != null && game.game_played_at.equalsIgnoreCase("AWAY")) {
                        i.putExtra("scheduledetail_gametitle", "@ " + game.opponent_team_short_name);
	                } else {
	                    i.putExtra("scheduledetail_gametitle", "vs. " + game.opponent_team_short_name);
	                }

	                startActivity(i);
				}
			}
		}
	};


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtils.LOGI("adeptsports_BaseSchedule", "onCreateOptionsMenu(FRAGMENT)");
        inflater.inflate(R.menu.schedule_subscribe_menu, menu);

        // Any exception from the shop-item call, including a host that is not a BaseActivity, is
        // swallowed so the menu still inflates.
        try {
            //Show or hide the shop menu item
            ((BaseActivity) getActivity()).showOrHideShopMenuItem(menu);
        } catch (Exception e) {

        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The subscribe item opens the Settings subscription URL in a popover web view; the
            // return value still comes from super for every item.
            if (item.getItemId() == R.id.menu_item_subscribe) {
                ((BaseActivity) getActivity()).showPopoverWebview(Settings.getScheduleSubscribeUrl());

            }
        }

        return super.onOptionsItemSelected(item);
    }

}
