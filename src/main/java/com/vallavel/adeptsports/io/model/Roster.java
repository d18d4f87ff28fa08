/*
 * Model for one roster entry, such as a player or coach, with biography, stats and image fields
 * stored as strings. Its helpers turn the jersey into a sortable number and build two name
 * formats.
 */
package com.vallavel.adeptsports.io.model;

public class Roster {

    public String id;
    public String _id;
    public String order;
    public String first_name;
    public String last_name;
    public String display_name;
    public String jersey;
    public String quick_stat;
    public String short_bio;
    public String college;
    public String content_url;
    public String player_link;
    public String link_id;
    public String height;
    public String weight;
    public String age;
    public String points_per_game;
    public String assists;
    public String games_played;
    public String rebounds;
    public String position;
    public String image;
    public String full_image;
    public String birth_date;
    public String experience;
    public String mobile_web_content_path;
    public String track_path;
    public String status;
    public String filter;
    
    public static class RosterType {
    	public static final String PLAYER = "Player";
    	public static final String COACH = "Coach";
    	public static final String LEGEND = "Legend";
    	public static final String CHEERLEADER = "Cheerleader";
    }
    
    /**
     * Strips every "#" and then parses, so "#23" gives 23; a null, empty or non-numeric jersey
     * such as "TBD" keeps 10000.
     */
    public int getJerseyNumber() {
    	int retVal = 10000; // set high so the numbers go at the bottom on default sorts, if null
    	if (jersey != null && jersey.length() != 0) {
    		String jn = "";
    		if (jersey.contains("#")) {
    			jn = jersey.replace("#", "");
    		} else {
    			jn = jersey;
    		}
    		
			try {
				retVal = Integer.parseInt(jn);
			} catch (Exception ex) {

			}
		}
    	return retVal;
    }
    
    /**
     * Last-name-first form, e.g. first "A" and last "B" give "B, A"; without a last name it is
     * just first_name.
     */
    public String getDisplayName() {
    	return 	last_name != null && last_name.length() > 0 ? last_name + ", " + first_name : first_name;
    }
    
    /**
     * First-name-first form, e.g. "A B", with the same fallback to first_name when last_name is
     * null or empty.
     */
    public String getNBADisplayName() {
    	return 	last_name != null && last_name.length() > 0 ? first_name + " " + last_name : first_name;
    }
	
}
