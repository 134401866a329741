// Stand-in for the device camera engine SDK, which can't be had here: it hands out the engine's
// clients by service name.
package com.alibaba.ailabs.avesdk;

import com.alibaba.ailabs.acamera.IACameraCallback;

import java.util.HashMap;
import java.util.Map;

public class AVEClientSdk {
    private static final Map<String, AVEClient> sServices = new HashMap<>();

    /**
     * A new client of the named service that reports to the callback; it is the service's
     * current client from then on.
     */
    public static synchronized AVEClient getAVEService(String name, IACameraCallback callback) {
        AVEClient client = new AVEClient(callback);
        sServices.put(name, client);
        return client;
    }

    /**
     * The named service's current client, as the device side sees it; null before any.
     */
    public static synchronized AVEClient getService(String name) {
        return sServices.get(name);
    }
}
