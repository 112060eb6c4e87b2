package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;

/**
 * Indicates a general networking failure.  This is used to indicate that there has been
 * some sort of networking problem and the ZenlaFen SDK is unable to communicate with
 * the ZenlaFen server.
 */

@SuppressWarnings("serial")
public class FFOfflineException extends FFException {

    public FFOfflineException(String message){
        super(message);
    }

    /**
     * A status code of zero or less makes the offline queue end its current pass and sleep for the
     * offline sleep time.
     */
    public FFOfflineException(String message,
                              int httpStatusCode){
        super(message, httpStatusCode);
    }

    public FFOfflineException(String message,
                              Throwable cause){
        super(message, cause);
    }

    public FFOfflineException(String message,
                              Throwable cause,
                              int httpStatusCode){
        super(message, cause, httpStatusCode);
    }

    /**
     * Cause-only forms wrap a lower-level failure as the cause.
     */
    public FFOfflineException(Throwable cause){
        super(cause);
    }

    public FFOfflineException(Throwable cause,
                              int httpStatusCode){
        super(cause, httpStatusCode);
    }

}
