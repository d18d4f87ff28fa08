/*
 * Serializable gallery image with thumbnail and full-size URLs, title, author, link and a sort
 * order.
 */
package com.vallavel.adeptsports.io.model;

import java.io.Serializable;

public class GalleryImage implements Serializable {

	public String id;
	public String image;
    public String full;
    public String title;
    public String publish_datetime;
    public String author;
    public String link_url;
    public int order;
	
	
}
