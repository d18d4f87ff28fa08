// Stand-in for the Mechanoid SQLite helper library (not served by any registry): one schema step; the open helper calls onBeforeUp, up, onAfterUp in turn.
package com.robotoworks.mechanoid.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class SQLiteMigration {
    public void onBeforeUp(SQLiteDatabase db) {
    }

    public abstract void up(SQLiteDatabase db);

    public void onAfterUp(SQLiteDatabase db) {
    }
}
