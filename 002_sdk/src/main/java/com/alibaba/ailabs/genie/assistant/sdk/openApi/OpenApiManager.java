package com.alibaba.ailabs.genie.assistant.sdk.openApi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.agis.AgisManager;
import com.alibaba.ailabs.genie.assistant.sdk.agis.IResponseCallback;
import com.alibaba.ailabs.ipc.remote.CommuClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenApiManager extends CommuClient {

    private final static String TAG = "OpenApiManager";
    private static OpenApiManager sInstance;

    private OpenApiManager(Context context) {
        super(context);
    }

    public static OpenApiManager getInstance(Context context) {
        if (null == sInstance) {
            // The lock is on AgisManager.class, not this class. Creation still happens once
            // because the field is checked again inside the lock.
            synchronized (AgisManager.class) {
                if (null == sInstance) {
                    // The context given on the first call is kept for the whole process; later
                    // contexts are ignored.
                    sInstance = new OpenApiManager(context);
                }
            }
        }
        return sInstance;
    }

    public void getOpenApiAccessToken(String component, final IResponseCallback callback) {
        AgisManager.getInstance(mContext).getOpenApiAccessToken(component, new IResponseCallback() {
            @Override
            public void onResponseCallback(int sessionId, int code, String data) {
                // Stays null when the data is empty or does not match commands[0].payload.data, so
                // the caller gets a null result instead of an exception.
                String result = null;
                Log.w(TAG, "data = " + data);
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject root = new JSONObject(data);
                        JSONArray commands = root.getJSONArray("commands");
                        JSONObject command = (JSONObject) commands.get(0);
                        JSONObject payload = (JSONObject) command.get("payload");
                        JSONObject dataObject = (JSONObject) payload.get("data");
                        result = dataObject.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always called, even when parsing fails; a null callback throws here.
                callback.onResponseCallback(sessionId, code, result);
            }
        });
    }


}
