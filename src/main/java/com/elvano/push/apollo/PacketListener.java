/*
 * Receives each packet whose class matches the type it was registered with.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;

public interface PacketListener {

    void processPacket(AbstractApolloIOPacket packet);
}
