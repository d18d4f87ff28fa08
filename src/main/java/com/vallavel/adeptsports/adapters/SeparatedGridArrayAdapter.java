package com.vallavel.adeptsports.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * ArrayAdapter for a grid whose cells are grouped in sections: consecutive items with the same
 * header id share one header, built by getHeaderView from the header layout.
 */
public abstract class SeparatedGridArrayAdapter<T> extends ArrayAdapter<T> implements StickyGridHeadersSimpleAdapter {

    public SeparatedGridArrayAdapter(Context context, int headerResource, int itemResource, ArrayList<T> objects) {
        super(context, itemResource, objects);
    }

    public abstract long getHeaderId(int position);

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);
}
