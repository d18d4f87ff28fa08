/*
 * Model of one scheduled or played game as read from a feed. It holds per-period scores for both
 * sides, team names and logos, date and time pieces, status flags, and nested venue, ticket and
 * content-link objects. The URL getters read the nested content_url object and return "" when it
 * or the requested link is missing. The header builders put display strings together from the
 * week, date and outcome fields. usePBPFeed chooses between a play-by-play data feed and a web
 * page.
 */
package com.vallavel.adeptsports.io.model;

import android.content.Context;

import com.vallavel.adeptsports.R;

import org.apache.commons.lang3.StringUtils;

public class Game {

	public class Site {
		public String name;
		public String city;
		public String state;
	}

	public class TicketInformation {
		public String ticket_url;
		public String mobile_ticket_url;
	}

	/**
	 * Links to game-related pages; coveritlive holds the live-chat endpoints for this game.
	 */
	public class ContentUrl {
		public String nfl_game_center;
		public String drives;
		public String stats;
		public String players;
		public String play_by_play;
		public CoveritLiveUrls coveritlive;

	}
	
	public class CoveritLiveUrls {
		public String comment_post_internal_endpoint;
		public String comment_api_endpoint;
	}

	/**
	 * Scores are ints, so any period not set stays 0; ot1 to ot4 are separate overtime periods
	 * kept alongside the ot field.
	 */
	public int home_team_point_total;
	public int home_team_point_q1;
	public int home_team_point_q2;
	public int home_team_point_q3;
	public int home_team_point_q4;
	public int home_team_point_ot1;
	public int home_team_point_ot2;
	public int home_team_point_ot3;
	public int home_team_point_ot4;
	public int home_team_point_ot;
	public int visitor_team_point_total;
	public int visitor_team_point_q1;
	public int visitor_team_point_q2;
	public int visitor_team_point_q3;
	public int visitor_team_point_q4;
	public int visitor_team_point_ot1;
	public int visitor_team_point_ot2;
	public int visitor_team_point_ot3;
	public int visitor_team_point_ot4;
	public int visitor_team_point_ot;
	public int home_team_timeouts_remaining;
	public int visitor_team_timeouts_remaining;
	public String home_team_id;
	public String visitor_team_id;
	public String date_time;
	public String day_of_month;
	public String time;
	public String game_key;
	public String nfl_type;
	public String nba_type;
	public String winner_team_id;
	public String type;
	public String id;
	public String home_team_name;
	public String visitor_team_name;
	public String home_team_short_name;
	public String visitor_team_short_name;
	public String home_team_abbr;
	public String visitor_team_abbr;
	public String home_team_logo_filename;
	public String visitor_team_logo_filename;
	public String home_team_flag_logo_filename;
	public String visitor_team_flag_logo_filename;
	public String opponent_logo_filename;
	public String opponent_team_name;
	public String opponent_team_short_name;
	public String status;
	public String date_time_est;
	public String day_of_week;
	public String month_of_year;
	public Site site;
	public TicketInformation ticket_information;
	public String home_record;
	public String visitor_record;
	public String score;
	public String clock;
	public String phase;
	public String track_path;
	public String game_played_at;
	public boolean is_bye;
	public boolean is_current_or_next_game;
	public boolean is_game_day;
	public boolean is_client_home_game_day;
	public boolean is_previous_game;
	public int week;
	public String week_text;
	public boolean is_tie;
	public String outcome;
	public String date;
	public String date_time_begin;
	public String game_time_cst;
	public String game_time_mst;
	public String game_time_pst;
	public ContentUrl content_url;
	public String mobile_url;

	/**
	 * Returns "" rather than null when the link is missing; a null content_url throws on field
	 * access, and the catch turns that into "" too.
	 */
	public String getNFLGameCenterUrl() {
		String retVal = "";
		try {
			if (content_url.nfl_game_center != null) {
				retVal = content_url.nfl_game_center;
			}
		} catch (Exception ex) {
			
		}
		
		return retVal;
	}
	
	/**
	 * Same "" fallback as getNFLGameCenterUrl, for the players link.
	 */
	public String getGameDayPlayersUrl() {
		String retVal = "";
		try {
			if (content_url.players != null) {
				retVal = content_url.players;
			}
		} catch (Exception ex) {
			
		}
		
		return retVal;
	}
	
	/**
	 * Same "" fallback, for the drives link.
	 */
	public String getGameDayDrivesUrl() {
		String retVal = "";
		try {
			if (content_url.drives != null) {
				retVal = content_url.drives;
			}
		} catch (Exception ex) {
			
		}
		
		return retVal;
	}
	
