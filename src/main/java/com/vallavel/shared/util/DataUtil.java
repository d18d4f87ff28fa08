/*
 * Converts a roster cursor into Roster objects. Each field is read by a fixed column index, so the
 * cursor's projection must keep exactly this column layout.
 */
package com.vallavel.shared.util;

import android.database.Cursor;

import com.vallavel.adeptsports.io.model.Roster;

import java.util.ArrayList;

public class DataUtil {

	public static ArrayList<Roster> rosterCursorToArrayList(Cursor c) {
		// Rewinding to before the first row means all rows are read even if the cursor was already
		// moved. An empty cursor gives an empty list.
		c.moveToPosition(-1);
		ArrayList<Roster> rosters = new ArrayList<Roster>();
		while (c.moveToNext()) {
			Roster r = new Roster();
			// Indexes are not read in order, for example position is 10 and jersey is 9. Check the
			// projection before reordering columns.
			r._id = c.getString(0);
			r.first_name = c.getString(4);
			r.last_name = c.getString(5);
			r.position = c.getString(10);
			r.jersey = c.getString(9);
			r.content_url = c.getString(20);
			r.filter = c.getString(24);
			r.quick_stat = c.getString(22);
			r.experience = c.getString(14);
			r.age = c.getString(21);
			r.height = c.getString(11);
			r.weight = c.getString(12);
			r.college = c.getString(15);
			r.birth_date = c.getString(13);
			r.image = c.getString(17);
			r.full_image = c.getString(18);
			r.player_link = c.getString(19);
			r.mobile_web_content_path = c.getString(23);
			r.status = c.getString(8);
			r.short_bio = c.getString(16);
			rosters.add(r);
		}
		return rosters;
	}
}
