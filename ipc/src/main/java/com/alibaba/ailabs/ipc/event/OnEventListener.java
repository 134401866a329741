/*
 * Callback that EventBus calls with each published event of a subscribed name.
 */
package com.alibaba.ailabs.ipc.event;

public interface OnEventListener {

	/**
	 * 事件回调
	 */
	public void onEvent(Event event);
}
