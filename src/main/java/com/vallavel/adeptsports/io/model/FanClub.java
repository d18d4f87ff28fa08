/*
 * Plain data holder for one fan club listing: contact details, postal address, social links, dues,
 * meeting frequency, member count, map coordinates and a distance value. It has no behaviour of
 * its own.
 */
package com.vallavel.adeptsports.io.model;

public class FanClub {

	public String city;
	public String absoulte_path;
	public String phone;
	public String meeting_frequency;
	public String state;
	public String region;
	public String logo_url;
	public double distance;
	public String path;
	public String name;
	public String description;
	public String line2;
	public String line1;
	public String website_url;
	public String physical_newsletter_frequency;
	public String zipcode;
	public long id;
	public String yearly_dues;
	public String facebook_url;
	public String twitter_url;
	public String email;
	public String yelp_id;
	public String url;
	public double latitude;
	public int member_count;
	public double longitude;
	public String comments;
	public String country;
	public String location_name;	
	
}
