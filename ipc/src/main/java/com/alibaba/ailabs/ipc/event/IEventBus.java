package com.alibaba.ailabs.ipc.event;

/**
 * Publish, subscribe and unsubscribe by event name.
 */
public interface IEventBus {
    /**
     * 订阅 event
     *
     * @param eventName 事件
     * @param listener 事件回调
     */
	void subscribe(String eventName, OnEventListener listener);

	/**
	 * 取消订阅的事件
	 *
	 * @param eventName 事件
	 * @param listener 事件回调
	 */
    void unsubscribe(String eventName, OnEventListener listener);

	/**
	 * 发布事件
	 *
	 * @param event 事件
	 */
	void publish(Event event);
}
