package com.l99;

import backend.BackendServer;
import im.ImServer;

import java.net.URI;

/**
 * Brings up the stand-in servers of stubs/servers in this process, once, on the ports that the
 * settings name (pom.xml sets them for every test run): the IM server on l99.im.port, which the
 * app's MQTT settings default to, and the backend on the port of l99.backend, which ApiClient2
 * reads. Call it from @BeforeClass, before the app talks to either.
 */
public final class Servers {
    private Servers() {
    }

    public static void start() throws Exception {
        // Each Robolectric sandbox loads this class anew: the JVM-wide properties tell them apart.
        synchronized (System.class) {
            if (System.getProperty("l99.servers.up") != null) {
                return;
            }
            new ImServer(Integer.getInteger("l99.im.port", 1883));
            int port = URI.create(System.getProperty("l99.backend", "http://127.0.0.1:18099/")).getPort();
            new BackendServer(port, "stubs/servers/backend/data.json").start();
            System.setProperty("l99.servers.up", "true");
        }
    }
}
