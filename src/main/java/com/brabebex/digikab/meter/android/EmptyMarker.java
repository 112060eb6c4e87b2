package com.brabebex.digikab.meter.android;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface EmptyMarker {
}
