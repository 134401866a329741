/*
 * Looks up a remote service binder by its server name.
 */
package com.alibaba.ailabs.ipc.remote;

import android.os.IBinder;

/**
 * 获取IPC远程服务
 */
public interface IRemoteMgr {
    IBinder getRemoteServer(String serverName);
}
