/*
 * Binds a list of Article items to list rows, using a tweet row layout for items whose type is
 * "Twitter" (any case) and a normal row layout for everything else. getView picks the row kind
 * through getItemViewType, inflates a row only when none is recycled, and keeps its child views in
 * a holder stored as the row tag. It then fills the row through loadTwitterRow or loadDataIntoRow.
 * Tweet text is parsed as HTML, and its link spans are swapped for spans that pass the tapped URL
 * to the OnSpanClickListener given at construction. The expanded-layout flag, fixed at
 * construction, gives normal rows wide images and a type badge.
 */
package com.vallavel.adeptsports.ui.articles;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.io.model.Article;
import com.vallavel.adeptsports.widget.TextViewWithLinks;
import com.vallavel.shared.util.FontUtility;
import com.vallavel.shared.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TwitterNewsListingAdapter extends ArrayAdapter<Article> {
    private static final String TAG = LogUtils.makeLogTag(TwitterNewsListingAdapter.class);

    Context context;
    int viewId;
    LayoutInflater layoutInflater;
    /**
     * Receives the URL of a link tapped in tweet text; the four-argument constructor sets a
     * listener that ignores taps.
     */
    OnSpanClickListener urlListener;

    /**
     * Fixed at construction; when true, normal rows load full_image with wide defaults and look up
     * the type badge view.
     */
    private boolean usingExpandedLayout;

    /**
     * The list recycles rows by view type index, so these values must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private int VIEW_TYPE_NORMAL = 0;
    private int VIEW_TYPE_TWITTER = 1;

    public TwitterNewsListingAdapter(Context context, int resource, List<Article> objects, boolean isUsingExpandedLayout) {
        super(context, resource, objects);
        this.context = context;
        this.usingExpandedLayout = isUsingExpandedLayout;
        this.viewId = resource;

        layoutInflater = LayoutInflater.from(context);

        // A do-nothing listener, so getSpannable always has a handler to forward link taps to.
        urlListener = new OnSpanClickListener() {
            @Override
            public void onClick(String url) {

            }
        };
    }

    /**
     * Same as the other constructor, except that link taps in tweet text are passed to uListener.
     */
    public TwitterNewsListingAdapter(Context context, int resource, List<Article> objects, boolean isUsingExpandedLayout, OnSpanClickListener uListener) {
        super(context, resource, objects);
        this.context = context;
        this.usingExpandedLayout = isUsingExpandedLayout;
        this.viewId = resource;

        layoutInflater = LayoutInflater.from(context);

        urlListener = uListener;
    }

    public boolean isUsingExpandedLayout() {
        return usingExpandedLayout;
    }

    @Override
    public int getViewTypeCount() {
        // Tweet rows and normal rows are kept in separate recycle pools, so a recycled row always
        // carries the holder type that matches its item.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Article article = getItem(position);

        // Null items and null types fall back to the normal row; for example, a type of "twitter"
        // or "TWITTER" gives VIEW_TYPE_TWITTER.
        if (article != null && article.type != null) {
            return article.type.equalsIgnoreCase("Twitter") ? VIEW_TYPE_TWITTER : VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Both holders are created up front so the bind step below always gets a non-null holder;
        // only the one matching the view type has its views filled.
        ViewHolder viewHolder = new ViewHolder();
        TwitterViewHolder twitterViewHolder = new TwitterViewHolder();

        if (row == null) {
            if (getItemViewType(position) == VIEW_TYPE_TWITTER) {
                row = layoutInflater.inflate(R.layout.list_item_layout_twitter, null);

                twitterViewHolder = new TwitterViewHolder();

                twitterViewHolder.author = (TextView)row.findViewById(R.id.twitter_name);
                twitterViewHolder.username = (TextView)row.findViewById(R.id.twitter_username);
                twitterViewHolder.date = (TextView)row.findViewById(R.id.twitter_date);
                twitterViewHolder.image = (ImageView)row.findViewById(R.id.twitter_user_image);
                twitterViewHolder.text = (TextViewWithLinks)row.findViewById(R.id.twitter_tweet);
                // Lets links inside the tweet text take taps, which reach the spans built by
                // getSpannable.
                twitterViewHolder.text.setMovementMethod(TextViewWithLinks.LocalLinkMovementMethod.getInstance());
                try {
                    // If the color list can't be loaded, the text keeps its default link color.
                    twitterViewHolder.text.setLinkTextColor(context.getResources().getColorStateList(R.color.link_colors));
                } catch (Exception e) {
                    //If there is an error, continue without the link colors
                }

                // The custom font is set once at inflation, and recycled rows keep it.
                if (FontUtility.hasCustomTwitterFont(context)) {
                    twitterViewHolder.author.setTypeface(FontUtility.getInstance().getTwitterFont());
                    twitterViewHolder.username.setTypeface(FontUtility.getInstance().getTwitterFont());
                    twitterViewHolder.date.setTypeface(FontUtility.getInstance().getTwitterFont());
                    twitterViewHolder.text.setTypeface(FontUtility.getInstance().getTwitterFont());
                }

                row.setTag(twitterViewHolder);
            } else {
                // Normal rows use the layout id passed to the constructor, not a fixed layout.
                row = layoutInflater.inflate(viewId, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView)row.findViewById(R.id.listitem_content_image);
                viewHolder.title = (TextView)row.findViewById(R.id.listitem_content_title);
                viewHolder.timeSince = (TextView)row.findViewById(R.id.listitem_content_timesince);

                // Outside the expanded layout, articleType stays null and loadDataIntoRow never
                // touches it.
                if (isUsingExpandedLayout()) {
                    viewHolder.articleType = (ImageView)row.findViewById(R.id.listitem_content_image_type);
                }

                row.setTag(viewHolder);
            }
        } else {
            // A recycled row comes from the pool for the same view type, so the tag cast matches.
            if (getItemViewType(position) == VIEW_TYPE_TWITTER) {
                twitterViewHolder = (TwitterViewHolder)row.getTag();
            } else {
                viewHolder = (ViewHolder)row.getTag();
            }
        }

        if (getItemViewType(position) == VIEW_TYPE_TWITTER) {
            loadTwitterRow(twitterViewHolder, getItem(position));
        } else {
            loadDataIntoRow(viewHolder, getItem(position));
        }

        return row;
    }

    private void loadTwitterRow(TwitterViewHolder viewHolder, Article tweet) {
        viewHolder.author.setText(tweet.author);

        // A null handle gives an empty username instead of "@null", and the empty text also clears
        // what a recycled row showed.
        if (tweet.handle != null) {
            viewHolder.username.setText("@" + tweet.handle);
        } else {
            viewHolder.username.setText("");
        }

        // The spannable is rebuilt on every bind, so its links always call this adapter's
        // urlListener.
        viewHolder.text.setText(getSpannable(tweet.full_text, urlListener));

        viewHolder.date.setText(tweet.time_since);

        // Shows empty_logo while tweet.image loads and default_thumb if it fails; loading into a
        // reused ImageView replaces any earlier request for it.
        Picasso.with(context)
                .load(tweet.image)
                .placeholder(R.drawable.empty_logo)
                .error(R.drawable.default_thumb)
                .into(viewHolder.image);
    }

    private void loadDataIntoRow(ViewHolder viewHolder, Article article) {
        viewHolder.title.setText(article.title);
        // Text and color both depend on a case-insensitive "Live" type; for example, type "Video"
        // with time_since "2h" shows "Posted 2h // Video".
        if ("Live".equalsIgnoreCase(article.type)) {
            viewHolder.timeSince.setText("Live");
        } else {
            viewHolder.timeSince.setText("Posted " + article.time_since + " // " + article.type);
        }

        if ("live".equalsIgnoreCase(article.type)) {
            viewHolder.timeSince.setTextColor(context.getResources().getColor(R.color.live_item_date_text_color));
        } else {
            viewHolder.timeSince.setTextColor(context.getResources().getColor(R.color.list_title_timestamp));
        }

        // There are four image cases: expanded or compact, live or not. Expanded rows use
        // full_image with wide defaults, and compact rows use image. For live items, a non-empty
        // image URL is loaded only when Settings.useAppLiveIcon() is false; otherwise the default
        // live drawable is shown.
        if (isUsingExpandedLayout()) {
            if ("Live".equalsIgnoreCase(article.type)) {
                if (article.full_image != null && article.full_image.length() > 0 && !Settings.useAppLiveIcon()) {
                    Picasso.with(context)
                            .load(article.full_image)
                            .error(R.drawable.default_live_wide)
                            .placeholder(R.drawable.default_live_wide)
                            .into(viewHolder.image);
                } else {
                    Picasso.with(context)
                            .load(R.drawable.default_live_wide)
                            .into(viewHolder.image);
                }
            } else {
                if (article.full_image != null && article.full_image.length() > 0) {
                    Picasso.with(context)
                            .load(article.full_image)
                            .error(R.drawable.default_icon_wide)
                            .placeholder(R.drawable.default_icon_wide)
                            .into(viewHolder.image);
                } else {
                    Picasso.with(context)
                            .load(R.drawable.default_icon_wide)
                            .into(viewHolder.image);
                }
            }

            // This view is null if the layout has no badge. "Video" and "Highlight" share the
            // video badge, unknown types get the news badge, and a null type hides the badge.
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
                    viewHolder.articleType.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.articleType.setVisibility(View.GONE);
                }

            }
        } else {
            if ("Live".equalsIgnoreCase(article.type)) {
                if (article.image != null && article.image.length() > 0 && !Settings.useAppLiveIcon()) {
                    Picasso.with(context)
                            .load(article.image)
                            .error(R.drawable.default_live)
                            .placeholder(R.drawable.default_live)
                            .into(viewHolder.image);
                } else {
                    Picasso.with(context).load(R.drawable.default_live).into(viewHolder.image);
                }
            } else {
                if (article.image != null && article.image.length() > 0) {
                    Picasso.with(context)
                            .load(article.image)
                            .error(R.drawable.default_thumb)
                            .placeholder(R.drawable.default_thumb)
                            .into(viewHolder.image);
                } else {
                    Picasso.with(context).load(R.drawable.default_thumb).into(viewHolder.image);
                }
            }
        }
    }

    /**
     * Converts tweet HTML to styled text; the cast relies on Html.fromHtml returning a
     * SpannableStringBuilder. Each URLSpan is replaced by one with the same URL, range and flags
     * whose onClick calls clickHandler, so the listener decides what a tap does.
     */
    private SpannableStringBuilder getSpannable(String source, final OnSpanClickListener clickHandler) {
        SpannableStringBuilder spannable = (SpannableStringBuilder) Html.fromHtml(source);

        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        // Replace each link span with one that forwards clicks to the handler
        for (URLSpan s : spans) {
            String s_url = s.getURL();
            LogUtils.LOGI(TAG, s_url);

            URLSpan newSpan = new URLSpan(s_url) {
                @Override
                public void onClick(View view) {
                    clickHandler.onClick(getURL());
                }
            };

            // The new span is set before the old one is removed, because the old span's start, end
            // and flags are read in this same call.
            spannable.setSpan(newSpan, spannable.getSpanStart(s), spannable.getSpanEnd(s), spannable.getSpanFlags(s));
            spannable.removeSpan(s);
        }

        return spannable;
    }

    /**
     * Callback for taps on links in tweet text; it receives the link's URL.
     */
    public interface OnSpanClickListener {
        public void onClick(String url);
    }

    /**
     * Holds a normal row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView timeSince;
        private ImageView articleType;
    }

    static class TwitterViewHolder {
        private TextView author;
        private TextView username;
        private TextViewWithLinks text;
        private TextView date;
        private ImageView image;
    }


}
