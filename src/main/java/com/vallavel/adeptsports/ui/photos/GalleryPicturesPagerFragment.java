/*
 * Pages through the images of one gallery Article with a ViewPager, one GalleryPictureFragment per
 * image, and reports each image shown to TrackingFacade. The article comes from the arguments. The
 * start page comes from setPagerPosition, or from an EXTRA_PHOTO_MEDIA_POSITION argument, which
 * overrides it. onViewCreated builds the adapter from the article's images, jumps to the stored
 * position and only then attaches the page listener. So the first page is tracked by hand and
 * later swipes are tracked through onPageSelected.
 */
package com.vallavel.adeptsports.ui.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.model.GalleryImage;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.TrackingFacade;

import java.util.ArrayList;
import java.util.Arrays;

public class GalleryPicturesPagerFragment extends Fragment {

  private final static String TAG = LogUtils.makeLogTag(GalleryPicturesPagerFragment.class.getSimpleName());

  private Article article;

  /**
   * Requested page index; stored before the pager exists and applied once it does. Swipes do not
   * update it.
   */
  private int mPosition;
  
  private PicturePagerAdapter mAdapter;
  private GalleryImage[] galleryImages;
  private ViewPager mPagerView;

  /**
   * Returns the image at the stored position, or null when there are no images or the index is
   * past the end.
   */
  public GalleryImage getItemAtPosition() {
    if(galleryImages != null && galleryImages.length > mPosition) {
      return galleryImages[mPosition];
    }
    return null;
  }

  public void setPagerPosition(int pos) {
	  mPosition = pos;
	  // Before onViewCreated the adapter is null, so the call only records the position; after it,
	  // the pager also moves.
	  if(null!=mAdapter && mAdapter.getImages()!=null)
		  mPagerView.setCurrentItem(mPosition);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pager_with_empty_container, container,false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (null != getArguments()) {
    	// A position in the arguments overrides one set earlier through setPagerPosition.
    	if(getArguments().containsKey(GalleryPicturesFullscreenActivity.EXTRA_PHOTO_MEDIA_POSITION))
    		mPosition = (getArguments().getInt(GalleryPicturesFullscreenActivity.EXTRA_PHOTO_MEDIA_POSITION));
    	if(getArguments() != null) {
          if(getArguments().containsKey(GalleryPicturesFullscreenActivity.GALLERY_ARTICLE)) {
    		  
    		final Article art = (Article) getArguments().getSerializable(GalleryPicturesFullscreenActivity.GALLERY_ARTICLE);
    		// The images and the article both come from the same serialized argument.
    		galleryImages = art.images;
            article = (Article)getArguments().getSerializable(GalleryPicturesFullscreenActivity.GALLERY_ARTICLE);
    	  }
    	 
      }
    }
    mPagerView = (ViewPager)view.findViewById(R.id.pager);

    // The images are copied into a new list for the adapter; Arrays.asList needs galleryImages to
    // be set here, so the arguments must carry the article.
    mAdapter = new PicturePagerAdapter(getChildFragmentManager(), new ArrayList<GalleryImage>(Arrays.asList(galleryImages)));

    mPagerView.setAdapter(mAdapter);
    setPagerPosition(mPosition);

    // The listener is attached after the initial setCurrentItem, so that jump fires no
    // onPageSelected. The page the pager opens on is tracked by hand below.
    mPagerView.setOnPageChangeListener(pageListener);

    // track first image open
    if(mPosition < mAdapter.getCount()) trackImage(mAdapter.getImages().get(mPosition),mPosition);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
  /**
   * This listener gets triggered whenever the page changes in the pager.
   * It's primary purpose here is to trigger the tracking.
   */
  private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    	// Reports the newly selected page with its 0-based index, which trackImage turns into a
    	// 1-based number.
    	trackImage(mAdapter.getImages().get(position),position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Skips tracking when there is no article, no image or no image id. An article whose filter is
   * "Cheerleader" (any case) uses a different page name. The position is sent 1-based, so the
   * first image reports "1".
   */
  public void trackImage(GalleryImage image, int pos) {
	  if(article != null && image!=null && image.id!=null && image.id.length()>0)
	  {
		  // Cheerleader photos should be logged as cheerleader photos for analytics	  
		  if(article.filter!=null && article.filter.equalsIgnoreCase("Cheerleader")) {
			  TrackingFacade.trackPageView("cheerleader-photo-detail",
					  "photos",
					  article.title,
					  "gallery",
					  String.valueOf(pos+1));
	    } else {
			  // Regular photo galleries should still be tracked as a gallery
	    	  TrackingFacade.trackPageView("gallery-detail",
	    			  "photos",
	    			  article.title,
	    			  "gallery",
	    			  String.valueOf(pos+1));
	    }
	  }
  }

  /**
   * Creates a new GalleryPictureFragment per page; FragmentStatePagerAdapter saves and removes
   * pages that move out of range and asks getItem again when they come back.
   */
  public class PicturePagerAdapter extends FragmentStatePagerAdapter {

    private final String INNER_TAG = LogUtils.makeLogTag(PicturePagerAdapter.class);

    private ArrayList<GalleryImage> images;

    public PicturePagerAdapter(FragmentManager fm, ArrayList<GalleryImage> images) {
      super(fm);
      this.images = images;

    }

    @Override
    public Fragment getItem(int position) {

      // pic stays null when the list or the entry at position is null.
      Fragment pic = null;
      if(images != null && images.size() >= position && images.get(position)!=null) {
        pic = new GalleryPictureFragment();

        Bundle args = new Bundle();
        args.putSerializable(GalleryPictureFragment.GALLERY_IMAGE,images.get(position));
        // The enclosing fragment's article author is passed as the fallback for images without an
        // author.
        args.putString(GalleryPictureFragment.GALLERY_AUTHOR,article.author);
        pic.setArguments(args);
      }
      return pic;
    }

    @Override
    public int getCount() {
      // A null list counts as zero pages.
      if(images == null) {
        return 0;
      } else {
        return images.size();
      }
    }

    public ArrayList<GalleryImage> getImages() {
      return images;
    }
  }

}
