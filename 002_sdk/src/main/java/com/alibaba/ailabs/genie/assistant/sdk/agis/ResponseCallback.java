package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives results pushed back over IPC and forwards session id, code and data to the supplied
 * callback; with a null callback each result is only logged.
 */
public class ResponseCallback extends CommuSvr {
    private static final String TAG = "AGUIResponseCallback";
    private IResponseCallback mCallback;

    public ResponseCallback(Context context, IResponseCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        int sessionId = data.getInt("s");
        int result = data.getInt("c");
        String resultData = data.getString("d");

        // Strip the uuid field before handing the data on
        try {
            // If the data is null or not valid JSON, the exception is printed and the unmodified
            // string is forwarded.
            JSONObject dataObject = new JSONObject(resultData);
            dataObject.remove("uuid");
            resultData = dataObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEventToServer result sessionId = " + sessionId + ", code = " + result + ", data = " + resultData);
        if (null != mCallback) {
            mCallback.onResponseCallback(sessionId, result, resultData);
        }
        // Nothing is sent back to the caller; the result goes only through the callback.
        return null;
    }
}
