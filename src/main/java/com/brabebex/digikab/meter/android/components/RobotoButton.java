/*
 * Button that draws with the font asset at font/Roboto-Condensed.ttf, loaded through
 * TypefaceCache, whatever typeface is requested. The constructors keep the context only outside
 * edit mode.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButton extends Button {

	private Context context;

	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			this.context = context;
		}
	}

	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
		}
	}

	public RobotoButton(Context context) {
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
