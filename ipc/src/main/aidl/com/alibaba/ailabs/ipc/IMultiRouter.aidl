package com.alibaba.ailabs.ipc;

import android.os.Bundle;
import com.alibaba.ailabs.ipc.event.Event;

/**
 * The router that a MultiProvider hands out: it keeps the LocalRouters and the servers of every
 * process that registers with it, and forwards events between them.
 */
interface IMultiRouter {
    void registerLocalRouter(int pid, String pkgName, IBinder localRouter, in Bundle data);

    void registerRemoteServer(String serverName, IBinder remoteServer, in Bundle data);

    void unregisterRemoteServer(String serverName);

    IBinder getServer(String serverName);

    void publish(in Event event);

    Bundle onCommu(int method, in Bundle data);
}
