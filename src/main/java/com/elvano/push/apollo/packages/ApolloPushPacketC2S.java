/*
 * Wraps a C2S_PushMessage as packet type 1002, with its serialised fields as the body.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;

/**
 * 1002: reports the state of a pushed message.
 */
public class ApolloPushPacketC2S extends AbstractApolloIOPacket {

    private static final long serialVersionUID = 1L;

    public ApolloPushPacketC2S(Cs.C2S_PushMessage c2SPushMessage) {
        super(1002, c2SPushMessage);
    }
}
