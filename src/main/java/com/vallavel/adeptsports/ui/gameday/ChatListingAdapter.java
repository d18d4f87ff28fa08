/*
 * Renders each chat message as one list row whose single text view holds the author, the time in
 * parentheses and the comment, each part styled by its own text-appearance span. getView either
 * inflates a new row and caches its text view in a ViewHolder stored as the row's tag, or reuses a
 * recycled row and its holder. It then paints the row's background by position and hands the
 * holder and item to loadDataIntoRow. That method builds the combined string and computes the span
 * offsets.
 */
package com.vallavel.adeptsports.ui.gameday;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.model.CoverItLiveEventData;
import com.vallavel.adeptsports.io.model.Game;

import java.util.List;

public class ChatListingAdapter extends ArrayAdapter<CoverItLiveEventData.ChatMessage> {
	
	/**
	 * Layout resource inflated for each new row; it must contain listitem_content_chat_message, or
	 * the holder's text view is null.
	 */
	int viewId;
	Context context;
	LayoutInflater layoutInflater = null;
	private Game mGame = null;
	
	static class ViewHolder {
		private TextView message;
	}
	
	public ChatListingAdapter(Context context, int textViewResourceId,
			List<CoverItLiveEventData.ChatMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.viewId = textViewResourceId;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		ViewHolder viewHolder;

		if (row == null) {
			row = layoutInflater.inflate(viewId, null);
			viewHolder = new ViewHolder();
			viewHolder.message = (TextView) row.findViewById(R.id.listitem_content_chat_message);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// The background is set on every bind, not only on inflate, because a recycled row may
		// come from a position of the other parity: even positions get the light color and odd
		// positions the dark one.
		if (position%2 == 0) {
			row.setBackgroundColor(context.getResources().getColor(R.color.play_light_background));
		} else {
			row.setBackgroundColor(context.getResources().getColor(R.color.play_dark_background));
		}

		loadDataIntoRow(viewHolder, this.getItem(position));
		return row;
	}

	/**
	 * Null fields become empty strings, so their spans are zero-length and the offsets still line
	 * up. Example: author "Ann" (3), time " (7:05) " (8), comment "Hi" (2) give spans 0–3, 3–11
	 * and 11–13. A null message sets nothing on the row.
	 */
	private void loadDataIntoRow (ViewHolder viewHolder, CoverItLiveEventData.ChatMessage message) {
		if (message != null) {
			String author = "";
			String time = "";
			String comment = "";
			
			if (message.author_name != null) {
				author = message.author_name;
			}
			
			if (message.time != null) {
				time = " (" + message.time + ") ";
			}
			
			if (message.comment != null) {
				comment = message.comment;
			}
			
			String chatMessage = new StringBuilder(author).append(time).append(comment).toString();
			
			int startPosition = 0;
			int endPosition = startPosition + author.length();
			
			Spannable styledText = new SpannableString(chatMessage);
			// Only a type of "guest_comment" (in any case) gets the plain author style; any other
			// type, including null, gets the moderator style.
			if ("guest_comment".equalsIgnoreCase(message.type)) {
				styledText.setSpan(
						new TextAppearanceSpan(context, R.style.LiveChat_Author), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			} else {
				styledText.setSpan(
						new TextAppearanceSpan(context, R.style.LiveChat_Author_Moderator), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			

			startPosition = endPosition;
			endPosition = startPosition + time.length();
			styledText.setSpan(
					new TextAppearanceSpan(context, R.style.LiveChat_Time), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			startPosition = endPosition;
			endPosition = startPosition + comment.length();
			styledText.setSpan(
					new TextAppearanceSpan(context, R.style.LiveChat_Message), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			viewHolder.message.setText(styledText, TextView.BufferType.SPANNABLE);
		}
	}
	
	public void setGame(Game game) {
		mGame = game;
	}
	
}
