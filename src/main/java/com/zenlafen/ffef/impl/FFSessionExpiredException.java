/*
 * Signals an expired session as an FFException with fixed code 401.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;

@SuppressWarnings("serial")
public class FFSessionExpiredException extends FFException {
	
	public FFSessionExpiredException(String message) {
		super(message, 401);
	}
}
