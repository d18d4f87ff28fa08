package com.vallavel.adeptsports.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * ArrayAdapter over a list of grid cells; subclasses build the cell views from the layout they
 * pass in.
 */
public class GridArrayAdapter<T> extends ArrayAdapter<T> {

    public GridArrayAdapter(Context context, int resource, ArrayList<T> objects) {
        super(context, resource, objects);
    }
}
