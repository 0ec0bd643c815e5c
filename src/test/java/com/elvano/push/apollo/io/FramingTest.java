/*
 * Checks the byte layout of push-protocol frames and how FramedInputStream splits a stream into
 * them. Client packets are turned into bytes, joined and read back one frame at a time through a
 * stream built on a 16-byte head whose first int is the total length. Server packets are instead
 * handed frames built here with the same layout. The last test covers a stream that ends inside a
 * frame and a length field smaller than the head.
 */
package com.elvano.push.apollo.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elvano.push.Cs;
import com.elvano.push.apollo.packages.ApolloPingC2S;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserC2S;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class FramingTest {
    /** The head as the client's packet reader reads it: 16 bytes, the total length first. */
    private final AbstractIOPacketMetaData head = new AbstractIOPacketMetaData() {
        @Override
        public int getHeaderSize() {
            return 16;
        }

        @Override
        protected int decodeLength(ByteBuffer buffer) {
            return buffer.getInt(0);
        }
    };

    private static byte[] bytes(AbstractApolloIOPacket packet) {
        ByteBuffer buffer = packet.toByteBuffer();
        // Sized from the buffer's position to its limit, so the array holds exactly the encoded
        // packet.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private static byte[] frame(int type, Cs.Message body) {
        byte[] bytes = body.toByteArray();
        // Uses the layout the client must produce: total length (head plus body), protocol type,
        // eight zero bytes, then the body. A 10-byte body gives a leading int of 26; because
        // allocate sizes the buffer exactly, array() has no spare bytes.
        return ByteBuffer.allocate(16 + bytes.length).putInt(16 + bytes.length).putInt(type).putLong(0).put(bytes).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private byte[] read(FramedInputStream frames, ByteArrayInputStream in) throws IOException {
        // Relies on available() giving the size of the frame readPacket has just taken, so the
        // copy is exactly one frame.
        frames.readPacket(in);
        byte[] frame = new byte[frames.available()];
        frames.read(frame);
        return frame;
    }

    @Test
    public void clientPacketsAreFramedWithLengthTypeReservedBytesAndBody() throws IOException {
        byte[] login = bytes(new ApolloSetUserC2S(Cs.C2S_Login.newBuild(10001, "玩家 u42")));
        byte[] ping = bytes(new ApolloPingC2S());
        FramedInputStream frames = new FramedInputStream(head, true);
        // Both packets share one stream, so the second read only lines up if the first took
        // exactly the byte count its length field named.
        ByteArrayInputStream in = new ByteArrayInputStream(concat(login, ping));

        byte[] first = read(frames, in);
        assertArrayEquals(login, first);
        // The leading int is the frame's byte count, head included.
        assertEquals(login.length, ByteBuffer.wrap(first).getInt());
        assertEquals(1000, AvaterIOPacketBuffer.getProtocolType(first));
        // Bytes 8 to 15 are the reserved part of the head and must be zero.
        assertEquals(0, ByteBuffer.wrap(first).getLong(8));
        Cs.C2S_Login body = Cs.C2S_Login.newBuild(Arrays.copyOfRange(first, 16, first.length));
        assertEquals(10001, body.getAppId());
        assertEquals("玩家 u42", body.getUserId());
        byte[] second = read(frames, in);
        // A ping has no body, so its frame is the 16-byte head alone.
        assertEquals(16, second.length);
        assertEquals(1004, AvaterIOPacketBuffer.getProtocolType(second));
    }

    @Test
    public void serverFramesReadBackAsTheirPackets() {
        ApolloPushPacketS2C push = new ApolloPushPacketS2C();
        push.init(frame(1003, Cs.S2C_PushMessage.newBuild(501, 10001, "{\"type\":\"1\",\"msg\":\"你好\"}")));
        ApolloSetUserS2C login = new ApolloSetUserS2C();
        login.init(frame(1001, Cs.S2C_Login.newBuild(0)));

        assertEquals(1003, push.getProtocolType());
        assertEquals(501, push.getS2CPushMessage().getMessageId());
        assertEquals(10001, push.getS2CPushMessage().getAppId());
        assertEquals("{\"type\":\"1\",\"msg\":\"你好\"}", push.getS2CPushMessage().getInfo());
        assertEquals(0, login.getS2CLogin().getRet());
    }

    @Test
    public void aStreamEndingInsideAFrameOrALengthShorterThanTheHeadFails() {
        byte[] login = bytes(new ApolloSetUserC2S(Cs.C2S_Login.newBuild(10001, "u42")));
        FramedInputStream frames = new FramedInputStream(head, true);

        // Dropping the last byte leaves the body one byte short, which must end in EOFException
        // rather than a partial frame.
        assertThrows(EOFException.class, () -> frames.readPacket(new ByteArrayInputStream(Arrays.copyOf(login, login.length - 1))));
        // A length of 8 is below the 16-byte head size, so the frame cannot hold even its own
        // head; past the type field the head is all zero.
        byte[] shortLength = ByteBuffer.allocate(16).putInt(8).putInt(1005).array();
        assertThrows(IOException.class, () -> frames.readPacket(new ByteArrayInputStream(shortLength)));
    }
}
