package com.elvano.push.apollo.io;

import java.nio.ByteBuffer;

/**
 * How a frame's head is laid out: its size, and the length that it gives.
 */
public abstract class AbstractIOPacketMetaData {

    public abstract int getHeaderSize();

    protected abstract int decodeLength(ByteBuffer header);
}
