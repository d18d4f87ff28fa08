/*
 * Shows the cheerleader roster as a list fed by the shared CheerleaderViewModel. Once its view
 * exists, the fragment registers as an observer and asks the model to fetch. On each update it
 * copies the roster array into the adapter on the UI thread, or shows the empty layout when the
 * roster is null or empty. Tapping a row that has a content URL opens RosterDetailActivity with
 * the name and URL and records a page view.
 */
package com.vallavel.adeptsports.ui.cheerleaders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Cheerleaders.Cheerleader;
import com.vallavel.adeptsports.io.viewmodel.CheerleaderViewModel;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.team.RosterDetailActivity;
import com.vallavel.shared.util.TrackingFacade;

import java.util.ArrayList;
import java.util.Arrays;

public class CheerleaderListingFragment extends AdeptListFragment
        implements CheerleaderViewModel.CheerleaderViewModelObserver {

    private CheerleaderListAdapter mAdapter;
    /**
     * The adapter is built over this list in onCreate. onCheerleadersUpdated later reassigns the
     * field, so the adapter is refreshed through clear and addAll, not through this reference.
     */
    private ArrayList<Cheerleader> mCheerleaders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new CheerleaderListAdapter(getActivity(), R.layout.list_item_layout_roster, mCheerleaders);
        // Section key that inherited code, such as loadBottomAd, uses to pick this screen's ad.
        section = "cheerleader_roster";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_with_card_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setSelector(android.R.color.transparent);

        listView.setAdapter(mAdapter);

        mEmptyLayout.setEmptyMessage("No cheerleader bios");

        // Register self as an observer to the cheerleaders viewmodel to receive updates
        CheerleaderViewModel.getInstance(getActivity()).registerObserver(this);
        // Registering before the fetch means an update that finishes straight away still reaches
        // this fragment.
        CheerleaderViewModel.getInstance(getActivity()).fetchCheerleaders();

        loadBottomAd();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onViewCreated so the view model stops calling a detached
        // fragment.
        super.onDetach();
        // Unregister self as an observer to the cheerleaders viewmodel to stop receiving updates
        CheerleaderViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onCheerleadersUpdated() {


        // The roster array is copied into a new list; for example, an array of 3 gives 3 rows,
        // while an empty array or null shows the empty layout. Adapter changes are posted to the
        // UI thread with runOnUiThread.
        if (CheerleaderViewModel.getInstance(getActivity()).getCheerleaderRoster() != null) {
            mCheerleaders = new ArrayList<>(Arrays.asList(CheerleaderViewModel.getInstance(getActivity()).getCheerleaderRoster()));
            if (mCheerleaders.size() > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clear();
                        mAdapter.addAll(mCheerleaders);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                showEmptyLayout();
            }
        } else {
            showEmptyLayout();
        }
    }

    @Override
    public void onCheerleadersFailure() {
        showEmptyLayout();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item comes from the list's adapter at the tapped position; rows without a content
        // URL do nothing when tapped.
        Cheerleader cheerleader = (Cheerleader)l.getAdapter().getItem(position);
        String contentUrl = cheerleader.content_url;
        String playerName = cheerleader.getDisplayName();

        if (contentUrl != null && contentUrl.length() > 0) {
            Intent i = new Intent(getActivity(), RosterDetailActivity.class);
            // Name and URL are passed to the detail screen under these string keys.
            i.putExtra("com.vallavel.adeptsports.ui.team.player_name", playerName);
            i.putExtra("com.vallavel.adeptsports.ui.team.player_content_url", contentUrl);
			
			TrackingFacade.trackPageView("cheerleader-roster-detail", cheerleader.getDisplayName());
            startActivity(i);
        }
    }
}
