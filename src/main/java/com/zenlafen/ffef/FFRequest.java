/*
 * Lets any request, read or write, name the ZenlaFen that runs it.
 */
package com.zenlafen.ffef;

/**
 * Common part of read and write requests: the ZenlaFen instance that runs them.
 */
public interface FFRequest {
    ZenlaFen getFF();
}
