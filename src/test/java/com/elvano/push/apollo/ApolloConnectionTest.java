/*
 * Socket-level tests of ApolloConnection and ConnectionManager against a loopback ServerSocket
 * that plays the gate. The frames seen here begin with a 16-byte header: an int total length that
 * counts the header, an int packet type and an 8-byte field, followed by the body. The packet and
 * connection listeners put packets and the strings "closed" or "error" into a blocking queue,
 * which tests poll with timeouts so a missing event fails instead of hanging.
 */
package com.elvano.push.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPingC2S;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApolloConnectionTest {
    /**
     * Port 0 picks a free port; backlog 5; bound to loopback only. The constructor declares throws
     * for this initialiser.
     */
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    public ApolloConnectionTest() throws Exception {
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    private ApolloConnection connectSkippingAClosedPort() throws Exception {
        // The port is bound and closed at once, so nothing listens on it and connect must move on
        // to the second configuration.
        ServerSocket closed = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        closed.close();
        ApolloConnection connection = new ApolloConnection(null, List.of(
                new ConnectionConfiguration("127.0.0.1", closed.getLocalPort(), ""),
                new ConnectionConfiguration("127.0.0.1", server.getLocalPort(), "")));
        // Every received packet goes into the queue; the second argument, the filter, is null.
        connection.addPacketListener(events::add, null);
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
                events.add("closed");
            }

            public void connectionClosedOnError(Exception e) {
                events.add("error");
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
            }

            public void reconnectionFailed(Exception e) {
            }
        });
        connection.connect();
        return connection;
    }

    @Test
    public void connectsToTheFirstReachableServerAndExchangesPackets() throws Exception {
        ApolloConnection connection = connectSkippingAClosedPort();
        Socket peer = server.accept();

        connection.sendPacket(new ApolloPingC2S(), true);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        // A ping is a header alone: length 16 and packet type 1004.
        assertEquals(16, in.readInt());
        assertEquals(1004, in.readInt());
        byte[] body = Cs.S2C_Login.newBuild(1).toByteArray();
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // A login reply, packet type 1001, has a length that counts the 16 header bytes plus the
        // body, and 0 in the 8-byte field.
        out.writeInt(16 + body.length);
        out.writeInt(1001);
        out.writeLong(0);
        out.write(body);
        out.flush();

        Object received = events.poll(5, TimeUnit.SECONDS);
        assertTrue(received instanceof ApolloSetUserS2C);
        // The reader turns the frame into an ApolloSetUserS2C carrying the body's ret of 1.
        assertEquals(1, ((ApolloSetUserS2C) received).getS2CLogin().getRet());
        assertTrue(connection.isConnected());
    }

    @Test
    public void aServerThatGoesAwayIsReportedAsAnErrorAndDisconnectTellsOnlyOnce() throws Exception {
        ApolloConnection connection = connectSkippingAClosedPort();
        // The peer is accepted and closed at once, so the connection's next read fails.
        server.accept().close();

        // A peer that goes away is reported as "error", not "closed".
        assertEquals("error", events.poll(5, TimeUnit.SECONDS));
        assertFalse(connection.isConnected());
        connection.disconnectWithoutPresence();
        // Disconnecting after that error must not queue another event within 200 ms.
        assertEquals(null, events.poll(200, TimeUnit.MILLISECONDS));
        // Sending after the disconnect throws ApolloException.
        assertThrows(ApolloException.class, () -> connection.sendPacket(new ApolloPingC2S()));
    }

    @Test
    public void aManagerWithoutAConnectionIsNotAliveAndFailsToPing() {
        ConnectionManager manager = new ConnectionManager();

        assertFalse(manager.isConnectionAlived());
        // Pinging without a connection throws ApolloException.
        assertThrows(ApolloException.class, manager::ping);
    }

    @Test
    public void noReachableServerFailsToConnect() throws Exception {
        // The listening socket is closed first, so the only configured port refuses the
        // connection.
        server.close();
        ApolloConnection connection = new ApolloConnection(null,
                List.of(new ConnectionConfiguration("127.0.0.1", server.getLocalPort(), "")));

        assertThrows(ApolloException.class, connection::connect);
        assertFalse(connection.isConnected());
    }
}
