package com.elvano.push.apollo.io;

import java.nio.ByteBuffer;

/**
 * A packet's bytes, read from a received frame or written into a buffer of the packet's size.
 */
public abstract class AbstractIOPacketBuffer {
    protected ByteBuffer buffer;

    public AbstractIOPacketBuffer(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    public AbstractIOPacketBuffer(byte[] content) {
        buffer = ByteBuffer.wrap(content);
    }

    /**
     * Readies the buffer for use from its start.
     */
    public void init() {
        buffer.rewind();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public int remaining() {
        return buffer.remaining();
    }

    public void writeInt(int value) {
        buffer.putInt(value);
    }

    public void writeBytes(byte[] bytes) {
        buffer.put(bytes);
    }

    /**
     * What has been written, ready to be sent.
     */
    public ByteBuffer toByteBuffer() {
        buffer.flip();
        return buffer;
    }
}
