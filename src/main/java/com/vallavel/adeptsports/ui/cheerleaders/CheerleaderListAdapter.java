/*
 * Binds Cheerleader items to rows of the layout passed as resource, showing a display name, a
 * quick stat and a photo. getView inflates a row only when none is recycled and keeps its three
 * child views in a ViewHolder set as the row tag. loadDataIntoRow then fills those views from the
 * item at the row's position.
 */
package com.vallavel.adeptsports.ui.cheerleaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Cheerleaders.Cheerleader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CheerleaderListAdapter extends ArrayAdapter<Cheerleader> {
    Context context;
    int viewId;
    LayoutInflater layoutInflater;

    public CheerleaderListAdapter(Context context, int resource, List<Cheerleader> objects) {
        super(context, resource, objects);
        this.context = context;
        this.viewId = resource;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;

        if (row == null) {

            // The layout passed as resource must contain the three ids looked up below.
            row = layoutInflater.inflate(viewId, null);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView)row.findViewById(R.id.listitem_content_image);
            viewHolder.title = (TextView)row.findViewById(R.id.listitem_content_title);
            viewHolder.quickStats = (TextView)row.findViewById(R.id.listitem_content_quickstat);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)row.getTag();
        }

        loadDataIntoRow(viewHolder, getItem(position));

        return row;
    }

    private void loadDataIntoRow(ViewHolder viewHolder, Cheerleader cheerleader) {
        viewHolder.title.setText(cheerleader.getDisplayName());
        viewHolder.quickStats.setText(cheerleader.getQuickStat());

        // A null or empty image URL shows the default drawable directly. Otherwise Picasso loads
        // the URL, using the same drawable as placeholder and error image, which also replaces any
        // photo left on a recycled row.
        if (cheerleader.image != null && !cheerleader.image.equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(cheerleader.image)
                    .placeholder(R.drawable.default_cheerleader)
                    .error(R.drawable.default_cheerleader)
                    .into(viewHolder.image);
        } else {
            Picasso.with(context).load(R.drawable.default_cheerleader).into(viewHolder.image);
        }
    }

    static class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView quickStats;
    }
}
