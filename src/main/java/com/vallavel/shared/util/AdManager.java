/*
 * Maps screen sections to ad tags read from a string-array resource, kept in one shared instance.
 * init replaces that instance with one built from the given context. getInstance builds one from
 * the application context when init has not run. Each resource entry is split on a pipe into a
 * section key and a tag. Lookups return the tag, or the empty NO_AD string when the section has no
 * entry.
 */
package com.vallavel.shared.util;

import android.content.Context;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;

import java.util.HashMap;

public class AdManager {

	private static AdManager instance;
	private Context context;
	private HashMap<String, String> adTags;

	/**
	 * Section keys match the left side of the resource entries. NO_AD is also the value returned
	 * for a section with no tag.
	 */
	public class AdSection {
		public final static String NO_AD = "";
		public final static String INACTIVES = "inactives";
		public final static String STATS = "stats";
		public final static String LIVE_DRIVES = "livedrives";
		public final static String LIVE_STATS = "livestats";
		public final static String ARTICLES = "articles";
		public final static String ARTICLE_DETAIL = "article_detail";
		public final static String PLAYERS = "players";
		public final static String DEPTH_CHART = "depthchart";
		public final static String SOCIALMEDIA = "socialmedia";
		public final static String PBP = "pbp";
		public final static String SCHEDULE = "schedule";
		public final static String COACHES = "coaches";
		public final static String NEWSLETTER = "newsletter";
		public final static String LIVE_CHAT = "livechat";
		public final static String FAN_CLUBS = "fanclub";
		public final static String SCHEDULE_DETAIL = "schedule_detail";
		public final static String LIVE_PLAYERS = "liveplayers";
		public final static String STANDINGS = "standings";
		public final static String LEAGUE_SCORES = "leaguescores";
		public final static String CHEERLEADER_ROSTER = "cheerleader_roster";
		public final static String CHEERLEADER_PHOTOS = "cheerleader_photos";

	}

	private AdManager(Context c) {
		this.context = c;
		loadDefaultAdTags();
	}

	public static void init(Context context) {
		instance = new AdManager(context);
	}

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager(Settings.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Runs once per instance, so a resource change takes effect only when init builds a new
	 * instance. A later duplicate key overwrites the earlier tag.
	 */
	private void loadDefaultAdTags() {
		this.adTags = new HashMap<String, String>();
		String[] tags = context.getResources().getStringArray(R.array.ad_sections);
		for (String s : tags) {
			// For example, "stats|abc" gives key "stats" and tag "abc". An entry must have text
			// after a pipe, or reading index 1 throws.
			String[] sectionAndTag = s.split("\\|");
			this.adTags.put(sectionAndTag[0], sectionAndTag[1]);
		}
	}

	public boolean hasAdForSection(String section) {
		return adTags != null && adTags.containsKey(section);
	}

	public String getAdTagForSection(String section) {
		return (hasAdForSection(section)) ? adTags.get(section) : AdSection.NO_AD;
	}

}
