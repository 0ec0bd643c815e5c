package com.elvano.push.command;

import java.io.Serializable;

/**
 * A request to the push service; it travels to the service as an intent extra.
 */
public abstract class Command implements Serializable {
    private static final long serialVersionUID = 1L;
}
