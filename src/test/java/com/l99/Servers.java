package com.l99;

import backend.BackendServer;
import im.ImServer;

/**
 * Brings up the stand-in servers of stubs/servers in this process, once: the IM server on the port
 * the app's settings default to (1883) and the backend on a free port, which the app reads from the
 * l99.backend setting (ApiClient2.backendOr).
 */
public final class Servers {
    private static ImServer im;
    private static BackendServer backend;

    private Servers() {
    }

    public static synchronized void start() throws Exception {
        if (im == null) {
            im = new ImServer(1883);
        }
        if (backend == null) {
            backend = new BackendServer(0, "stubs/servers/backend/data.json").start();
            System.setProperty("l99.backend", backend.url());
        }
    }
}
