/*
 * Shows the players roster split into one headed section per status, each fed by its own loader.
 * reloadFromArguments reads the status values under the roster URI, drops coach and cheerleader
 * entries, removes duplicates and sorts the rest. For each status at index i it adds a
 * RosterCursorAdapter section and restarts loader i. loaderStatuses maps i back to the status, so
 * onCreateLoader can filter by it and onLoadFinished can rebuild the same header to find its
 * section. A successful view-model refresh rebuilds everything on the UI thread.
 */
package com.vallavel.adeptsports.ui.team;

import static com.vallavel.shared.util.LogUtils.LOGI;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.adapters.SeparatedListAdapter;
import com.vallavel.adeptsports.io.viewmodel.RosterViewModel;
import com.vallavel.adeptsports.provider.AdeptSportsDBContract;
import com.vallavel.adeptsports.provider.RosterRecord;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;
import com.robotoworks.mechanoid.db.SQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A list fragment showing roster, separated into sections by status.
 */
public class RosterSeparatedListingFragment extends AdeptListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, RosterViewModel.RosterViewModelObserver {
    private static final String TAG = LogUtils.makeLogTag(RosterSeparatedListingFragment.class
            .getSimpleName());

    private SeparatedListAdapter mAdapter;

    /**
     * Read from the SORT_TYPE argument in onAttach and applied identically to every section's
     * loader.
     */
    private String mSortType = null;

