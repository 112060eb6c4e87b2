/*
 * A TextView that swaps in a condensed font bundled in the app assets whenever a typeface is set.
 * In the layout editor the font is never applied.
 */
package com.brabebex.apprater;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

		 Context context;

	    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        // In the layout editor the context field stays null.
	        if(!isInEditMode())
	        {
	        this.context=context;
	        }
	        
	    }

	    public RobotoTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        if(!isInEditMode())
	        {
	        this.context=context;
	        }
	    }

	    public RobotoTextView(Context context) {
	        super(context);
	        if(!isInEditMode())
	        {
	        this.context=context;
	        }
	    }

	    @Override
	    public void setTypeface(Typeface tf, int style) {
	    	if(!isInEditMode()) {
	            // The requested typeface and style are ignored, and the font file is loaded from
	            // assets again on every call.
	            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Condensed.ttf");
	            super.setTypeface(myTypeface);
	    	}
	    }


}
