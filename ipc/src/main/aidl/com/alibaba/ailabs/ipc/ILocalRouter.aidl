package com.alibaba.ailabs.ipc;

import android.os.Bundle;
import com.alibaba.ailabs.ipc.event.Event;

/**
 * What a MultiRouter calls on the LocalRouter of each process registered with it.
 */
interface ILocalRouter {
    void onConnMultiRouter(IBinder multiRouter);

    void onUnregisterRemoteServer(String serverName);

    void onEvent(in Event event);

    Bundle onCommu(int method, in Bundle data);
}
