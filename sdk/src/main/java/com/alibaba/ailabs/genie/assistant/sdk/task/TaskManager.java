/*
 * Sends start and stop requests to a remote task server reached through the IPC router, using one
 * shared instance. Both requests go out through callAsynMethod and return nothing to the caller.
 */
package com.alibaba.ailabs.genie.assistant.sdk.task;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class TaskManager extends CommuClient {
    private static volatile TaskManager sInstance;
    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.task";

    private static final int START = 1;
    private static final int STOP = 2;

    public static TaskManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (TaskManager.class) {
                if (null == sInstance) {
                    sInstance = new TaskManager(context);
                }
            }
        }
        return sInstance;
    }

    private TaskManager(Context context) {
        super(context);
    }

    /**
     * TaskClient registers for this server's status changes under this name.
     */
    public static String getServerName() {
        return SERVER_NAME;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        final Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }

    /**
     * 执行任务
     *
     * @param type
     * @param binder
     * @param clientId
     * @param clientKey
     */
    public void start(int type, IBinder binder, String clientId, String clientKey) {
        Bundle param = getBundle(null, clientId, binder);
        param.putInt("t", type);
        if (null != clientKey) {
            param.putString("ck", clientKey);
        }
        callAsynMethod(START, param);
    }

    /**
     * Only the client id is sent, so it must match the clientId given to start.
     */
    public void stop(String client) {
        Bundle param = getBundle(client);
        callAsynMethod(STOP, param);
    }

}
