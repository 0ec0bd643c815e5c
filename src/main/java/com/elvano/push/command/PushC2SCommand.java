/*
 * Immutable report of one message's state for one app and user; all four values are fixed at
 * construction and only read back through getters.
 */
package com.elvano.push.command;

/**
 * Reports the state of a pushed message to the server (2: opened).
 */
public class PushC2SCommand extends Command {
    private static final long serialVersionUID = 1L;
    private final int appId;
    private final String userId;
    private final int msg_id;
    /**
     * Plain int code; the constructor takes any value without checking it.
     */
    private final int state;

    public PushC2SCommand(int appId, String userId, int msg_id, int state) {
        this.appId = appId;
        this.userId = userId;
        this.msg_id = msg_id;
        this.state = state;
    }

    public int getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public int getState() {
        return state;
    }
}
