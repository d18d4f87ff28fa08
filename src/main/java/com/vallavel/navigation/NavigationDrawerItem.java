/*
 * One drawer row: icon resource, title, identifier and a spacer flag.
 */
package com.vallavel.navigation;

public class NavigationDrawerItem {

    public int drawable;
    public String title;
    public String identifier;
    public boolean isEmpty;

}
