package com.elvano.push.apollo.io;

import java.io.UnsupportedEncodingException;

/**
 * A push protocol packet: the head is the total length, the protocol type and 8 reserved zero
 * bytes; subclasses read and write the body.
 */
public abstract class AbstractApolloIOPacket extends AbstractIOPacket<AvaterIOPacketBuffer> {

    private static final long serialVersionUID = 1L;

    protected int protocolType;

    protected int packetLength;

    public int getProtocolType() {
        return protocolType;
    }

    @Override
    protected Class<AvaterIOPacketBuffer> getPacketBufferClass() {
        return AvaterIOPacketBuffer.class;
    }

    @Override
    protected void initHead(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        packetLength = buffer.readInt();
        protocolType = buffer.readInt();
        buffer.readBytes(AvaterIOPacketBuffer.HEAD_SIZE - 8);
    }

    @Override
    protected void writeHead(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        packetLength = calculatePacketSize();
        buffer.writeInt(packetLength);
        buffer.writeInt(protocolType);
        buffer.writeBytes(new byte[AvaterIOPacketBuffer.HEAD_SIZE - 8]);
    }

    /**
     * The head alone; packets with a body to write add its length.
     */
    @Override
    protected int calculatePacketSize() {
        return AvaterIOPacketBuffer.HEAD_SIZE;
    }

    @Override
    protected void afterPacketWritten(AvaterIOPacketBuffer buffer) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " Head:[length=" + packetLength + ", protocolType=" + protocolType + "]";
    }
}
