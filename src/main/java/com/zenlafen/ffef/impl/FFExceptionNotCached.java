/*
 * FFException subtype that read responses throw when expected cached data is absent.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;

public class FFExceptionNotCached extends FFException
{
    public FFExceptionNotCached(String msg)
    {
        super(msg);
    }
}
