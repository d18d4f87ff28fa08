/*
 * Plain holder for a link's title, url and identifier.
 */
package com.vallavel.navigation;

public class LinkListItem {

	public String title;
	
	public String url;
	
	public String identifier;
	
}
