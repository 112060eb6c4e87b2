/*
 * Button that replaces any requested typeface with the condensed Roboto font asset from
 * TypefaceCache.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButtonBase extends Button {
	public RobotoButtonBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RobotoButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoButtonBase(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		if (!isInEditMode()) {
			Typeface typeFace = TypefaceCache.load("font/Roboto-Condensed.ttf", getContext());
			super.setTypeface(typeFace);
		}
	}
}
