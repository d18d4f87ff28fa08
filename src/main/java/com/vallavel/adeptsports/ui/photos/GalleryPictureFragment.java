/*
 * Shows one gallery image full size with a caption, using a GalleryImage and a fallback author
 * passed in the arguments. Once the view exists, loadImage shows a spinner, sets or hides the
 * caption, and starts a Picasso load of the full image URL. The spinner is hidden when that load
 * ends, whether it succeeds or fails. A PhotoViewAttacher is attached to the image view right away
 * and again after a successful load, so the picture can be zoomed.
 */
package com.vallavel.adeptsports.ui.photos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.GalleryImage;
import com.vallavel.shared.util.LogUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryPictureFragment extends Fragment
{

  /**
   * Author used in the caption when the image has none; read from the arguments with "" as
   * default.
   */
  private String defaultAuthor;


  protected Handler mHandler = new Handler();

  protected Activity mActivity;

  /**
   * Argument key for the serialized GalleryImage to show.
   */
  public static final String GALLERY_IMAGE = "com.vallavel.adeptsports.photos.galleryimage";

  /**
   * Argument key for the author string used when the image has no author of its own.
   */
  public static final String GALLERY_AUTHOR = "com.vallavel.adeptsports.photos.galleryauthor";

  PhotoViewAttacher mAttacher;

  private final static String TAG = LogUtils.makeLogTag(GalleryPictureFragment.class);


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.pager_item_photos_detail, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    // Nothing loads unless the arguments hold an image. defaultAuthor is given "" when the key is
    // absent, so getImageTitle can call length() on it.
    if (getArguments() != null) {

      if (getArguments().containsKey(GALLERY_IMAGE)) {

        GalleryImage img = (GalleryImage) getArguments()
            .getSerializable(GALLERY_IMAGE);
        defaultAuthor = getArguments().getString(GALLERY_AUTHOR, "");
        loadImage(img);
      }
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    mActivity = getActivity();

  }


  @Override
  public void onResume()
  {
    super.onResume();
  }


  // Figure out how the title should display depending on if there is something in any of the three
  // author/title fields
  private String getImageTitle(String title, String author)
  {
    // there's possible duplication here, but it's to make the logic here more readable
    String formattedTitle = "";
    // The image's own author wins over defaultAuthor. With author "A" and title "T" the result is
    // "A - T", and with author "A" and no title it is "By: A". When both authors are empty only
    // the title remains, or "" if the title is null.
    if (author != null && author.length() > 0) {
      if (title != null && title.length() > 0) {
        formattedTitle = author + " - " + title;
      } else {
        formattedTitle = "By: " + author;
      }
    } else {
      if (defaultAuthor.length() > 0) {
        if (title != null && title.length() > 0) {
          formattedTitle = defaultAuthor + " - " + title;
        } else {
          formattedTitle = "By: " + defaultAuthor;
        }
      } else {
        if (title != null) formattedTitle = title;
      }
    }
    return formattedTitle;
  }

  private void loadImage(GalleryImage image)
  {

    // Uses getView(), so it can only run after onCreateView has returned, which is why
    // onViewCreated is where it is called.
    final TextView photoTitle = (TextView) getView().findViewById(R.id.pager_photos_title);
    final ImageView photoView = (ImageView) getView().findViewById(R.id.pager_photos_image);
    FrameLayout titleLayout = (FrameLayout) getView().findViewById(R.id.pager_text_container);
    final ProgressBar loadingImage = (ProgressBar) getView().findViewById(R.id.loading_spinner_image);
    loadingImage.setVisibility(View.VISIBLE);

    // The caption container is visible only when the image has a title; otherwise the text is
    // cleared and the container takes no space.
    if (image != null && image.title != null) {
      titleLayout.setVisibility(View.VISIBLE);
      photoTitle.setText(getImageTitle(image.title, image.author));
    } else {
      photoTitle.setText("");
      titleLayout.setVisibility(View.GONE);
    }

    // A missing or empty full URL skips the network load, shows the launcher icon and hides the
    // spinner at once.
    if (image != null && image.full != null && !image.full.equalsIgnoreCase("")) {

      Picasso.with(getActivity())
          .load(image.full)
          .error(R.drawable.empty_logo)
          .placeholder(R.drawable.empty_logo)
          .into(photoView, new Callback()
          {
            @Override
            public void onSuccess()
            {
              // Once the bitmap is in place a new attacher is built over the loaded image; the
              // spinner goes away on success and on error alike.
              mAttacher = new PhotoViewAttacher(photoView);
              loadingImage.setVisibility(View.GONE);
            }

            @Override
            public void onError()
            {
              loadingImage.setVisibility(View.GONE);
            }
          });

    } else {
      photoView.setImageResource(R.drawable.ic_launcher);
      loadingImage.setVisibility(View.GONE);
    }

    // Attaches right away to whatever the view shows now, either the placeholder or the fallback
    // icon; a successful load later replaces this attacher in the callback.
    mAttacher = new PhotoViewAttacher(photoView);

  }

}
