/*
 * Shows a roster member's detail page in a WebViewFragment and can open a photo gallery from it.
 * onCreate titles the action bar from the PLAYER_NAME extra and sends tracking events.
 * onCreatePane passes the PLAYER_CONTENT_URL extra to the web view fragment as its default URL.
 * While resumed, the activity observes GalleryViewModel. downloadGallery starts a fetch, and
 * onGalleryDownloadResult either opens GalleryPicturesActivity or shows a failure toast.
 */
package com.vallavel.adeptsports.ui.team;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.viewmodel.GalleryViewModel;
import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;
import com.vallavel.adeptsports.ui.WebViewFragment;
import com.vallavel.adeptsports.ui.photos.GalleryPicturesActivity;
import com.vallavel.shared.util.KahunaUtil;
import com.vallavel.shared.util.LogUtils;

public class RosterDetailActivity extends SimpleSinglePaneActivity implements GalleryViewModel.GalleryViewModelObserver {

    private static final String TAG = LogUtils.makeLogTag(RosterDetailActivity.class);
    
    /**
     * Intent extra keys filled by CoachesListingFragment when a roster row is tapped.
     */
    public static final String PLAYER_NAME = "com.vallavel.adeptsports.ui.team.player_name";
    public static final String PLAYER_CONTENT_URL = "com.vallavel.adeptsports.ui.team.player_content_url";
    
    private ProgressDialog progressDialog;
    
    private WebViewFragment webviewFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        
        // The title and last-viewed-player attribute are set only when the name extra is present;
        // the view-player event is tracked on every create.
        if(getIntent() != null && getIntent().hasExtra(RosterDetailActivity.PLAYER_NAME)) {
	        getActionBar().setTitle(getIntent().getStringExtra(RosterDetailActivity.PLAYER_NAME));

                KahunaUtil.trackUserAttribute(getString(R.string.kahuna_track_ua_last_player_viewed), getIntent().getStringExtra(RosterDetailActivity.PLAYER_NAME));
        }

        KahunaUtil.trackEvent(getString(R.string.kahuna_track_view_player));   
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity observes only while resumed, so gallery results that arrive while it is
        // paused are not delivered here.
        GalleryViewModel.getInstance().registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GalleryViewModel.getInstance().unregisterObserver(this);
    }

    @Override
    protected Fragment onCreatePane() {
    	Bundle arguments = new Bundle();
    	
    	if(getIntent() != null && getIntent().hasExtra(RosterDetailActivity.PLAYER_CONTENT_URL)) {
    		// Without the URL extra, the fragment still gets a Bundle, just without the default
    		// URL key.
    		arguments.putString("com.vallavel.adeptsports.ui.extra_default_url", getIntent().getStringExtra(RosterDetailActivity.PLAYER_CONTENT_URL));
    	}
    	
    	webviewFragment = new WebViewFragment();
        webviewFragment.setSection("players");
        webviewFragment.setArguments(arguments);

        return webviewFragment;
    }

	@Override
	public void downloadGallery(String galleryId) {
		LogUtils.LOGI(TAG, "downloadGallery - " + galleryId);
		showLoadingDialog();
		GalleryViewModel.getInstance().fetch(galleryId);
	}

	@Override
	public void onGalleryDownloadResult(int resultCode) {
		hideLoadingDialog();
		// Any result code other than PLAYER_GALLERY_SUCCESS ends in the failure toast.
		if(resultCode == PLAYER_GALLERY_SUCCESS) {
			loadGalleryDetail();
		} else {
			showFailureToast();
		}
	}

    private void loadGalleryDetail() {
        // Starting an activity and showing a toast must happen on the UI thread, and the result
        // callback may not run there.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Article a = GalleryViewModel.getInstance().getCurrentGallery();

                // Only an Article whose type is "Gallery" (any case) opens the pictures screen;
                // anything else shows the same failure text.
                if(a != null && a.type != null && a.type.equalsIgnoreCase("Gallery")) {
                    Intent i = new Intent(RosterDetailActivity.this, GalleryPicturesActivity.class);
                    i.putExtra("gallerypictures_gallery", a);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to load gallery", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showFailureToast() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Failed to load gallery", Toast.LENGTH_SHORT).show();
            }
        });

    }
    
    private void showLoadingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    
    private void hideLoadingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
