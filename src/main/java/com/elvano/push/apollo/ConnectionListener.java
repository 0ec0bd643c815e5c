/*
 * Callbacks about an ApolloConnection being closed, failing, or reconnecting.
 */
package com.elvano.push.apollo;

public interface ConnectionListener {

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
