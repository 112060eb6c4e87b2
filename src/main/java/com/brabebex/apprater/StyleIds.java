/*
 * Copies the rater's theme and style resource ids into constants at class load. showRatingDialog
 * uses the dialog theme.
 */
package com.brabebex.apprater;

/**
 * App Rater dialog theme styles.
 */
public final class StyleIds {
	public static final int AppRaterDialogTheme;
	public static final int MyBackground;
    public static final int ratingButton;
    
	static {
		AppRaterDialogTheme = R.style.AppRaterDialogTheme;
    	MyBackground = R.style.MyBackground;
    	ratingButton = R.style.ratingButton;
    }
}
