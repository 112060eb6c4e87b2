/*
 * Text view that draws with the rupee font asset at font/Rupee_Foradian.ttf, loaded through
 * TypefaceCache, regardless of the requested typeface. The constructors keep the context only
 * outside edit mode.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RupeeTextView extends TextView {

  private Context context;

  public RupeeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (!isInEditMode()) {
      this.context = context;
    }
  }

  public RupeeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      this.context = context;
    }
  }

  public RupeeTextView(Context context) {
    super(context);
    if (!isInEditMode()) {
      this.context = context;
    }
  }

  @Override
  public void setTypeface(Typeface tf, int style) {
    if (!isInEditMode()) {
      Typeface typeFace = TypefaceCache.load("font/Rupee_Foradian.ttf", getContext());
      super.setTypeface(typeFace);
    }
  }
}
