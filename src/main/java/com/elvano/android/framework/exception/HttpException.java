/*
 * Checked exception that wraps the failure behind an HTTP request.
 */
package com.elvano.android.framework.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}
