/*
 * Shows a clickable bar with team names, scores and a status line for the game the alert view
 * model reports, and hides itself when there is no game. When attached it finds its text views,
 * registers as an observer and fetches the current game once on a background thread. Updates from
 * either path are posted to the UI thread before any view changes. Detaching hides and unregisters
 * it, and a tap requests the play-by-play screen.
 */
package com.vallavel.adeptsports.ui.articles;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.viewmodel.GameAlertViewModel;
import com.vallavel.navigation.NavigationBuilder;
import com.vallavel.shared.util.LogUtils;

public class GameAlertLayout extends LinearLayout implements GameAlertViewModel.GameAlertViewModelObserver {

    private static final String TAG = LogUtils.makeLogTag(GameAlertLayout.class);

    private TextView alertHomeName, alertHomeScore, alertAwayName, alertAwayScore, alertEnterText;
    private OnClickListener alertClick;

    public GameAlertLayout(Context context) {
        super(context);
    }

    public GameAlertLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAlertLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        alertHomeName = (TextView) findViewById(R.id.alert_home_team_name);
        alertAwayName = (TextView) findViewById(R.id.alert_away_team_name);
        alertHomeScore = (TextView) findViewById(R.id.alert_home_team_score);
        alertAwayScore = (TextView) findViewById(R.id.alert_away_team_score);
        alertClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlertPress();
            }
        };
        alertEnterText = (TextView) findViewById(R.id.alert_center_enter);
        setOnClickListener(alertClick);
        GameAlertViewModel.getInstance(getContext()).registerObserver(this);
        // The first lookup runs off the UI thread so getGameForAlert can't stall drawing; its
        // result reaches the views through onGameAlertUpdated.
        new Thread(new Runnable() {
            public void run() {
                onGameAlertUpdated(GameAlertViewModel.getInstance(getContext()).getGameForAlert());
            }
        }).start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A reattached bar stays hidden until an update that carries a game shows it again.
        this.setVisibility(View.GONE);
        GameAlertViewModel.getInstance(getContext()).unregisterObserver(this);
    }

    @Override
    public void onGameAlertUpdated(final Game g) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A game with no key counts as no game and hides the bar. Each field below is set
                // only when present (names non-null, scores zero or more), so a missing value
                // keeps the previous text.
                if (g != null && g.game_key != null) {
                    setVisibility(View.VISIBLE);
                    if (g.home_team_short_name != null) {
                        alertHomeName.setText(g.home_team_short_name);
                    }
                    if (g.visitor_team_short_name != null) {
                        alertAwayName.setText(g.visitor_team_short_name);
                    }
                    if (g.home_team_point_total >= 0) {
                        alertHomeScore.setText(Integer.toString(g.home_team_point_total));
                    }
                    if (g.visitor_team_point_total >= 0) {
                        alertAwayScore.setText(Integer.toString(g.visitor_team_point_total));
                    }
                    try {
                        // Example: status "upcoming" with time, day and date set shows the time
                        // and timezone, then day and date on a second line, in the off colour;
                        // "past" shows FINAL; any other case shows ENTER NOW in the active colour.
                        if (g.status != null && g.status.equalsIgnoreCase("UPCOMING") && g.time != null && g.day_of_week != null && g.date != null) {
                            alertEnterText.setTextColor(getResources().getColor(R.color.alert_bar_enter_text_off));
                            alertEnterText.setText(g.time + " " + getContext().getString(R.string.schedule_timezone) + "\n" + g.day_of_week + " " + g.date);
                        } else if (g.status != null && g.status.equalsIgnoreCase("PAST")) {
                            alertEnterText.setTextColor(getResources().getColor(R.color.alert_bar_enter_text_off));
                            alertEnterText.setText("FINAL");
                        } else {
                            alertEnterText.setTextColor(getResources().getColor(R.color.alert_bar_enter_text));
                            alertEnterText.setText("ENTER NOW");
                        }
                    } catch (Exception e) {
                        alertEnterText.setText("ENTER NOW");
                    }
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onGameAlertFailure() {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAlertLayout.this.setVisibility(View.GONE);
            }
        });
    }

    public void onAlertPress() {
        try {
            // Exceptions from navigation are swallowed, so a failed tap does nothing visible.
            NavigationBuilder.get_default_instance().sendNavigationMessage("nav_gameday_playbyplay");
        } catch (Exception e) {
        }

    }
}
