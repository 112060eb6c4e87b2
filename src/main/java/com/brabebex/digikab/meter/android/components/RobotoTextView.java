/*
 * Text view that draws with the font asset at font/Roboto-Condensed.ttf, loaded through
 * TypefaceCache, whatever typeface is requested. The constructors keep the context only outside
 * edit mode.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

	private Context context;

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			this.context = context;
		}
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
		}
	}

	public RobotoTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		if (!isInEditMode()) {
			Typeface typeFace = TypefaceCache.load("font/Roboto-Condensed.ttf", getContext());
			super.setTypeface(typeFace);
		}
	}
}
