/*
 * Single-pane screen hosting a GalleryPicturesPagerFragment that swipes through a gallery
 * article's images full screen. The launching intent must carry the Article under GALLERY_ARTICLE,
 * because its title is read immediately. The media id and start position extras default to 0. The
 * article and id go into the fragment's arguments, while the position is handed over through
 * setPagerPosition before the fragment has a view.
 */
package com.vallavel.adeptsports.ui.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;

public class GalleryPicturesFullscreenActivity extends SimpleSinglePaneActivity {

	/**
	 * Intent extra holding the index of the image to open first.
	 */
	public static final String EXTRA_PHOTO_MEDIA_POSITION = "com.vallavel.adeptsports.extra.photo_media_position";
	public static final String EXTRA_PHOTO_MEDIA_ID = "com.vallavel.adeptsports.photo_media_id";

	/**
	 * Intent extra and fragment argument key for the serialized gallery Article.
	 */
	public static final String GALLERY_ARTICLE = "com.vallavel.adeptsports.extra.gallery_images";

	private GalleryPicturesPagerFragment pagerFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
      
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	protected Fragment onCreatePane() {

		pagerFragment = new GalleryPicturesPagerFragment();

		final Bundle args = new Bundle();

		args.putLong(EXTRA_PHOTO_MEDIA_ID, getIntent().getLongExtra(EXTRA_PHOTO_MEDIA_ID, 0));
		final Article art = (Article)getIntent().getSerializableExtra(GALLERY_ARTICLE);
		getActionBar().setTitle(art.title);
		args.putSerializable(GALLERY_ARTICLE, art);

		pagerFragment.setArguments(args);
		// Passed by call rather than in the arguments; the fragment keeps it until its pager
		// exists and then applies it.
		pagerFragment.setPagerPosition(getIntent().getIntExtra(EXTRA_PHOTO_MEDIA_POSITION, 0));

		return pagerFragment;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.detail_page_menu, menu);
		super.onCreateOptionsMenu(menu);

		if (mShareActionProvider != null) {
			setShareIntentIfAble(getIntent());
		}

		return true;
	}
}
