/*
 * Binds roster cursor rows to list_item_layout_roster views. The title comes from getDisplayName;
 * the second line shows the position for coaches or the quick stat for players. The thumbnail is
 * loaded through Picasso with a default player drawable. Coach or player mode is fixed at
 * construction, and the cursor is supplied later by the owning fragment.
 */
package com.vallavel.adeptsports.ui.team;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.provider.RosterRecord;
import com.squareup.picasso.Picasso;

public class RosterCursorAdapter extends CursorAdapter {

	private Activity mActivity;
	private boolean isCoach = false;
	
    public RosterCursorAdapter(Activity context) {
        // Starts with no cursor and no auto-requery; rows appear only after the owner calls
        // changeCursor or swapCursor.
        super(context, null, false);
        mActivity = context;
        isCoach = false;
    }
    
    public RosterCursorAdapter(Activity context, boolean isCoach) {
        super(context, null, false);
        mActivity = context;
        this.isCoach = isCoach;
    }
    
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		return mActivity.getLayoutInflater().inflate(R.layout.list_item_layout_roster, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView title = (TextView) view.findViewById(R.id.listitem_content_title);
		ImageView image = (ImageView) view.findViewById(R.id.listitem_content_image);
		TextView quickStats = (TextView) view.findViewById(R.id.listitem_content_quickstat);
		
		title.setText(getDisplayName(cursor, isCoach));

		if(isCoach) {
			quickStats.setText(cursor.getString(RosterRecord.Indices.POSITION));
		} else {
			quickStats.setText(cursor.getString(RosterRecord.Indices.QUICK_STAT));
		}
		
		String playerThumbUrl = cursor.getString(RosterRecord.Indices.IMAGE);		

		// A non-empty URL is loaded with the default drawable as placeholder and error image. A
		// null or empty URL loads the default directly, which also replaces any image left on a
		// recycled row.
		if(playerThumbUrl != null && !playerThumbUrl.equalsIgnoreCase("")) {
			
			Picasso.with(mActivity)
		        .load(playerThumbUrl)
		        .placeholder(R.drawable.default_player)
		        .error(R.drawable.default_player)
		        .into(image);
			
		} else {
			Picasso.with(mActivity)
	        .load(R.drawable.default_player)
	        .into(image);	
		}
		
	}
	
	/**
	 * Coaches get "Last, First". Players get a jersey prefix, the name and the position when
	 * present. For example, jersey 12, "Doe", "Sam" and "QB" give "12 Doe, Sam QB", and jersey 0
	 * gives "-- Doe, Sam QB".
	 */
	private String getDisplayName(Cursor c, boolean isCoach) {
		
		String displayName = "";
		
		if(isCoach) {
			displayName = c.getString(RosterRecord.Indices.LAST_NAME) + ", ";
			displayName += c.getString(RosterRecord.Indices.FIRST_NAME);
		} else {
			
			// Jersey numbers 0 and 10000 are shown as "--"
			if(c.getInt(RosterRecord.Indices.JERSEY) == 0 || c.getInt(RosterRecord.Indices.JERSEY) == 10000) {
				displayName = "-- ";				
			} else {
				displayName = c.getString(RosterRecord.Indices.JERSEY) + " ";
			}

			displayName += c.getString(RosterRecord.Indices.LAST_NAME) + ", ";
			displayName += c.getString(RosterRecord.Indices.FIRST_NAME);


            if (c.getString(RosterRecord.Indices.POSITION)!=null && c.getString(RosterRecord.Indices.POSITION).length()>0 ) {
                displayName += " " + c.getString(RosterRecord.Indices.POSITION);
            }

		}	
		
		return displayName;	
	}
}
