/*
 * Adds five text columns to the existing roster table and keeps its rows, unlike the
 * drop-and-recreate step before it.
 */
package com.vallavel.adeptsports.provider.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultAdeptSportsDBMigrationV3 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        // Each alter statement adds one column. Rows already in the table read null in each new
        // column until they are written again.
        db.execSQL("alter table roster add column filter text ");
        db.execSQL("alter table roster add column games_played text ");
        db.execSQL("alter table roster add column points_per_game text ");
        db.execSQL("alter table roster add column rebounds text ");
        db.execSQL("alter table roster add column assists text ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }
}
