/*
 * Checked exception type that carries no state or message of its own.
 */
package com.brabebex.digikab.meter.android.exception;

public class ApiException extends Exception {

}
