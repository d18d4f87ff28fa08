/*
 * Serializable model that pairs a list of media articles with a roster of cheerleader profiles.
 * Each profile has helpers for a display name and a short stat line.
 */
package com.vallavel.adeptsports.io.model;

import java.io.Serializable;

public class Cheerleaders implements Serializable {
    
	public Article[] media;
	public Cheerleader[] roster;
	
	public class Cheerleader implements Serializable {
        public String id;
        public String image;
        public String full_image;
        public String first_name;
        public String last_name;
        public String college;
        public String content_url;
        public String hometown;
        public String occupation;
        public String track_path;
        public String status;
        public String filter;
        public String experience;
        public String profile_video;
        public String[] image_actions;
        
        public String getDisplayName() {
        	// Joins the names with a space when both have text, e.g. first "A" and last "B" give
        	// "A B". Otherwise it returns first_name if that has text, else last_name, which may
        	// itself be null or empty.
        	return 	first_name != null && first_name.length() > 0 ? last_name != null && last_name.length() > 0 ? first_name + " " + last_name : first_name : last_name;
        }
        
        /**
         * Holds only the college, or "" when college is null or empty.
         */
        public String getQuickStat() {
        	String retVal = "";
        	if (college != null && college.length() > 0) {
        		retVal = retVal + college;
            }
        	
        	return retVal;
        }

	}
}
