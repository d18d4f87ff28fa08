/*
 * Shows a game's live chat together with a small scoreboard header, a message box for posting, and
 * an optional bottom banner ad. The fragment registers with the GameDayViewModel when attached and
 * unregisters when detached. When its view is created, a background thread pulls the current game,
 * play-by-play and chat from the view model and feeds them through the same observer callbacks
 * that later updates use. Callbacks that touch views return early when the fragment has no
 * activity, and otherwise move onto the UI thread. Posting reads a username from default shared
 * preferences, prompting for one if it is empty. It then sends the URL-encoded name and message to
 * the game's comment endpoint on a background thread and reports the result with a toast.
 */
package com.vallavel.adeptsports.ui.gameday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.CoverItLiveEventData;
import com.vallavel.adeptsports.io.model.Game;
import com.vallavel.adeptsports.io.model.PlayByPlay;
import com.vallavel.adeptsports.io.viewmodel.GameDayViewModel;
import com.vallavel.adeptsports.ui.AdeptListFragment;
import com.vallavel.shared.util.AdManager;
import com.vallavel.shared.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ChatListingFragment extends AdeptListFragment implements GameDayViewModel.GameDayViewModelObserver {

	private static final String TAG = LogUtils.makeLogTag(ChatListingFragment.class);

	/**
	 * The adapter's clear and addAll operate on this list, so its contents are replaced only
	 * through the adapter.
	 */
	private ArrayList<CoverItLiveEventData.ChatMessage> chatMessageList = new ArrayList<CoverItLiveEventData.ChatMessage>();
	private ChatListingAdapter mChatListingAdapter = null;

	// GameDay
	private Game mGame;

	private TextView mHomeTeamScore;
	private TextView mVisitorTeamScore;
	private ImageView mHomeTeamPossessionIndicator;
	private ImageView mVisitorTeamPossessionIndicator;
	private TextView mDownLine;
	private LinearLayout mPostContainer;
	private EditText mPostMessage;
	private Button mPostButton;
	
	private RelativeLayout mChatLayout;

	// Very important to have a default constructor!
	public ChatListingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter exists from onCreate, before any view, so chat and game callbacks can use it
		// once the view is set up.
		mChatListingAdapter = new ChatListingAdapter(getActivity(), R.layout.list_item_layout_chat_view, chatMessageList);
		mChatListingAdapter.clear();
		// Section key that loadBottomAd looks up in AdManager to decide whether an ad exists and
		// which tag to use.
		section = "livechat";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_list_live_chat_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rootView = view;
		// The loading layout stays visible until onChatDataUpdated either fills the list or
		// switches to the empty layout with this check-back message.
		mEmptyLayout.setEmptyMessage(GameDayViewModel.getInstance(getActivity()).getCheckbackMessage());
		mEmptyLayout.setLoadingMessage("Loading chat...");
		showLoadingLayout();

		mChatLayout = (RelativeLayout)view.findViewById(R.id.chat_data_container);
		
		mHomeTeamScore = (TextView) view.findViewById(R.id.home_team_score);
		mVisitorTeamScore = (TextView) view.findViewById(R.id.visitor_team_score);
		mHomeTeamPossessionIndicator = (ImageView) view.findViewById(R.id.home_team_possession);
		mVisitorTeamPossessionIndicator = (ImageView) view.findViewById(R.id.visitor_team_possession);
		mDownLine = (TextView) view.findViewById(R.id.down_line);
		mPostContainer = (LinearLayout) view.findViewById(R.id.live_chat_message_container);
		mPostMessage = (EditText) view.findViewById(R.id.live_chat_message);
		mPostButton = (Button) view.findViewById(R.id.live_chat_send_button);

		// The post box stays hidden until chat items arrive and the game carries a comment post
		// endpoint.
		mPostContainer.setVisibility(View.GONE);
		
		mPostButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postMessage();
			}
		});

		ListView listView = getListView();
		listView.setSelector(android.R.color.transparent);
		listView.setAdapter(mChatListingAdapter);
		// A transparent selector and no click listener keep chat rows from reacting to taps.
		listView.setOnItemClickListener(null);

		// Setting up gameday live data
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The order matters: the game goes first, so that mGame is set before play-by-play
                // falls back to team abbreviations and before chat decides whether to show the
                // post box.
                onGameForGameDayUpdated(GameDayViewModel.getInstance(getActivity()).getGameForGameDay());
                onPlayByPlayUpdated(GameDayViewModel.getInstance(getActivity()).getPlayByPlay());
                onChatDataUpdated(GameDayViewModel.getInstance(getActivity()).getChatData());
            }
        }).start();

		loadBottomAd();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Pairs with the unregister call in onDetach, so the view model stops calling back once
		// the fragment leaves its activity.
		GameDayViewModel.getInstance(activity).registerObserver(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		GameDayViewModel.getInstance(getActivity()).unregisterObserver(this);
	}

	/**
	 * Posts to the UI thread so it can be called from dialog handlers and from response callbacks
	 * alike.
	 */
	private void hideKeyboard() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPostMessage.getWindowToken(), 0);
			}
			
		});
	}
	
	/**
	 * With no saved username, a dialog captures one, and the message is not sent in that pass, so
	 * the user presses send again. Otherwise both values are URL-encoded as UTF-8 so they can be
	 * appended to the request's query string.
	 */
	public void postMessage() {

		getString(R.string.preference_default_live_chat_username); 
		
		final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String userName = mySharedPreferences.getString("preference_live_chat_username", "");
		if (userName.equalsIgnoreCase("")) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle("Set Username");
			alert.setMessage("Your username can be updated in settings.");

			// Set an EditText view to get user input 
			final EditText input = new EditText(getActivity());
			alert.setView(input);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("preference_live_chat_username", value);
				// commit writes synchronously, so the next postMessage call finds the new name.
				editor.commit();
				
			  }
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel saves nothing, so the next send prompts again.
					hideKeyboard();
				}
			});

			alert.show();
		} else {
		
			String un;
			String comment;
			try {
				un = URLEncoder.encode(userName.trim(), "UTF-8");
				comment = URLEncoder.encode(mPostMessage.getText().toString().trim(), "UTF-8");
			} catch (Exception e1) {
				// Any code other than 200 produces the failure toast; 500 is used here to report
				// an encoding error.
				showResponseMessage(500);
				return;
			}
			
			postMessageToServer(comment, un);
		}
	}
	
	/**
	 * The request runs on its own thread because OkHttp's execute blocks. Parameters are appended
	 * with "&", so the endpoint is expected to carry a query string already, and the values arrive
	 * already encoded. An IOException is only logged and shows no toast.
	 */
	private void postMessageToServer (final String message, final String userName) {
		new Thread(new Runnable() {
			@Override
			public void run() {		
				Request request = new Request.Builder().url(mGame.content_url.coveritlive.comment_post_internal_endpoint + "&user_name=" + userName + "&comment=" + message).build();			
				try {
					Response response = Settings.getOkHttpClient().newCall(request).execute();
					showResponseMessage(response.code());
					response.body().close();
				} catch (IOException e) {
					LogUtils.LOGE(TAG, e.getMessage(), e.getCause());
				}	
			}
		}).start();
	}

	/**
	 * Only status 200 counts as success; success also clears the input and hides the keyboard.
	 */
	private void showResponseMessage (final int code) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (code == 200) {
					mPostMessage.setText("");
					hideKeyboard();
					
					Toast.makeText(getActivity(), "Your message has been sent!  All posts subject to approval.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "There was a problem submitting your message. Please try again.", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
	}
	
	// GameDayViewModelObserver implementation
	@Override
	public void onPlayByPlayUpdated(final PlayByPlay pbp) {
		// The home label reads code then score, as in "DAL 21", and the visitor label reverses
		// that, as in "14 NYG". A negative score shows as 0, and a missing club code falls back to
		// the game's abbreviation with 0. The down line joins down, yards to go and yard line, as
		// in "3 & 7 on " followed by the yard line, and shows "Pre-game" when any of those is
		// missing.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pbp != null && pbp.game != null) {
					if (pbp.game.home_club_code != null && pbp.game.home_club_code.length() > 0) {
						if (pbp.game.home_score >= 0) {
							mHomeTeamScore.setText(new StringBuilder(pbp.game.home_club_code).append(" ").append(Integer.toString(pbp.game.home_score)).toString());
						} else {
							mHomeTeamScore.setText(new StringBuilder(pbp.game.home_club_code).append(" 0").toString());
						}
					} else if (mGame != null && mGame.home_team_abbr != null && mGame.home_team_abbr.length() > 0) {
						mHomeTeamScore.setText(new StringBuilder(mGame.home_team_abbr).append(" 0").toString());
					}

					if (pbp.game.visitor_club_code != null && pbp.game.visitor_club_code.length() > 0) {
						if (pbp.game.visitor_score >= 0) {
							mVisitorTeamScore.setText(Integer.toString(pbp.game.visitor_score) + " " + pbp.game.visitor_club_code);
						} else {
							mVisitorTeamScore.setText(new StringBuilder("0 ").append(pbp.game.visitor_club_code).toString());
						}
					} else if (mGame != null && mGame.visitor_team_abbr != null && mGame.visitor_team_abbr.length() > 0) {
						mVisitorTeamScore.setText(new StringBuilder("0 ").append(mGame.visitor_team_abbr).toString());
					}

					if (pbp.game.down != null && pbp.game.yards_to_go >= 0 && pbp.game.yard_line != null) {
						mDownLine.setText(new StringBuilder(String.valueOf(pbp.game.down)).append(" & ").append(Integer.toString(pbp.game.yards_to_go)).append(" on ").append(pbp.game.yard_line).toString());
					} else {
						mDownLine.setText("Pre-game");
					}

					if (pbp.plays != null && pbp.plays.length > 0) {
						// The first play entry decides possession: "home" or "visitor" (in any
						// case) shows that side's indicator, and any other value hides both.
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
					} else {
						mHomeTeamPossessionIndicator.setVisibility(View.INVISIBLE);
						mVisitorTeamPossessionIndicator.setVisibility(View.INVISIBLE);
					}
				} // end of pbp/game check
			}
		});
	}

	@Override
	public void onPlayByPlayFailure() {

	}

	@Override
	public void onGameForGameDayUpdated(Game game) {
		// mGame supplies the post endpoint and the team-abbreviation fallback. The null check is
		// needed because onAttach registers the observer before onCreate creates the adapter.
		mGame = game;
		if (mChatListingAdapter != null) {
			mChatListingAdapter.setGame(game);
		}
	}

	@Override
	public void onGameForGameDayFailure() {

	}

	@Override
	public void onGameCenterUrlUpdated(String url) {

	}

	@Override
	public void onChatDataUpdated(final CoverItLiveEventData chat) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a non-empty item array replaces the list, via clear then addAll, in the
				// order given; null or empty data shows the empty layout and hides the post box.
				if (chat != null && chat.data != null && chat.data.event_items != null && chat.data.event_items.length > 0) {

					mChatListingAdapter.clear();
					
					// The view model already puts the newer items at the top
					mChatListingAdapter.addAll(chat.data.event_items);
					
					mChatListingAdapter.notifyDataSetChanged();
					
					// The post box appears only with an endpoint, since postMessageToServer builds
					// its URL from it; the inner runOnUiThread runs at once because this code is
					// already on the UI thread.
					if (mGame != null && mGame.content_url != null && mGame.content_url.coveritlive != null
							&& mGame.content_url.coveritlive.comment_post_internal_endpoint != null && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mPostContainer != null) {
								mPostContainer.setVisibility(View.VISIBLE);
							}
						}
					});
					}
				} else {
					showEmptyLayout();
					mPostContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onChatDataFailure() {

	}
	
	@Override
    protected void loadBottomAd() {
        // No ad view is created unless AdManager has an ad for the "livechat" section.
        if(AdManager.getInstance().hasAdForSection(section)) {
            loadBottomAd(AdManager.getInstance().getAdTagForSection(section));
        }
    }
	
	
	private PublisherAdView adView;
	
	@Override
    protected void loadBottomAd(String adUnitId) {
        if (adUnitId == null || adUnitId.length() <= 0) {
        	return;
        }
    	
    	try {
	        // The ad goes into this frame, anchored to the bottom; the method returns if the
	        // layout lacks the frame or the fragment is detached.
	        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.list_container_can_contain_ad);
	        if (container == null || getActivity() == null) {
	        	return;
	        }
	        
	        adView = new PublisherAdView(getActivity());
	        adView.setAdUnitId(adUnitId);
	        adView.setAdSizes(AdSize.BANNER);
	        
	        if (adView != null) {
	        	PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
	                            .build();
	        	
	        	// A loaded ad adds bottom padding so the list isn't covered. A failed ad removes
	        	// that padding unless a default floating ad will still occupy the space.
	        	adView.setAdListener(new AdListener() {
	                @Override
	                public void onAdLoaded() {
	                    addListPaddingForAd();
	                }

	                @Override
	                public void onAdFailedToLoad(int errorCode) {
	                    if(!Settings.hasDefaultFloatingAd()) {
	                        removeListPaddingForAd();
	                    }
	                }
	            });
	        	
	        	FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams(
	                    FrameLayout.LayoutParams.MATCH_PARENT,
	                    FrameLayout.LayoutParams.WRAP_CONTENT,
	                    Gravity.BOTTOM);
	        	
	        	adView.setLayoutParams(adLayoutParam);
	            adView.setBackgroundColor(rootView.getResources().getColor(R.color.floating_ad_background_color));
	            container.addView(adView);
	            adView.loadAd(adRequest);
	        }
        } catch (Exception e) {}
    }
    
    @Override
    protected void addListPaddingForAd() {
    	try {
	    	if(mChatLayout != null) {
	            // The bottom padding adds 50 dp, the height of a standard BANNER, converted to
	            // pixels: at density 2.0, that is 100 px on top of card_padding.
	            int defaultPadding = Math.round(getResources().getDimension(R.dimen.card_padding));
	            mChatLayout.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding + (int) (50 * getResources().getDisplayMetrics().density));
	        }
    	} catch (Exception e) {}
    }
    
    @Override
    protected void removeListPaddingForAd() {
    	try {
	    	if(mChatLayout != null) {
	            int defaultPadding = Math.round(getResources().getDimension(R.dimen.card_padding));
	            // Restores uniform card_padding on all four sides.
	            mChatLayout.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
	        }
    	} catch (Exception e) {}
    }
	
}
