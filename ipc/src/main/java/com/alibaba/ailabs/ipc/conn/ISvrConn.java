package com.alibaba.ailabs.ipc.conn;

import android.os.IBinder;

/**
 * Callback for a named remote service whose binder appeared or went away.
 */
public interface ISvrConn {

	/**
	 * on remote service status change
	 * 
	 * @param serverName
	 * @param binder null is disconnected
	 */
	public void onServerStatusChange(String serverName, IBinder binder);

}
