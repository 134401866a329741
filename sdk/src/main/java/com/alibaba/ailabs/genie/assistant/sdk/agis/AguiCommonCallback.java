/*
 * Abstract receiver for common status callbacks that leaves the IAguiCommonCallback methods to
 * subclasses and holds a key that subclasses set and read.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

public abstract class AguiCommonCallback extends CommuSvr implements IAguiCommonCallback {

	private static final String TAG = "AguiCommonCallback";
	private static final String STATUS_GATEWAY = "status_gateway";
	private static final String STATUS_USER = "status_user";
	private static final String STATUS_SESSION = "status_session";
	private String mAguiCallbackKey;

	public AguiCommonCallback(Context context) {
		super(context);
	}


	protected void setKey(String key) {
		mAguiCallbackKey = key;
	}

	protected String getKey() {
		return mAguiCallbackKey;
	}

	/**
	 * Every incoming call, whatever its method or data, is answered with getBundle(true).
	 */
	@Override
	protected Bundle onCommu(int method, Bundle data) {
		return getBundle(true);
	}

}
