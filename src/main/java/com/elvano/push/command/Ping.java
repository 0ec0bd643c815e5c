/*
 * Keep-alive command whose equals and hashCode make every Ping interchangeable, so a set holds at
 * most one.
 */
package com.elvano.push.command;

/**
 * Keep-alive request; all pings are equal.
 */
public class Ping extends Command {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object o) {
        return o instanceof Ping;
    }

    @Override
    public int hashCode() {
        return Ping.class.hashCode();
    }
}
