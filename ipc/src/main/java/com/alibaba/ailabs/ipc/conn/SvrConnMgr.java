/*
 * Tracks, per service name, the listeners waiting on a remote binder and tells each of them when
 * it changes. add registers listeners and queues a delayed retry for keep-alive ones.
 * handleMessage fetches the binder from the remote manager, requeuing while it is missing or dead,
 * and passes a live one to onServerStatusChange. That method notifies listeners not yet told of
 * the binder, prunes collected ones and requeues a retry after a disconnect.
 */
package com.alibaba.ailabs.ipc.conn;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.remote.IRemoteMgr;
import com.alibaba.ailabs.ipc.utils.Consts;
import com.alibaba.ailabs.ipc.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvrConnMgr implements ISvrConn, Handler.Callback {

	private static final String TAG = "SvrMgr";

	private final Handler mHandler;
	private final IRemoteMgr mRemoteMgr;

	private static final int MSG_RETRY_GET_SERVER = 0;

	private final Map<String, SvrConnInfos> mServerConnections = new HashMap<>();

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_RETRY_GET_SERVER: {
			String serverName = (String) msg.obj;
			IRemoteMgr remoteMgr = mRemoteMgr;
			Handler handler = getHandler();
			// Clears other queued retries for this name so only the chain started here continues.
			handler.removeMessages(MSG_RETRY_GET_SERVER, serverName);
			SvrConnInfos connInfos = mServerConnections.get(serverName);
			// A name whose listeners were all removed has no group, so its retry chain ends here.
			if (connInfos == null) {
				break;
			}
			IBinder binder = remoteMgr.getRemoteServer(serverName);
			if (null == binder || !binder.isBinderAlive()) {
				// Passing true stores the advanced count, so each failed attempt moves the delay
				// one step along the Consts schedule.
				long timeout = getRetryTimeout(connInfos, true);
				Log.e(TAG, "check delay  = " + timeout + ",serverName = " + serverName + ", retry Count = "
				    + connInfos.getRetryCount());
				sendRetryMsg(serverName, timeout);
			} else {
			    // A live binder ends the retry chain and resets the count for the next disconnect;
			    // listeners not yet told of this binder are told now.
			    connInfos.setRetryCount(0);
				Log.e(TAG, "server name  = " + serverName + ",binder = " + binder);
				onServerStatusChange(serverName, binder);
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	public SvrConnMgr(Handler handler, IRemoteMgr mgr) {
		// Rebuilt on the given handler's looper with this class as callback, so retries run on
		// that looper's thread.
		mHandler = new Handler(handler.getLooper(), this);
		mRemoteMgr = mgr;
	}

	private Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onServerStatusChange(String serverName, IBinder binder) {
		SvrConnInfos connInfos = mServerConnections.get(serverName);
		if (connInfos == null) {
			return;
		}
		// Both a null binder and a binder whose process died count as disconnected.
		boolean isConnected = binder != null && binder.isBinderAlive();
		List<SvrConnInfo> listeners = connInfos.getConnsInfos();
		boolean isAwaysAlive = false;
		// Walks from the end so removing entry i does not skip the next one.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			SvrConnInfo svrConnInfo = listeners.get(i);
			ISvrConn listener = svrConnInfo.getListener();
			if (listener == null) {
				listeners.remove(i);
				Log.e(TAG, "status Change remove serverName = " + serverName + ", svrConnInfo = "
				    + svrConnInfo.toString());
			} else {
				// Latches true once any live listener asks to stay connected; collected listeners
				// are not counted.
				if (!isAwaysAlive) {
					isAwaysAlive = svrConnInfo.isAwaysAlive();
				}
				// A listener already told of this live binder is not told again.
				if (binder != null && binder == svrConnInfo.getBinder()) {
					continue;
				}
				svrConnInfo.setBinder(binder);
				Log.e(TAG, "status Change serverName = " + serverName + ", listener =" + listener
				    + ", isConnected = " + isConnected);
				listener.onServerStatusChange(serverName, binder);
			}
		}

		if (connInfos.isEmpty()) {
			mServerConnections.remove(serverName);
		} else {
			// After a disconnect, only a group with a keep-alive listener retries; the count is
			// read here but not stored.
			if (isAwaysAlive && !isConnected) {
				long timeout = getRetryTimeout(connInfos, false);
				Log.e(TAG, "retry delay  = " + timeout + ",serverName = " + serverName + "retryCount = "
				    +connInfos.getRetryCount());
				sendRetryMsg(serverName, timeout);
			}
		}
	}

	private void sendRetryMsg(String serverName, long timeout) {
		Handler handler = getHandler();
		// Drops the pending retry for this name first, so it is replaced rather than doubled and
		// the delay restarts.
		handler.removeMessages(MSG_RETRY_GET_SERVER, serverName);
		Message msg = Message.obtain(handler, MSG_RETRY_GET_SERVER, 0, 0, serverName);
		handler.sendMessageDelayed(msg, timeout);
	}

	/**
	 * 获取超时时间
	 * @param connInfos
	 * @param isChanged 是否改变重试次数
	 * @return
	 */
	private long getRetryTimeout(SvrConnInfos connInfos, boolean isChanged) {
        // Reads the next count from the stored one; the stored value changes only when isChanged
        // is true.
        int retryCount = Consts.getNextRetryCount(connInfos.getRetryCount());
		if (isChanged) {
		    connInfos.setRetryCount(retryCount);
        }
		return Consts.getRetryTimeout(retryCount);
	}

	public void add(String serverName, ISvrConn listener, boolean isAwaysAlive) {
		if (TextUtils.isEmpty(serverName) || listener == null) {
			Log.e(TAG, "name = " + serverName + ", listener =" + listener + ", isAwaysAlive = " + isAwaysAlive,
			    new Throwable());
			return;
		}
		SvrConnInfos connInfos = mServerConnections.get(serverName);
		if (connInfos == null) {
			connInfos = new SvrConnInfos(mRemoteMgr, serverName);
			mServerConnections.put(serverName, connInfos);
		}
		SvrConnInfo connInfo = connInfos.add(listener, isAwaysAlive);
		Handler handler = getHandler();
		// A retry already queued for this name is left alone, so re-adding a listener does not
		// restart its delay.
		if (isAwaysAlive && !handler.hasMessages(MSG_RETRY_GET_SERVER, serverName)) {
			long timeout = getRetryTimeout(connInfos, false);
			Log.e(TAG, "retry delay  = " + timeout + ",serverName = " + serverName + "retryCount = "
			    +connInfos.getRetryCount());
			Message msg = Message.obtain(handler, MSG_RETRY_GET_SERVER, 0, 0, serverName);
			handler.sendMessageDelayed(msg, timeout);
		}
		Log.e(TAG, "add listener serverName = " + serverName + ",connInfo = "
		    + (null != connInfo ? connInfo.toString() : ""));
	}

	public boolean remove(String serverName, ISvrConn listener) {
		SvrConnInfo connInfo = null;
		SvrConnInfos connInfos = mServerConnections.get(serverName);
		if (null != connInfos) {
			connInfo = connInfos.remove(listener);
			if (null != connInfo) {
				Log.e(TAG, "remove listener serverName = " + serverName + ", connInfo =" + connInfo.toString());
			}
			// With no listeners left, the group and its queued retry both go, leaving nothing to
			// reconnect.
			if (connInfos.isEmpty()) {
				mServerConnections.remove(serverName);
				Handler handler = getHandler();
				// Cancels the retry queued for this name.
				handler.removeMessages(MSG_RETRY_GET_SERVER, serverName);
				Log.e(TAG, "remove serverName listeners = " + serverName);
			}
		}
		// True only when this listener had an entry for the name.
		return connInfo != null;
	}

}
