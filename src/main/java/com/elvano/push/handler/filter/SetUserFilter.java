/*
 * A PushFilter subtype adding nothing beyond passing the CommandHandler up.
 */
package com.elvano.push.handler.filter;

import com.elvano.push.command.CommandHandler;

public class SetUserFilter extends PushFilter {

    public SetUserFilter(CommandHandler protocal) {
        super(protocal);
    }
}
