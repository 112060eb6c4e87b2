/*
 * Declares no members, and as a final class it cannot be subclassed.
 */
package com.brabebex.digikab.meter.android;

public final class MeterConstants {
}
