/*
 * Flattens an ordered set of section adapters into one list: each section takes one header row
 * followed by its adapter's rows, and every position lookup walks the sections in insertion order,
 * subtracting each section's size until the position falls inside one. addSection fills the
 * headers adapter and the sections map together, so header index i belongs to the i-th section.
 * Section adapters report changes through one shared observer, which passes them on to this
 * adapter's own observers.
 */
package com.vallavel.adeptsports.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.vallavel.adeptsports.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One list made of titled sections, each backed by its own adapter. Every section starts with a
 * header row: the header layout given to the constructor, its title written to the TextView
 * R.id.listview_schedule_header. Headers cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {
    /**
     * Header rows use type 0; section item types are shifted to start at 1 so they never share a
     * type with a header.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * LinkedHashMap keeps insertion order, which is the on-screen order of sections and must match
     * the order of titles in headers.
     */
    private final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
    private final ArrayAdapter<String> headers;

    // A section adapter that changes (e.g. a new cursor) changes this list too.
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SeparatedListAdapter(Context context, int headerLayout) {
        // ArrayAdapter inflates headerLayout for each header row and writes the title into the
        // TextView with that id.
        headers = new ArrayAdapter<String>(context, headerLayout, R.id.listview_schedule_header);
    }

    public void addSection(String section, ListAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    public boolean hasSection(String section) {
        return sections.containsKey(section);
    }

    public ListAdapter getSection(String section) {
        return sections.get(section);
    }

    /**
     * The section title for a header row, otherwise the section adapter's item.
     */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, ListAdapter> section : sections.entrySet()) {
            // Example: sections A (2 items) and B (3 items) have sizes 3 and 4; position 4 skips A
            // (4 - 3 = 1) and lands on B's item 0.
            int size = section.getValue().getCount() + 1;
            if (position == 0) return section.getKey();
            if (position < size) return section.getValue().getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // The 1 counts the header type; sections with 1 and 2 view types give 4 in all: header 0,
        // first section 1, second section 2 and 3.
        int total = 1;
        for (ListAdapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (ListAdapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // A position past the end gives -1, the value AdapterView uses for an ignored view type.
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so the list must ask isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) return false;
            if (position < size) return adapter.isEnabled(position - 1);
            position -= size;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows before them are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (ListAdapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            // The recycled convertView here can only be a header view, since headers alone have
            // type 0.
            if (position == 0) return headers.getView(sectionIndex, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);
            position -= size;
            sectionIndex++;
        }
        return null;
    }
}
