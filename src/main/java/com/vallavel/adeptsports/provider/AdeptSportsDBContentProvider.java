/*
 * Each query, update and delete builds its WHERE from the matched URI's own condition plus the
 * caller's selection, with the URI's arguments placed first to line up with its placeholders.
 * Inserts ignore the URI path and always go into the roster table. Cursors watch
 * Roster.CONTENT_URI, and every write notifies that same URI, so any change refreshes every open
 * roster cursor whatever URI it was queried on.
 */
package com.vallavel.adeptsports.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.vallavel.adeptsports.provider.AdeptSportsDBContract.Roster;

/**
 * Serves the roster table on the contract's URIs: roster, roster/#, roster/query/* (players whose
 * display name contains the text), roster/players (everyone but coaches) and roster/coaches. Every
 * change notifies Roster.CONTENT_URI.
 */
public class AdeptSportsDBContentProvider extends ContentProvider {

    private static final int ROSTER = 1;
    private static final int ROSTER_ID = 2;
    private static final int ROSTER_QUERY = 3;
    private static final int ROSTER_PLAYERS = 4;
    private static final int ROSTER_COACHES = 5;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = AdeptSportsDBContract.CONTENT_AUTHORITY;
        sUriMatcher.addURI(authority, "roster", ROSTER);
        // "#" matches only digits, so "players" and "coaches" never reach ROSTER_ID.
        sUriMatcher.addURI(authority, "roster/#", ROSTER_ID);
        sUriMatcher.addURI(authority, "roster/query/*", ROSTER_QUERY);
        sUriMatcher.addURI(authority, "roster/players", ROSTER_PLAYERS);
        sUriMatcher.addURI(authority, "roster/coaches", ROSTER_COACHES);
    }

    private AdeptSportsDBOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new AdeptSportsDBOpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROSTER_ID: return Roster.ITEM_CONTENT_TYPE;
            // -1 is UriMatcher.NO_MATCH.
            case -1: throw new IllegalArgumentException("Unknown uri " + uri);
            default: return Roster.CONTENT_TYPE;
        }
    }

    /** The URI's own condition comes first, then the caller's selection, joined with AND. */
    private static String where(Uri uri, String selection) {
        String own;
        switch (sUriMatcher.match(uri)) {
            case ROSTER: own = null; break;
            case ROSTER_ID: own = Roster._ID + " = ?"; break;
            // Paired with the arguments "Coach" and "%text%", so roster/query/smi finds
            // non-coaches whose display name contains "smi"; SQLite's LIKE ignores ASCII case, and
            // % or _ in the text act as wildcards.
            case ROSTER_QUERY: own = Roster.STATUS + " != ? AND " + Roster.DISPLAY_NAME + " LIKE ?"; break;
            case ROSTER_PLAYERS: own = Roster.STATUS + " != ?"; break;
            case ROSTER_COACHES: own = Roster.STATUS + " = ?"; break;
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
        // With no own condition the caller's selection is used alone; otherwise both are wrapped
        // in parentheses and joined with AND.
        return DatabaseUtils.concatenateWhere(own, selection);
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String[] own;
        switch (sUriMatcher.match(uri)) {
            case ROSTER_ID: own = new String[] { String.valueOf(ContentUris.parseId(uri)) }; break;
            case ROSTER_QUERY: own = new String[] { "Coach", "%" + uri.getLastPathSegment() + "%" }; break;
            case ROSTER_PLAYERS:
            case ROSTER_COACHES: own = new String[] { "Coach" }; break;
            default: own = new String[0];
        }
        // The argument order must match the order of the WHERE parts: roster/7 with selection
        // "status = ?" and args ["Coach"] gives "(_id = ?) AND (status = ?)" with ["7", "Coach"].
        return selectionArgs == null ? own : DatabaseUtils.appendSelectionArgs(own, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mOpenHelper.getReadableDatabase().query("roster", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Every roster cursor watches the base URI, which is the only one the write methods
        // notify.
        c.setNotificationUri(getContext().getContentResolver(), Roster.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws SQLException on a constraint failure, so no notification is sent
        // then.
        long id = mOpenHelper.getWritableDatabase().insertOrThrow("roster", null, values);
        getContext().getContentResolver().notifyChange(Roster.CONTENT_URI, null);
        return Roster.buildUriWithId(id);
    }

    /** All rows go in one transaction: either every row is stored or none is. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                db.insertOrThrow("roster", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, for example after a failing row, endTransaction
            // rolls everything back and the exception propagates.
            db.endTransaction();
        }
        // One notification for the whole batch rather than one per row.
        getContext().getContentResolver().notifyChange(Roster.CONTENT_URI, null);
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update("roster", values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        // Sent even when no row matched.
        getContext().getContentResolver().notifyChange(Roster.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete("roster", where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Roster.CONTENT_URI, null);
        return count;
    }
}
