package pushserver;

import com.elvano.push.Cs;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push server, on 127.0.0.1. Its HTTP side answers /gates with the address of
 * its socket side (reach it by pointing http.proxyHost/http.proxyPort at getGatesPort()). The
 * socket side speaks the push protocol: frames of a 16-byte head (total length, protocol type,
 * 8 zero bytes) and a Cs body. A login (1000) of an app id it was started with gets ret 1, any
 * other ret 0 (1001); a keep-alive (1004) is answered (1005); receipts (1002) are recorded;
 * push() sends a message (1003) to the client logged in for that app id.
 */
public class PushServer implements Closeable {
    private final Set<Integer> appIds;
    private final ServerSocket socketServer;
    private final HttpServer gates;
    private final Map<Integer, Client> loggedIn = new ConcurrentHashMap<Integer, Client>();
    private final List<Client> open = new CopyOnWriteArrayList<Client>();
    private final List<String> logins = new CopyOnWriteArrayList<String>();
    private final List<Cs.C2S_PushMessage> receipts = new CopyOnWriteArrayList<Cs.C2S_PushMessage>();
    private final AtomicInteger keepAlives = new AtomicInteger();

    private PushServer(Integer... appIds) throws IOException {
        this.appIds = new HashSet<Integer>(Arrays.asList(appIds));
        socketServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        gates = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gates.createContext("/gates", exchange -> {
            byte[] answer = ("127.0.0.1:" + socketServer.getLocalPort()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public static PushServer start(Integer... appIds) throws IOException {
        PushServer server = new PushServer(appIds);
        server.gates.start();
        Thread acceptor = new Thread(server::accept, "push server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getGatesPort() {
        return gates.getAddress().getPort();
    }

    /** Each login as "appId:userId:ret". */
    public List<String> getLogins() {
        return logins;
    }

    public List<Cs.C2S_PushMessage> getReceipts() {
        return receipts;
    }

    public int getKeepAlives() {
        return keepAlives.get();
    }

    public int getOpenConnections() {
        return open.size();
    }

    /**
     * Sends the message to the client logged in for appId; false when there is none.
     */
    public boolean push(int messageId, int appId, String info) throws IOException {
        Client client = loggedIn.get(appId);
        if (client == null) {
            return false;
        }
        client.send(1003, Cs.S2C_PushMessage.newBuild(messageId, appId, info).toByteArray());
        return true;
    }

    @Override
    public void close() throws IOException {
        gates.stop(0);
        socketServer.close();
        for (Client client : open) {
            client.socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Client client = new Client(socketServer.accept());
                open.add(client);
                Thread thread = new Thread(client::serve, "push server client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private class Client {
        private final Socket socket;
        private final DataOutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readInt();
                    int type = in.readInt();
                    in.readLong();
                    byte[] body = new byte[length - 16];
                    in.readFully(body);
                    if (type == 1000) {
                        Cs.C2S_Login login = Cs.C2S_Login.newBuild(body);
                        int ret = appIds.contains(login.getAppId()) ? 1 : 0;
                        logins.add(login.getAppId() + ":" + login.getUserId() + ":" + ret);
                        if (ret == 1) {
                            loggedIn.put(login.getAppId(), this);
                        }
                        send(1001, Cs.S2C_Login.newBuild(ret).toByteArray());
                    } else if (type == 1002) {
                        receipts.add(Cs.C2S_PushMessage.newBuild(body));
                    } else if (type == 1004) {
                        keepAlives.incrementAndGet();
                        send(1005, new byte[0]);
                    }
                }
            } catch (IOException closed) {
                // the client went away
            } finally {
                open.remove(this);
                loggedIn.values().remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(int type, byte[] body) throws IOException {
            out.writeInt(16 + body.length);
            out.writeInt(type);
            out.writeLong(0);
            out.write(body);
            out.flush();
        }
    }
}
