/*
 * Fourth roster schema step: adds the columns roster_order (integer) and roster_test (text) to the
 * roster table; existing rows get NULL in both, and the before and after hooks do nothing.
 */
package com.vallavel.adeptsports.provider.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultAdeptSportsDBMigrationV4 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        db.execSQL("alter table roster add column roster_order integer ");
        db.execSQL("alter table roster add column roster_test text ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }
}
