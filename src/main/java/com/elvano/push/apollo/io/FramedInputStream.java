package com.elvano.push.apollo.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads whole frames from a stream; after readPacket, this stream gives the frame, head included.
 */
public class FramedInputStream extends ByteArrayInputStream {
    private final AbstractIOPacketMetaData metaData;
    private final boolean lengthIncludesHeader;

    /**
     * @param lengthIncludesHeader whether the length in the head counts the head too, or the body
     *                             alone
     */
    public FramedInputStream(AbstractIOPacketMetaData metaData, boolean lengthIncludesHeader) {
        super(new byte[0]);
        this.metaData = metaData;
        this.lengthIncludesHeader = lengthIncludesHeader;
    }

    /**
     * Blocks until a whole frame has been read; an end of stream inside it throws EOFException.
     */
    public void readPacket(InputStream in) throws IOException {
        DataInputStream input = new DataInputStream(in);
        int headerSize = metaData.getHeaderSize();
        byte[] header = new byte[headerSize];
        input.readFully(header);
        int length = metaData.decodeLength(ByteBuffer.wrap(header));
        int total = lengthIncludesHeader ? length : headerSize + length;
        if (total < headerSize) {
            throw new IOException("bad frame length " + length);
        }
        byte[] frame = new byte[total];
        System.arraycopy(header, 0, frame, 0, headerSize);
        input.readFully(frame, headerSize, total - headerSize);
        buf = frame;
        pos = 0;
        count = total;
        mark = 0;
    }
}
