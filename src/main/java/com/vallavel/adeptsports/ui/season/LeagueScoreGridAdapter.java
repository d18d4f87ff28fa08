/*
 * Binds Game objects into grid cells that show both team logos, abbreviations and scores, plus a
 * colored status bar. getView inflates the cell layout given to the constructor, caches the child
 * views in a ViewHolder stored as the view's tag, and reuses that holder for recycled cells.
 * loadDataIntoRow then fills the holder from the Game. It chooses an upcoming, live or final
 * display from the status text, and for a final game it gives the lower score the lose color.
 */
package com.vallavel.adeptsports.ui.season;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.adapters.GridArrayAdapter;
import com.vallavel.adeptsports.io.model.Game;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeagueScoreGridAdapter extends GridArrayAdapter<Game> {

    /**
     * Context passed to the constructor, used for Picasso requests and color lookups.
     */
    private Context c;
    /**
     * Layout resource for each cell, inflated in getView.
     */
    int viewId;

    /**
     * Caches the child views of one cell so a recycled cell skips the findViewById lookups.
     */
    static class ViewHolder {
        private ImageView homeImage;
        private ImageView visitorImage;
        private TextView homeAbbr;
        private TextView visitorAbbr;
        private TextView homeScore;
        private TextView visitorScore;
        private TextView status;
        private RelativeLayout statusHeader;
    }

    // our LayoutInflater so we don't have to keep regrabbing it in getView
    LayoutInflater layoutInflater;

    public LeagueScoreGridAdapter(Context context, int resourceId,
            ArrayList<Game> objects) {
        super(context, resourceId, objects);
        c = context;
        viewId = resourceId;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (row == null) {
            // Inflated without a parent, so the layout parameters on the XML root are not applied.
            row = layoutInflater.inflate(viewId, null);
            viewHolder = new ViewHolder();
            viewHolder.homeImage = (ImageView) row
                    .findViewById(R.id.listitem_league_score_home_image);
            viewHolder.visitorImage = (ImageView) row
                    .findViewById(R.id.listitem_league_score_opponent_image);
            viewHolder.homeScore = (TextView) row
                    .findViewById(R.id.listitem_league_score_home_score);
            viewHolder.visitorScore = (TextView) row
                    .findViewById(R.id.listitem_league_score_opponent_score);
            viewHolder.status = (TextView) row
                    .findViewById(R.id.listitem_league_score_status);
            viewHolder.statusHeader = (RelativeLayout) row
                    .findViewById(R.id.listitem_league_score_status_header);

            viewHolder.homeAbbr = (TextView) row
                    .findViewById(R.id.listitem_league_score_home_abbr);
            viewHolder.visitorAbbr = (TextView) row
                    .findViewById(R.id.listitem_league_score_opponent_abbr);
            // The else branch casts this tag back, so every recycled view passed in must have been
            // created by this method.
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        Game score = getItem(position);
        // A null Game is passed through as well; loadDataIntoRow handles it in its else branch.
        loadDataIntoRow(viewHolder, score);
        return row;
    }

    private void loadDataIntoRow(ViewHolder viewHolder, Game score) {
        // Both scores are reset to black first, because a recycled cell may still carry the lose
        // color from an earlier final game. In a tied final game neither branch below changes
        // them, so both stay black.
        if (score != null) {
            viewHolder.homeScore.setTextColor(c.getResources().getColor(
                    android.R.color.black));
            viewHolder.visitorScore.setTextColor(c.getResources().getColor(
                    android.R.color.black));

            // The load is skipped when the logo filename is null. empty_logo shows while loading
            // and on error.
            if (score.home_team_logo_filename != null) {
                Picasso.with(c)
                        .load(score.home_team_logo_filename)
                        .error(R.drawable.empty_logo)
                        .placeholder(R.drawable.empty_logo)
                        .into(viewHolder.homeImage);
            }

            if (score.visitor_team_logo_filename != null) {
                Picasso.with(c)
                        .load(score.visitor_team_logo_filename)
                        .error(R.drawable.empty_logo)
                        .placeholder(R.drawable.empty_logo)
                        .into(viewHolder.visitorImage);
            }

            // Both the UPCOMING and LIVE tests also need a non-null phase. A game with a null
            // phase, or with any other status, is shown as FINAL. The status match ignores case.
            if (score.phase != null
                    && score.status.equalsIgnoreCase("UPCOMING")) {
                // An upcoming game has no scores yet, so the score fields are cleared and the
                // status bar shows the scheduled time instead.
                viewHolder.homeScore.setText("");
                viewHolder.visitorScore.setText("");
                viewHolder.status.setText(score.time);
                viewHolder.statusHeader.setBackgroundColor(c.getResources()
                        .getColor(R.color.team_color_schedule));
                viewHolder.status.setTextColor(c.getResources().getColor(
                        R.color.schedule_statusbar_text_color));
            } else if (score.phase != null
                    && score.status.equalsIgnoreCase("LIVE")) {
                viewHolder.homeScore
                        .setText(String.valueOf(score.home_team_point_total));
                viewHolder.visitorScore
                        .setText(String.valueOf(score.visitor_team_point_total));
                viewHolder.statusHeader.setBackgroundColor(c.getResources()
                        .getColor(R.color.team_color_schedule_next));
                viewHolder.status.setTextColor(c.getResources().getColor(
                        R.color.schedule_statusbar_text_color_live));
                // The status bar shows the phase after the prefix. For example, a phase of "2nd"
                // gives "LIVE - 2nd".
                viewHolder.status.setText("LIVE - " + score.phase);
            } else {
                viewHolder.status.setText("FINAL");
                viewHolder.statusHeader.setBackgroundColor(c.getResources()
                        .getColor(R.color.team_color_schedule));
                viewHolder.homeScore
                        .setText(String.valueOf(score.home_team_point_total));
                viewHolder.visitorScore
                        .setText(String.valueOf(score.visitor_team_point_total));
                viewHolder.status.setTextColor(c.getResources().getColor(
                        R.color.schedule_statusbar_text_color));
                // For example, with home 3 and visitor 1 the visitor score gets the lose color and
                // the home score stays black. Equal totals match neither branch.
                if (score.home_team_point_total > score.visitor_team_point_total) {
                    viewHolder.homeScore.setTextColor(c.getResources()
                            .getColor(android.R.color.black));
                    viewHolder.visitorScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_lose_text_color));
                } else if (score.visitor_team_point_total > score.home_team_point_total) {
                    viewHolder.homeScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_lose_text_color));
                    viewHolder.visitorScore.setTextColor(c.getResources()
                            .getColor(android.R.color.black));
                }
            }

            // Abbreviations are set in all three status cases.
            viewHolder.homeAbbr.setText(score.home_team_abbr);
            viewHolder.visitorAbbr.setText(score.visitor_team_abbr);

        } else {
            // For a null Game, only the two score texts are set, each to "0".
            viewHolder.homeScore.setText("0");
            viewHolder.visitorScore.setText("0");
        }

    }

}
