/*
 * Splits the games held by the base schedule model into per-season-type lists and tracks the
 * current or next game, serving them through a singleton. parseSchedule rebuilds every list from
 * mGames. fetchScheduleForType hands out one of those lists by a case-insensitive type name.
 * isNextGameLastGame compares the tracked game against the final entry of mGames.
 */
package com.vallavel.adeptsports.io.viewmodel;

import android.content.Context;

import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.shared.util.LogUtils;

import java.util.ArrayList;

public class ScheduleViewModel extends BaseScheduleViewModel {
    private static ScheduleViewModel mInstance;

    private ArrayList<Game> mNextGame;
    private ArrayList<Game> mPreseasonGames = new ArrayList<Game>();
    private ArrayList<Game> mRegularseasonGames = new ArrayList<Game>();
    private ArrayList<Game> mPostseasonGames = new ArrayList<Game>();
    private ArrayList<Game> mSuperbowlGames = new ArrayList<Game>();
    private static final String TAG = LogUtils.makeLogTag(ScheduleViewModel.class);

    private ScheduleViewModel(Context context) {
        super(context);
    }

    /**
     * Creates the instance once and refreshes the base class's shared context when a different one
     * is passed.
     */
    public static ScheduleViewModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ScheduleViewModel(context);
        }
        if (mContext != context) {
            mContext = context;
        }
        return mInstance;
    }

    @Override
    protected void parseSchedule() {
        // All lists are replaced rather than cleared, so lists handed out by an earlier
        // fetchScheduleForType call keep their old contents.
        mNextGame = new ArrayList<Game>();
        mPreseasonGames = new ArrayList<Game>();
        mRegularseasonGames = new ArrayList<Game>();
        mPostseasonGames = new ArrayList<Game>();
        mSuperbowlGames = new ArrayList<Game>();

        if (mGames != null && mGames.length > 0) {
            for (Game game : mGames) {
                try {
                    if (game.is_current_or_next_game == true) {
                        // Only the last flagged game in array order is kept: if games 3 and 5 are
                        // both flagged, mNextGame ends up holding game 5 alone.
                        if (mNextGame.size() > 0) {
                            mNextGame.clear();
                        }
                        mNextGame.add(game);
                    }
                } catch (Exception e) {

                }

                // The type match ignores case; a game whose type is none of the four names is left
                // out of every season list.
                if (game.type.equalsIgnoreCase("PRESEASON"))
                    mPreseasonGames.add(game);
                else if (game.type.equalsIgnoreCase("REGULAR"))
                    mRegularseasonGames.add(game);
                else if (game.type.equalsIgnoreCase("POSTSEASON"))
                    mPostseasonGames.add(game);
                else if (game.type.equalsIgnoreCase("SUPERBOWL"))
                    mSuperbowlGames.add(game);
            }
        }
    }

    public ArrayList<Game> fetchScheduleForType(String type) {
        // Returns the live list rather than a copy; before the first parseSchedule, the NEXT list
        // is null while the others are empty lists.
        if (type.equalsIgnoreCase("NEXT"))
            return mNextGame;
        else if (type.equalsIgnoreCase("PRESEASON"))
            return mPreseasonGames;
        else if (type.equalsIgnoreCase("REGULAR"))
            return mRegularseasonGames;
        else if (type.equalsIgnoreCase("POSTSEASON"))
            return mPostseasonGames;
        else if (type.equalsIgnoreCase("SUPERBOWL"))
            return mSuperbowlGames;
        // Unknown type names get a new empty list.
        return new ArrayList<Game>();
    }

    public boolean isNextGameLastGame()
    {
        boolean result = false;
        // Any exception, including from an empty or null mNextGame, leaves the result false.
        try {
            Game next = mNextGame.get(0);

            if( next != null && next.game_key != null && mGames != null && mGames.length > 0)
            {
                // Keys are compared ignoring case; the result is true only when the tracked game
                // matches the last element of mGames.
                if( mGames[mGames.length-1].game_key.equalsIgnoreCase(next.game_key))
                    result = true;
            }
        }
        catch (Exception e)
        { }

        return result;
    }
}
