package com.vallavel.adeptsports.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Article rows in two forms. The expanded layout shows full_image plus a type overlay icon; the
 * mini layout shows the image thumbnail.
 */
public class NewsListingAdapter extends ArrayAdapter<Article> {
	// instance variables
	Context context;
	int viewId;
	LayoutInflater layoutInflater;
	private boolean usingExpandedLayout;
	
	public boolean isUsingExpandedLayout() {
		return usingExpandedLayout;
	}
	
	public NewsListingAdapter(Context context, int resource, List<Article> objects, boolean isUsingExpandedLayout) {
		super(context, resource, objects);
		
		this.context = context;
		this.usingExpandedLayout = isUsingExpandedLayout;
		this.viewId = resource;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// check whether there is already a view, if not create a view
		if (row == null) {
			row = layoutInflater.inflate(viewId, null);
			
			// create the viewholder for this new view
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView)row.findViewById(R.id.listitem_content_image);
			viewHolder.title = (TextView)row.findViewById(R.id.listitem_content_title);
			viewHolder.timeSince = (TextView)row.findViewById(R.id.listitem_content_timesince);
			
			// we use an expanded layout if there is a view there
			if (isUsingExpandedLayout()) {
				// Looked up only for the expanded layout. In the mini layout the field stays null,
				// and loadDataIntoRow checks for that.
				viewHolder.articleType = (ImageView)row.findViewById(R.id.listitem_content_image_type);
			}
			
			// save the view holder in the tag
			row.setTag(viewHolder);
		} else {
			// if there is an existing view, we need to pull the tag for it
			viewHolder = (ViewHolder)row.getTag();
		}
		
		// now we have a row and a viewholder too; so set the data
		// Get the article for this position
		Article article = getItem(position);
		
		// method to load the data into the row for display
		loadDataIntoRow(viewHolder, article);
		
		// finally return the row
		return row;
	}
	
	
	private void loadDataIntoRow(ViewHolder viewHolder, Article article) {
		// now we have a row and a viewholder too; so set the data
		viewHolder.title.setText(article.title);
    	
    	// Live rows show "Live" instead of a timestamp. Other rows read "Posted <time_since> //
    	// <type>".
    	if ("Live".equalsIgnoreCase(article.type)) {
    		viewHolder.timeSince.setText("Live");
    	} else {
    		viewHolder.timeSince.setText("Posted " + article.time_since + " // " + article.type);
    	}
    	
		// make the color different for the timestamp if live
    	if ("live".equalsIgnoreCase(article.type)) {
	    	// Colour is set on both branches because a recycled row keeps the previous article's
	    	// colour otherwise.
	    	viewHolder.timeSince.setTextColor(context.getResources().getColor(R.color.live_item_date_text_color));
    	} else {
	    	viewHolder.timeSince.setTextColor(context.getResources().getColor(R.color.list_title_timestamp));
    	}
	    	
		// fill in the image
		if (isUsingExpandedLayout()) {
			if ("Live".equalsIgnoreCase(article.type)) {
				// Live artwork is used only when present and Settings.useAppLiveIcon() is false;
				// otherwise the app's live default is shown. Placeholder and error both use that
				// default, so a recycled row never shows the old image while loading.
				if (article.full_image != null && article.full_image.length() > 0 && !Settings.useAppLiveIcon()) {
					Picasso.with(context).load(article.full_image)
					.error(R.drawable.default_live_wide)
					.placeholder(R.drawable.default_live_wide).into(viewHolder.image);
				} else {
					Picasso.with(context).load(R.drawable.default_live_wide).into(viewHolder.image);
				}
			} else {
				if (article.full_image != null && article.full_image.length() > 0) {
					Picasso.with(context).load(article.full_image)
					.error(R.drawable.default_icon_wide)
					.placeholder(R.drawable.default_icon_wide).into(viewHolder.image);
				} else {
					Picasso.with(context).load(R.drawable.default_icon_wide).into(viewHolder.image);
				}
			}
			
			// set the icon for the type here
				if (viewHolder.articleType != null) {
					if (article.type != null) {
						if (article.type.equalsIgnoreCase("News")) {
							viewHolder.articleType.setBackgroundResource(R.drawable.icon_news_overlay_news);
				        } else if (article.type.equalsIgnoreCase("Audio")) {
				        	viewHolder.articleType.setBackgroundResource(R.drawable.icon_news_overlay_audio);
				        } else if (article.type.equalsIgnoreCase("Video") || article.type.equalsIgnoreCase("Highlight")) {
				        	viewHolder.articleType.setBackgroundResource(R.drawable.icon_news_overlay_video);
				        } else if (article.type.equalsIgnoreCase("Gallery")) {
				        	viewHolder.articleType.setBackgroundResource(R.drawable.icon_news_overlay_photo);
				        } else if (article.type.equalsIgnoreCase("Live")) {
				        	viewHolder.articleType.setBackgroundResource(R.drawable.icon_news_overlay_live);
				        } else {
				        	viewHolder.articleType.setBackgroundResource(R.drawable.icon_news_overlay_news); 
				        }
						
						// Visibility is set on both branches because rows are recycled.
						viewHolder.articleType.setVisibility(View.VISIBLE);
					} else {
						viewHolder.articleType.setVisibility(View.GONE);
					}
				}
		}
		else {
		
			// everything else is for the mini listview
			if ("Live".equalsIgnoreCase(article.type)) {
				// Same rule as the expanded layout, using the thumbnail image and the small
				// defaults.
				if (article.image != null && article.image.length() > 0 && !Settings.useAppLiveIcon()) {
					Picasso.with(context).load(article.image)
					.error(R.drawable.default_live)
					.placeholder(R.drawable.default_live).into(viewHolder.image);
				} else {
					Picasso.with(context).load(R.drawable.default_live).into(viewHolder.image);
				}
			} else {
				if (article.image != null && article.image.length() > 0) {
					Picasso.with(context).load(article.image)
					.error(R.drawable.default_thumb)
					.placeholder(R.drawable.default_thumb).into(viewHolder.image);
				} else {
					Picasso.with(context).load(R.drawable.default_thumb).into(viewHolder.image);
				}   
        	}
		}
	}
	
	// static view holder
	static class ViewHolder {
		private ImageView image;
		private ImageView articleType;
		private TextView title;
		private TextView timeSince;
	}
}
