/*
 * Shows fan clubs near a location or matching a text query. Location checking is on unless the
 * SHOULD_CHECK_LOCATION_ON_ATTACH argument is false. When it is on, onAttach registers for
 * location updates and connects; the first non-null fix stores latitude and longitude,
 * disconnects, and calls performSearch. performSearch clears the list and asks the shared
 * FanClubViewModel to search with the stored latitude, longitude and mSearchQuery. Results come
 * back through onFanClubsUpdated or onFanClubsFailure, which post their list and layout changes
 * through runOnUiThread. Hosts that turn location checking off set coordinates or a query through
 * the setters and then call performSearch themselves.
 */
package com.vallavel.adeptsports.ui.fanzone;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.FanClub;
import com.vallavel.adeptsports.io.viewmodel.FanClubViewModel;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.SimpleOverlayWebViewFragment;
import com.vallavel.shared.util.LocationUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment to display the listing of the fan clubs.
 *
 */
public class FanClubListingFragment extends AdeptListFragment implements LocationUtil.LocationUpdateCallbacks, FanClubViewModel.FanClubViewModelObserver {
    private static final String TAG = LogUtils.makeLogTag(FanClubListingFragment.class);
    /**
     * Argument key read in onAttach. A false value keeps the fragment from starting location
     * services, which leaves the search to whoever calls performSearch.
     */
    public static final String SHOULD_CHECK_LOCATION_ON_ATTACH = "FanClubListingFragment.shouldchecklocation";

    private FanClubListAdapter clubListingAdapter;
    /**
     * The adapter is built over this list in onCreate. onFanClubsUpdated later points the field at
     * a fresh list and copies its items into the adapter with addAll.
     */
    private ArrayList<FanClub> clubList = new ArrayList<FanClub>();
    private boolean areServicesConnected = true;
    /**
     * Coordinates are kept as strings and passed unchanged to the view model search. They stay
     * null until a location fix or a host setter supplies them.
     */
    private String latitude;
    private String longitude;
    private boolean mShouldConnectToLocationServiceOnAttach = true;
    /**
     * Empty by default, which means no text filter. onLocationFailure falls back to searching only
     * when this is non-empty.
     */
    private String mSearchQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so onViewCreated attaches this same adapter whenever the
        // view is built.
        clubListingAdapter = new FanClubListAdapter(getActivity(), R.layout.list_item_layout_fanclub, clubList);
        setHasOptionsMenu(true);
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
        listView.setAdapter(clubListingAdapter);
        listView.setOnItemClickListener(clickListener);
        mEmptyLayout.setEmptyMessage("No Clubs Found. Search by zip or club name at the top of this page to find a fan club near you.");
        mEmptyLayout.setLoadingMessage("Finding Clubs Near You...");
        // Starts in the loading state. onFanClubsUpdated with no clubs, or onFanClubsFailure,
        // switches to the empty layout.
        showLoadingLayout();

        PointsUtility.getInstance().presentActivity(getActivity(), getActivity().getString(R.string.points_searched_fanclub));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fanclubs_options_menu, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Binds the widget to the host activity's searchable configuration, so a submitted query
        // is sent as a search intent according to that configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        doSearchViewStyleHack(searchView);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
     * Hack to restyle the searchview so it looks like a search box
     */

