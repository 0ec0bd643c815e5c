/*
 * Generic base for one packet type: handle forwards to onHandle, and the given filters are kept
 * for subclasses to read.
 */
package com.elvano.push.handler;

import com.elvano.push.handler.filter.PushFilter;

/**
 * Handles one kind of received packet.
 */
public abstract class BaseHandler<T> {
    protected final PushFilter[] filters;

    protected BaseHandler(PushFilter... filters) {
        this.filters = filters;
    }

    public void handle(T packet) {
        onHandle(packet);
    }

    public abstract void onHandle(T packet);
}
