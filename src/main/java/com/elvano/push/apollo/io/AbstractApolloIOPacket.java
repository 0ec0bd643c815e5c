/*
 * Turns a push packet into bytes and back. writeHead computes packetLength from
 * calculatePacketSize just before writing it, so the length counts head plus body. initHead reads
 * the same two ints back and skips the reserved bytes. readBody then takes every byte left in the
 * buffer as the body.
 */
package com.elvano.push.apollo.io;

import com.elvano.push.Cs;

import java.io.UnsupportedEncodingException;

/**
 * A push protocol packet: the head is the total length, the protocol type and 8 reserved zero
 * bytes, then the body. Packets that the client writes carry their message's bytes as the body;
 * the others read and write their own.
 */
public abstract class AbstractApolloIOPacket extends AbstractIOPacket<AvaterIOPacketBuffer> {

    private static final long serialVersionUID = 1L;

    protected int protocolType;

    protected int packetLength;

    /**
     * Empty rather than null, so a packet without a body still sizes and writes correctly.
     */
    protected byte[] body = new byte[0];

    protected AbstractApolloIOPacket() {
    }

    protected AbstractApolloIOPacket(int protocolType, Cs.Message message) {
        this.protocolType = protocolType;
        body = message.toByteArray();
    }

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
        // Skips the 8 reserved bytes that follow the two 4-byte ints.
        buffer.readBytes(AvaterIOPacketBuffer.HEAD_SIZE - 8);
    }

    @Override
    protected void writeHead(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        // Example: a C2S_Login with appId 7 and userId "ab" has an 8-byte body, so the length
        // written is 16 + 8 = 24.
        packetLength = calculatePacketSize();
        buffer.writeInt(packetLength);
        buffer.writeInt(protocolType);
        buffer.writeBytes(new byte[AvaterIOPacketBuffer.HEAD_SIZE - 8]);
    }

    @Override
    protected void readBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        // Takes every remaining byte, so the buffer must hold exactly one frame.
        body = buffer.readBytes(buffer.remaining());
    }

    @Override
    protected void writeBody(AvaterIOPacketBuffer buffer) throws UnsupportedEncodingException {
        buffer.writeBytes(body);
    }

    @Override
    protected int calculatePacketSize() {
        return AvaterIOPacketBuffer.HEAD_SIZE + body.length;
    }

    @Override
    protected void afterPacketWritten(AvaterIOPacketBuffer buffer) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " Head:[length=" + packetLength + ", protocolType=" + protocolType + "]";
    }
}
