package testutil;

import server.BackendServer;

/**
 * One backend stand-in per test JVM, started on a free port on first use and never stopped: the app
 * keeps URLs built from G.serverUrl in statics, so every test must talk to the same server.
 */
public final class Backend {
    private static BackendServer server;
    private static int port;

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(0).start();
                port = server.getPort();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("leitner.server.url", server.getBaseUrl() + "/");
        return server;
    }

    /** A fresh stand-in on the same port, for a test that stopped the server to go offline. */
    public static synchronized BackendServer restart() {
        try {
            server = new BackendServer(port).start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return server;
    }
}
