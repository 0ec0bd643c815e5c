package com.elvano.push.apollo.packages;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;

import java.io.UnsupportedEncodingException;

/**
 * 1002: reports the state of a pushed message.
 */
public class ApolloPushPacketC2S extends AbstractApolloIOPacket {

    private static final long serialVersionUID = 1L;

    private byte[] body;

    public ApolloPushPacketC2S(Cs.C2S_PushMessage c2SPushMessage) {
        protocolType = 1002;
        body = c2SPushMessage.toByteArray();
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
