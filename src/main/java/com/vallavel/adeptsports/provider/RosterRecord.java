/*
 * Holds one roster row as an ActiveRecord: thirty column values plus a per-column dirty flag, with
 * the row id kept by the base class. Rows come in through get(id) or fromCursor, which read
 * columns by fixed position through setPropertiesFromCursor and then clear the flags that those
 * setter calls raised. Setters mark their column dirty, and createBuilder later copies only the
 * dirty columns into a Roster.Builder, so a save writes just what changed since loading.
 * writeToParcel and the private Parcel constructor carry the id, the values and the flags in one
 * fixed order, so a record passed between Android components keeps its pending changes.
 */
package com.vallavel.adeptsports.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallavel.adeptsports.provider.AdeptSportsDBContract.Roster;
import com.robotoworks.mechanoid.Mechanoid;
import com.robotoworks.mechanoid.db.AbstractValuesBuilder;
import com.robotoworks.mechanoid.db.ActiveRecord;
import com.robotoworks.mechanoid.db.ActiveRecordFactory;
import com.robotoworks.mechanoid.util.Closeables;

public class RosterRecord extends ActiveRecord implements Parcelable {
	/**
	 * Each value field mirrors one column of PROJECTION; all are strings except jersey and roster
	 * order, which are longs and are read with getLong.
	 */
	private String mRosterId;
	private String mNflId;
	private String mLinkId;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private String mTrackPath;
	private String mStatus;
	private long mJersey;
	private String mPosition;
	private String mHeight;
	private String mWeight;
	private String mBirthDate;
	private String mExperience;
	private String mCollege;
	private String mShortBio;
	private String mImage;
	private String mFullImage;
	private String mPlayerLink;
	private String mContentUrl;
	private String mAge;
	private String mQuickStat;
	private String mMobileWebContentPath;
	private String mFilter;
	private String mGamesPlayed;
	private String mPointsPerGame;
	private String mRebounds;
	private String mAssists;
	private long mRosterOrder;
	private String mRosterTest;
	/**
	 * One flag per value field, thirty in all, set by that field's setter and overwritten as a
	 * group by makeDirty or by the Parcel constructor; createBuilder reads them to decide which
	 * columns to write.
	 */
	private boolean mRosterIdDirty;
	private boolean mNflIdDirty;
	private boolean mLinkIdDirty;
	private boolean mFirstNameDirty;
	private boolean mLastNameDirty;
	private boolean mDisplayNameDirty;
	private boolean mTrackPathDirty;
	private boolean mStatusDirty;
	private boolean mJerseyDirty;
	private boolean mPositionDirty;
	private boolean mHeightDirty;
	private boolean mWeightDirty;
	private boolean mBirthDateDirty;
	private boolean mExperienceDirty;
	private boolean mCollegeDirty;
	private boolean mShortBioDirty;
	private boolean mImageDirty;
	private boolean mFullImageDirty;
	private boolean mPlayerLinkDirty;
	private boolean mContentUrlDirty;
	private boolean mAgeDirty;
	private boolean mQuickStatDirty;
	private boolean mMobileWebContentPathDirty;
	private boolean mFilterDirty;
	private boolean mGamesPlayedDirty;
	private boolean mPointsPerGameDirty;
	private boolean mReboundsDirty;
	private boolean mAssistsDirty;
	private boolean mRosterOrderDirty;
	private boolean mRosterTestDirty;

