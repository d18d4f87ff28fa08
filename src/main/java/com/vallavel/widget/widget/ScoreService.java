/*
 * Refreshes home-screen widgets with the score card for one game. onStart reads widget ids and a
 * URL from the starting intent, then starts an AsyncTask. When a network is connected, the task
 * fetches the URL with OkHttp, parses the body into a Game with Gson and, unless the game is a
 * bye, downloads both team logos with Picasso into fields. onPostExecute passes the game to
 * updateUI, which builds a RemoteViews for each widget id and stops the service, then resets the
 * widget alarm to one minute while the game is live or fifteen minutes otherwise. The widgetIds,
 * awayImage and homeImage fields carry state from onStart and the background fetch to the UI step.
 */
package com.vallavel.widget.widget;

import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.Game;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ScoreService extends Service {

	/**
	 * Intent extra key holding the URL to fetch; an absent or empty value makes the service stop
	 * without fetching.
	 */
	public static final String GAMEDAY_URL = "widget_gamedayurl";

	/**
	 * Set by onStart and read later by updateUI; each new start replaces it.
	 */
	private int[] widgetIds;
	/**
	 * Both logos are written on the worker thread in doInBackground and read on the main thread in
	 * updateUI; a bye game does not reload them, but the bye layout does not use them either.
	 */
	private Bitmap awayImage;
	private Bitmap homeImage;

	private static final String TAG = "adept_widget";

	/**
	 * Each of the three early exits (no extras, no widget ids, empty URL) stops the service at
	 * once; only the fetch path keeps it running until updateUI calls stopSelf after the task
	 * finishes.
	 */
	public void onStart(Intent intent, int startId) {
		if (intent != null && intent.getExtras() != null) {
			// Get all ids
		    widgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		    if (widgetIds != null) {
		    	// Build the widget update for today
				String url = intent.getExtras().getString(GAMEDAY_URL, "");
		    	if (url == null || url.isEmpty()) {
		    		stopSelf();
		    	} else {
		    		// The request runs off the main thread; onPostExecute comes back to the main
		    		// thread to call updateUI.
		    		GetGameForGameDayAsyncTask getTodayGameTask = new GetGameForGameDayAsyncTask();
		    	    getTodayGameTask.execute(url);
		    	}
		    } else {
		    	stopSelf();
		    }
		} else {
			stopSelf();
		}
		super.onStart(intent, startId);
	}
	
	/**
	 * Started-only service: returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * With a null game or null ids nothing is rendered, but the service still stops. Each widget
	 * is built inside its own try, so an exception for one id is logged and the loop moves on to
	 * the next id.
	 */
	private void updateUI(Game g) {
        if (g != null && widgetIds != null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	        for (int widgetId : widgetIds) {
   				try {
					RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
					
					// A bye clears names and scores, shows "Bye" and the date, and uses the empty
					// logo resource, so no downloaded bitmaps are needed.
					if (g.is_bye) {
						rv.setTextViewText(R.id.list_item_schedule_team_name, "");
						rv.setTextViewText(R.id.list_item_schedule_opponent_name, "");
						rv.setTextViewText(R.id.list_item_schedule_result, "Bye");
						rv.setTextViewText(R.id.list_item_schedule_team_score, "");  
						rv.setTextViewText(R.id.list_item_schedule_opponent_score, "");
						
						rv.setTextViewText(R.id.list_item_schedule_datetime, g.date);
						rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule));
						
						rv.setImageViewResource(R.id.list_item_schedule_team_logo, R.drawable.empty_logo);
						rv.setImageViewResource(R.id.list_item_schedule_opponent_logo, R.drawable.empty_logo);
					} else {
						// if "AWAY", then team is visitor and opponent is home
						// if "HOME", then team is home and opponent is visitor
						if (g.game_played_at.equalsIgnoreCase("AWAY")) {
							// NOTE: team on top will be visitor (away)
							rv.setTextViewText(R.id.list_item_schedule_team_name, g.visitor_team_short_name + " (" + g.visitor_record + ")");
							rv.setTextViewText(R.id.list_item_schedule_opponent_name, g.home_team_short_name + " (" + g.home_record + ")");
						
							// away data is assigned first
							rv.setImageViewBitmap(R.id.list_item_schedule_team_logo, awayImage);
							// For an away game the team slots get the visitor's name, logo and
							// score and the opponent slots get the home side; the else branch
							// below swaps them so the team slots hold the home side.
							rv.setImageViewBitmap(R.id.list_item_schedule_opponent_logo, homeImage);
							
							
							// UPCOMING shows dashes for both scores; any other status shows point
							// totals. The result line is set to the week header first and, for
							// LIVE, overwritten with "LIVE NOW" and the highlight header color.
							if (g.status.equalsIgnoreCase("UPCOMING")) {
								rv.setTextViewText(R.id.list_item_schedule_team_score, "-");  
								rv.setTextViewText(R.id.list_item_schedule_opponent_score, "-");
								rv.setTextViewText(R.id.list_item_schedule_result, g.getWeekHeaderDisplayForSchedule());
								rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule));
							} else {
							// if game is not upcoming, score is next to team
							// self team is away first
							rv.setTextViewText(R.id.list_item_schedule_team_score, String.valueOf(g.visitor_team_point_total));  
							rv.setTextViewText(R.id.list_item_schedule_opponent_score, String.valueOf(g.home_team_point_total));
							rv.setTextViewText(R.id.list_item_schedule_result, g.getWeekHeaderDisplayForSchedule());
								// Example: status "live" matches ignoring case and gives "LIVE
								// NOW" with team_color_schedule_next; "FINAL" or any other text
								// keeps the week header and the plain header color.
								if (g.status.equalsIgnoreCase("LIVE")) {
									rv.setTextViewText(R.id.list_item_schedule_result, "LIVE NOW");
									rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule_next));
								} else {
									rv.setTextViewText(R.id.list_item_schedule_result, g.getWeekHeaderDisplayForSchedule());
									rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule));							
								}							
							}							
						} else {
							// NOTE: team on top will be home
							rv.setTextViewText(R.id.list_item_schedule_opponent_name, g.visitor_team_short_name + " (" + g.visitor_record + ")");
							rv.setTextViewText(R.id.list_item_schedule_team_name, g.home_team_short_name + " (" + g.home_record + ")");
						
							// away data is assigned first
							rv.setImageViewBitmap(R.id.list_item_schedule_opponent_logo, awayImage);
							rv.setImageViewBitmap(R.id.list_item_schedule_team_logo, homeImage);
							
							
							// Same rules as the away branch, with the home side in the team slots.
							if (g.status.equalsIgnoreCase("UPCOMING")) {
								rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule));
								rv.setTextViewText(R.id.list_item_schedule_team_score, "-");  
								rv.setTextViewText(R.id.list_item_schedule_opponent_score, "-");
								rv.setTextViewText(R.id.list_item_schedule_result, g.getWeekHeaderDisplayForSchedule());
							} else {
							// if game is not upcoming, score is next to team
							rv.setTextViewText(R.id.list_item_schedule_opponent_score, String.valueOf(g.visitor_team_point_total));  
							rv.setTextViewText(R.id.list_item_schedule_team_score, String.valueOf(g.home_team_point_total));
							rv.setTextViewText(R.id.list_item_schedule_result, g.getWeekHeaderDisplayForSchedule());
								if (g.status.equalsIgnoreCase("LIVE")) {
									rv.setTextViewText(R.id.list_item_schedule_result, "LIVE NOW");
									rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule_next));
								} else {
									rv.setInt(R.id.list_item_schedule_header, "setBackgroundColor",  getResources().getColor(R.color.team_color_schedule));
									rv.setTextViewText(R.id.list_item_schedule_result, g.getWeekHeaderDisplayForSchedule());
								}							
							}							
						}
					
						// date/time line depends on game status
						if (g.status.equalsIgnoreCase("LIVE")) {
							// Live games show the phase above the clock; a null or empty clock is
							// shown as "15:00".
							if (g.clock != null && g.clock.length() > 0) {
								rv.setTextViewText(R.id.list_item_schedule_datetime, g.phase + "\n" + g.clock);
							} else {
								rv.setTextViewText(R.id.list_item_schedule_datetime, g.phase + "\n" + "15:00");
							}
						} else if (g.status.equalsIgnoreCase("UPCOMING")) {
							// Upcoming games show the start time with an "ET" suffix; every status
							// that is neither live nor upcoming is shown as FINAL.
							rv.setTextViewText(R.id.list_item_schedule_datetime, g.time + " ET" + "\n" + g.day_of_week + " " +  g.date);
						} else {
							rv.setTextViewText(R.id.list_item_schedule_datetime, "FINAL" + "\n" + g.day_of_week + " " + g.date);
							// A tie colors both scores black. Otherwise an outcome of "WIN" gives
							// the team score the win color and the opponent the lose color, and
							// any other outcome reverses them.
							if (g.is_tie) {
								rv.setTextColor(R.id.list_item_schedule_opponent_score, getResources().getColor(android.R.color.black));
								rv.setTextColor(R.id.list_item_schedule_team_score,  getResources().getColor(android.R.color.black));
							} else if (g.outcome.equalsIgnoreCase("WIN")) {
								rv.setTextColor(R.id.list_item_schedule_opponent_score, getResources().getColor(R.color.schedule_lose_text_color));
								rv.setTextColor(R.id.list_item_schedule_team_score,  getResources().getColor(R.color.schedule_win_text_color));
							} else {
								rv.setTextColor(R.id.list_item_schedule_opponent_score, getResources().getColor(R.color.schedule_win_text_color));
								rv.setTextColor(R.id.list_item_schedule_team_score,  getResources().getColor(R.color.schedule_lose_text_color));
							}
						}
					}
					
					// Pushes the finished views for this single id.
					appWidgetManager.updateAppWidget(widgetId, rv);
   				} catch (Exception e) {
   					Log.e(TAG, "Failed to update widget.");
   				}
	        }		
		}
        // Runs whether or not anything was drawn, so the service ends after every fetch.
        stopSelf();
	}
	
	/**
	 * Takes the URL as its only parameter and returns the parsed Game; network and image loading
	 * run in doInBackground, and the result goes to onPostExecute.
	 */
	private class GetGameForGameDayAsyncTask extends AsyncTask<String, Void, Game> {
	    protected Game doInBackground(String... urls) {		
			// When no request is sent or it fails before parsing, this empty Game is what gets
			// returned.
			Game g = new Game();
	    	Request request = new Request.Builder()
	        .url(urls[0])
	        .build();
	    	try {
	    		// Offline, the request is never sent.
	    		if (ScoreService.hasInternet(getApplicationContext())) {
	    			OkHttpClient client = new OkHttpClient();
	
	    			// execute() blocks, which is acceptable here only because doInBackground runs
	    			// on a worker thread.
	    			Response rawResponse = client.newCall(request).execute();
	            
	    			if (rawResponse.isSuccessful()) {
	    				Gson gson = new Gson();
                
	    				// string() reads the whole body; on the unsuccessful path the body is
	    				// closed without being read.
	    				String responseBody = rawResponse.body().string();
                
	    				g = gson.fromJson(responseBody, Game.class);
	    				
	    				// Bye games have no logos to fetch. Picasso's get() also blocks and loads
	    				// home, then visitor, in sequence; an IOException here still returns the
	    				// parsed game, with the logo fields possibly holding values from an
	    				// earlier run.
	    				if (g != null && !g.is_bye) {
	    					// load away and home images for UI
		        		    Log.i(TAG, "Start Download Image Time:" + System.currentTimeMillis());
		    			    homeImage = Picasso.with(getApplicationContext())
		    			            .load(Uri.parse(g.home_team_logo_filename))
		    			            .get();
	
		    			    // second one is always away/visitor
		    			    awayImage = Picasso.with(getApplicationContext())
		    			            .load(Uri.parse(g.visitor_team_logo_filename))
	    			            .get();
		        		    Log.i(TAG, "Finish Download Image Time:" + System.currentTimeMillis());
	    				}
	    			} else {
	    				rawResponse.body().close();
	    			}
	    		}
	    	} catch (JsonSyntaxException e) {
				// Parse and IO failures are only logged; g keeps whatever value it held at that
				// point.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	Log.i(TAG, "GGFGDAT - doInBackground() - returning");
	    	return g;
	    }
	    
	    /**
	     * Runs on the main thread once doInBackground returns.
	     */
	    protected void onPostExecute(Game g) {
	    	// update widget UI here
	    	Log.i(TAG, "GGFGDAT - onPostExecute()");
	    	updateUI(g);
	    	// refresh every minute while live, otherwise every 15 minutes
	    	if (g != null) {
		    	// This comparison is exact and case-sensitive, while updateUI compares status
		    	// ignoring case.
		    	if ("LIVE".equals(g.status)) {
		    		WidgetAlarm.restartAlarmWithInterval(getApplicationContext(), DateUtils.MINUTE_IN_MILLIS);
		    	} else {
		    		WidgetAlarm.restartAlarmWithInterval(getApplicationContext(), AlarmManager.INTERVAL_FIFTEEN_MINUTES);
		    	}
	    	}
	    }
	}
	
	/**
	 * Static so it can be called without a service instance; it gets the connectivity service
	 * through the application context.
	 */
	public static boolean hasInternet (Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    return (info != null && info.isConnected()); // true only when the active connection is connected
	}
}
