package com.elvano.push.handler.filter;

import com.elvano.push.command.CommandHandler;

/**
 * Gives a packet handler the CommandHandler that its packets came through.
 */
public class PushFilter {
    private final CommandHandler mProtocal;

    public PushFilter(CommandHandler protocal) {
        mProtocal = protocal;
    }

    public CommandHandler getProtocal() {
        return mProtocal;
    }
}
