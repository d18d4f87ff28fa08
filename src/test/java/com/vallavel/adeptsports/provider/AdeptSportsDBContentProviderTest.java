/*
 * Leaves a database at schema version 3 on disk by running the first three migrations by hand,
 * then goes only through the content provider. The provider opens that file, upgrades it, takes
 * two roster rows in one bulk insert and answers a query by link_id. The test passes only if the
 * upgrade keeps the roster table usable for both writes and reads.
 */
package com.vallavel.adeptsports.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.robotoworks.mechanoid.db.SQuery;
import com.vallavel.adeptsports.provider.AdeptSportsDBContract.Roster;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV1;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV2;
import com.vallavel.adeptsports.provider.migrations.DefaultAdeptSportsDBMigrationV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdeptSportsDBContentProviderTest {

    /** A database that an earlier version left at version 3 takes the feed's rows after the upgrade, and an article's player link finds them. */
    @Test
    public void versionThreeDatabaseIsUpgradedAndServesThePlayerLookup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file sits at the path the open helper uses, so the provider finds this old database
        // and does not create a fresh one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(AbstractAdeptSportsDBOpenHelper.DATABASE_NAME), null);
        new DefaultAdeptSportsDBMigrationV1().up(old);
        new DefaultAdeptSportsDBMigrationV2().up(old);
        new DefaultAdeptSportsDBMigrationV3().up(old);
        // With version 3 recorded, the helper runs only the upgrades after 3; closing the handle
        // lets the provider open its own connection.
        old.setVersion(3);
        old.close();

        ContentValues player = new ContentValues();
        player.put("roster_id", "r1");
        player.put("link_id", "1001");
        player.put("display_name", "Sam Carter");
        player.put("status", "Active");
        player.put("content_url", "http://127.0.0.1:8089/pages/players/1001.html");
        player.put("roster_order", "1");
        // The coach row has no link_id, content_url or roster_order, so the insert must accept
        // rows with those columns missing.
        ContentValues coach = new ContentValues();
        coach.put("roster_id", "c1");
        coach.put("display_name", "Pat Morgan");
        coach.put("status", "Coach");
        // A count of 2 means both rows were written.
        assertEquals(2, context.getContentResolver().bulkInsert(Roster.CONTENT_URI, new ContentValues[] { player, coach }));

        RosterRecord record = (RosterRecord) SQuery.newQuery().expr("link_id", " = ", "1001").selectFirst(Roster.CONTENT_URI);
        assertEquals("Sam Carter", record.getDisplayName());
        assertEquals("http://127.0.0.1:8089/pages/players/1001.html", record.getContentUrl());
        // The order was stored as the string "1" and comes back through the record as the number
        // 1.
        assertEquals(1, record.getRosterOrder());
    }
}
