package com.elvano.push.apollo;

/**
 * What ConnectionManager is asked to do: 1 connect, 2 disconnect.
 */
public class ConnectionBehaviorRequest {
    public int requestType;
}
