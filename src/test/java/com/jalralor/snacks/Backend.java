package com.jalralor.snacks;

import com.jalralor.snacks.server.SnacksServer;

import java.io.IOException;

/**
 * The backend stand-in for tests and the start driver: started once on a free loopback port, with
 * the app's setting ({@code snacks.server}) pointed at it before the application is created.
 */
public final class Backend {
    private static SnacksServer sServer;

    private Backend() {
    }

    public static synchronized SnacksServer start() throws IOException {
        if (sServer == null) {
            sServer = SnacksServer.start(0);
            sServer.setLogging(false);
            System.setProperty("snacks.server", sServer.url());
        }
        return sServer;
    }
}
