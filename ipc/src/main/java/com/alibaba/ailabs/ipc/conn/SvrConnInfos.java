package com.alibaba.ailabs.ipc.conn;

import com.alibaba.ailabs.ipc.remote.IRemoteMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners for one server name; as a Runnable it asks the remote manager for that server.
 */
public class SvrConnInfos implements Runnable {

	private final List<SvrConnInfo> mConnInfos = new ArrayList<>();

	private IRemoteMgr mRemoteMgr;
	private String serverName;

	private int retryCount;

	public SvrConnInfos(IRemoteMgr remoteMgr, String serverName) {
		mRemoteMgr = remoteMgr;
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public List<SvrConnInfo> getConnsInfos() {
		return mConnInfos;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Removes the given listener's entry, and the collected entries met on the way from the end.
	 */
	public SvrConnInfo remove(ISvrConn listener) {
		try {
			for (int i = mConnInfos.size() - 1; i >= 0; i--) {
				SvrConnInfo connInfo = mConnInfos.get(i);
				ISvrConn svrConn = connInfo.getListener();
				if (null == svrConn || svrConn == listener) {
					mConnInfos.remove(i);
					if (svrConn == listener) {
						return connInfo;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public SvrConnInfo add(ISvrConn listener, boolean isKeepAlive) {
		// Clears an earlier entry for the same listener so re-adding does not duplicate it; the
		// binder it was told of stays with it.
		SvrConnInfo earlier = remove(listener);
		try {
			SvrConnInfo connInfo = new SvrConnInfo(isKeepAlive, listener);
			if (null != earlier) {
				connInfo.setBinder(earlier.getBinder());
			}
			mConnInfos.add(connInfo);

			return connInfo;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return null;
	}

	public boolean isEmpty() {
		return mConnInfos.isEmpty();
	}

	@Override
	public void run() {
		if (null != mRemoteMgr) {
			mRemoteMgr.getRemoteServer(serverName);
		}
	}

}
