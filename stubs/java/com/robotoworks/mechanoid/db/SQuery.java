// Stand-in for the Mechanoid SQLite helper library (not served by any registry): builds a where clause with ? arguments and runs it through the ContentResolver.
package com.robotoworks.mechanoid.db;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.util.Closeables;

import java.util.ArrayList;
import java.util.List;

public class SQuery {
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    public static SQuery newQuery() {
        return new SQuery();
    }

    /**
     * Adds "column op ?" with value as its argument, e.g. expr("status", " = ", "Active"); several
     * expressions are joined with AND.
     */
    public SQuery expr(String column, String op, String value) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append(column).append(op).append('?');
        mArgs.add(value);
        return this;
    }

    private String where() {
        return mWhere.length() > 0 ? mWhere.toString() : null;
    }

    private String[] args() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
    }

    private Cursor query(Uri uri, String[] projection) {
        return Mechanoid.getContentResolver().query(uri, projection, where(), args(), null);
    }

    public int count(Uri uri) {
        Cursor c = null;
        try {
            c = query(uri, null);
            return c == null ? 0 : c.getCount();
        } finally {
            Closeables.closeSilently(c);
        }
    }

    /** One value per matching row, repeats included. */
    public List<String> selectStringList(Uri uri, String column) {
        List<String> values = new ArrayList<String>();
        Cursor c = null;
        try {
            c = query(uri, new String[] { column });
            while (c != null && c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            Closeables.closeSilently(c);
        }
        return values;
    }

    /** The first matching row as its table's record, or null when no row matches. */
    public ActiveRecord selectFirst(Uri uri) {
        ActiveRecordFactory<?> factory = factoryFor(uri);
        Cursor c = null;
        try {
            c = query(uri, factory.getProjection());
            return c != null && c.moveToFirst() ? factory.create(c) : null;
        } finally {
            Closeables.closeSilently(c);
        }
    }

    public CursorLoader createSupportLoader(Uri uri, String[] projection, String sortOrder) {
        return new CursorLoader(Mechanoid.getApplicationContext(), uri, projection, where(), args(), sortOrder);
    }

    public int delete(Uri uri) {
        return Mechanoid.getContentResolver().delete(uri, where(), args());
    }

    /**
     * Records sit in the package the authority is named after and are named after their table:
     * content://a.b.provider.db/roster/... is read by a.b.provider.RosterRecord.getFactory().
     */
    private static ActiveRecordFactory<?> factoryFor(Uri uri) {
        String authority = uri.getAuthority();
        String table = uri.getPathSegments().get(0);
        String name = authority.substring(0, authority.lastIndexOf('.') + 1)
                + Character.toUpperCase(table.charAt(0)) + table.substring(1) + "Record";
        try {
            return (ActiveRecordFactory<?>) Class.forName(name).getMethod("getFactory").invoke(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("No record class " + name + " for " + uri, e);
        }
    }
}
