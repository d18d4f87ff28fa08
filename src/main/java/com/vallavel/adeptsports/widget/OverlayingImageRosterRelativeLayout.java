/*
 * Paints up to two bitmaps, taken from view tags, onto this layout before its children draw, each
 * scaled to 134×95 dp and pinned to the left or right edge. String tags set the placement: is_even
 * "true" right-aligns the first image, is_odd "true" right-aligns the second, and a missing
 * is_first tag moves both images up.
 */
package com.vallavel.adeptsports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vallavel.adeptsports.R;

public class OverlayingImageRosterRelativeLayout extends RelativeLayout {

  public OverlayingImageRosterRelativeLayout(Context context) {
    super(context);
    // A ViewGroup skips onDraw by default, so without this the tagged bitmaps never appear.
    setWillNotDraw(false);
  }
  
  public OverlayingImageRosterRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }
  
  public OverlayingImageRosterRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWillNotDraw(false);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (getTag(R.id.list_view_item_bitmap) != null) {
      float scale = getResources().getDisplayMetrics().density;
      int xOffsetMainImage = 10;
      int yPos = 13;
      int xPos = xOffsetMainImage;

      // Converts dp to pixels with rounding: at density 2.0 this gives 268×190 px, while the 10 px
      // x offset and the 13 px y stay unscaled.
      int mainImageDipWidth = (int)(134 * scale + 0.5f);
      int mainImageDipHeight = (int)(95 * scale + 0.5f);
      Bitmap mainImageBitmap = (Bitmap)getTag(R.id.list_view_item_bitmap);
      mainImageBitmap = Bitmap.createScaledBitmap(mainImageBitmap, mainImageDipWidth, mainImageDipHeight, true);
      // The tag must be a String or the cast throws; Boolean.valueOf accepts "true" in any case.
      if ((getTag(R.id.list_view_item_is_even) != null) && (Boolean.valueOf((String) getTag(R.id.list_view_item_is_even)))) {
        xPos = getWidth() - mainImageBitmap.getWidth() - xOffsetMainImage;
      }

      if (getTag(R.id.list_view_item_is_first) == null) {
        // Without is_first the image starts 19 dp above the top edge, so part of it falls outside
        // the view.
        yPos = (int)(-19 * scale + 0.5);
      }

      canvas.drawBitmap(mainImageBitmap, xPos, yPos, null);

      if (getTag(R.id.list_view_item_bitmap_2) != null) {
        if (getTag(R.id.list_view_item_is_first) == null) {
          yPos = (int)(58 * scale + 0.5);
        }
        else {
          yPos = (int)(85 * scale + 0.5);
        }

        xPos = xOffsetMainImage;

        Bitmap nextTopImageBitmap = (Bitmap)getTag(R.id.list_view_item_bitmap_2);
        nextTopImageBitmap = Bitmap.createScaledBitmap(nextTopImageBitmap, mainImageDipWidth, mainImageDipHeight, true);
        if ((getTag(R.id.list_view_item_is_odd) != null) && (Boolean.valueOf((String) getTag(R.id.list_view_item_is_odd)))) {
          xPos = getWidth() - nextTopImageBitmap.getWidth() - xOffsetMainImage;
        }

        canvas.drawBitmap(nextTopImageBitmap, xPos, yPos, null);
      }
    }

    super.onDraw(canvas);
  }

}
