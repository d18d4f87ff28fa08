/*
 * Drawer section: an uppercased header plus its rows, with spacers at both ends.
 */
package com.vallavel.navigation;

import java.util.ArrayList;

public class NavigationDrawerSection {

    public String title;
    public ArrayList<NavigationDrawerItem> items;

}
