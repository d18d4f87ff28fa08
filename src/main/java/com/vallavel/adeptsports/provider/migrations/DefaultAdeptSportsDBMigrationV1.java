/*
 * Creates the roster table on a fresh schema through the mechanoid migration hooks. Only up does
 * any work; the before and after hooks are empty.
 */
package com.vallavel.adeptsports.provider.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQLiteMigration;

public class DefaultAdeptSportsDBMigrationV1 extends SQLiteMigration {

    @Override
    public void onBeforeUp(SQLiteDatabase db) {

    }

    @Override
    public void up(SQLiteDatabase db) {
        // Every player attribute is stored as text. The unique constraint on roster_id with on
        // conflict replace means inserting a row whose roster_id already exists replaces the
        // earlier row instead of failing.
        db.execSQL("create table roster ( _id integer primary key autoincrement, roster_id text, nfl_id text, link_id text, first_name text, last_name text, display_name text, track_path text, status text, jersey text, position text, height text, weight text, birth_date text, experience text, college text, short_bio text, image text, full_image text, player_link text, content_url text, age text, quick_stat text, mobile_web_content_path text, unique ( roster_id ) on conflict replace ) ");
    }

    @Override
    public void onAfterUp(SQLiteDatabase db) {

    }
}
