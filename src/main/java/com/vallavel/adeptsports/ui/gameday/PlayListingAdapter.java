/*
 * Fills a list with one row per play-by-play entry, using the row layout passed to the
 * constructor. Each row gets a light or dark background depending on its position. Its description
 * is shown as HTML after a short leading parenthesized tag is made bold. The logo of the team with
 * possession is loaded through Picasso. The logo filenames come from the Game set by setGame, and
 * loadDataIntoRow reads mGame directly, so setGame has to be called before any row is drawn.
 */
package com.vallavel.adeptsports.ui.gameday;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.model.PlayByPlay;
import com.vallavel.shared.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayListingAdapter extends ArrayAdapter<PlayByPlay.Play>
{

  private final static String TAG = LogUtils.makeLogTag(PlayListingAdapter.class);

  Context c;
  int viewId;
  /**
   * Game whose home and visitor logo filenames are shown; stays null until setGame is called.
   */
  private Game mGame = null;
  LayoutInflater layoutInflater;

  public PlayListingAdapter(final Context context, final int textViewResourceId,
                            final List<PlayByPlay.Play> objects)
  {
    super(context, textViewResourceId, objects);
    c = context;
    viewId = textViewResourceId;
    layoutInflater = LayoutInflater.from(context);
  }


  @Override
  public View getView(int position, View row, ViewGroup parent)
  {

    ViewHolder viewHolder;
    // Only a new row is inflated and has its two child views looked up into a ViewHolder tag; a
    // recycled row reuses that holder, so the lookups run once per row view.
    if (row == null)
    {

      row = layoutInflater.inflate(viewId, null);

      viewHolder = new ViewHolder();

      viewHolder.image = (ImageView) row.findViewById(R.id.listitem_content_image);

      viewHolder.description = (TextView) row
          .findViewById(R.id.listitem_content_description);

      row.setTag(viewHolder);

    } else {
      viewHolder = (ViewHolder) row.getTag();
    }

    // Even positions get the light color and odd ones the dark, so rows 0, 1, 2 are light, dark,
    // light; it is set on every bind because a recycled row keeps its old background.
    if (position % 2 == 0) {
      row.setBackgroundColor(c.getResources().getColor(R.color.play_light_background));
    } else {
      row.setBackgroundColor(c.getResources().getColor(R.color.play_dark_background));
    }

    loadDataIntoRow(viewHolder, getItem(position));

    return row;
  }

  private void loadDataIntoRow(ViewHolder viewHolder, PlayByPlay.Play play)
  {
    viewHolder.description.setText(Html.fromHtml(formatDescription(play.description)));

    String imageUrl = "";
    // Any possession_team other than "home", compared case-insensitively, shows the visitor logo.
    if (play.possession_team.equalsIgnoreCase("home")) {
      imageUrl = mGame.home_team_logo_filename;
    } else {
      imageUrl = mGame.visitor_team_logo_filename;
    }

    // A null or empty filename skips the network load and shows the empty logo directly; for a
    // real URL that same drawable is the placeholder and the error image.
    if (imageUrl != null && imageUrl.length() > 0) {

      Picasso.with(c).load(imageUrl)
          .placeholder(R.drawable.empty_logo)
          .error(R.drawable.empty_logo)
          .into(viewHolder.image);

    } else {
      Picasso.with(c).load(R.drawable.empty_logo).into(viewHolder.image);
    }
  }


  // Makes a short parenthesized prefix near the start of the description bold,
  // e.g. "(1-0) ..." becomes "<b>(1-0)</b> ..."
  private String formatDescription(String description)
  {

    String formattedString = "";

    // A null description yields an empty string.
    if (description != null) {

      formattedString = description;

      try {

        // only a short parenthesized group that closes within the first characters qualifies
        if (description.indexOf("(") != -1 && description.indexOf(")") != -1 &&
            description.indexOf(")") - description.indexOf("(") > 3 &&
            description.indexOf(")") - description.indexOf("(") < 8 &&
            description.indexOf(")") < 15) {

          // With "(1-0) Goal", indexOf gives "(" at 0 and ")" at 4, a gap of 4 that lies between 3
          // and 8 and ends before 15, so everything from index 0 through ")" becomes
          // "<b>(1-0)</b>" and " Goal" is appended.
          String tagText = "";
          tagText = description.substring(0, description.indexOf(")") + 1);
          tagText = "<b>" + tagText + "</b>";
          formattedString = description.substring(description.indexOf(")") + 1, description.length());
          formattedString = tagText + formattedString;

        }

      } catch (Exception e) {

      }
    }
    // When no group qualifies, or the substring work throws, the description comes back unchanged.
    return formattedString;
  }

  public void setGame(Game game)
  {
    mGame = game;
  }

  public Game getGame()
  {
    return mGame;
  }

  /**
   * Holds a row's logo and description views so each bind skips findViewById.
   */
  static class ViewHolder {

    private ImageView image;

    private TextView description;

  }
}
