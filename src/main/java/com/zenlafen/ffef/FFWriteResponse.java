/*
 * Carries an executed write's returned object(s) or its queued operation.
 */
package com.zenlafen.ffef;

import java.util.List;

public interface FFWriteResponse extends FFResponse {
    <T> T getObj();
    <T> List<T> getObjs();
    FFQueuedOperation getQueuedOperation();
}
