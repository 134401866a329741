/*
 * Receives a response from the service and passes its session id, code and data to an optional
 * IResponseCallback.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCallback extends CommuSvr {

    private static final String TAG = "AGUIResponseCallback";

    private IResponseCallback mCallback;

    public ResponseCallback(Context context, IResponseCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected Bundle onCommu(int methodId, Bundle values) {
        // The method id is ignored; keys "s" and "c" default to 0 when absent.
        int sessionId = values.getInt("s");
        int code =values.getInt("c");
        String data = values.getString("d");
        // Strip the uuid field before handing the data on
        try {
            // When data is not a JSON object, the exception is caught and logged and the original
            // string is passed on unchanged; for example {"uuid":"u1","k":2} becomes {"k":2}.
            JSONObject dataObject = new JSONObject(data);
            dataObject.remove("uuid");
            data = dataObject.toString();
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEventToServer result sessionId = " + sessionId + ", code = " + code + ", data = " + data);
        if (null != mCallback) {
            mCallback.onResponseCallback(sessionId, code, data);
        }
        return null;
    }
}
