/*
 * Holds the outcome of a write request as values set once in the constructor and returned by the
 * getters. The ZenlaFen instance is not stored; it is read from the originating request on each
 * call.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFWriteResponse;

import java.util.List;

/**
 * FFHttpWriteResponse implements the FFWriteResponse interface.
 *
 */
public class FFHttpWriteResponse implements FFWriteResponse {

    private FFHttpWriteRequest request;
    private Object obj;
    private FFQueuedOperation op;
    private List objs;
    private String statusMessage;

    public FFHttpWriteResponse(FFHttpWriteRequest request, Object obj, FFQueuedOperation op, List objs, String statusMessage) {
        this.request = request;
        this.obj = obj;
        this.op = op;
        this.objs = objs;
        this.statusMessage = statusMessage;
    }

    @Override
    public FFQueuedOperation getQueuedOperation() {
        return op;
    }

    @Override
    public <T> T getObj() {
        // The cast is unchecked, so a wrong type T surfaces as a ClassCastException where the
        // caller assigns the result, not here.
        return (T)obj;
    }

    @Override
    public <T> List<T> getObjs() {
        return objs;
    }

    @Override
    public ZenlaFenHttpImpl getFF() {
        return request.getFF();
    }

    @Override
    public String getStatusMessage() {
        return statusMessage;
    }

}
