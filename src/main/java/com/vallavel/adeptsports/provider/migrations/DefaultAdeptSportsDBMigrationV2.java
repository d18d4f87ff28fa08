/*
 * Rebuilds the roster table so that the jersey column is typed integer. SQLite cannot change a
 * column's type in place, so the table is dropped and created again.
 */
package com.vallavel.adeptsports.provider.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultAdeptSportsDBMigrationV2 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        // Dropping the table discards every stored roster row, so the new table starts empty and
        // must be filled again.
        db.execSQL("drop table roster ");
        // The columns and the replace-on-conflict rule on roster_id are the same as in the first
        // schema; only jersey changes, to integer.
        db.execSQL("create table roster ( _id integer primary key autoincrement, roster_id text, nfl_id text, link_id text, first_name text, last_name text, display_name text, track_path text, status text, jersey integer, position text, height text, weight text, birth_date text, experience text, college text, short_bio text, image text, full_image text, player_link text, content_url text, age text, quick_stat text, mobile_web_content_path text, unique ( roster_id ) on conflict replace ) ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }
}
