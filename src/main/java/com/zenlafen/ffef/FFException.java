/*
 * Checked exception for the library's failures that can also carry an HTTP status code beside the
 * usual message and cause; toString reports both the code and the message.
 */
package com.zenlafen.ffef;

public class FFException extends Exception {
    /**
     * Stays -1 when a constructor without a status argument is used, so -1 means no HTTP status
     * was recorded.
     */
    private int httpStatusCode = -1;

    public FFException(String s) {
        super(s);
    }

    public FFException(String s, int httpStatusCode) {
        super(s);
        this.httpStatusCode = httpStatusCode;
    }

    public FFException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public FFException(String s, Throwable throwable, int httpStatusCode) {
        super(s, throwable);
        this.httpStatusCode = httpStatusCode;
    }

    public FFException(Throwable throwable) {
        super(throwable);
    }

    public FFException(Throwable throwable, int httpStatusCode) {
        super(throwable);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String toString() {
        return "FFException{" +
                "httpStatusCode=" + httpStatusCode +
                ", message=" + getMessage() +
                '}';
    }
}