    private void doSearchViewStyleHack(SearchView searchView) {

        // Styling is best effort: a missing view or any exception leaves the widget with its
        // default look.
        try {
            int viewId = R.id.search_plate;
            if (viewId != 0) {
                View searchPlateView = searchView.findViewById(viewId);
                if (searchPlateView != null) {
                    searchPlateView.setBackgroundColor(Color.DKGRAY);
                    int textId = R.id.search_src_text;
                    TextView textView = (TextView) searchPlateView.findViewById(textId);
                    if (textView != null) {
                        textView.setTextColor(searchPlateView.getContext().getResources().getColor(R.color.search_widget_text_color));
                        textView.setHintTextColor(searchPlateView.getContext().getResources().getColor(R.color.search_widget_text_color));
                    }
                }
            }
        } catch (Exception e) {
            // any style was not applied to the searchview. Move on.
        }
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * onAttach overwrites this flag whenever the fragment has arguments. It therefore takes effect
     * only for a fragment without arguments, and only if set before attach.
     */
    public void setShouldConnectToLocationServiceOnAttach(boolean shouldPerformInitialSearch) {
        mShouldConnectToLocationServiceOnAttach = shouldPerformInitialSearch;
    }

    public void setSearchQuery(String searchQuery) {
        mSearchQuery = searchQuery;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A missing key defaults to true, which matches the field's initial value.
        if (getArguments() != null) {
            mShouldConnectToLocationServiceOnAttach = getArguments().getBoolean(SHOULD_CHECK_LOCATION_ON_ATTACH, true);
        }

        // Paired with unregisterObserver in onDetach, so the observer is registered only between
        // attach and detach.
        FanClubViewModel.getInstance(getActivity()).registerObserver(this);

        if (mShouldConnectToLocationServiceOnAttach) {
            LocationUtil.get_default_instance().addLocationListener(this);
            this.areServicesConnected = LocationUtil.get_default_instance().areServicesConnected();
            connectToLocationService();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FanClubViewModel.getInstance(getActivity()).unregisterObserver(this);
        LocationUtil.get_default_instance().removeLocationListener(this);
        // The listener is removed and the shared location client disconnected on every detach,
        // whether or not onAttach connected it.
        LocationUtil.get_default_instance().disconnect();
    }

    // Define the callback method that receives location updates
    @Override
    public void onLocationUpdated(Location location) {
        // Null fixes are ignored, and the fragment keeps waiting for a later update or a failure
        // callback.
        if (location != null) {
            // Disconnect the client so we don't listen for updates any longer
            LocationUtil.get_default_instance().disconnect();

            // Stored as decimal-degree strings; for example, a latitude of 30.2672 becomes
            // "30.2672" for the view model search.
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

            // do a fan club search
            performSearch();
        }
    }

    @Override
    public void onLocationFailure(String errorMessage) {
        LOGE(TAG, "onLocationFailure():" + errorMessage);
        LOGE(TAG, "onLocationFailure():" + mSearchQuery);

        // if there is a search query we're going to use that instead
        if (mSearchQuery != null && mSearchQuery.length() > 0) {
            // Runs with whatever latitude and longitude were set earlier, which may still be null.
            performSearch();
        } else {
            // The toast is posted through runOnUiThread so it is shown on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LOGI(TAG, "Displaying annoying toast message");
                    Toast.makeText(FanClubListingFragment.this.getActivity(), "Location services could not find your location. Please turn on your Location services.",
                            Toast.LENGTH_SHORT).show();
                }
            });
            // An empty array goes through the normal update path, which clears the adapter and
            // shows the empty layout.
            onFanClubsUpdated(new FanClub[] {});
        }
    }

    /**
     * Connect to location services.
     */
    protected void connectToLocationService() {
        LocationUtil.get_default_instance().connect();
    }

    public void performSearch() {
        // Clear the current listing before the new search results arrive
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing before the request keeps stale results from sitting in the list while
                // the new search runs.
                clubListingAdapter.clear();
                clubListingAdapter.notifyDataSetChanged();
            }
        });
        // Returns without results; they arrive later through the observer callbacks registered in
        // onAttach.
        FanClubViewModel.getInstance(getActivity()).searchFanClubsByLocationAndQuery(latitude, longitude, mSearchQuery);
    }

    @Override
    public void onFanClubsUpdated(FanClub[] fanClubs) {
        // A null array is ignored, and the current list and layout are left as they were.
        if (fanClubs != null) {
            this.clubList = new ArrayList<FanClub>(Arrays.asList(fanClubs));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clubListingAdapter.clear();
                    // With zero clubs nothing is added and the empty layout is shown; the empty
                    // array sent by onLocationFailure ends up here.
                    if (clubList.size() > 0) {
                        clubListingAdapter.addAll(clubList);
                    } else {
                        showEmptyLayout();
                    }
                    clubListingAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onFanClubsFailure() {
        // getActivity() returns null once the fragment is detached, so a late failure callback
        // does nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEmptyLayout();
                }
            });
        }
    }

    /**
     * On Item CLick listener so we can catch the clicks of the list item to show a popover webview.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The club is looked up through the adapter by position. A null item is ignored,
                // and any exception during the lookup or the web view launch is logged and the
                // click dropped.
                FanClub fanClub = (FanClub) parent.getAdapter().getItem(position);
                if (fanClub != null) {
                    showPopoverWebview(fanClub.absoulte_path);
                }
            } catch (Exception e) {
                LOGE(TAG, "News click failed.", e);
            }
        }
    };

    public void showPopoverWebview(String webviewLink) {
        // A null or empty link opens nothing.
        if (webviewLink != null && webviewLink.length() > 0) {
            Bundle args = new Bundle();
            // The link reaches the overlay fragment in its arguments under this key.
            args.putString("com.vallavel.adeptsports.ui.extra_default_url", webviewLink);
            SimpleOverlayWebViewFragment popoverWebviewFragment = new SimpleOverlayWebViewFragment();
            popoverWebviewFragment.setArguments(args);
            popoverWebviewFragment.setCancelable(false);
            popoverWebviewFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

}
