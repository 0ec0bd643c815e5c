package com.elvano.push.apollo.io;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A packet of the push protocol; it travels to the service as an intent extra.
 */
public interface IOPacket extends Serializable {

    ByteBuffer toByteBuffer();
}
