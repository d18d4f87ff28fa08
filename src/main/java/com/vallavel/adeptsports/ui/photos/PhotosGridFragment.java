/*
 * Shows photo-type articles from the shared NewsViewModel in a grid and opens a gallery screen
 * when one is tapped. onAttach creates an empty adapter. onViewCreated binds it to the grid,
 * pushes the view model's current articles through onNewsUpdated and registers for later updates;
 * onDetach unregisters. Each update filters the articles against a comma-separated list of allowed
 * types and replaces the adapter contents on the UI thread.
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
import com.vallavel.adeptsports.io.viewmodel.NewsViewModel;
import com.vallavel.adeptsports.ui.AdeptFragment;

import java.util.ArrayList;

//Grid view which gets populated with new items

public class PhotosGridFragment extends AdeptFragment implements NewsViewModel.NewsViewModelObserver
{

  private PhotosGridAdapter photoGridAdapter;

  /**
   * Latest filtered articles; each update replaces the list rather than modifying it.
   */
  private ArrayList<Article> articleList = new ArrayList<Article>();
  private GridView photosGridView;

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState)
  {

    final View root = inflater
        .inflate(R.layout.fragment_photo_grid, container, false);

    photosGridView = (GridView) root.findViewById(R.id.photo_gridview);

    return root;

  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    photosGridView.setOnItemClickListener(gridTapListener);
    photosGridView.setAdapter(photoGridAdapter);
    // Feeds in what the view model already holds before registering, so the grid fills without
    // waiting for the next change.
    onNewsUpdated(NewsViewModel.getInstance(getActivity()).getArticles());
    NewsViewModel.getInstance(getActivity()).registerObserver(this);
  }


  @Override
  public void onAttach(final Activity activity)
  {
    super.onAttach(activity);

    // A new list and adapter are made on each attach, so a reattached fragment starts empty until
    // onViewCreated loads the current articles.
    articleList = new ArrayList<Article>();

    photoGridAdapter = new PhotosGridAdapter(getActivity(), R.layout.grid_item_photo_layout, articleList);

  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    NewsViewModel.getInstance(getActivity()).unregisterObserver(this);
  }

  @Override
  public void onNewsUpdated(ArrayList<Article> articles)
  {
    try {
      // getString throws IllegalStateException when the fragment is not attached to an activity;
      // the literal type list is used then.
      articleList = filterItems(articles, getString(R.string.article_photo_filter));
    } catch (IllegalStateException e) {
      // Fall back to photo and instagram picture type if string resource fails
      articleList = filterItems(articles, "Gallery,Instagram");
    }

    // Adapter contents are swapped on the UI thread. Without an activity the filtered list is
    // still kept but not shown.
    if (getActivity() != null && photoGridAdapter != null) {
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          photoGridAdapter.clear();
          photoGridAdapter.addAll(articleList);
          photoGridAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  private synchronized ArrayList<Article> filterItems(
      ArrayList<Article> articles,
      String filter)
  {
    ArrayList<Article> arts = new ArrayList<Article>();
    for (int i = 0; i < articles.size(); i++) {
      // Matching is a substring test on the whole filter string, so with "Gallery,Instagram" a
      // type of "Gallery" or "Instagram" passes, and so does any type that appears inside that
      // string.
      if (filter.contains(articles.get(i).type)) {
        arts.add(articles.get(i));
      }
    }
    return arts;
  }

  @Override
  public void onNewsFailure()
  {
    // No-op
  }

  /**
   * Opens GalleryPicturesActivity for the tapped article, adding its title and website URL as
   * share extras.
   */
  AdapterView.OnItemClickListener gridTapListener = new AdapterView.OnItemClickListener(){

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

      // The item comes from the adapter behind the grid, which holds only the filtered articles.
      final Article article = (Article) adapterView.getAdapter()
          .getItem(position);

      // Launch the photo detail drill-down
      Intent intent = new Intent(getActivity(), GalleryPicturesActivity.class);
      intent.putExtra(GalleryPicturesActivity.ARTICLE_ITEM,article);
      intent.putExtra("com.vallavel.adeptsports.share_title", article.title);
      intent.putExtra("com.vallavel.adeptsports.share_url", article.website_content_url);
      startActivity(intent);
    }

  };
}
