package com.vallavel.adeptsports.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView inside a list row whose links can be tapped, while a tap anywhere else in the text
 * goes on to the row.
 */
public class TextViewWithLinks extends TextView {

  public TextViewWithLinks(Context context) {
    super(context);
  }

  public TextViewWithLinks(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextViewWithLinks(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Setting a movement method makes a TextView focusable and clickable: it would then take every
  // touch, and a focusable child stops list item clicks. This view stays neither, so only
  // LocalLinkMovementMethod decides which touches it keeps.
  @Override
  public void setFocusable(boolean focusable) {
    super.setFocusable(false);
  }

  @Override
  public void setFocusable(int focusable) {
    super.setFocusable(NOT_FOCUSABLE);
  }

  @Override
  public void setClickable(boolean clickable) {
    super.setClickable(false);
  }

  @Override
  public void setLongClickable(boolean longClickable) {
    super.setLongClickable(false);
  }

  public static class LocalLinkMovementMethod extends LinkMovementMethod {

    private static LocalLinkMovementMethod instance;

    public static LocalLinkMovementMethod getInstance() {
      if (instance == null) {
        instance = new LocalLinkMovementMethod();
      }
      return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      int action = event.getAction();
      if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
        return super.onTouchEvent(widget, buffer, event);
      }
      int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
      int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
      int line = widget.getLayout().getLineForVertical(y);
      int offset = widget.getLayout().getOffsetForHorizontal(line, x);
      ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
      if (links.length == 0) {
        // Not consumed, so the touch goes on to the row.
        return false;
      }
      if (action == MotionEvent.ACTION_UP) {
        links[0].onClick(widget);
      }
      return true;
    }
  }
}
