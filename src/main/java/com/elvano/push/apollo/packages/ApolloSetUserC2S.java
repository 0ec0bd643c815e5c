package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;

/**
 * 1000: logs a user of an app in.
 */
public class ApolloSetUserC2S extends AbstractApolloIOPacket {

    private static final long serialVersionUID = 1L;

    public ApolloSetUserC2S(Cs.C2S_Login c2SLogin) {
        super(1000, c2SLogin);
    }
}
