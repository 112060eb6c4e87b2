package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;

/**
 * Indicates there has been an attempt to persist objects locally but no local storage mechanism is available.
 */

@SuppressWarnings("serial")
public class FFNoLocalStorageException extends FFException {

    /**
     * Only a message is kept; no cause or HTTP status code.
     */
    public FFNoLocalStorageException(String message) {
        super(message);
    }

}
