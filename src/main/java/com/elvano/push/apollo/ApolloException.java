/*
 * Checked exception for push connection failures, carrying either a message or a cause.
 */
package com.elvano.push.apollo;

public class ApolloException extends Exception {

    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(Throwable cause) {
        super(cause);
    }
}
