/*
 * Builds the roster screen as a tabbed pager. loadFragmentsForApplication reads three parallel
 * string arrays of titles, section keys and tracking names, and gives each section its own
 * RosterSeparatedListingFragment whose SORT_TYPE argument holds that section key. The listing
 * fragments read that argument back and compare it with SORT_POSITION and SORT_NUMBER to pick
 * their sort order. The fragment also adds an options menu whose search field is tied to the
 * activity's searchable configuration and then restyled.
 */
package com.vallavel.adeptsports.ui.team;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.ui.BaseSectionFragment;
import com.vallavel.shared.util.LogUtils;

/**
 * A tab widget for displaying Roster. Holds {@link RosterSeparatedListingFragment} in this
 * application.
 */
public class RosterFragment extends BaseSectionFragment {

    /**
     * The listing fragments compare these values, ignoring case, with the SORT_TYPE argument. Any
     * other value, SORT_NAME included, keeps the default last-name ordering.
     */
    public static final String SORT_POSITION = "position";
    public static final String SORT_NAME = "name";
    public static final String SORT_NUMBER = "number";
    /**
     * Bundle key under which each tab fragment receives its section key.
     */
    public static final String SORT_TYPE = "rosterlistingfragment_sorttype";

    private static final String TAG = LogUtils.makeLogTag(RosterFragment.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackSection = "player-roster";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadFragmentsForApplication() {
        Resources resources = getResources();
        String[] titles = resources.getStringArray(R.array.tab_navigation_roster_titles);

        String[] sections = resources.getStringArray(R.array.tab_navigation_roster_sections);
        String[] tracking = resources.getStringArray(R.array.tab_navigation_roster_tracking);

        // Tabs are built only when there is at least one section and exactly one title per
        // section. The tracking array is read with the same index i, so it is expected to run in
        // step with them. Example: three sections give three fragments, using titles[0..2] and
        // tracking[0..2].
        if (sections != null && sections.length > 0 && titles != null && titles.length == sections
                .length) {

            for (int i = 0; i < sections.length; i++) {
                String section = sections[i];

                // Basic Roster Fragment
                Fragment f = new RosterSeparatedListingFragment();
                Bundle bundle = new Bundle();
                bundle.putString(SORT_TYPE, section);
                f.setArguments(bundle);

                addFragmentToPager(f, titles[i], tracking[i]);
            }

            // The pager adapter learns of the new pages before the tab strip is bound to the
            // pager, so the strip is bound to the full page set.
            mPagerAdapter.notifyDataSetChanged();
            tabs.setViewPager(mPager);
        }

        // This is called whether or not any tabs were added above. It receives the sections array
        // id together with the inherited selectedTab.
        selectFragmentWithIdentifierFirstLoad(selectedTab, R.array.tab_navigation_roster_sections);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.roster_options_menu, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService
                        (Context.SEARCH_SERVICE);
        // The search item's action view is a support SearchView. Its searchable info comes from
        // the hosting activity's component.
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));

        // The search view is restyled only after its searchable info is set. Any failure inside
        // the restyling is swallowed, so the menu still appears.
        doSearchViewStyleHack(searchView);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hack to change the text color of the search box
     * @param searchView
     *          The SearchView
     */
    private void doSearchViewStyleHack(SearchView searchView) {
        // This reaches into the support SearchView's inner views by the support library's ids.
        // Each lookup is null-checked and every exception is caught, so a view that cannot be
        // found simply leaves the default look.
        try {
            int searchPlateId = R.id.search_plate;

            if(searchPlateId != 0) {

                final View searchPlate = searchView.findViewById(searchPlateId);
                if(searchPlate != null) {
                    searchPlate.setBackgroundColor(Color.DKGRAY);

                    int searchTextId = R.id.search_src_text;
                    final TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
                    if(searchText != null) {
                        searchText.setTypeface(Typeface.DEFAULT);
                        searchText.setTextColor(searchPlate.getContext().getResources().getColor(R.color.search_widget_text_color));
                        searchText.setHintTextColor(searchPlate.getContext().getResources().getColor(R.color.search_widget_text_color));
                    }
                }
            }

        } catch (Exception e) {
            //do nothing
        }
    }
}
