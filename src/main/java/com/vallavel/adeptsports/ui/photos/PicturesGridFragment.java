/*
 * Shows the images of one Article as a photo grid and opens a full-screen viewer when a picture is
 * tapped. The Article arrives as a serializable fragment argument under "gallerypictures_gallery".
 * onCreateView stores the GridView, and onViewCreated then attaches the tap listener and calls
 * loadImages, which relies on that GridView already being set. loadImages saves the share title
 * and URL in fields. The tap listener later forwards those, the tapped position and the same
 * Article to GalleryPicturesFullscreenActivity.
 */
package com.vallavel.adeptsports.ui.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.io.model.GalleryImage;
import com.vallavel.adeptsports.ui.AdeptFragment;
import com.vallavel.shared.util.TrackingFacade;

import java.util.ArrayList;
import java.util.Arrays;

public class PicturesGridFragment extends AdeptFragment {
    
    /**
     * Starts as an empty list so it is never null. loadImages replaces it with a copy of the
     * article's images.
     */
    private ArrayList<GalleryImage> galleryImages = new ArrayList<GalleryImage>();
    private GridView picturesGridView;
    private PicturesGridAdapter picturesGridAdapter;
    private GalleryImage[] galleryImagesArray;
    /**
     * Both share strings stay empty until loadImages finds at least one image and copies the
     * article's title and content URL.
     */
    private String shareTitle = "";
    private String shareUrl = "";
    /**
     * On attach to activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    /**
     * On create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Create the view, get our grid view reference
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_grid, container,
                false);
        // Kept in a field because onViewCreated and loadImages use it after this method returns.
        picturesGridView = (GridView)root.findViewById(R.id.photo_gridview);
        return root;
    }

    /**
     * Then associate our image click
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        picturesGridView.setOnItemClickListener(gridTapListener);
        loadImages();
    }
    /**
     * Load images, setup the adapter.
     */
    private void loadImages() {
        //  grab our bundle, grab the serializable object
        Bundle bundle = getArguments();
        Article article = (Article)bundle.getSerializable("gallerypictures_gallery");
        try
        {
            // A null article fails on this check and is handled by the catch below. A null or
            // zero-length images array skips the block, so no adapter is set and the grid stays
            // blank.
            if(article.images != null && article.images.length > 0)
        {
                // The filter match ignores case. A "Cheerleader" filter is tracked as the
                // cheerleader gallery, and any other or null filter is tracked as latest news.
                if(article.filter != null && article.filter.equalsIgnoreCase("Cheerleader"))
                    TrackingFacade.trackPageView("cheerleader-gallery-detail", "photos", article.title, "gallery");
                else
                    TrackingFacade.trackPageView("latest-news-detail", "photos", article.title, "gallery");
                shareTitle = article.title;
                shareUrl = article.website_content_url;
                // Copied into a new ArrayList because Arrays.asList returns a fixed-size list
                // backed by the array.
                galleryImages = new ArrayList<GalleryImage>(Arrays.asList(article.images));
        galleryImagesArray = article.images;
        picturesGridAdapter = new PicturesGridAdapter(
                getActivity(), R.layout.grid_item_photo_layout, galleryImages);
        picturesGridView.setAdapter(picturesGridAdapter);
        
            }
        } catch (Exception e)
        {
            // Any failure while reading the article or building the grid closes the screen through
            // a back press instead of leaving it half built.
            e.printStackTrace();
            getActivity().onBackPressed();
        }
    }

    AdapterView.OnItemClickListener gridTapListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            
            Intent i = new Intent(getActivity(), GalleryPicturesFullscreenActivity.class);
            // The position is an index into article.images, because the grid list is a copy of
            // that array in the same order.
            i.putExtra("com.vallavel.adeptsports.extra.photo_media_position", position);
            // The Article is read from the arguments again, not from the grid list, so the viewer
            // receives the whole article object.
            i.putExtra("com.vallavel.adeptsports.extra.gallery_images", getArguments().getSerializable("gallerypictures_gallery"));
            i.putExtra("com.vallavel.adeptsports.share_title", shareTitle);
            i.putExtra("com.vallavel.adeptsports.share_url", shareUrl);
            startActivity(i);
        }
    };
}
