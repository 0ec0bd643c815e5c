/*
 * Parses one stored server address into ip and port.
 */
package com.elvano.push.common.utils;

/**
 * A push server address, stored as "ip_port".
 */
public class IpPort {
    private final String ip;
    private final int port;

    /**
     * "host_8080" gives ip "host" and port 8080; with no underscore the whole string is the ip and
     * port is 0; a non-numeric port throws NumberFormatException.
     */
    public IpPort(String ipPort) {
        int split = ipPort.lastIndexOf('_');
        ip = split < 0 ? ipPort : ipPort.substring(0, split);
        port = split < 0 ? 0 : Integer.parseInt(ipPort.substring(split + 1).trim());
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
