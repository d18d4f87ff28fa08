// Stand-in for the Mechanoid SQLite helper library (not served by any registry): builds records of one table from cursor rows.
package com.robotoworks.mechanoid.db;

import android.database.Cursor;

public abstract class ActiveRecordFactory<T extends ActiveRecord> {
    public abstract T create(Cursor c);

    public abstract String[] getProjection();
}
