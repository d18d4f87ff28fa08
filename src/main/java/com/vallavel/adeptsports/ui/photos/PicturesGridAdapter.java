package com.vallavel.adeptsports.ui.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.GalleryImage;
import com.vallavel.adeptsports.widget.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid adapter that shows one square thumbnail per gallery image. The photo label is hidden and is
 * never shown again.
 */
public class PicturesGridAdapter extends ArrayAdapter<GalleryImage> {

    private LayoutInflater layoutInflater;
    private Context c;
    
    public PicturesGridAdapter(Context context, int textViewResourceId,
            List<GalleryImage> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View row, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        // First, try to re-use a convert view
        if (row == null) {
            // Inflating against the grid with attachToRoot false keeps the grid's layout params
            // but leaves adding the cell to the AdapterView.
            row = layoutInflater.inflate(R.layout.grid_item_photo_layout,
                    viewGroup, false);
            // Then, since we have no prior ViewHolder instance, create a new
            // one
            viewHolder = new ViewHolder();
            // Find the image and label views and store them in the viewHolder
            viewHolder.image = (SquareImageView) row.findViewById(R.id.grid_item_photo);
            viewHolder.label = (TextView) row.findViewById(R.id.grid_item_photo_label);
            // The label is hidden only at inflation, so recycled cells keep it hidden.
            viewHolder.label.setVisibility(View.GONE);

            // Cache the viewHolder object inside the fresh view
            row.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) row.getTag();
        }

        GalleryImage image = getItem(position);

        // Without an image URL the gradient is still loaded through Picasso, so the new request
        // replaces any pending load on a recycled cell.
        if (image.image != null) {
            Picasso.with(c)
                .load(image.image)
                .placeholder(R.drawable.default_photo_loading_gradient)
                .error(R.drawable.default_photo_loading_gradient)
                .into(viewHolder.image);
        } else {
            Picasso.with(c)
                .load(R.drawable.default_photo_loading_gradient)
                .into(viewHolder.image);
        }

        return row;
    }

    private class ViewHolder {
        public SquareImageView image;
        public TextView label;
    }

}
