/*
 * An ArrayAdapter that renders each Game as one schedule row and reuses inflated rows through a
 * ViewHolder kept in the row's tag. Bye weeks get a mostly blank row. For other games, the left
 * "home" views show the visitor's data when game_played_at is AWAY and the home team's data
 * otherwise. Score text, the status line and the colours then depend on whether status is
 * UPCOMING, LIVE or anything else, which is shown as final. Because rows are recycled, each bind
 * overwrites the text, the header colour and the score colours.
 */
package com.vallavel.adeptsports.ui.season;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Game;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScheduleListAdapter extends ArrayAdapter<Game> {

	/**
	 * The context supplies resources, strings and Picasso, and viewId is the row layout inflated
	 * for every position.
	 */
	Context c;
	int viewId;
	LayoutInflater layoutInflater;
    private boolean highlightHeader = false;

	public ScheduleListAdapter(Context context, int textViewResourceId,
			List<Game> objects) {
		super(context, textViewResourceId, objects);
		this.c = context;
		this.viewId = textViewResourceId;
		this.layoutInflater = LayoutInflater.from(context);
	}

    public ScheduleListAdapter(Context context, int textViewResourceId,
                               List<Game> objects, boolean highlight) {
        super(context, textViewResourceId, objects);
        this.c = context;
        this.viewId = textViewResourceId;
        this.layoutInflater = LayoutInflater.from(context);
        this.highlightHeader = highlight;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
			// findViewById runs only for newly inflated rows. Recycled rows get their cached views
			// back from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(viewId, null);
				viewHolder = new ViewHolder();
	
				viewHolder.homeLogo = (ImageView) convertView.findViewById(R.id.list_item_schedule_team_logo);
                viewHolder.opponentLogo = (ImageView) convertView.findViewById(R.id.list_item_schedule_opponent_logo);
                viewHolder.homeName = (TextView) convertView.findViewById(R.id.list_item_schedule_team_name);
				viewHolder.opponentName = (TextView) convertView.findViewById(R.id.list_item_schedule_opponent_name);
                viewHolder.datetime = (TextView) convertView.findViewById(R.id.list_item_schedule_datetime);
				viewHolder.homeScore = (TextView) convertView.findViewById(R.id.list_item_schedule_team_score);
				viewHolder.opponentScore = (TextView) convertView.findViewById(R.id.list_item_schedule_opponent_score);
                viewHolder.headerBar = (LinearLayout) convertView.findViewById(R.id.list_item_schedule_header);
                viewHolder.teamOutcome = (TextView) convertView.findViewById(R.id.list_item_schedule_result);

				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			loadDataIntoRow(viewHolder, getItem(position));

		return convertView;
	}

	private void loadDataIntoRow(ViewHolder viewHolder, Game game) {
		// A bye row clears the names and scores, shows "Bye" with the date, uses the empty logos
		// and the plain header colour.
		if (game.is_bye) {
             viewHolder.headerBar.setBackgroundColor(c.getResources().getColor(R.color.team_color_schedule));
			viewHolder.homeName.setText("");
            viewHolder.teamOutcome.setText("Bye");
            viewHolder.opponentName.setText("");
            viewHolder.opponentScore.setText("");
            viewHolder.datetime.setText(game.date);
			viewHolder.homeScore.setText("");
            viewHolder.homeLogo.setImageResource(R.drawable.empty_logo);
            viewHolder.opponentLogo.setImageResource(R.drawable.empty_logo);
		}
		else {
            // AWAY (in any case) puts the visitor's name, record, score and logo in the left views
            // and the home team's in the right ones. For example, a visitor "DAL" with record
            // "3-1" shows "DAL (3-1)" on the left.
            if (game.game_played_at.equalsIgnoreCase("AWAY")) {
                viewHolder.homeName.setText(game.visitor_team_short_name + " (" + game.visitor_record + ")");
                viewHolder.opponentName.setText(game.home_team_short_name + " (" + game.home_record + ")");

                // Upcoming games show dashes instead of point totals, and the outcome line shows
                // the week header text.
                if (game.status.equalsIgnoreCase("UPCOMING")) {
                    viewHolder.homeScore.setText("-");
                    viewHolder.opponentScore.setText("-");
                    viewHolder.teamOutcome.setText(game.getWeekHeaderDisplayForSchedule());
                } else {
                    viewHolder.homeScore.setText(String.valueOf(game.visitor_team_point_total));
                    viewHolder.opponentScore.setText(String.valueOf(game.home_team_point_total));
                    if (game.status.equalsIgnoreCase("LIVE")) {
                        viewHolder.teamOutcome.setText("LIVE NOW");
                    } else {
                        viewHolder.teamOutcome.setText(game.getWeekHeaderDisplayForSchedule());
                    }
                }

                // Only the left logo comes from the team's own logo field. The right logo is
                // loaded from opponent_logo_filename further down, in both orientations.
                if (game.visitor_team_logo_filename != null) {
				    Picasso.with(c).load(game.visitor_team_logo_filename)
					    .placeholder(R.drawable.empty_logo)
					    .error(R.drawable.empty_logo)
					    .into(viewHolder.homeLogo);
                }
            }
            else {
                viewHolder.homeName.setText(game.home_team_short_name + " (" + game.home_record + ")");
                viewHolder.opponentName.setText(game.visitor_team_short_name + " (" + game.visitor_record + ")");

                if (game.status.equalsIgnoreCase("UPCOMING")) {
                    viewHolder.homeScore.setText("-");
                    viewHolder.opponentScore.setText("-");
                    viewHolder.teamOutcome.setText(game.getWeekHeaderDisplayForSchedule());
                } else {
                    viewHolder.homeScore.setText(String.valueOf(game.home_team_point_total));
                    viewHolder.opponentScore.setText(String.valueOf(game.visitor_team_point_total));
                    if (game.status.equalsIgnoreCase("LIVE")) {
                        viewHolder.teamOutcome.setText("LIVE NOW");
                    } else {
                        viewHolder.teamOutcome.setText(game.getWeekHeaderDisplayForSchedule());
                    }
                }

                if (game.home_team_logo_filename != null) {
                    Picasso.with(c).load(game.home_team_logo_filename)
                            .placeholder(R.drawable.empty_logo)
                            .error(R.drawable.empty_logo)
                            .into(viewHolder.homeLogo);
                }

            }

            // The current or next game gets the "next" header colour and live text colour for both
            // names and the outcome line. Every other game resets them to the normal colours.
            if (game.is_current_or_next_game) {
                viewHolder.headerBar.setBackgroundColor(c.getResources().getColor(R.color.team_color_schedule_next));
                viewHolder.homeName.setTextColor(c.getResources().getColor(R.color.schedule_statusbar_text_color_live));
                viewHolder.opponentName.setTextColor(c.getResources().getColor(R.color.schedule_statusbar_text_color_live));
                viewHolder.teamOutcome.setTextColor(c.getResources().getColor(R.color.schedule_statusbar_text_color_live));
            } else {
                viewHolder.headerBar.setBackgroundColor(c.getResources().getColor(R.color.team_color_schedule));
                viewHolder.homeName.setTextColor(c.getResources().getColor(R.color.schedule_statusbar_text_color));
                viewHolder.opponentName.setTextColor(c.getResources().getColor(R.color.schedule_statusbar_text_color));
                viewHolder.teamOutcome.setTextColor(c.getResources().getColor(R.color.schedule_statusbar_text_color));
            }
            // Scores start in the layout's colour: a recycled row may still hold a final game's.
            viewHolder.homeScore.setTextColor(0xFF212121);
            viewHolder.opponentScore.setTextColor(0xFF212121);

			// A live game shows the phase and the clock on two lines, and a null or empty clock
			// falls back to 15:00. For example, phase "Q2" with an empty clock shows "Q2\n15:00".
			if (game.status.equalsIgnoreCase("LIVE")) {
                if (game.clock != null && game.clock.length() > 0) {
                    viewHolder.datetime.setText(game.phase + "\n" + game.clock);
                } else {
                    viewHolder.datetime.setText((game.phase + "\n15:00"));
                }
			}
			else if (game.status.equalsIgnoreCase("UPCOMING")) {
                // Upcoming rows show the time with the configured timezone label, then the weekday
                // and date on the next line.
                viewHolder.datetime.setText(game.time + " " + c.getString(R.string.schedule_timezone) + "\n" + game.day_of_week + " " + game.date);
			}
			else {
                // Any status other than LIVE or UPCOMING is displayed as final.
                viewHolder.datetime.setText("FINAL" + "\n" + game.day_of_week + " " + game.date);

                // A tie colours both scores black. Otherwise an outcome of WIN (any case) colours
                // the left score as the winner and the right as the loser, and any other outcome
                // reverses them.
                if (game.is_tie) {
                    viewHolder.opponentScore.setTextColor(c.getResources().getColor(android.R.color.black));
                    viewHolder.homeScore.setTextColor(c.getResources().getColor(android.R.color.black));
                } else if (game.outcome.equalsIgnoreCase("WIN")) {
                    viewHolder.homeScore.setTextColor(c.getResources().getColor(R.color.schedule_win_text_color));
                    viewHolder.opponentScore.setTextColor(c.getResources().getColor(R.color.schedule_lose_text_color));
                } else {
                    viewHolder.opponentScore.setTextColor(c.getResources().getColor(R.color.schedule_win_text_color));
                    viewHolder.homeScore.setTextColor(c.getResources().getColor(R.color.schedule_lose_text_color));
                }
			}

            // A null filename leaves the right logo view unchanged.
            if (game.opponent_logo_filename != null) {
                Picasso.with(c).load(game.opponent_logo_filename)
                    .placeholder(R.drawable.empty_logo)
                    .error(R.drawable.empty_logo)
                    .into(viewHolder.opponentLogo);
            }

		}
	}
	
	/**
	 * Holds the child views of one inflated row, so that binding a recycled row needs no view
	 * lookups.
	 */
	private class ViewHolder {
		public TextView teamOutcome;
        public ImageView opponentLogo;
        public LinearLayout headerBar;
		public ImageView homeLogo;
		public TextView homeName;
		public TextView homeScore;
		public TextView opponentName;
		public TextView opponentScore;
		public TextView datetime;
	}

}
