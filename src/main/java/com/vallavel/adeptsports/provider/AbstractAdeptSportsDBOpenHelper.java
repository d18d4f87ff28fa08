/*
 * Builds the roster database by replaying numbered migrations: onCreate runs them from 0 up to
 * VERSION, and onUpgrade runs only those between the old and new version. Each step asks
 * createMigration for the migration that moves version n to n + 1 and calls its onBeforeUp, up and
 * onAfterUp in that order. Upgrading from 2 to 4, for example, runs the V3 and then the V4
 * migration.
 */
package com.vallavel.adeptsports.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.robotoworks.mechanoid.db.SQLiteMigration;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV1;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV2;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV3;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV4;

/**
 * Opens the roster database. Its version is the number of migrations; creating it runs every
 * migration in order, and upgrading runs those after the old version.
 */
public abstract class AbstractAdeptSportsDBOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "AdeptSportsDB.db";
    /**
     * Must equal the number of cases in createMigration; raising it without adding a case makes
     * create or upgrade throw IllegalStateException.
     */
    public static final int VERSION = 4;

    public AbstractAdeptSportsDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        applyMigrations(db, 0, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        applyMigrations(db, oldVersion, newVersion);
    }

    private void applyMigrations(SQLiteDatabase db, int from, int to) {
        // from is inclusive and to exclusive, so the loop runs to - from migrations.
        for (int version = from; version < to; version++) {
            SQLiteMigration migration = createMigration(version);
            migration.onBeforeUp(db);
            migration.up(db);
            migration.onAfterUp(db);
        }
    }

    // The migration that takes the database from version to version + 1.
    private SQLiteMigration createMigration(int version) {
        switch (version) {
            case 0: return new DefaultAdeptSportsDBMigrationV1();
            case 1: return new DefaultAdeptSportsDBMigrationV2();
            case 2: return new DefaultAdeptSportsDBMigrationV3();
            case 3: return new DefaultAdeptSportsDBMigrationV4();
            default: throw new IllegalStateException("No migration for version " + version);
        }
    }
}
