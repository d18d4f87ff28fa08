/*
 * Shows one roster, coaches or players, as a single cursor-backed list. reloadFromArguments
 * resolves the content URI from the fragment arguments, defaulting by the IS_COACHES flag, then
 * installs a fresh RosterCursorAdapter and restarts the one roster loader. onCreateLoader turns
 * that URI and the SORT_TYPE read in onAttach into a sorted query, and onLoadFinished hands the
 * resulting cursor to the adapter. A content observer on the roster URI forces the loader to
 * reload when the data changes. A click opens the detail screen for rows that carry a content URL.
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
import com.vallavel.adeptsports.io.viewmodel.RosterViewModel;
import com.vallavel.adeptsports.provider.AdeptSportsDBContract;
import com.vallavel.adeptsports.provider.RosterRecord;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;
import com.robotoworks.mechanoid.db.SQuery;

/**
 * A list fragment showing roster.
 */
public class RosterListingFragment extends AdeptListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, RosterViewModel.RosterViewModelObserver {
    private static final String TAG = LogUtils.makeLogTag(RosterListingFragment.class.getSimpleName
            ());
    /**
     * Argument key. When true, it switches the default URI to coaches, sets the adapter's mode and
     * changes the tracking name used for detail views.
     */
    public static final String IS_COACHES = "com.vallavel.adeptsports.ui.team.is_coaches";

    private RosterCursorAdapter mAdapter;

    /**
     * The only loader id used here; onCreateLoader returns null for any other id.
     */
    private static final int ROSTER_QUERY = 0;
    /**
     * Set from the arguments in onAttach, which runs before onCreateView, so the sort type is
     * known by the time the loader is created.
     */
    private String mSortType = null;

    private boolean isCoaches = false;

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

    protected void reloadFromArguments(Bundle arguments) {
        setListAdapter(null);
        Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
        Uri rosterUri = intent.getData();


        // A missing Bundle keeps the previous isCoaches value, which starts as false.
        if (arguments != null) {
            isCoaches = arguments.getBoolean(IS_COACHES, false);
        }

        // An explicit URI in the arguments takes precedence. Otherwise the default is chosen and
        // written back into a rebuilt arguments Bundle, because the loader reads its URI from the
        // Bundle it is given.
        if (rosterUri == null) {
            // Default to the coaches or players roster
            if (isCoaches) {
                rosterUri = AdeptSportsDBContract.Roster.buildRosterCoachesUri();
                loadBottomAd();
            } else {
                rosterUri = AdeptSportsDBContract.Roster.buildRosterPlayersUri();
            }
            intent.setData(rosterUri);
            arguments = BaseActivity.intentToFragmentArguments(intent);
        }

        mAdapter = new RosterCursorAdapter(getActivity(), isCoaches);

        setListAdapter(mAdapter);

        // restartLoader drops any earlier loader with this id and creates a new one from these
        // arguments. Calling this method again with other arguments therefore replaces the query.
        getLoaderManager().restartLoader(ROSTER_QUERY, arguments, this);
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

        // The roster URI is observed with descendants included, so changes notified on any URI
        // beneath it also reach mObserver.
        activity.getContentResolver().registerContentObserver(AdeptSportsDBContract.Roster
                .CONTENT_URI, true, mObserver);

        LogUtils.LOGI(TAG, "onAttach() - Registering Observer");

        RosterViewModel.getInstance(getActivity()).registerObserver(this);

        if (getArguments() != null && getArguments().containsKey(RosterFragment.SORT_TYPE)) {
            mSortType = getArguments().getString(RosterFragment.SORT_TYPE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes both registrations made in onAttach, ending the content and view-model callbacks
        // to this fragment.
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
        // CursorAdapter.getItem moves the adapter's cursor to the clicked row and returns it, so
        // the reads below come from that row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String contentUrl = cursor.getString(RosterRecord.Indices.CONTENT_URL);
        String playerName = cursor.getString(RosterRecord.Indices.DISPLAY_NAME);

        // Nothing happens for rows whose content URL is null or empty.
        if ((contentUrl != null) && (contentUrl.length() > 0)) {
            Intent i = new Intent(getActivity(), RosterDetailActivity.class);

            i.putExtra("com.vallavel.adeptsports.ui.team.player_name", playerName);
            i.putExtra("com.vallavel.adeptsports.ui.team.player_content_url", contentUrl);

            if (isCoaches) {
                TrackingFacade.trackPageView("coaches-detail", playerName);
            } else {
                TrackingFacade.trackPageView("player-roster-detail", playerName);
            }

            startActivity(i);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == ROSTER_QUERY) {

            Intent intent = BaseActivity.fragmentArgumentsToIntent(args);
            Uri rosterUri = intent.getData();

            // Default sorting is by last name / first name
            String sort = "last_name,first_name ASC";
            // Matching ignores case. A SORT_TYPE of "Position" gives "position asc", "number"
            // gives "jersey asc", and null or any other value keeps the default.
            if (mSortType != null && mSortType.equalsIgnoreCase(RosterFragment.SORT_POSITION)) {
                sort = "position asc";
            } else if (mSortType != null && mSortType.equalsIgnoreCase(RosterFragment.SORT_NUMBER)) {
                sort = "jersey asc";
            }

            return SQuery.newQuery().createSupportLoader(rosterUri, RosterRecord.PROJECTION, sort);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            LOGI(TAG, "Data has: " + data.getCount() + " items");
        } else {
            LOGI(TAG, "Cursor is null");
        }

        if (getActivity() != null) {
            // Both branches hand the cursor to the adapter; a null or empty result also switches
            // to the empty layout. changeCursor closes the cursor it replaces.
            if (data != null && data.getCount() > 0) {
                // Data exists
                mAdapter.changeCursor(data);
            } else {
                // Data does not exist
                mAdapter.changeCursor(data);
                showEmptyLayout();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Unlike changeCursor, swapCursor does not close the old cursor, which the loader is
        // releasing itself.
        mAdapter.swapCursor(null);
        showLoadingLayout();
    }

    /**
     * onChange is delivered through a Handler on the thread that constructs this fragment. If the
     * roster loader exists, it is forced to reload, and its new cursor arrives through
     * onLoadFinished.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(ROSTER_QUERY);

                if (loader != null) {
                    loader.forceLoad();
                }

            }
        }
    };

    @Override
    public void onRosterFailure() {
        showEmptyLayout();
    }

    @Override
    public void onRosterSuccess() {
        LOGI(TAG, "onRosterSuccess()");
    }
}