    /**
     * Distinct statuses in sorted order. An index into this list is both a loader id and a key in
     * loaderStatuses.
     */
    private List<String> statuses;
    private HashMap<Integer, String> loaderStatuses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        section = "players";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_with_card_layout,
                container, false);

        reloadFromArguments(getArguments());

        return rootView;
    }

    /**
     * Synchronized on the fragment, so two rebuilds cannot interleave while statuses,
     * loaderStatuses and mAdapter are being replaced.
     */
    protected synchronized void reloadFromArguments(Bundle arguments) {

        setListAdapter(null);
        Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
        Uri rosterUri = intent.getData();


        if (rosterUri == null) {
            // Default to the players roster
            rosterUri = AdeptSportsDBContract.Roster.buildRosterPlayersUri();

            intent.setData(rosterUri);
            arguments = BaseActivity.intentToFragmentArguments(intent);
        }

        LOGI(TAG, "reloadFromArguments");
        // Query the Content Provider to find what status types exist
        int count = SQuery.newQuery().count(intent.getData());

        // The returned values may repeat, which is why the list is deduplicated below.
        List<String> status = SQuery.newQuery().selectStringList(intent.getData(), "status");

        LOGI(TAG, intent.getData().toString());

        LOGI(TAG, "Total Players " + count);
        LOGI(TAG, "Status count: " + status.size());

        // Create unique list of statuses, leaving out coaches and cheerleaders
        this.statuses = new ArrayList<String>();
        loaderStatuses = new HashMap<Integer, String>();
        // The exclusions ignore case but the duplicate check does not, so "Active" and "ACTIVE"
        // would become two separate statuses.
        for (String stat : status) {
            if (!stat.equalsIgnoreCase("Coach") && !stat
                    .equalsIgnoreCase("Cheerleader")) {
                if (!statuses.contains(stat)) {
                    statuses.add(stat);
                }
            }
        }

        // Sorts in natural String order, with uppercase before lowercase. Example: Practice_Squad,
        // Active, Injured_Reserve, Active become Active, Injured_Reserve, Practice_Squad, with
        // loader ids 0, 1 and 2.
        Collections.sort(statuses);

        mAdapter = new SeparatedListAdapter(getActivity(), R.layout.listview_schedule_header);

        for (int i = 0; i < statuses.size(); i++) {
            String stat = statuses.get(i);
            LOGI(TAG, "ID: " + i + " Status: " + stat);
            // Each section gets its own adapter in players mode; its cursor arrives later in
            // onLoadFinished.
            RosterCursorAdapter adapter = new RosterCursorAdapter(getActivity(), false);

            // The entry must be stored before restartLoader, which creates the loader immediately
            // through onCreateLoader. onCreateLoader looks up the status by this id and returns
            // null if the entry is missing.
            loaderStatuses.put(i, stat);

            String header;
            // Header text: Injured_Reserve becomes INJURED/RESERVE, and otherwise underscores
            // become spaces, so Practice_Squad becomes PRACTICE SQUAD after upper-casing.
            // onLoadFinished repeats this mapping to find the section, so the two must stay
            // identical.
            if (stat.equalsIgnoreCase("Injured_Reserve")) {
                header = "Injured/Reserve";
            } else {
                header = stat.replace("_", " ");
            }

            mAdapter.addSection(header.toUpperCase(), adapter);

            // Every loader gets the same arguments; only the id, through loaderStatuses, tells
            // them apart.
            getLoaderManager().restartLoader(i, arguments, this);
        }
        // Loaders of statuses that an earlier load had and this one has not are stopped. With no
        // status at all, loader 0 stays, so its empty result still shows the empty layout.
        for (int i = Math.max(statuses.size(), 1); getLoaderManager().getLoader(i) != null; i++) {
            getLoaderManager().destroyLoader(i);
        }

        // Set once every section is in: the list reads the adapter's view types only when it is set.
        setListAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setSelector(android.R.color.transparent);

        loadBottomAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The roster URI is observed with descendants included, so changes notified beneath it
        // reach mObserver.
        activity.getContentResolver().registerContentObserver(AdeptSportsDBContract.Roster
                .CONTENT_URI, true, mObserver);

        LogUtils.LOGI(TAG, "onAttach() - Registering Observer");

        RosterViewModel.getInstance(getActivity()).registerObserver(this);

        // Holds the section key that RosterFragment stored for this tab.
        if (getArguments() != null && getArguments().containsKey(RosterFragment.SORT_TYPE)) {
            mSortType = getArguments().getString(RosterFragment.SORT_TYPE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getActivity().getContentResolver().unregisterContentObserver(mObserver);

        RosterViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setListAdapter(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Whatever the separated adapter returns for this position is cast to a Cursor, and the
        // row's content URL and display name are read from it. Rows without a URL open nothing.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String contentUrl = cursor.getString(RosterRecord.Indices.CONTENT_URL);
        String playerName = cursor.getString(RosterRecord.Indices.DISPLAY_NAME);

        if ((contentUrl != null) && (contentUrl.length() > 0)) {
            Intent i = new Intent(getActivity(), RosterDetailActivity.class);

            i.putExtra("com.vallavel.adeptsports.ui.team.player_name", playerName);
            i.putExtra("com.vallavel.adeptsports.ui.team.player_content_url", contentUrl);
            TrackingFacade.trackPageView("player-roster-detail", playerName);
            startActivity(i);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Intent intent = BaseActivity.fragmentArgumentsToIntent(args);
        Uri rosterUri = intent.getData();

        LOGI(TAG, "onCreateLoader for ID: " + id + " URI:" + rosterUri);
        // Default sorting is by last name / first name
        String sort = "last_name,first_name ASC";
        if (mSortType != null && mSortType.equalsIgnoreCase(RosterFragment.SORT_POSITION)) {
            sort = "position asc";
        } else if (mSortType != null && mSortType.equalsIgnoreCase(RosterFragment.SORT_NUMBER)) {
            sort = "jersey asc";
        }

        if (loaderStatuses != null && loaderStatuses.containsKey(id)) {

            String status = loaderStatuses.get(id);

            // Restricts each section's query to rows whose status equals that loader's status. Ids
            // with no mapping get no loader.
            SQuery query = SQuery.newQuery().expr("status", " = ", status);

            return query.createSupportLoader(rosterUri, RosterRecord.PROJECTION,
                    sort);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (getActivity() != null) {
            int id = loader.getId();
            // The loader id leads back to its status, and the header is rebuilt exactly as
            // reloadFromArguments built it, so it matches the section key.
            String sec = loaderStatuses.get(id);
            if (sec != null) {
                if (sec.equalsIgnoreCase("Injured_Reserve")) {
                    sec = "Injured/Reserve";
                } else {
                    sec = sec.replace("_", " ");
                }

                sec = sec.toUpperCase();
            }

            LOGI(TAG, "onLoadFinished(): " + id + " Size: " + (data != null ? data.getCount() : 0));

            // The empty layout is shown, and no cursor is changed, when the id is unknown, the
            // adapter is missing, the section is absent or the result is null or empty.
            if (sec != null && mAdapter != null && mAdapter.hasSection(sec)) {

                if (data != null && data.getCount() > 0) {
                    // Data exists
                    LOGI(TAG, "Switching cursor for section: " + sec);
                    ((RosterCursorAdapter) mAdapter.getSection(sec)).changeCursor(data);
                    ((RosterCursorAdapter) mAdapter.getSection(sec)).notifyDataSetChanged();
                } else {
                    // Data does not exist
                    showEmptyLayout();
                }
            } else {
                showEmptyLayout();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        showLoadingLayout();
    }

    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };

    @Override
    public void onRosterFailure() {
        // A failure reported by the roster view model only switches the list to its empty layout.
        showEmptyLayout();
    }

    @Override
    public void onRosterSuccess() {
        LOGI(TAG, "onRosterSuccess()");
        // A successful roster refresh re-queries the statuses, rebuilds every section and restarts
        // their loaders.
        // The view model calls this on OkHttp's thread, and only the UI thread may touch the list.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same fragment arguments are re-read, so the rebuild uses the same URI
                    // and sort type as the first load.
                    reloadFromArguments(getArguments());
                }
            });
        }
    }
}
