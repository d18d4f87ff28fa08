/*
 * Lists coaches from the roster content provider through a cursor loader. onCreateView calls
 * reloadFromArguments, which fills in the coaches URI when the arguments carry none, installs a
 * RosterCursorAdapter and restarts the loader. onCreateLoader sorts by name, position or jersey
 * according to the sort type read in onAttach. onLoadFinished hands each cursor to the adapter. A
 * ContentObserver registered on attach forces a reload when roster data changes, and a
 * RosterViewModel failure shows the empty layout. Tapping a row that has a content URL opens
 * RosterDetailActivity and records a page view.
 */
package com.vallavel.adeptsports.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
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

public class CoachesListingFragment extends AdeptListFragment implements LoaderManager.LoaderCallbacks<Cursor>, RosterViewModel.RosterViewModelObserver  {

    private static final String TAG = LogUtils.makeLogTag(RosterSeparatedListingFragment.class.getSimpleName());

    private static final int ROSTER_QUERY = 0;

    private RosterCursorAdapter mAdapter;
    /**
     * Read in onAttach, which runs before onCreateView restarts the loader, so onCreateLoader
     * always sees the value.
     */
    private String mSortType = null;
    
    public static final String IS_COACHES = "com.vallavel.adeptsports.ui.team.is_coaches";
    /**
     * Set to true in reloadFromArguments whatever the arguments say, which picks the coach URI,
     * coach row format and coach tracking name.
     */
    private boolean isCoaches = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        section = "coaches";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(
                R.layout.fragment_list_with_card_layout, container, false);
    	
        reloadFromArguments(getArguments());
        return v;
    }

    protected void reloadFromArguments(Bundle arguments) {
        // Startup by setting no list adapter so that the ListViews
        // doesn't try to attach to the cursor we are about to close
        setListAdapter(null);

        // Load the content

        Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
        
        // The arguments are turned into an Intent only to read and set its data URI. When a URI is
        // filled in, the arguments are rebuilt from the Intent so the loader receives it.
        Uri uri = intent.getData();
        
        isCoaches = true;
        
        // With isCoaches set just above, a missing URI resolves to the coaches URI and also
        // triggers the bottom ad.
        if(uri == null) {
            if(isCoaches) {
            	intent.setData(AdeptSportsDBContract.Roster.buildRosterCoachesUri());
            	loadBottomAd();
            } else {
            	intent.setData(AdeptSportsDBContract.Roster.buildRosterPlayersUri());
            }

            arguments = BaseActivity.intentToFragmentArguments(intent);
        }
        
        mAdapter = new RosterCursorAdapter(getActivity(), isCoaches);
        
        setListAdapter(mAdapter);
         
        // restartLoader drops any earlier loader with this id, so each reload queries again with
        // the current arguments instead of reusing old results.
        getLoaderManager().restartLoader(
                ROSTER_QUERY,
                arguments,
                this);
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
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Passing true also reports changes to any URI beneath Roster.CONTENT_URI, such as the
        // coaches URI.
        activity.getContentResolver().registerContentObserver(AdeptSportsDBContract.Roster.CONTENT_URI, true, mObserver);
        RosterViewModel.getInstance(getActivity()).registerObserver(this);


        if (getArguments()!=null && getArguments().containsKey("rosterlistingfragment_sorttype"))
        {
            mSortType=getArguments().getString("rosterlistingfragment_sorttype");
        }


    }
    
    @Override
    public void onDetach(){
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        RosterViewModel.getInstance(getActivity()).unregisterObserver(this);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter along with the view; the next onCreateView installs a fresh one
        // through reloadFromArguments.
        setListAdapter(null);
    }

    /**
     * Built during field initialisation, so its Handler uses the constructing thread's looper.
     * onChange forces the existing roster loader to reload, and does nothing when detached or when
     * no loader exists yet.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            if (getActivity() != null){
                final Loader<Cursor> loader = getLoaderManager().getLoader(ROSTER_QUERY);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// The adapter returns its cursor moved to the tapped row, so the column reads below apply
    	// to that row.
    	Cursor cursor = (Cursor) mAdapter.getItem(position);
    	
    	String contentUrl = cursor.getString(RosterRecord.Indices.CONTENT_URL);
    	String playerName = cursor.getString(RosterRecord.Indices.DISPLAY_NAME);
    	
    	// Rows with a null or empty content URL do nothing when tapped.
    	if(contentUrl != null && contentUrl.length() > 0) {
    		Intent i = new Intent(getActivity(), RosterDetailActivity.class);
    		i.putExtra(RosterDetailActivity.PLAYER_NAME, playerName);
    		i.putExtra(RosterDetailActivity.PLAYER_CONTENT_URL, contentUrl);
    
    		//TRACK PLAYER DETAIL
    		if(isCoaches) {
                TrackingFacade.trackPageView("coaches-detail", playerName);
    		} else {
                TrackingFacade.trackPageView("player-roster-detail", playerName);
    		}
    		
    		startActivity(i);
    	}

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ROSTER_QUERY:
                Intent intent = BaseActivity.fragmentArgumentsToIntent(args);

                Uri rosterUri = intent.getData();                                
                // Defaults to name order. "position" or "number" (any case) replaces it, for
                // example "Number" gives "jersey asc"; any other value keeps the default.
                String sort ="last_name,first_name ASC";
                if (mSortType!=null && mSortType.equalsIgnoreCase("position"))
                {
                    sort="position asc";

                }
                if (mSortType!=null && mSortType.equalsIgnoreCase("number"))
                {

                    sort="jersey asc";

                }
                return SQuery.newQuery().createSupportLoader(rosterUri, RosterRecord.PROJECTION, sort);
        }
        // Only ROSTER_QUERY is known; any other id returns no loader.
        return null;
    }
    
    @Override
    public void onRosterSuccess() {

    }

    @Override
    public void onRosterFailure() {
    	showEmptyLayout();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
    	// changeCursor closes the previous cursor. A null or empty result is still handed to the
    	// adapter and also shows the empty layout.
    	if (getActivity() != null  ){ 
    		if (data !=null && data.getCount() >0) {
	            mAdapter.changeCursor(data);
    		} else {
    			mAdapter.changeCursor(data);  
                showEmptyLayout();
    		}
    	}
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // swapCursor(null) leaves the old cursor unclosed because the loader owns it at reset.
        mAdapter.swapCursor(null);
        
        showLoadingLayout();
    }
}