	/**
	 * Shared factory that gives generic query code both the column list and a way to turn each
	 * cursor row into a record, so the columns it asks for line up with the positions fromCursor
	 * reads.
	 */
	private static ActiveRecordFactory<RosterRecord> sFactory = new ActiveRecordFactory<RosterRecord>() {
	    @Override
	    public RosterRecord create(Cursor c) {
	        return fromCursor(c);
	    }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }
	};
	
	/**
	 * Hands out the single static factory; every caller gets the same instance.
	 */
	public static ActiveRecordFactory<RosterRecord> getFactory() {
	    return sFactory;
	}

	/**
	 * Lets the base class query with the same column order that setPropertiesFromCursor expects.
	 */
	@Override
	protected String[] _getProjection() {
		return PROJECTION;
	}

	/**
	 * Column positions in PROJECTION, read by setPropertiesFromCursor. These must stay in step
	 * with the array below.
	 */
	public static interface Indices {
		/**
		 * Position 0 is the row id, which is passed to setId rather than kept in a field of this
		 * class.
		 */
		int _ID = 0;
		int ROSTER_ID = 1;
		int NFL_ID = 2;
		int LINK_ID = 3;
		int FIRST_NAME = 4;
		int LAST_NAME = 5;
		int DISPLAY_NAME = 6;
		int TRACK_PATH = 7;
		int STATUS = 8;
		int JERSEY = 9;
		int POSITION = 10;
		int HEIGHT = 11;
		int WEIGHT = 12;
		int BIRTH_DATE = 13;
		int EXPERIENCE = 14;
		int COLLEGE = 15;
		int SHORT_BIO = 16;
		int IMAGE = 17;
		int FULL_IMAGE = 18;
		int PLAYER_LINK = 19;
		int CONTENT_URL = 20;
		int AGE = 21;
		int QUICK_STAT = 22;
		int MOBILE_WEB_CONTENT_PATH = 23;
		int FILTER = 24;
		int GAMES_PLAYED = 25;
		int POINTS_PER_GAME = 26;
		int REBOUNDS = 27;
		int ASSISTS = 28;
		int ROSTER_ORDER = 29;
		int ROSTER_TEST = 30;
	}

	/**
	 * Thirty-one names: _id followed by the thirty value columns, where entry i must be the column
	 * that Indices gives position i. For example, "jersey" sits at 9, so setPropertiesFromCursor
	 * reads it with c.getLong(Indices.JERSEY).
	 */
	public static String[] PROJECTION = new String[] { "_id",
			"roster_id", "nfl_id", "link_id", "first_name",
			"last_name", "display_name", "track_path",
			"status", "jersey", "position", "height",
			"weight", "birth_date", "experience", "college",
			"short_bio", "image", "full_image",
			"player_link", "content_url", "age",
			"quick_stat", "mobile_web_content_path", "filter",
			"games_played", "points_per_game", "rebounds",
			"assists", "roster_order", "roster_test", };

	/**
	 * Every setter follows this pattern: store the value and raise its flag, even when the value
	 * is unchanged or null, so a null set this way is still written by createBuilder.
	 */
	public void setRosterId(String value) {
		mRosterId = value;
		mRosterIdDirty = true;
	}

	public String getRosterId() {
		return mRosterId;
	}

	public void setNflId(String value) {
		mNflId = value;
		mNflIdDirty = true;
	}

	public String getNflId() {
		return mNflId;
	}

	public void setLinkId(String value) {
		mLinkId = value;
		mLinkIdDirty = true;
	}

	public String getLinkId() {
		return mLinkId;
	}

	public void setFirstName(String value) {
		mFirstName = value;
		mFirstNameDirty = true;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setLastName(String value) {
		mLastName = value;
		mLastNameDirty = true;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setDisplayName(String value) {
		mDisplayName = value;
		mDisplayNameDirty = true;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setTrackPath(String value) {
		mTrackPath = value;
		mTrackPathDirty = true;
	}

	public String getTrackPath() {
		return mTrackPath;
	}

	public void setStatus(String value) {
		mStatus = value;
		mStatusDirty = true;
	}

	public String getStatus() {
		return mStatus;
	}

	/**
	 * Jersey is held as a long, matching the getLong read from the cursor and the writeLong into
	 * the parcel.
	 */
	public void setJersey(long value) {
		mJersey = value;
		mJerseyDirty = true;
	}

	public long getJersey() {
		return mJersey;
	}

	public void setPosition(String value) {
		mPosition = value;
		mPositionDirty = true;
	}

	public String getPosition() {
		return mPosition;
	}

	public void setHeight(String value) {
		mHeight = value;
		mHeightDirty = true;
	}

	public String getHeight() {
		return mHeight;
	}

	public void setWeight(String value) {
		mWeight = value;
		mWeightDirty = true;
	}

	public String getWeight() {
		return mWeight;
	}

	public void setBirthDate(String value) {
		mBirthDate = value;
		mBirthDateDirty = true;
	}

	public String getBirthDate() {
		return mBirthDate;
	}

	public void setExperience(String value) {
		mExperience = value;
		mExperienceDirty = true;
	}

	public String getExperience() {
		return mExperience;
	}

	public void setCollege(String value) {
		mCollege = value;
		mCollegeDirty = true;
	}

	public String getCollege() {
		return mCollege;
	}

	public void setShortBio(String value) {
		mShortBio = value;
		mShortBioDirty = true;
	}

	public String getShortBio() {
		return mShortBio;
	}

	public void setImage(String value) {
		mImage = value;
		mImageDirty = true;
	}

	public String getImage() {
		return mImage;
	}

	public void setFullImage(String value) {
		mFullImage = value;
		mFullImageDirty = true;
	}

	public String getFullImage() {
		return mFullImage;
	}

	public void setPlayerLink(String value) {
		mPlayerLink = value;
		mPlayerLinkDirty = true;
	}

	public String getPlayerLink() {
		return mPlayerLink;
	}

	public void setContentUrl(String value) {
		mContentUrl = value;
		mContentUrlDirty = true;
	}

	public String getContentUrl() {
		return mContentUrl;
	}

	public void setAge(String value) {
		mAge = value;
		mAgeDirty = true;
	}

	public String getAge() {
		return mAge;
	}

	public void setQuickStat(String value) {
		mQuickStat = value;
		mQuickStatDirty = true;
	}

	public String getQuickStat() {
		return mQuickStat;
	}

	public void setMobileWebContentPath(String value) {
		mMobileWebContentPath = value;
		mMobileWebContentPathDirty = true;
	}

	public String getMobileWebContentPath() {
		return mMobileWebContentPath;
	}

	public void setFilter(String value) {
		mFilter = value;
		mFilterDirty = true;
	}

	public String getFilter() {
		return mFilter;
	}

	public void setGamesPlayed(String value) {
		mGamesPlayed = value;
		mGamesPlayedDirty = true;
	}

	public String getGamesPlayed() {
		return mGamesPlayed;
	}

	public void setPointsPerGame(String value) {
		mPointsPerGame = value;
		mPointsPerGameDirty = true;
	}

	public String getPointsPerGame() {
		return mPointsPerGame;
	}

	public void setRebounds(String value) {
		mRebounds = value;
		mReboundsDirty = true;
	}

	public String getRebounds() {
		return mRebounds;
	}

	public void setAssists(String value) {
		mAssists = value;
		mAssistsDirty = true;
	}

	public String getAssists() {
		return mAssists;
	}

	/**
	 * Roster order is the other long column, read with getLong and parcelled with writeLong.
	 */
	public void setRosterOrder(long value) {
		mRosterOrder = value;
		mRosterOrderDirty = true;
	}

	public long getRosterOrder() {
		return mRosterOrder;
	}

	public void setRosterTest(String value) {
		mRosterTest = value;
		mRosterTestDirty = true;
	}

	public String getRosterTest() {
		return mRosterTest;
	}

	// Conventional Constructor
	public RosterRecord() {
		super(Roster.CONTENT_URI);
	}

	/**
	 * Reads in exactly the order writeToParcel writes: id, then the thirty values, then the flag
	 * array. Moving any read on one side without the other shifts every later field into the wrong
	 * slot.
	 */
	private RosterRecord(Parcel in) {
		super(Roster.CONTENT_URI);
		setId(in.readLong());
		mRosterId = in.readString();
		mNflId = in.readString();
		mLinkId = in.readString();
		mFirstName = in.readString();
		mLastName = in.readString();
		mDisplayName = in.readString();
		mTrackPath = in.readString();
		mStatus = in.readString();
		mJersey = in.readLong();
		mPosition = in.readString();
		mHeight = in.readString();
		mWeight = in.readString();
		mBirthDate = in.readString();
		mExperience = in.readString();
		mCollege = in.readString();
		mShortBio = in.readString();
		mImage = in.readString();
		mFullImage = in.readString();
		mPlayerLink = in.readString();
		mContentUrl = in.readString();
		mAge = in.readString();
		mQuickStat = in.readString();
		mMobileWebContentPath = in.readString();
		mFilter = in.readString();
		mGamesPlayed = in.readString();
		mPointsPerGame = in.readString();
		mRebounds = in.readString();
		mAssists = in.readString();
		mRosterOrder = in.readLong();
		mRosterTest = in.readString();
		// Length 30 matches the thirty flags written by writeToParcel, and index k follows the
		// same field order as the values, so index 8 is the jersey flag.
		boolean[] dirtyFlags = new boolean[30];
		in.readBooleanArray(dirtyFlags);
		mRosterIdDirty = dirtyFlags[0];
		mNflIdDirty = dirtyFlags[1];
		mLinkIdDirty = dirtyFlags[2];
		mFirstNameDirty = dirtyFlags[3];
		mLastNameDirty = dirtyFlags[4];
		mDisplayNameDirty = dirtyFlags[5];
		mTrackPathDirty = dirtyFlags[6];
		mStatusDirty = dirtyFlags[7];
		mJerseyDirty = dirtyFlags[8];
		mPositionDirty = dirtyFlags[9];
		mHeightDirty = dirtyFlags[10];
		mWeightDirty = dirtyFlags[11];
		mBirthDateDirty = dirtyFlags[12];
		mExperienceDirty = dirtyFlags[13];
		mCollegeDirty = dirtyFlags[14];
		mShortBioDirty = dirtyFlags[15];
		mImageDirty = dirtyFlags[16];
		mFullImageDirty = dirtyFlags[17];
		mPlayerLinkDirty = dirtyFlags[18];
		mContentUrlDirty = dirtyFlags[19];
		mAgeDirty = dirtyFlags[20];
		mQuickStatDirty = dirtyFlags[21];
		mMobileWebContentPathDirty = dirtyFlags[22];
		mFilterDirty = dirtyFlags[23];
		mGamesPlayedDirty = dirtyFlags[24];
		mPointsPerGameDirty = dirtyFlags[25];
		mReboundsDirty = dirtyFlags[26];
		mAssistsDirty = dirtyFlags[27];
		mRosterOrderDirty = dirtyFlags[28];
		mRosterTestDirty = dirtyFlags[29];
	}

	/**
	 * Reads whatever row the cursor is on now and does not move it, so the caller must position it
	 * first. setPropertiesFromCursor goes through the setters, which raise every flag;
	 * makeDirty(false) then clears them so a freshly loaded record has no pending changes instead
	 * of rewriting every column on save.
	 */
	public static RosterRecord fromCursor(Cursor c) {
		RosterRecord item = new RosterRecord();
		item.setPropertiesFromCursor(c);
		item.makeDirty(false);
		return item;
	}

	/**
	 * Returns 0 because the parcel carries only longs, strings and booleans.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the id first, then the thirty values, then the flags, the same order the Parcel
	 * constructor reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(mRosterId);
		dest.writeString(mNflId);
		dest.writeString(mLinkId);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mDisplayName);
		dest.writeString(mTrackPath);
		dest.writeString(mStatus);
		dest.writeLong(mJersey);
		dest.writeString(mPosition);
		dest.writeString(mHeight);
		dest.writeString(mWeight);
		dest.writeString(mBirthDate);
		dest.writeString(mExperience);
		dest.writeString(mCollege);
		dest.writeString(mShortBio);
		dest.writeString(mImage);
		dest.writeString(mFullImage);
		dest.writeString(mPlayerLink);
		dest.writeString(mContentUrl);
		dest.writeString(mAge);
		dest.writeString(mQuickStat);
		dest.writeString(mMobileWebContentPath);
		dest.writeString(mFilter);
		dest.writeString(mGamesPlayed);
		dest.writeString(mPointsPerGame);
		dest.writeString(mRebounds);
		dest.writeString(mAssists);
		dest.writeLong(mRosterOrder);
		dest.writeString(mRosterTest);
		// The flags travel with the values, so pending edits made before parcelling are still
		// written after the record is rebuilt on the other side.
		dest.writeBooleanArray(new boolean[] { mRosterIdDirty, mNflIdDirty,
				mLinkIdDirty, mFirstNameDirty, mLastNameDirty,
				mDisplayNameDirty, mTrackPathDirty, mStatusDirty, mJerseyDirty,
				mPositionDirty, mHeightDirty, mWeightDirty, mBirthDateDirty,
				mExperienceDirty, mCollegeDirty, mShortBioDirty, mImageDirty,
				mFullImageDirty, mPlayerLinkDirty, mContentUrlDirty, mAgeDirty,
				mQuickStatDirty, mMobileWebContentPathDirty, mFilterDirty,
				mGamesPlayedDirty, mPointsPerGameDirty, mReboundsDirty,
				mAssistsDirty, mRosterOrderDirty, mRosterTestDirty, });
	}

	/**
	 * Creator that Android's unparcelling uses, including the getParcelable call in fromBundle, to
	 * rebuild a record through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<RosterRecord> CREATOR = new Parcelable.Creator<RosterRecord>() {
		public RosterRecord createFromParcel(Parcel in) {
			return new RosterRecord(in);
		}

		// Only allocates the array; its slots stay null.
		public RosterRecord[] newArray(int size) {
			return new RosterRecord[size];
		}
	};

	/**
	 * Starts from an empty Roster.Builder and adds only columns whose flag is set. For example,
	 * after fromCursor and then setStatus("out"), the builder holds the status column alone. With
	 * no flags set it is returned empty.
	 */
	@Override
	protected AbstractValuesBuilder createBuilder() {
		Roster.Builder b = Roster.newBuilder();
		if (mRosterIdDirty) {
			b.setRosterId(mRosterId);
		}
		if (mNflIdDirty) {
			b.setNflId(mNflId);
		}
		if (mLinkIdDirty) {
			b.setLinkId(mLinkId);
		}
		if (mFirstNameDirty) {
			b.setFirstName(mFirstName);
		}
		if (mLastNameDirty) {
			b.setLastName(mLastName);
		}
		if (mDisplayNameDirty) {
			b.setDisplayName(mDisplayName);
		}
		if (mTrackPathDirty) {
			b.setTrackPath(mTrackPath);
		}
		if (mStatusDirty) {
			b.setStatus(mStatus);
		}
		if (mJerseyDirty) {
			b.setJersey(mJersey);
		}
		if (mPositionDirty) {
			b.setPosition(mPosition);
		}
		if (mHeightDirty) {
			b.setHeight(mHeight);
		}
		if (mWeightDirty) {
			b.setWeight(mWeight);
		}
		if (mBirthDateDirty) {
			b.setBirthDate(mBirthDate);
		}
		if (mExperienceDirty) {
			b.setExperience(mExperience);
		}
		if (mCollegeDirty) {
			b.setCollege(mCollege);
		}
		if (mShortBioDirty) {
			b.setShortBio(mShortBio);
		}
		if (mImageDirty) {
			b.setImage(mImage);
		}
		if (mFullImageDirty) {
			b.setFullImage(mFullImage);
		}
		if (mPlayerLinkDirty) {
			b.setPlayerLink(mPlayerLink);
		}
		if (mContentUrlDirty) {
			b.setContentUrl(mContentUrl);
		}
		if (mAgeDirty) {
			b.setAge(mAge);
		}
		if (mQuickStatDirty) {
			b.setQuickStat(mQuickStat);
		}
		if (mMobileWebContentPathDirty) {
			b.setMobileWebContentPath(mMobileWebContentPath);
		}
		if (mFilterDirty) {
			b.setFilter(mFilter);
		}
		if (mGamesPlayedDirty) {
			b.setGamesPlayed(mGamesPlayed);
		}
		if (mPointsPerGameDirty) {
			b.setPointsPerGame(mPointsPerGame);
		}
		if (mReboundsDirty) {
			b.setRebounds(mRebounds);
		}
		if (mAssistsDirty) {
			b.setAssists(mAssists);
		}
		if (mRosterOrderDirty) {
			b.setRosterOrder(mRosterOrder);
		}
		if (mRosterTestDirty) {
			b.setRosterTest(mRosterTest);
		}
		return b;
	}

	/**
	 * Sets all thirty flags to the same value without touching values or the id: true marks every
	 * column for writing, and false, as fromCursor uses it, drops all pending changes.
	 */
	@Override
	public void makeDirty(boolean dirty) {
		mRosterIdDirty = dirty;
		mNflIdDirty = dirty;
		mLinkIdDirty = dirty;
		mFirstNameDirty = dirty;
		mLastNameDirty = dirty;
		mDisplayNameDirty = dirty;
		mTrackPathDirty = dirty;
		mStatusDirty = dirty;
		mJerseyDirty = dirty;
		mPositionDirty = dirty;
		mHeightDirty = dirty;
		mWeightDirty = dirty;
		mBirthDateDirty = dirty;
		mExperienceDirty = dirty;
		mCollegeDirty = dirty;
		mShortBioDirty = dirty;
		mImageDirty = dirty;
		mFullImageDirty = dirty;
		mPlayerLinkDirty = dirty;
		mContentUrlDirty = dirty;
		mAgeDirty = dirty;
		mQuickStatDirty = dirty;
		mMobileWebContentPathDirty = dirty;
		mFilterDirty = dirty;
		mGamesPlayedDirty = dirty;
		mPointsPerGameDirty = dirty;
		mReboundsDirty = dirty;
		mAssistsDirty = dirty;
		mRosterOrderDirty = dirty;
		mRosterTestDirty = dirty;
	}

	/**
	 * Reads by fixed position, so the cursor must come from a query that used PROJECTION or the
	 * same column order. Because each value goes through its setter, every flag is true afterward,
	 * which callers such as fromCursor reset.
	 */
	@Override
	protected void setPropertiesFromCursor(Cursor c) {
		setId(c.getLong(Indices._ID));
		setRosterId(c.getString(Indices.ROSTER_ID));
		setNflId(c.getString(Indices.NFL_ID));
		setLinkId(c.getString(Indices.LINK_ID));
		setFirstName(c.getString(Indices.FIRST_NAME));
		setLastName(c.getString(Indices.LAST_NAME));
		setDisplayName(c.getString(Indices.DISPLAY_NAME));
		setTrackPath(c.getString(Indices.TRACK_PATH));
		setStatus(c.getString(Indices.STATUS));
		setJersey(c.getLong(Indices.JERSEY));
		setPosition(c.getString(Indices.POSITION));
		setHeight(c.getString(Indices.HEIGHT));
		setWeight(c.getString(Indices.WEIGHT));
		setBirthDate(c.getString(Indices.BIRTH_DATE));
		setExperience(c.getString(Indices.EXPERIENCE));
		setCollege(c.getString(Indices.COLLEGE));
		setShortBio(c.getString(Indices.SHORT_BIO));
		setImage(c.getString(Indices.IMAGE));
		setFullImage(c.getString(Indices.FULL_IMAGE));
		setPlayerLink(c.getString(Indices.PLAYER_LINK));
		setContentUrl(c.getString(Indices.CONTENT_URL));
		setAge(c.getString(Indices.AGE));
		setQuickStat(c.getString(Indices.QUICK_STAT));
		setMobileWebContentPath(c.getString(Indices.MOBILE_WEB_CONTENT_PATH));
		setFilter(c.getString(Indices.FILTER));
		setGamesPlayed(c.getString(Indices.GAMES_PLAYED));
		setPointsPerGame(c.getString(Indices.POINTS_PER_GAME));
		setRebounds(c.getString(Indices.REBOUNDS));
		setAssists(c.getString(Indices.ASSISTS));
		setRosterOrder(c.getLong(Indices.ROSTER_ORDER));
		setRosterTest(c.getString(Indices.ROSTER_TEST));
	}

	/**
	 * Sets the bundle's class loader to this class's loader before unparcelling so CREATOR can be
	 * found; this changes the loader on the caller's bundle. A missing key gives null.
	 */
	public static RosterRecord fromBundle(Bundle bundle, String key) {
		bundle.setClassLoader(RosterRecord.class.getClassLoader());
		return bundle.getParcelable(key);
	}

	/**
	 * Queries a single-row URI built by appending the id as a path segment, so id 42 queries
	 * CONTENT_URI/42, using PROJECTION so fromCursor reads the right positions.
	 */
	public static RosterRecord get(long id) {
		Cursor c = null;
		ContentResolver resolver = Mechanoid.getContentResolver();
		try {
			c = resolver.query(Roster.CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(id)).build(), PROJECTION, null, null,
					null);
			// Only the first row is used; when the query returns no rows moveToFirst is false and
			// the method returns null.
			if (c.moveToFirst()) {
				return fromCursor(c);
			}

			return null;
		} finally {
			// Runs on every exit, including the return from inside the try and any exception, so
			// the cursor is closed after fromCursor has copied the row out.
			Closeables.closeSilently(c);
		}
	}
	
	
}
