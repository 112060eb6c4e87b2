package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;

/**
 * Indicates there has been an attempt to perform an operation which requires a valid user session without
 * first successfully authenticating with the ZenlaFen server.
 */

@SuppressWarnings("serial")
public class FFNotLoggedInException extends FFException {

    /**
     * Message-only form; no HTTP status code is given here.
     */
    public FFNotLoggedInException(String message){
        super(message);
    }

    /**
     * Overloads taking httpStatusCode keep the server's status with the error; the offline queue
     * treats a code of zero or less as no server response.
     */
    public FFNotLoggedInException(String message,
                                  int httpStatusCode){
        super(message, httpStatusCode);
    }

    public FFNotLoggedInException(String message,
                                  Throwable cause){
        super(message, cause);
    }

    public FFNotLoggedInException(String message,
                                  Throwable cause,
                                  int httpStatusCode){
        super(message, cause, httpStatusCode);
    }

    public FFNotLoggedInException(Throwable cause){
        super(cause);
    }

    public FFNotLoggedInException(Throwable cause,
                                  int httpStatusCode){
        super(cause, httpStatusCode);
    }

}
