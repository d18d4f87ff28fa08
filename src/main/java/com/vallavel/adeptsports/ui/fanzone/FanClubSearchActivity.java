/*
 * Hosts the fan club list and turns search intents into searches. onCreate adds the listing
 * fragment with location checking turned off, unless the fragment manager already holds one.
 * handleIntent runs for the launch intent in onPostCreate and for later intents in onNewIntent. A
 * five-digit zip, with an optional four-digit suffix, is geocoded to coordinates and searched with
 * no text query; any other text is searched as a query.
 */
package com.vallavel.adeptsports.ui.fanzone;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;
import static com.vallavel.shared.util.LogUtils.makeLogTag;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.ui.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Activity holding the Fragment that will search and show the listing of the fan clubs.
 *
 */
public class FanClubSearchActivity extends BaseActivity {

    private static final String TAG = makeLogTag(FanClubSearchActivity.class);

    private FanClubListingFragment mFanClubListingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is created and added only when none is found.
        mFanClubListingFragment = (FanClubListingFragment) fm.findFragmentById(R.id.fragment_container_master);
        if (mFanClubListingFragment == null) {

            mFanClubListingFragment = new FanClubListingFragment();

            Bundle args = new Bundle();
            // Location services stay off because searches on this screen are driven by the query
            // intent.
            args.putBoolean(FanClubListingFragment.SHOULD_CHECK_LOCATION_ON_ATTACH, false);

            mFanClubListingFragment.setArguments(args);

            mFanClubListingFragment.setLoadingMessage("Finding Clubs Near You...");

            fm.beginTransaction().add(R.id.fragment_container_master, mFanClubListingFragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mFanClubListingFragment.showLoadingLayout();

            String query = intent.getStringExtra(SearchManager.QUERY);

            // Fix the title of the page
            setTitle(Html.fromHtml(getString(R.string.title_search_query, query)));

            // For example, "78701", "78701-1234" and "78701 1234" match, while "7870" or a club
            // name does not.
            boolean isZip = query.matches("^\\d{5}(?:[-\\s]\\d{4})?$");
            LOGI(TAG, "Checking if zip: " + isZip);
            if (isZip) {
                // Find the geo points of the zip and then use that
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    // At most one address is requested. The lookup runs synchronously here, and an
                    // IOException from the geocoder shows the empty layout.
                    List<Address> results = geocoder.getFromLocationName(query, 1);
                    if (results.size() > 0) {
                        Address singleResult = results.get(0);
                        mFanClubListingFragment.setLongitude(String.valueOf(singleResult.getLongitude()));
                        mFanClubListingFragment.setLatitude(String.valueOf(singleResult.getLatitude()));
                        // Clearing the query makes the search purely location-based, so text from
                        // an earlier search intent does not carry over.
                        mFanClubListingFragment.setSearchQuery("");
                        mFanClubListingFragment.performSearch();
                    } else {
                        mFanClubListingFragment.showEmptyLayout();
                    }
                } catch (IOException e) {
                    LOGE(TAG, e.getMessage(), e.getCause());
                    mFanClubListingFragment.showEmptyLayout();
                }
            } else {
                // Text searches keep whatever coordinates the fragment already holds, which are
                // null if none were ever set.
                mFanClubListingFragment.setSearchQuery(query);
                mFanClubListingFragment.performSearch();
            }
        }
    }
}
