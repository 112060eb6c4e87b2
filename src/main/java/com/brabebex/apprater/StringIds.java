/*
 * Copies the library's string resource ids into static constants at class load. rate_us also
 * serves as the rate notification's id, both for posting and for cancelling.
 */
package com.brabebex.apprater;

/**
 * Collection of String Ids used in this library.
 */
public final class StringIds {
	public static final int rate_us;
	public static final int prompt_rating;
    public static final int app_rated;
    public static final int rate_us_body;
    public static final int app_name;
    
    
    static {
        
    	rate_us =  R.string.rate_us;
    	
        prompt_rating = R.string.prompt_rating;
        
        app_rated = R.string.app_rated;
        
        app_name = R.string.app_name;
        
        rate_us_body = R.string.rate_us_body;
        
    }

}
