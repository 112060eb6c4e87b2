package com.brabebex.digikab.meter.android.vo.ff;

/**
 * Registered with the backend mapper; carries no fields the app reads.
 */
public class UserMetricsDTO {
}
