/*
 * Records one listener's registration for a remote service: whether it asks to stay connected, the
 * listener held weakly, and the binder it was last told of, which the manager compares to skip
 * repeat notices.
 */
package com.alibaba.ailabs.ipc.conn;

import android.os.IBinder;

import java.lang.ref.WeakReference;

public class SvrConnInfo {

	private boolean isAwaysAlive;

	/**
	 * Weak so registration never keeps the listener alive; getListener then returns null and the
	 * entry gets pruned.
	 */
	private WeakReference<ISvrConn> listener;

	private IBinder binder;

	public SvrConnInfo(boolean isAwaysAlive, ISvrConn listener) {
		this.setAwaysAlive(isAwaysAlive);
		this.setListener(listener);
	}

	/**
	 * 是否一直保持连接
	 */
	public boolean isAwaysAlive() {
		return isAwaysAlive;
	}

	public void setAwaysAlive(boolean awaysAlive) {
		isAwaysAlive = awaysAlive;
	}

	public ISvrConn getListener() {
		return null != listener ? listener.get() : null;
	}

	public void setListener(ISvrConn listener) {
		this.listener = new WeakReference<>(listener);
	}

	/**
	 * The binder this listener was last told of.
	 */
	public IBinder getBinder() {
		return binder;
	}

	public void setBinder(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public String toString() {
		return "SvrConnInfo{" + "isAwaysAlive=" + isAwaysAlive + ", listener=" + listener.get() + '}';
	}

}
