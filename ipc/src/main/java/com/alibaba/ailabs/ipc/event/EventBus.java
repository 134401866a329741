/*
 * Dispatches events by name to the listeners subscribed to that name, within the process. publish
 * calls onEvent directly, so listeners run on the caller's thread. subscribe keeps one entry per
 * listener instance and appends it, and onEvent walks each list from the end, so the most recent
 * subscriber is called first. Empty lists are dropped from the map when an event for that name is
 * dispatched.
 */
package com.alibaba.ailabs.ipc.event;

import android.os.Process;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventBus implements IEventBus, OnEventListener {
    private static final String TAG = "EventBus";
	private final Map<String, List<OnEventListener>> mEventListeners = new HashMap<>();

    @Override
    public void onEvent(Event event) {
        List<OnEventListener> listeners = mEventListeners.get(event.getName());
        if (listeners == null) {
             Log.d(TAG, "there is no listeners, name = " + event.getName() + " pid = "+ Process.myPid());
             return;
        }

        // Backwards so removing entry i leaves unvisited entries in place.
        for (int i = listeners.size()-1; i >= 0; i--) {
            OnEventListener listener = listeners.get(i);
            if(listener == null){
                Log.d(TAG, "remove listener");
                listeners.remove(i);
                continue;
            }
            listener.onEvent(event);
            Log.d(TAG, "process listener :" + listener + ",event:"+ event.toString());
        }

        // A name with no listeners left is dropped, so later events for it only log.
        if (listeners.isEmpty()) {
            mEventListeners.remove(event.getName());
            Log.d(TAG, "clear eventName :" + event.getName());
        }
    }

	@Override
	public void subscribe(String name, OnEventListener listener) {
		if (TextUtils.isEmpty(name) || listener == null) {
			Log.e(TAG, "name = " + name+ "listener =" + listener, new Throwable());
			return;
		}

		List<OnEventListener> listeners = mEventListeners.get(name);
		if (null == listeners) {
			listeners = new ArrayList<>();
			mEventListeners.put(name, listeners);
		}else{
            // Removes an earlier subscription of the same instance, so re-subscribing moves it to
            // the end rather than calling it twice.
            remove(name, listeners, listener);
        }
		listeners.add(listener);
		Log.d(TAG, "subscribe: name = " + name  +" listener = "+ listener);
	}

	/**
	 * Stops at the first identical instance, pruning null entries passed on the way; returns
	 * whether one was found.
	 */
	private boolean remove(String name, List<OnEventListener> listeners, OnEventListener listener) {
		boolean ret = false;
		if (null != listener && null != listeners) {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				OnEventListener l = listeners.get(i);
				if(l == null){
					listeners.remove(i);
					Log.e(TAG, "maybe error: name = " + name  + "has destroy, listener = "+ listener, new Throwable());
					continue;
				}
				if (listener == l) {
					listeners.remove(i);
					Log.d(TAG, "unsubscribe: name = " + name  +" listener = "+ listener);
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public void unsubscribe(String name, OnEventListener listener) {
		// An empty name removes the listener from every event's list; lists this empties stay in
		// the map until onEvent for that name clears them.
		if(TextUtils.isEmpty(name)){
			Iterator<Map.Entry<String, List<OnEventListener>>> it = mEventListeners.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<OnEventListener>> entry = it.next();
				List<OnEventListener> listeners = entry.getValue();
				name = entry.getKey();
				remove(name, listeners, listener);
			}
		}else{
			List<OnEventListener> listeners = mEventListeners.get(name);
			remove(name, listeners, listener);
		}
	}

	@Override
	public void publish(Event event) {
		if(null != event){
			onEvent(event);
			Log.d(TAG, "self on event:"+ event.toString());
		}
	}

}
