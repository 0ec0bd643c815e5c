package com.elvano.push.apollo.io;

import java.nio.ByteBuffer;

/**
 * Buffer of the push protocol's packets: a 16-byte head (total length, protocol type, 8 reserved
 * bytes), then the body.
 */
public class AvaterIOPacketBuffer extends AbstractIOPacketBuffer {

    public static final int HEAD_SIZE = 16;

    public AvaterIOPacketBuffer(int size) {
        super(size);
    }

    public AvaterIOPacketBuffer(byte[] content) {
        super(content);
    }

    /**
     * The protocol type in a whole frame's head.
     */
    public static int getProtocolType(byte[] frame) {
        return ByteBuffer.wrap(frame).getInt(4);
    }
}
