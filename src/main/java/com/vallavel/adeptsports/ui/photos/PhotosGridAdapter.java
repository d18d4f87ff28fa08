/*
 * Binds gallery articles to grid cells, each showing a square image loaded by Picasso and a title
 * label. Cells are always inflated from grid_item_photo_layout, whatever resource id the
 * constructor receives. Their views are cached in a ViewHolder tag, so recycled cells skip the
 * lookups.
 */
package com.vallavel.adeptsports.ui.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.widget.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

//Adapter for populating the photos grid.
public class PhotosGridAdapter extends ArrayAdapter<Article>
{

	private Context c;
	private LayoutInflater layoutInflater;
	
	public PhotosGridAdapter(final Context context, final int textViewResourceId,
			final List<Article> items)
	{
	
		super(context, textViewResourceId, items);
		c = context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(final int position, View row, final ViewGroup viewGroup)
    {

      ViewHolder viewHolder;

      if (row == null) {
    	  // Inflates against the grid parent without attaching, so the cell's layout params are
    	  // resolved for the grid.
    	  row = layoutInflater.inflate(R.layout.grid_item_photo_layout,viewGroup,false);

        viewHolder = new ViewHolder();
        viewHolder.image = (SquareImageView)row.findViewById(R.id.grid_item_photo);
        viewHolder.label = (TextView)row.findViewById(R.id.grid_item_photo_label);

        row.setTag(viewHolder);

      } else {
        viewHolder = (ViewHolder) row.getTag();
      }

      Article article = getItem(position);

      // A null image URL shows the gradient drawable directly; with a URL the same gradient is
      // both the placeholder and the error image.
      if (article.image != null) {

        Picasso.with(c).load(article.image)
            .placeholder(R.drawable.default_photo_loading_gradient)
            .error(R.drawable.default_photo_loading_gradient)
            .into(viewHolder.image);

      } else {
        Picasso.with(c).load(R.drawable.default_photo_loading_gradient).into(viewHolder.image);
      }

      // Set on every bind because a recycled cell still shows the previous article's title.
      viewHolder.label.setText(article.title);

      return row;

    }

	/**
	 * Holds a cell's image and label so each bind skips findViewById.
	 */
	private class ViewHolder
	{
	
		public SquareImageView image;
		public TextView label; 
	
	}

}
