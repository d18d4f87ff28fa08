/*
 * Shows the play list for the game-day game under a scoreboard header with scores, logos,
 * possession arrows, clock and down-and-distance. It observes GameDayViewModel from onViewCreated
 * until onDetach. Right after registering, it replays the view model's cached game and
 * play-by-play on a background thread, so the view fills without waiting for the next update. The
 * game is kept in PlayListingAdapter, and onPlayByPlayUpdated reads its status to choose score
 * colours and clock text. That status is used only once a game has been stored. All view writes
 * are posted to the UI thread.
 */
package com.vallavel.adeptsports.ui.gameday;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.CoverItLiveEventData;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.model.PlayByPlay;
import com.vallavel.adeptsports.io.viewmodel.GameDayViewModel;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.shared.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlayByPlayFragment extends AdeptListFragment implements GameDayViewModel.GameDayViewModelObserver {
    private static final String TAG = LogUtils.makeLogTag(PlayByPlayFragment.class);

    private ImageView mHomeTeamLogo, mVisitorTeamLogo;
    private ImageView mVisitorTeamPossessionIndicator, mHomeTeamPossessionIndicator;
    private TextView mVisitorTeamScore, mHomeTeamScore, mGameClock, mDownLine;
    private PlayListingAdapter mPlayListingAdapter;

    /**
     * Backing list handed to the adapter in onAttach. Its contents are replaced wholesale through
     * the adapter on every play-by-play update.
     */
    private ArrayList<PlayByPlay.Play> playList = new ArrayList<PlayByPlay.Play>();

    public PlayByPlayFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = "pbp";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_play_by_play_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The messages are set before showLoadingLayout, so the loading state shows until the
        // first play-by-play decides between list, loading and empty.
        mEmptyLayout.setEmptyMessage(getString(R.string.pbp_check_back));
        mEmptyLayout.setLoadingMessage("Loading plays...");

        showLoadingLayout();

        mHomeTeamScore = (TextView)view.findViewById(R.id.home_team_score);
        mVisitorTeamScore = (TextView)view.findViewById(R.id.visitor_team_score);
        mHomeTeamLogo = (ImageView)view.findViewById(R.id.home_team_logo);
        mVisitorTeamLogo = (ImageView)view.findViewById(R.id.visitor_team_logo);
        mHomeTeamPossessionIndicator = (ImageView)view.findViewById(R.id.home_team_possession);
        mVisitorTeamPossessionIndicator = (ImageView)view.findViewById(R.id.visitor_team_possession);
        mGameClock = (TextView)view.findViewById(R.id.game_clock);
        mDownLine = (TextView)view.findViewById(R.id.down_line);

        ListView listView = getListView();
        listView.setSelector(android.R.color.transparent);

        // The adapter is created in onAttach, which precedes onViewCreated, so it exists here.
        listView.setAdapter(mPlayListingAdapter);
        // Plays are not clickable, and the transparent selector hides the press highlight.
        listView.setOnItemClickListener(null);

        GameDayViewModel.getInstance(getActivity()).registerObserver(this);

        // Replays cached data off the UI thread. The game is replayed first, so the adapter holds
        // its status before the play-by-play is drawn. Both callbacks post their view work to the
        // UI thread themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onGameForGameDayUpdated(GameDayViewModel.getInstance(getActivity()).getGameForGameDay());
                onPlayByPlayUpdated(GameDayViewModel.getInstance(getActivity()).getPlayByPlay());
            }
        }).start();

        loadBottomAd();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new adapter is built around playList on every attach, so a reattached fragment starts
        // with an empty list.
        mPlayListingAdapter = new PlayListingAdapter(activity, R.layout.list_item_layout_play_view, playList);
        mPlayListingAdapter.clear();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        GameDayViewModel.getInstance(getActivity()).unregisterObserver(this);
    }

    @Override
    public void onPlayByPlayUpdated(final PlayByPlay pbp) {
        // Called from the replay thread and from the view model, so all view work is posted to the
        // UI thread. Either may arrive after the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The header is updated only when the play-by-play carries a game. A play-by-play
                // without one still updates the list below.
                if (pbp != null && pbp.game!=null) {
                    try {
                        // Score colours: for a PAST game the higher score gets the win colour and
                        // the lower the lose colour, and a tie gives both the win colour. For
                        // example, home 21 and visitor 14 colours home as the winner. Any other
                        // status gives both the win colour. With no stored game or status the
                        // colours stay as they are. Exceptions here are ignored.
                        if(mPlayListingAdapter!=null && mPlayListingAdapter.getGame()!=null && mPlayListingAdapter.getGame().status!=null) {
                            if(mPlayListingAdapter.getGame().status.equalsIgnoreCase("PAST")) {
                                if(pbp.game.home_score>pbp.game.visitor_score) {
                                    mHomeTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_win_text_color));
                                    mVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_lose_text_color));
                                }else if(pbp.game.visitor_score>pbp.game.home_score) {
                                    mVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_win_text_color));
                                    mHomeTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_lose_text_color));
                                }else {
                                    mHomeTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_win_text_color));
                                    mVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_win_text_color));
                                }
                            }
                            else {
                                mHomeTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_win_text_color));
                                mVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.schedule_win_text_color));
                            }
                        }
                    }catch (Exception ex) {
                    }

                    // Negative scores are shown as "0". For example, a home_score of -1 displays
                    // "0".
                    if (pbp.game.home_score >= 0) {
                        mHomeTeamScore.setText(Integer.toString(pbp.game.home_score));
                    } else {
                        mHomeTeamScore.setText("0");
                    }
                    if (pbp.game.visitor_score >= 0) {
                        mVisitorTeamScore.setText(Integer.toString(pbp.game.visitor_score));
                    } else {
                        mVisitorTeamScore.setText("0");
                    }


                    // Clock text: UPCOMING shows the stored game's date-time string and PAST shows
                    // "FINAL". Otherwise it shows the clock and quarter on two lines, for example
                    // "7:42" and "2nd" become "7:42\n2nd", or "00:00\n-" when either is null. The
                    // same fallback applies when no status is known.
                    if(mPlayListingAdapter!=null && mPlayListingAdapter.getGame()!=null && mPlayListingAdapter.getGame().status!=null) {
                        if(mPlayListingAdapter.getGame().status.equalsIgnoreCase("UPCOMING"))
                            mGameClock.setText(mPlayListingAdapter.getGame().getDateTimeString(getActivity()));
                        else if(mPlayListingAdapter.getGame().status.equalsIgnoreCase("PAST"))
                            mGameClock.setText("FINAL");
                        else {
                            if (pbp.game.game_clock != null && pbp.game.quarter!=null) {
                                mGameClock.setText(pbp.game.game_clock+"\n"+pbp.game.quarter);
                            } else {
                                mGameClock.setText("00:00\n-");
                            }
                        }
                    }else {
                        if (pbp.game.game_clock != null && pbp.game.quarter!=null) {
                            mGameClock.setText(pbp.game.game_clock+"\n"+pbp.game.quarter);
                        } else {
                            mGameClock.setText("00:00\n-");
                        }
                    }
                    // For example, down "3rd", yards_to_go 7 and yard_line "OPP 35" give "3rd & 7
                    // on OPP 35". A null down or yard line, or negative yards, shows "Pre-game".
                    if (pbp.game.down != null && pbp.game.yards_to_go >= 0 && pbp.game.yard_line != null) {
                        mDownLine.setText(pbp.game.down+" & "+Integer.toString(pbp.game.yards_to_go)+" on "+pbp.game.yard_line);
                    } else {
                        mDownLine.setText("Pre-game");
                    }
                }



                // Possession is read from the first play only. "home" or "visitor" (any case)
                // shows that side's arrow, and any other value hides both. possession_team on that
                // play must be non-null.
                if (pbp != null && pbp.plays != null && pbp.plays.length > 0) {
                    if (pbp.plays[0].possession_team.equalsIgnoreCase("home")) {
                        mHomeTeamPossessionIndicator.setVisibility(View.VISIBLE);
                        mVisitorTeamPossessionIndicator.setVisibility(View.INVISIBLE);
                    } else if (pbp.plays[0].possession_team.equalsIgnoreCase("visitor")) {
                        mHomeTeamPossessionIndicator.setVisibility(View.INVISIBLE);
                        mVisitorTeamPossessionIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mHomeTeamPossessionIndicator.setVisibility(View.INVISIBLE);
                        mVisitorTeamPossessionIndicator.setVisibility(View.INVISIBLE);
                    }

                    // Replaces the whole list with this update's plays instead of appending, so
                    // repeated updates do not duplicate plays.
                    mPlayListingAdapter.clear();
                    mPlayListingAdapter.addAll(pbp.plays);
                    mPlayListingAdapter.notifyDataSetChanged();
                } else {
                    // An id of 0 means no data yet, so loading continues. No play-by-play, or any
                    // other id with no plays, shows the "check back" empty message.
                    if (pbp != null && pbp.id == 0)
                        showLoadingLayout();
                    else
                        showEmptyLayout();
                }
            }
        });
    }

    @Override
    public void onPlayByPlayFailure() {
        LogUtils.LOGW(TAG, "PlaybyPlay Failed");
        // A failed fetch leaves the header as it was and switches the list to the "check back"
        // empty message.
        showEmptyLayout();
    }

    @Override
    public void onGameForGameDayUpdated(final Game game) {
        // A null game is ignored. The game is stored in the adapter before the activity check, so
        // onPlayByPlayUpdated can use its status even when no UI work is posted.
        if (game != null) {
            mPlayListingAdapter.setGame(game);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // A missing or empty logo filename loads the empty_logo drawable
                            // instead. Any failure while loading is ignored, and the logo views
                            // keep their content.
                            if (game.home_team_logo_filename != null && game.home_team_logo_filename.length() > 0) {
                                Picasso.with(getActivity()).load(game.home_team_logo_filename).into(mHomeTeamLogo);
                            } else {
                                Picasso.with(getActivity()).load(R.drawable.empty_logo).into(mHomeTeamLogo);
                            }
                            if (game.visitor_team_logo_filename != null && game.visitor_team_logo_filename.length() > 0) {
                                Picasso.with(getActivity()).load(game.visitor_team_logo_filename).into(mVisitorTeamLogo);
                            } else {
                                Picasso.with(getActivity()).load(R.drawable.empty_logo).into(mVisitorTeamLogo);
                            }
                        }catch (Exception e){

                        }
                        // if game is upcoming set the clock to kickoff time
                        if(game.status!=null && game.status.equalsIgnoreCase("UPCOMING")) {
                            // getString needs the fragment to be added, so a detached fragment
                            // falls back to the literal "EST" zone. For example, time "7:30 PM",
                            // day "Sun" and date "Sep 8" give "7:30 PM <zone>\nSun Sep 8".
                            if (isAdded()) {
                                mGameClock.setText(game.time+" "+getString(R.string.schedule_timezone)+"\n"+game.day_of_week+" "+game.date);
                            }else {
                                mGameClock.setText(game.time+" "+"EST"+"\n"+game.day_of_week+" "+game.date);
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onGameForGameDayFailure() {
        // Only logged. The header and list keep whatever they last showed.
        LogUtils.LOGW(TAG, "Game for Gameday Failed");
    }

    @Override
    public void onGameCenterUrlUpdated(String url) {

    }

    @Override
    public void onChatDataUpdated(CoverItLiveEventData chat) {

    }

    @Override
    public void onChatDataFailure() {

    }
}
