/*
 * Stand-in for the servers the app talks to: the ew platform server ("/ew/"), the SuperSDK server
 * ("/super/") and the CDN that serves their domain-config files (each under its own "cdn/" path). It
 * runs on this machine only; the bundled domain-config assets point the app at 127.0.0.1:18080.
 */
package com.melberel.ddjkr.server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Starts the server on the loopback port once; later calls return at once.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/ew/", new EwServerHandler());
        s.createContext("/super/", new SuperSdkServerHandler());
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        System.out.println("[server] stand-in server on http://127.0.0.1:" + port + "/");
    }

    /**
     * Runs the server alone: {@code StandInServer [port]}.
     */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }
}
