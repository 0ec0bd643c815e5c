/*
 * Checked exception that DbUtils throws, keeping the SQL or reflection failure as its cause.
 */
package com.elvano.pushUtils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
