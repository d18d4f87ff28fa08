/*
 * Defines the contract that the roster content provider and its callers share: the authority, base
 * URI, column names, MIME types and URI builders. The authority is resolved once when the class
 * loads, and every Roster URI is built from it. Deletes go through Mechanoid's content resolver
 * against Roster.CONTENT_URI. Roster.Builder gathers column values keyed by the RosterColumns
 * names. REFERENCING_VIEWS maps each table URI to the view URIs built on it, and Roster's set is
 * empty.
 */
package com.vallavel.adeptsports.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.db.AbstractValuesBuilder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdeptSportsDBContract {

  public static final String CONTENT_AUTHORITY = initAuthority();

  /**
   * Starts from a built-in authority and replaces it with the CONTENT_AUTHORITY field of a class
   * loaded by name, when that class can be loaded. On a missing class, a missing field or a
   * refused access, the catch below leaves the default in place.
   */
  private static String initAuthority() {
    String authority = "com.vallavel.adeptsports.provider.adeptsportsdb";

    try {
        Class authorityClass = AdeptSportsDBContract.class
            .getClassLoader()
            .loadClass("com.vallavel.adeptsports.provider.AdeptSportsDBContentProviderAuthority");

        Field field = authorityClass.getDeclaredField("CONTENT_AUTHORITY");

        // The null receiver works only for a static field, and the value is turned into its string
        // form.
        authority = field.get(null).toString();

    } catch (ClassNotFoundException
            | NoSuchFieldException
            | IllegalArgumentException
            | IllegalAccessException
            e) {
    }

    return authority;
  }

  /**
   * Must stay after CONTENT_AUTHORITY and before the static block below. That block starts
   * Roster's initialisation, and Roster.CONTENT_URI is built from this value.
   */
  private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	/**
	 * Keyed by table URI, with the set of view URIs that depend on that table. It is wrapped
	 * unmodifiable once the static block has filled it.
	 */
	static Map<Uri, Set<Uri>> REFERENCING_VIEWS;

	static {
		Map<Uri, Set<Uri>> tempMap = new HashMap<Uri, Set<Uri>>();
		tempMap.put(Roster.CONTENT_URI, Roster.VIEW_URIS);
		REFERENCING_VIEWS = Collections.unmodifiableMap(tempMap);
	}
  
  private AdeptSportsDBContract() {
  }

  /**
   * Empties the roster table through Roster.delete(), which passes no selection.
   */
  public static void deleteAll() {

        Roster.delete();
  }

  /**
   * Column names used both as ContentValues keys by Roster.Builder and as the provider's column
   * identifiers.
   */
  interface RosterColumns {
    String ROSTER_ID = "roster_id";
    String NFL_ID = "nfl_id";
    String LINK_ID = "link_id";
    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String DISPLAY_NAME = "display_name";
    String TRACK_PATH = "track_path";
    String STATUS = "status";
    String JERSEY = "jersey";
    String POSITION = "position";
    String HEIGHT = "height";
    String WEIGHT = "weight";
    String BIRTH_DATE = "birth_date";
    String EXPERIENCE = "experience";
    String COLLEGE = "college";
    String SHORT_BIO = "short_bio";
    String IMAGE = "image";
    String FULL_IMAGE = "full_image";
    String PLAYER_LINK = "player_link";
    String CONTENT_URL = "content_url";
    String AGE = "age";
    String QUICK_STAT = "quick_stat";
    String MOBILE_WEB_CONTENT_PATH = "mobile_web_content_path";
    String FILTER = "filter";
    String GAMES_PLAYED = "games_played";
    String POINTS_PER_GAME = "points_per_game";
    String REBOUNDS = "rebounds";
    String ASSISTS = "assists";
    String ROSTER_ORDER = "roster_order";
    String ROSTER_TEST = "roster_test";
  }

  /**
   * Also implements BaseColumns, so _ID and _COUNT sit beside the roster columns.
   */
  public static class Roster implements RosterColumns, BaseColumns {
    /**
     * The dir type describes a set of rows; ITEM_CONTENT_TYPE below describes a single row.
     */
    public static final String CONTENT_TYPE =
        "vnd.android.cursor.dir/vnd.adeptsportsdb.roster";
    public static final String ITEM_CONTENT_TYPE =
        "vnd.android.cursor.item/vnd.adeptsportsdb.roster";
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
        .appendPath("roster")
        .build();

		/**
		 * Left empty, so REFERENCING_VIEWS maps the roster URI to no views.
		 */
		static final Set<Uri> VIEW_URIS;

		static{
			Set<Uri> tempSet = new HashSet<Uri>();
			
			VIEW_URIS = Collections.unmodifiableSet(tempSet);
		}
    
    public static Uri buildUriWithId(long id) {
      return CONTENT_URI.buildUpon()
          .appendPath(String.valueOf(id))
          .build();
    }

    public static Uri buildRosterQueryUri(String query) {
    return BASE_CONTENT_URI.buildUpon()
          .appendPath("roster").appendPath("query")
          .appendPath(query)
          .build();
    }
    
    public static Uri buildRosterPlayersUri() {
    return BASE_CONTENT_URI.buildUpon()
          .appendPath("roster").appendPath("players")
          .build();
    }
    
    public static Uri buildRosterCoachesUri() {
    return BASE_CONTENT_URI.buildUpon()
          .appendPath("roster").appendPath("coaches")
          .build();
    }
    
    public static Uri buildRosterByTypeUri(String rostertype) {
    return BASE_CONTENT_URI.buildUpon()
          .appendPath("roster").appendPath("type")
          .appendPath(rostertype)
          .build();
    }
    
    /**
     * A null selection removes every row. The return value is the row count the resolver reports.
     */
    public static int delete() {
      return Mechanoid.getContentResolver().delete(
          CONTENT_URI, null, null);
    }

    /**
     * Any ? placeholders in where are filled in order from selectionArgs.
     */
    public static int delete(String where, String[] selectionArgs) {
      return Mechanoid.getContentResolver().delete(
          CONTENT_URI, where, selectionArgs);
    }
    
    /**
     * The only way to obtain a Builder, because its constructor is private.
     */
    public static Builder newBuilder() {
      return new Builder();
    }

    /**
     * Each setter stores one column value in the inherited mValues under its RosterColumns key and
     * returns this, so calls can chain. Setting the same column twice keeps the last value.
     */
    public static class Builder extends AbstractValuesBuilder {
      private Builder() {
        // Binds the builder to the application context and to the roster table URI.
        super(
            Mechanoid.getApplicationContext(),
            CONTENT_URI);
      }

      public Builder setRosterId(String value) {
        mValues.put(RosterColumns.ROSTER_ID, value);

        return this;
      }
      public Builder setNflId(String value) {
        mValues.put(RosterColumns.NFL_ID, value);

        return this;
      }
      public Builder setLinkId(String value) {
        mValues.put(RosterColumns.LINK_ID, value);

        return this;
      }
      public Builder setFirstName(String value) {
        mValues.put(RosterColumns.FIRST_NAME, value);

        return this;
      }
      public Builder setLastName(String value) {
        mValues.put(RosterColumns.LAST_NAME, value);

        return this;
      }
      public Builder setDisplayName(String value) {
        mValues.put(RosterColumns.DISPLAY_NAME, value);

        return this;
      }
      public Builder setTrackPath(String value) {
        mValues.put(RosterColumns.TRACK_PATH, value);

        return this;
      }
      public Builder setStatus(String value) {
        mValues.put(RosterColumns.STATUS, value);

        return this;
      }
      /**
       * Stored as a number, unlike most columns, which are set from strings.
       */
      public Builder setJersey(long value) {
        mValues.put(RosterColumns.JERSEY, value);

        return this;
      }
      public Builder setPosition(String value) {
        mValues.put(RosterColumns.POSITION, value);

        return this;
      }
      public Builder setHeight(String value) {
        mValues.put(RosterColumns.HEIGHT, value);

        return this;
      }
      public Builder setWeight(String value) {
        mValues.put(RosterColumns.WEIGHT, value);

        return this;
      }
      public Builder setBirthDate(String value) {
        mValues.put(RosterColumns.BIRTH_DATE, value);

        return this;
      }
      public Builder setExperience(String value) {
        mValues.put(RosterColumns.EXPERIENCE, value);

        return this;
      }
      public Builder setCollege(String value) {
        mValues.put(RosterColumns.COLLEGE, value);

        return this;
      }
      public Builder setShortBio(String value) {
        mValues.put(RosterColumns.SHORT_BIO, value);

        return this;
      }
      public Builder setImage(String value) {
        mValues.put(RosterColumns.IMAGE, value);

        return this;
      }
      public Builder setFullImage(String value) {
        mValues.put(RosterColumns.FULL_IMAGE, value);

        return this;
      }
      public Builder setPlayerLink(String value) {
        mValues.put(RosterColumns.PLAYER_LINK, value);

        return this;
      }
      public Builder setContentUrl(String value) {
        mValues.put(RosterColumns.CONTENT_URL, value);

        return this;
      }
      public Builder setAge(String value) {
        mValues.put(RosterColumns.AGE, value);

        return this;
      }
      public Builder setQuickStat(String value) {
        mValues.put(RosterColumns.QUICK_STAT, value);

        return this;
      }
      public Builder setMobileWebContentPath(String value) {
        mValues.put(RosterColumns.MOBILE_WEB_CONTENT_PATH, value);

        return this;
      }
      public Builder setFilter(String value) {
        mValues.put(RosterColumns.FILTER, value);

        return this;
      }
      public Builder setGamesPlayed(String value) {
        mValues.put(RosterColumns.GAMES_PLAYED, value);

        return this;
      }
      public Builder setPointsPerGame(String value) {
        mValues.put(RosterColumns.POINTS_PER_GAME, value);

        return this;
      }
      public Builder setRebounds(String value) {
        mValues.put(RosterColumns.REBOUNDS, value);

        return this;
      }
      public Builder setAssists(String value) {
        mValues.put(RosterColumns.ASSISTS, value);

        return this;
      }
      /**
       * Stored as a number, which allows numeric ordering by this column.
       */
      public Builder setRosterOrder(long value) {
        mValues.put(RosterColumns.ROSTER_ORDER, value);

        return this;
      }
      public Builder setRosterTest(String value) {
        mValues.put(RosterColumns.ROSTER_TEST, value);

        return this;
      }
    }  
  }
}
