package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 1000: logs a user of an app in.
 */
public class ApolloSetUserC2S extends AbstractApolloIOPacket {

    private static final long serialVersionUID = 1L;

    private byte[] body;

    public ApolloSetUserC2S(Cs.C2S_Login c2SLogin) {
        protocolType = 1000;
        body = c2SLogin.toByteArray();
    }

    @Override
    protected void readBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        body = buffer.readBytes(buffer.remaining());
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        buffer.writeBytes(body);
    }

    @Override
    protected int calculatePacketSize() {
        return super.calculatePacketSize() + body.length;
    }
}
