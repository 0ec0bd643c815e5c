/*
 * Host and port of one push server; ApolloConnection.connect tries these in list order, and
 * toString gives host:port for its log and error messages.
 */
package com.elvano.push.apollo;

/**
 * One push server address to try.
 */
public class ConnectionConfiguration {
    private final String host;
    private final int port;
    private final String serviceName;
    private int allowNetworkType;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setAllowNetworkType(int allowNetworkType) {
        this.allowNetworkType = allowNetworkType;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