	/**
	 * Same "" fallback, for the stats link.
	 */
	public String getGameDayStatsUrl() {
		String retVal = "";
		try {
			if (content_url.stats != null) {
				retVal = content_url.stats;
			}
		} catch (Exception ex) {
			
		}
		
		return retVal;
	}
	
	/**
	 * Same "" fallback, for the play-by-play link.
	 */
	public String getGameDayPBPUrl() {
		String retVal = "";
		try {
			if (content_url.play_by_play != null) {
				retVal = content_url.play_by_play;
			}
		} catch (Exception ex) {
			
		}
		
		return retVal;
	}
	
	/**
	 * Defaults to true and becomes false only when the play-by-play link contains ".html". For
	 * example, a link ending in "pbp.html" gives false, while a JSON link, a null link or a null
	 * content_url keeps true.
	 */
	public boolean usePBPFeed() {
		boolean retVal = true;
		try {
			if (content_url.play_by_play != null && content_url.play_by_play.contains(".html")) {
				retVal = false;
			}
		} catch (Exception ex) {
			
		}
		
		return retVal;
	}
	
	/**
	 * Gives e.g. "Week 5 - Sunday, October 6" from week_text, day_of_week, month_of_year and the
	 * day. The "Week 5 - " prefix is dropped when week_text is null.
	 */
	public String getHeaderDisplayTextForLeagueScores() {
		String retVal = "";

		if (week_text != null) {
			retVal = retVal + week_text + " - ";
		} 
		retVal = retVal + day_of_week + ", " + month_of_year + " ";
		
		if (day_of_month != null && day_of_month.length() > 0) {
			retVal = retVal + day_of_month;
		} else {
			// Without day_of_month, the day is the part of date after the first "/", with one
			// leading zero removed, e.g. "10/06" gives "06" and then "6".
			String d = StringUtils.substringAfter(date, "/");
			if (StringUtils.startsWith(d, "0")) {
				d = StringUtils.substringAfter(d, "0");
			}
			retVal = retVal + d;
		}
		
		return retVal;
	}
	
	
	/**
	 * Appends " - " plus outcome when outcome has text. Otherwise it appends nothing for a
	 * SUPERBOWL game and game_played_at for any other, so "Week 3" with outcome "W 24-17" gives
	 * "Week 3 - W 24-17". type must not be null, as it is compared without a null check, and every
	 * type branch below joins week_text and that suffix the same way.
	 */
	public String getWeekHeaderDisplayForSchedule() {
		String retVal = "";


		String ptSeasonText ="";
		if (outcome != null && outcome.length() > 0) {
			ptSeasonText =  " - " + outcome;
		} else if (type.equalsIgnoreCase("SUPERBOWL")) {
			ptSeasonText = "";
		} else {
			ptSeasonText = " - " + game_played_at;
		}
		
		//NFL

		if (type.equalsIgnoreCase("PRE")) {
			retVal = week_text + ptSeasonText;
		} else if (type.equalsIgnoreCase("REGULAR")) {
			retVal = week_text + ptSeasonText;
		} else if (type.equalsIgnoreCase("POSTSEASON")) {
			retVal = week_text + ptSeasonText;
		} else if (type.equalsIgnoreCase("SUPERBOWL")) {
			retVal = week_text + ptSeasonText;
		} else {
			retVal = week_text + ptSeasonText;
		}
		
		return retVal;
	}
	
	/**
	 * Shows only the outcome when it has text, otherwise game_played_at.
	 */
	public String getWeekHeaderDisplayForScheduleNBA() {
		String retVal = "";
		if (outcome != null && outcome.length() > 0) {
			retVal =  outcome;
		} else  {
			retVal = game_played_at;
		}
		
		return retVal;
	}
	
	   /**
	    * Builds two lines, e.g. "7:00 PM ET\nSunday 10/06" when the schedule_timezone resource is
	    * "ET". If reading the resource throws, the timezone is left out of the first line.
	    */
	   public String getDateTimeString(Context c) {
	    	String retVal = "";
	    	try {
	    		retVal = this.time + " " + c.getString(R.string.schedule_timezone) + "\n" + this.day_of_week + " " + this.date;
	    	} catch (Exception ex) {
	    		retVal = this.time + "\n" + this.day_of_week + " " + this.date;
	    	}
	    	return retVal;
	    }
	    
	    /**
	     * String values for filtering the schedule by season phase, plus NEXT.
	     */
	    public static class ScheduleType {
			public static final String SCHEDULE_FILTER_PRESEASON = "PRESEASON";
			public static final String SCHEDULE_FILTER_POST = "POSTSEASON";
			public static final String SCHEDULE_FILTER_REGULAR = "REGULAR";
			public static final String SCHEDULE_FILTER_SUPERBOWL = "SUPERBOWL";
			public static final String SCHEDULE_FILTER_NEXT = "NEXT";
	    }
}
