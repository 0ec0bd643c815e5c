/*
 * Base of a connection's packet reader. init builds a daemon thread that runs the subclass's
 * parsePackets, and startup starts it. shutdown only sets the volatile done flag and does not
 * interrupt the thread. Parsed packets reach the connection's listeners through processPacket, and
 * read failures reach it through notifyConnectionError.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;

/**
 * Reads packets of a connection on a thread of its own and hands them to its packet listeners.
 */
abstract class IOPackageReader {
    protected final ApolloConnection connection;
    protected volatile boolean done;
    private Thread readerThread;

    protected IOPackageReader(ApolloConnection connection) {
        this.connection = connection;
    }

    public void init() {
        done = false;
        readerThread = new Thread("Apollo packet reader") {
            @Override
            public void run() {
                parsePackets(this);
            }
        };
        readerThread.setDaemon(true);
    }

    public void startup() {
        // Starts the thread that init built, so init must run first; a Thread can be started only
        // once, so each startup needs a fresh init.
        readerThread.start();
    }

    public void shutdown() {
        done = true;
    }

    protected abstract void parsePackets(Thread readPacketTread);

    protected void processPacket(AbstractApolloIOPacket packet) {
        connection.firePacket(packet);
    }

    protected void notifyConnectionError(Exception e) {
        done = true;
        connection.notifyConnectionError(e);
    }
}
