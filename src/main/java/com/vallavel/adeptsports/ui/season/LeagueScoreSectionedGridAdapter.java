/*
 * Binds Game objects into a sectioned grid: the same score cells as the plain grid adapter, plus
 * header views that group games. getHeaderId turns the first eight characters of a game's id into
 * a numeric section key, and getHeaderView fills a header with the game's display text in upper
 * case. Score cells go through getView, which caches the child views in a ViewHolder tag, and then
 * loadDataIntoRow. That method picks the upcoming, live or final display and colors the winning
 * and losing scores of final games.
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
import com.vallavel.adeptsports.adapters.SeparatedGridArrayAdapter;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.shared.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeagueScoreSectionedGridAdapter extends
        SeparatedGridArrayAdapter<Game> {

    /**
     * Layout resource for header views, inflated in getHeaderView.
     */
    int headerId;
    /**
     * Layout resource for score cells, inflated in getView.
     */
    int viewId;

    /**
     * Caches the header's text view so a recycled header skips findViewById.
     */
    static class HeaderViewHolder {
        private TextView headerText;
    }

    // our LayoutInflater so we don't have to keep regrabbing it in getView
    LayoutInflater layoutInflater;

    protected LeagueScoreSectionedGridAdapter(Context context,
            int headerResourceId, int resourceId, ArrayList<Game> objects) {
        super(context, headerResourceId, resourceId, objects);
        headerId = headerResourceId;
        viewId = resourceId;
        // c is declared further down in the class; field order does not matter, and the field is
        // set here before any view is built.
        c = context;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public long getHeaderId(int position) {

        Game g = getItem(position);
        long val = 0;
        // The section key is the first eight characters of the id, parsed as a number. For
        // example, an id of "12345678-ab" gives 12345678. Games whose ids share those eight
        // characters get the same key. A null game or an empty id gives 0.
        if (g != null && g.id.length() > 0) {
            CharSequence idPrefix = g.id.substring(0, 8);
            // Logs the prefix on every call.
            LogUtils.LOGI("adeptsports_LSGA", idPrefix.toString());
            val = Long.parseLong(idPrefix.toString());
        }

        return val;
    }

    @Override
    public View getHeaderView(int position, View header, ViewGroup parent) {
        HeaderViewHolder viewHolder = null;
        if (header == null) {
            // Inflated with the parent for its layout parameters but not attached (false).
            // Attaching is left to the caller.
            header = layoutInflater.inflate(headerId, parent, false);
            viewHolder = new HeaderViewHolder();
            viewHolder.headerText = (TextView) header
                    .findViewById(R.id.listview_schedule_header);
            header.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) header.getTag();
        }

        Game g = getItem(position);
        // The header text comes from the game at this position, converted to upper case.
        viewHolder.headerText.setText(g.getHeaderDisplayTextForLeagueScores()
                .toUpperCase());

        return header;
    }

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

    /**
     * Context passed to the constructor, used for Picasso requests and color lookups.
     */
    private Context c;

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
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        Game score = getItem(position);
        loadDataIntoRow(viewHolder, score);

        return row;
    }

    private void loadDataIntoRow(ViewHolder viewHolder, Game score) {
        // Both scores start in the win color, so a recycled cell does not keep the lose color from
        // an earlier final game.
        if (score != null) {
            viewHolder.homeScore.setTextColor(c.getResources().getColor(
                    R.color.schedule_win_text_color));
            viewHolder.visitorScore.setTextColor(c.getResources().getColor(
                    R.color.schedule_win_text_color));

            // Each logo is requested only when its filename is non-null. empty_logo is shown while
            // the image loads and if the load fails.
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

            // Both the UPCOMING and LIVE tests also need a non-null phase. A null phase, or any
            // other status, falls through to FINAL. The status match ignores case.
            if (score.phase != null
                    && score.status.equalsIgnoreCase("UPCOMING")) {
                viewHolder.homeScore.setText("");
                viewHolder.visitorScore.setText("");
                // Upcoming games clear both scores and show the scheduled time in the status bar.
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
                viewHolder.status.setTextColor(c.getResources().getColor(
                        R.color.schedule_statusbar_text_color));
                // For example, with home 2 and visitor 5 the home score gets the lose color and
                // the visitor score the win color. A tie such as 3 to 3 reaches the last branch
                // and both scores show the win color.
                if (score.home_team_point_total > score.visitor_team_point_total) {
                    viewHolder.homeScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_win_text_color));
                    viewHolder.visitorScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_lose_text_color));
                } else if (score.visitor_team_point_total > score.home_team_point_total) {
                    viewHolder.homeScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_lose_text_color));
                    viewHolder.visitorScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_win_text_color));
                } else {
                    viewHolder.homeScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_win_text_color));
                    viewHolder.visitorScore.setTextColor(c.getResources()
                            .getColor(R.color.schedule_win_text_color));
                }

                // In a final game both point totals are shown whichever color branch ran.
                viewHolder.homeScore
                        .setText(String.valueOf(score.home_team_point_total));
                viewHolder.visitorScore
                        .setText(String.valueOf(score.visitor_team_point_total));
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
