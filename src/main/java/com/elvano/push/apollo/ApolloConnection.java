/*
 * Holds one TCP connection to a push server. connect tries each configured address in order. On
 * the first that accepts, it starts a reader and a PacketWriter thread that drains a queue of
 * outgoing packets. Received packets go through firePacket to the listeners registered for their
 * class. I/O errors from either side go through notifyConnectionError. Both error and deliberate
 * close use shutdown, which reports whether the connection was open, so connection listeners hear
 * of a close only once per connect.
 */
package com.elvano.push.apollo;

import android.content.Context;
import android.os.SystemClock;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.common.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A socket connection to the first reachable push server of its configurations. A reader thread
 * parses the packets that arrive; a writer thread sends the queued ones.
 */
public class ApolloConnection {
    /**
     * Milliseconds allowed for each address before the next one is tried.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private final List<ConnectionConfiguration> mConfigs;
    /**
     * Keyed by listener, so registering the same listener again replaces its packet class rather
     * than adding a second entry.
     */
    private final Map<PacketListener, Class<? extends AbstractApolloIOPacket>> packetListeners =
            new ConcurrentHashMap<PacketListener, Class<? extends AbstractApolloIOPacket>>();
    /**
     * Copy-on-write, so listeners can be added while another thread is iterating to report a
     * close.
     */
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

    Socket socket;
    PacketWriter packetWriter;
    volatile long lastAliveTime;
    private ApolloPackageReader packetReader;
    /**
     * Volatile because the writer thread tests it through isConnected while shutdown clears it
     * from other threads.
     */
    private volatile boolean connected;

    public ApolloConnection(Context context, List<ConnectionConfiguration> configs) {
        mConfigs = configs;
    }

    /**
     * Tries the configurations in order and starts reading and writing on the first that connects.
     */
    public void connect() throws ApolloException {
        // Stops at the first address that connects; each failed candidate socket is closed before
        // the next one is tried.
        for (ConnectionConfiguration config : mConfigs) {
            Socket candidate = new Socket();
            try {
                candidate.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT);
                socket = candidate;
                LogUtils.print("connected to " + config);
                break;
            } catch (IOException e) {
                LogUtils.print("connect " + config + " failed: " + e.getMessage());
                closeQuietly(candidate);
            }
        }
        if (socket == null) {
            throw new ApolloException("no push server reachable of " + mConfigs);
        }
        try {
            packetWriter = new PacketWriter(socket.getOutputStream());
        } catch (IOException e) {
            // Closes the socket that did connect, because no writer will ever own it.
            closeQuietly(socket);
            throw new ApolloException(e);
        }
        // Counts the connection as alive from the moment it opened, using the monotonic clock,
        // which is unaffected by wall-clock changes.
        lastAliveTime = SystemClock.elapsedRealtime();
        // Set before the threads start, because the writer loop exits at once while isConnected is
        // false.
        connected = true;
        packetReader = new ApolloPackageReader(this);
        packetReader.startup();
        packetWriter.start();
    }

    public boolean isConnected() {
        return connected && socket != null && !socket.isClosed();
    }

    public void addPacketListener(PacketListener listener, Class<? extends AbstractApolloIOPacket> packetType) {
        // A null type registers the listener for every packet, since every packet is an
        // AbstractApolloIOPacket.
        packetListeners.put(listener, packetType == null ? AbstractApolloIOPacket.class : packetType);
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * Queues the packet for the writer thread.
     */
    public void sendPacket(AbstractApolloIOPacket packet) throws ApolloException {
        if (!isConnected()) {
            throw new ApolloException("not connected");
        }
        // Returns once the packet is queued; a later write failure reaches listeners, not this
        // caller.
        packetWriter.sendPacket(packet);
    }

    /**
     * With ifNeedWait, the packet is written before this returns.
     */
    public void sendPacket(AbstractApolloIOPacket packet, boolean ifNeedWait) throws ApolloException {
        if (!ifNeedWait) {
            sendPacket(packet);
        } else if (!isConnected()) {
            throw new ApolloException("not connected");
        } else {
            try {
                // Writes on the caller's thread. write is synchronized with the writer thread, so
                // two packets' bytes never interleave, but this packet can go out ahead of ones
                // still queued.
                packetWriter.write(packet);
            } catch (IOException e) {
                // A failed direct write closes the connection and notifies listeners before the
                // exception reaches the caller.
                notifyConnectionError(e);
                throw new ApolloException(e);
            }
        }
    }

    /** A reply that was waited for has come. */
    void receiveExpected() {
        LogUtils.print("receive expected, alive at " + lastAliveTime);
    }

    /** The server refused a request. */
    void receiveError(String code, String message) {
        LogUtils.print("receive error: code=" + code + " " + message);
    }

    /**
     * Closes the socket without telling the server; listeners get connectionClosed.
     */
    public void disconnectWithoutPresence() {
        if (shutdown()) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosed();
            }
        }
    }

    void firePacket(AbstractApolloIOPacket packet) {
        for (Map.Entry<PacketListener, Class<? extends AbstractApolloIOPacket>> entry : packetListeners.entrySet()) {
            // Matches by class, so a listener registered for a base type also gets its subtypes;
            // listeners run on the calling thread, in no set order.
            if (entry.getValue().isInstance(packet)) {
                entry.getKey().processPacket(packet);
            }
        }
    }

    void notifyConnectionError(Exception e) {
        LogUtils.print("connection error: " + e);
        // The reader and the writer can both fail on one broken socket; only the first to reach
        // shutdown fires connectionClosedOnError.
        if (shutdown()) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosedOnError(e);
            }
        }
    }

    /**
     * Stops reader and writer and closes the socket; false when it was closed already.
     */
    private synchronized boolean shutdown() {
        // Read and cleared under the lock, so among concurrent callers only one sees true for each
        // open connection.
        boolean wasConnected = connected;
        connected = false;
        if (packetReader != null) {
            packetReader.shutdown();
        }
        if (packetWriter != null) {
            // The interrupt unblocks queue.take in the writer, which then leaves its loop.
            packetWriter.interrupt();
        }
        if (socket != null) {
            // Closing the socket also makes any read blocked on it throw a SocketException.
            closeQuietly(socket);
        }
        return wasConnected;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes queued packets in order on its own thread.
     */
    class PacketWriter extends Thread {
        private final OutputStream out;
        private final BlockingQueue<AbstractApolloIOPacket> queue = new LinkedBlockingQueue<AbstractApolloIOPacket>();

        PacketWriter(OutputStream out) {
            super("Apollo packet writer");
            // Daemon, so a writer blocked on an empty queue does not keep the process alive.
            setDaemon(true);
            this.out = out;
        }

        public void sendPacket(AbstractApolloIOPacket packet) {
            // The queue is unbounded, so offer always succeeds without blocking.
            queue.offer(packet);
        }

        synchronized void write(AbstractApolloIOPacket packet) throws IOException {
            ByteBuffer buffer = packet.toByteBuffer();
            // Copies exactly the remaining bytes, which is the part of the buffer that
            // toByteBuffer exposes for sending.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            LogUtils.printByte("write", bytes);
            out.write(bytes);
            // Flushes every packet so it leaves at once instead of waiting for more data.
            out.flush();
        }

        @Override
        public void run() {
            try {
                // take blocks until a packet arrives or the thread is interrupted; packets still
                // queued when the loop ends are never sent.
                while (isConnected()) {
                    write(queue.take());
                }
            } catch (InterruptedException ignored) {
            } catch (IOException e) {
                notifyConnectionError(e);
            }
        }
    }
}
