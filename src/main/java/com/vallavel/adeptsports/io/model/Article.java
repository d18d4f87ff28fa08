/*
 * Serializable feed article whose public fields are filled from feed data. Its helpers test
 * whether it carries gallery images, wrap the article body in a full HTML page for a web view, and
 * turn the publish time string into a Date. Items with isAd set sit in the same list as content,
 * at adPosition.
 */
package com.vallavel.adeptsports.io.model;

import android.app.Activity;

import com.vallavel.adeptsports.R;
import com.vallavel.shared.util.DateUtility;

import java.io.Serializable;
import java.util.Date;

public class Article implements Serializable {

    public boolean isAd;
    public String adPosition;

    public String id;
    public String full_text;
    public String title;
    public String detail_image;
    public String image;
    public String full_image;
    public String description;
    public String type;
    public String handle;
    public String category;
    public String publish_datetime;
    public String time_since;
    public String track_path;
    public String mobile_web_content_path;
    public String website_content_url;
    public String media_url;
    public String streaming_media_url;
    public boolean is_league;
    public String filter;
    public String author;
    public Integer duration;
    public GalleryImage[] images;
    public String content_url;
    
    /**
     * Names for the type strings an article can carry, one per kind of content.
     */
    public class ArticleType {
        public static final String BLOG = "Blog";
        public static final String NEWS = "News";
        public static final String EVENT = "Event";
        public static final String GALLERY = "Gallery";
        public static final String VIDEO = "Video";
        public static final String AUDIO = "Audio";
        public static final String TWITTER = "Twitter";
        public static final String LIVE = "Live";
        public static final String CHEERLEADER = "Cheerleader";
        public static final String POINTS = "mPoints";
        public static final String DRAFT = "Draft";
    }
    
    /**
     * True only when images holds at least one entry; a null or empty array counts as no gallery.
     */
    public boolean isGallery() {
    	return images != null && images.length > 0;
    }
    
    public GalleryImage[] getGalleryImages() {
    	return images;
    }
    
    
    /**
     * Builds a complete HTML document around full_text, colouring links with the
     * article_link_color resource and setting the twitter:widgets:csp meta tag. full_text is
     * inserted unchanged, so its own markup is rendered.
     */
    public String getHtml(Activity a) {
        String color = a.getResources().getString(R.string.article_link_color);

        return "<!doctype html><html>" + "<head>" + "<meta name='twitter:widgets:csp' content='on'>" +
                "<style>" +
                "body{color:#333;}" +
                " a{color:" + color + "}</style>" +
                "</head>" +
                "<body>" + full_text + "</body></html>";
    }
    
    /**
     * Returns null when publish_datetime is null or does not parse as an RFC 3339 timestamp, so
     * callers must handle a missing date.
     */
    public Date getPubDateAsDate() {
    	Date retVal = null;
    	if (publish_datetime != null) {
    		try {
    			retVal = DateUtility.ParseRFC3339DateFormat(publish_datetime);
    		} catch (Exception ex) { }
    	}
    	return retVal;
    }


}
