/*
 * Single-pane screen showing a PicturesGridFragment for one gallery article passed in the
 * launching intent under ARTICLE_ITEM. The article is forwarded to the fragment as an argument and
 * its title becomes the action bar title. Each resume reports a gallery view to PointsUtility.
 */
package com.vallavel.adeptsports.ui.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.ui.SimpleSinglePaneActivity;
import com.vallavel.shared.util.PointsUtility;

public class GalleryPicturesActivity extends SimpleSinglePaneActivity
{

	/**
	 * Key for the serialized Article, used both as the intent extra and as the fragment argument.
	 */
	public static final String ARTICLE_ITEM = "gallerypictures_gallery";
	private PicturesGridFragment picturesGridFragment;
	private int savedPosition = 0;
	private boolean skipLoading = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// A window feature has to be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
	}

	 @Override
  protected void onResume() {
    super.onResume();
    PointsUtility.getInstance().presentActivity(this, getString(R.string.points_view_gallery));
  }

  @Override
	protected Fragment onCreatePane()
	{

		picturesGridFragment = new PicturesGridFragment();

		final Bundle args = new Bundle();
		// Without the extra the fragment gets an empty bundle and the action bar title is left
		// unchanged.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(ARTICLE_ITEM))
		{
			Article art = (Article) getIntent().getSerializableExtra(ARTICLE_ITEM);
			getActionBar().setTitle(art.title);
			args.putSerializable(ARTICLE_ITEM,art);
			setActionBarTitle(art.title);
		}

		picturesGridFragment.setArguments(args);

		return picturesGridFragment;

	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.detail_page_menu, menu);
		super.onCreateOptionsMenu(menu);

		// The share intent is set only when the menu setup in the superclass produced a share
		// provider.
		if (mShareActionProvider != null) {
			setShareIntentIfAble(getIntent());
		}

		return true;
	}


}
