/*
 * Immutable on/off push command whose equality rests only on the requested state.
 */
package com.elvano.push.command;

/**
 * Switches push on or off; equal when the states are.
 */
public class StateCommand extends Command {
    private static final long serialVersionUID = 1L;
    private final boolean pushState;

    public StateCommand(boolean pushState) {
        this.pushState = pushState;
    }

    public boolean isPushState() {
        return pushState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StateCommand && ((StateCommand) o).pushState == pushState;
    }

    @Override
    public int hashCode() {
        // 1 for on, 0 for off, which matches equals, so the two possible commands hash apart.
        return pushState ? 1 : 0;
    }
}
