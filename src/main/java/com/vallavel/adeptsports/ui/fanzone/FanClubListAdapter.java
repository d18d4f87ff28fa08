/*
 * Binds fan club records to list rows. getView inflates the row layout only when no recycled row
 * is supplied, caches the child views in a ViewHolder stored as the row's tag, and then hands the
 * holder and the club at that position to loadDataIntoRow. loadDataIntoRow fills the text fields
 * and starts a Picasso image load for the logo. The base photo URL is read from resources once in
 * the constructor and placed in front of logos stored as relative paths.
 */
package com.vallavel.adeptsports.ui.fanzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.FanClub;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FanClubListAdapter extends ArrayAdapter<FanClub> {

    Context context;
    LayoutInflater layoutInflater;
    int viewId;
    private String fanclubBasePhotoUrl;

    public FanClubListAdapter(Context context, int viewId, List<FanClub> objects) {
        super(context, viewId, objects);

        this.context = context;
        this.viewId = viewId;
        this.layoutInflater = LayoutInflater.from(context);
        // Read once here so that every row bind reuses the same prefix instead of looking up the
        // resource again.
        this.fanclubBasePhotoUrl = this.context.getResources().getString(R.string.setting_photo_fanclub);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null row means there is no view to recycle. Otherwise the recycled row already carries
        // its ViewHolder as a tag, so the findViewById lookups are skipped.
        if (row == null) {
            row = layoutInflater.inflate(viewId, null);
            viewHolder = new ViewHolder();
            viewHolder.image = ((ImageView) row.findViewById(R.id.listitem_fanclub_image));
            viewHolder.title = ((TextView) row.findViewById(R.id.listitem_fanclub_title));
            viewHolder.location = ((TextView) row.findViewById(R.id.listitem_fanclub_location));
            viewHolder.distance = ((TextView) row.findViewById(R.id.listitem_fanclub_distance));
            viewHolder.memberCount = (TextView) row.findViewById(R.id.listitem_fanclub_member_count);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }
        loadDataIntoRow(viewHolder, getItem(position));
        return row;
    }

    private void loadDataIntoRow(ViewHolder viewHolder, FanClub fanClub) {
        viewHolder.title.setText(fanClub.name);
        // Builds "city state, country"; for example, city Springfield, state IL and country USA
        // give "Springfield IL, USA".
        viewHolder.location.setText(fanClub.city + " " + fanClub.state + ", " + fanClub.country);
        viewHolder.memberCount.setText(String.valueOf(fanClub.member_count));
        // Rounds to one decimal place, so a distance of 3.456 shows as "3.5 miles from you". The
        // decimal separator comes from the default locale because no Locale is passed.
        viewHolder.distance.setText(String.format("%.1f", fanClub.distance) + " miles from you");
        // Every branch loads something into the image view, so a recycled row never keeps the
        // previous club's logo. A null or empty logo_url falls back to the default thumbnail.
        if (fanClub.logo_url != null && fanClub.logo_url.length() > 0) {
            // A logo value containing "http" anywhere is used as an absolute URL; any other
            // non-empty value is appended to the base photo URL.
            if (fanClub.logo_url.contains("http")) {
                // logo_url is already a full url
                Picasso.with(context).load(fanClub.logo_url).placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb).into(viewHolder.image);
            } else {
                // concatenate the image path with the base photo url
                Picasso.with(context).load(this.fanclubBasePhotoUrl + fanClub.logo_url).placeholder(R.drawable.default_thumb).error(R.drawable.default_thumb).into(viewHolder.image);
            }
        } else {
            // No logo, so show the default thumbnail.
            Picasso.with(context).load(R.drawable.default_thumb).into(viewHolder.image);
        }
    }

    static class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView distance;
        private TextView location;
        private TextView memberCount;
    }
}
