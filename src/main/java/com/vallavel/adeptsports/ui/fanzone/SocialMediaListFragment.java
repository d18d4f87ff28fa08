/*
 * Lists social media links built from three parallel string-array resources and routes each tap by
 * the item's identifier. loadSocialItems builds the items in onCreate, and onViewCreated wraps
 * them in a LinkListAdapter. The click listener records a page view and then opens the link in the
 * browser, the TuneIn player, the Twitter app, or the Snapchat app or its store page. Every other
 * identifier goes to the host BaseActivity's popover web view. The Twitter path falls back to the
 * popover web view when the app is missing or cannot open the profile.
 */
package com.vallavel.adeptsports.ui.fanzone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.adeptsports.ui.BaseActivity;
import com.vallavel.navigation.LinkListAdapter;
import com.vallavel.navigation.LinkListItem;
import com.vallavel.shared.util.TrackingFacade;
import com.vallavel.shared.util.UIUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SocialMediaListFragment extends AdeptListFragment {
    /**
     * LinkListAdapter that feeds the list of social media links.
     */
    private LinkListAdapter mAdapter;

    /**
     * Built in onCreate, before onViewCreated hands it to the adapter, so the adapter always
     * receives a filled list.
     */
    private ArrayList<LinkListItem> mSocialItems;

    /**
     * The click listener compares these case-insensitively against each item's identifier. Any
     * identifier without its own branch, such as FACEBOOK, routes to the popover web view.
     */
    public class SocialMediaIdentifiers {

        public static final String FACEBOOK = "nav_socialmedia_facebook";
        public static final String GOOGLE = "nav_socialmedia_google";
        public static final String INSTAGRAM = "nav_socialmedia_instagram";
        public static final String PINTEREST = "nav_socialmedia_pinterest";
        public static final String VINE = "nav_socialmedia_vine";
        public static final String TUNEIN = "nav_socialmedia_tunein";
        public static final String TWITTER = "nav_socialmedia_twitter";
        public static final String SNAPCHAT = "nav_socialmedia_snapchat";
    }

    /**
     * Package names used to check whether an app is installed or to launch it.
     */
    public class SocialMediaPackages {

        public static final String TWITTER = "com.twitter.android";
        public static final String SNAPCHAT = "com.snapchat.android";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSocialItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_with_card_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setSelector(android.R.color.transparent);

        mAdapter = new LinkListAdapter(getActivity(), R.layout.list_item_link_item, mSocialItems);
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(socialListener);

        loadBottomAd();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadSocialItems() {
        mSocialItems = new ArrayList<LinkListItem>();

        String[] titles = getResources().getStringArray(R.array.list_social_media_titles);
        String[] links = getResources().getStringArray(R.array.list_social_media_links);
        String[] identifiers = this.getResources().getStringArray(R.array.list_social_media_identifiers);

        // The titles array sets the item count, so the links and identifiers arrays need at least
        // as many entries or indexing throws ArrayIndexOutOfBoundsException. Entry i of each array
        // forms item i.
        for (int i = 0; i < titles.length; i++) {
            LinkListItem item = new LinkListItem();
            item.title = titles[i];
            item.url = links[i];
            item.identifier = identifiers[i];
            mSocialItems.add(item);
        }
    }

    /**
     * Opens the given url in the TuneIn radio player when possible.
     */
    private void loadTuneInRadioPlayer(String originalUrl) {
        UIUtils.loadTuneInRadioIfAbleFromUrl(getActivity(), originalUrl);
    }

    /**
     * Opens the profile in the Twitter app if it is installed, otherwise in a popover webview.
     * @param url
     */
    private void loadTwitter(String url) {
        if (UIUtils.isAppInstalled(getActivity(), SocialMediaPackages.TWITTER)) {
            try {
                String username;
                if (url.contains("twitter.com")) {
                    String[] spString = StringUtils.split(url, "/");
                    username = spString[spString.length - 1];
                } else {
                    // Any other value is taken to be the user name already.
                    username = url;
                }
                // Returns only when the external app reports success. A false result or any
                // exception falls through to the web view.
                if (UIUtils.loadProfileForExternalApp(getActivity(), "twitter://user?screen_name=", username)) return;
            } catch (Exception e) {
                // fall back to the webview below
            }
        }

        // fall back to the popover webview
        ((BaseActivity) getActivity()).showPopoverWebview(url);
    }

    /**
     * On Item Click listener so we can catch the clicks of the list item.
     */
    private AdapterView.OnItemClickListener socialListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Every item needs a non-null identifier, because it is used both for the tracking
            // call and for choosing the handler.
            LinkListItem item = (LinkListItem) parent.getAdapter().getItem(position);

            // strip the identifier prefix to track only the network name
            TrackingFacade.trackPageView("social-media-detail", item.identifier.replace("nav_socialmedia_", ""));
            // check to use native
            if (item.identifier.equalsIgnoreCase(SocialMediaIdentifiers.VINE)) {
                UIUtils.loadUrlInBrowser(getActivity(), item.url);
            } else if (item.identifier.equalsIgnoreCase(SocialMediaIdentifiers.TUNEIN)) {
                loadTuneInRadioPlayer(item.url);
            } else if (item.identifier.equalsIgnoreCase(SocialMediaIdentifiers.TWITTER)) {
                loadTwitter(item.url);
            } else if (item.identifier.equalsIgnoreCase(SocialMediaIdentifiers.SNAPCHAT)) {
                loadSnapchat(item);
            } else {
                showPopoverWebView(item);
            }
        }
    };

    /**
     * Goes through the host activity, so this fragment must be attached to a BaseActivity or the
     * cast throws ClassCastException.
     */
    private void showPopoverWebView(LinkListItem item) {
        ((BaseActivity) getActivity()).showPopoverWebview(item.url);
    }

    /**
     * Starts the Snapchat app, or its store page if it is not installed.
     * @param item
     */
    private void loadSnapchat(LinkListItem item) {
        UIUtils.startOutsideActivityOrShop(getActivity(), SocialMediaPackages.SNAPCHAT);
    }

}
