/*
 * Binds NavigationDrawerItem rows into a drawer list, caching child views in a ViewHolder stored
 * in each row's tag. Spacer items (isEmpty) hide every view and report themselves disabled, so
 * ListView does not let them be clicked. Two entries can show a badge: the points entry shows the
 * unclaimed achievement count when the flag from the four-argument constructor is set and the user
 * has not opted out, and the play-by-play entry shows "!" while the alert game's status is LIVE.
 */
package com.vallavel.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.viewmodel.GameAlertViewModel;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.PointsUtility;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<NavigationDrawerItem> {


    public static final String NAVIGATION_ITEM_LATEST = "navigation_newsmedia_latest";

    private Context context;
    
    private int viewId;
    
    private List<NavigationDrawerItem> items;

    private static final String TAG = LogUtils.makeLogTag(NavigationAdapter.class);
    private String selectedItem =  NavigationBuilder.NavigationIdentifier.NEWS_LATEST;
    
    /**
     * Stays false unless the four-argument constructor sets it; it gates the points badge.
     */
    private  boolean useSessionM = false;

    private LayoutInflater layoutInflater;

    public NavigationAdapter(Context context, int resource, List<NavigationDrawerItem> objects) {
        super(context, resource, objects);
                
        this.context = context;
        this.viewId = resource;
        this.items = objects;

        this.layoutInflater = LayoutInflater.from(this.context);

        selectedItem = "";
    }

    public NavigationAdapter(Context context, int resource, List<NavigationDrawerItem> objects, boolean useSessionM) {
        super(context, resource, objects);

        this.context = context;
        this.viewId = resource;
        this.items = objects;

        this.layoutInflater = LayoutInflater.from(this.context);

        selectedItem = "";
        this.useSessionM = useSessionM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        
        NavigationDrawerItem item = this.getItem(position);
                
        if (row == null) {
            row = this.layoutInflater.inflate(viewId, null);
            
            holder = new ViewHolder();
            holder.image = (ImageView)row.findViewById(R.id.list_item_navigation_image);            
            holder.title = (TextView)row.findViewById(R.id.list_item_navigation_title);
            holder.badge = (TextView)row.findViewById(R.id.list_item_navigation_badge);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }
        

        // Spacer rows keep the row itself but hide its contents, leaving blank space.
        if (item.isEmpty == true) {
            holder.title.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
        }
        else {
            holder.title.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            // The badge is reset on every bind because a recycled row may still show a badge from
            // another item; the branches below turn it back on.
            holder.badge.setVisibility(View.GONE);
            holder.image.setBackgroundResource (item.drawable);
            
            holder.title.setText(item.title);
            
            // identifier must be non-null here, and matching is case-insensitive. When the flag is
            // off, the points entry falls through to the play-by-play test, which it does not
            // match, so it gets no badge.
            if (useSessionM && item.identifier.equalsIgnoreCase(NavigationBuilder.NavigationIdentifier.FANZONE_POINTS) ) {
                if (!PointsUtility.getInstance().isOptedOut() && PointsUtility.getInstance().getUnclaimedAchievementCount() > 0) {
                    holder.badge.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the count into text; setText(int) would treat
                    // the number as a string resource id.
                    holder.badge.setText(""+PointsUtility.getInstance().getUnclaimedAchievementCount());
                }
            }
            else if (item.identifier.equalsIgnoreCase(NavigationBuilder.NavigationIdentifier.GAMEDAY_PBP)) {
                if (GameAlertViewModel.getInstance(context).getGameForAlert() != null) {
                    // Any exception while reading the game status is swallowed, so the badge
                    // simply stays hidden.
                    try {
                        // flag play-by-play while a game is live
                        if (GameAlertViewModel.getInstance(context).getGameForAlert().status != null && GameAlertViewModel.getInstance(context).getGameForAlert().status.equalsIgnoreCase("LIVE")) {
                            holder.badge.setVisibility(View.VISIBLE);
                            holder.badge.setText("!");
                        }
                    } catch (Exception e) {}
                }
            }

        }

        
                
        return row;
        
    }

    @Override
    public boolean isEnabled (int position) {
    	return !this.getItem(position).isEmpty;
    }
    
    @Override
    public boolean areAllItemsEnabled () {
    	// Returns false as soon as any spacer is present, which makes ListView ask isEnabled for
    	// each position.
    	boolean enabled = true;

        for (NavigationDrawerItem item : this.items) {
            if (item.isEmpty == true) {
            	enabled = false;
            	break;
            }
        }

    	return enabled;
    }

    public void setSelectedNavItem(String item) {
        this.selectedItem = item;
    }
    
    static class ViewHolder {

        private TextView title;

        private TextView badge;
        
        private ImageView image;

    }

}
