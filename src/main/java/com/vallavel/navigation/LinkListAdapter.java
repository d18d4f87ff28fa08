/*
 * Binds LinkListItem objects to rows inflated from the given layout, showing only each title. A
 * ViewHolder kept in the row's tag caches the title view, so recycled rows skip findViewById.
 */
package com.vallavel.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavel.adeptsports.R;

import java.util.List;

public class LinkListAdapter extends ArrayAdapter<LinkListItem> {

    Context context;
    
    int viewId;
    
    LayoutInflater layoutInflater;
    
    public LinkListAdapter(Context context, int resource,
            List<LinkListItem> objects) {
        super(context, resource, objects);
        
        this.context = context;
        this.viewId = resource;
        this.layoutInflater = LayoutInflater.from(this.context);
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        
        if(row == null) {
            // With a null parent, the layout params on the XML root are not applied.
            row = this.layoutInflater.inflate(viewId, null);
            
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)row.findViewById(R.id.list_item_link_title);
            
            row.setTag(viewHolder);
        } else {
            // Recycled rows are assumed to come from this adapter, so the tag is always a
            // ViewHolder.
            viewHolder = (ViewHolder)row.getTag();
        }
        
        LinkListItem item = this.getItem(position);
        viewHolder.title.setText(item.title);

        return row;
    }
    
    
    private class ViewHolder {
        
        public TextView title;
        
    }
    

}
