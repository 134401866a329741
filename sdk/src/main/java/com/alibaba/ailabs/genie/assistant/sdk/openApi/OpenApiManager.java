/*
 * Requests an Open API access token through AgisManager and reshapes the reply before handing it
 * to the caller's callback. The reply JSON is unwrapped to commands[0].payload.data, any "class"
 * entry inside its "model" object is dropped, and that data object is passed on as a string. One
 * lazily created instance serves all callers.
 */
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

    private static final String TAG="OpenApiManager";
    private static volatile OpenApiManager sInstance;
    private OpenApiManager(Context context) {
        super(context);
    }

    /**
     * Double-checked lazy creation: the first caller's Context is the one kept, and Context
     * arguments on later calls are ignored.
     */
    public static OpenApiManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (AgisManager.class) {
                if (null == sInstance) {
                    sInstance = new OpenApiManager(context);
                }
            }
        }
        return sInstance;
    }

    public void getOpenApiAccessToken(String params, IResponseCallback callback){

        // The caller's callback is invoked once per reply with the original requestId and code.
        // responseData stays null when data is empty or when any step of the unwrapping throws,
        // for example a missing or empty "commands" array.
        AgisManager.getInstance(mContext).getOpenApiAccessToken(params, new IResponseCallback() {
            @Override
            public void onResponseCallback(int requestId, int code, String data) {
                Log.w(TAG, "data = " + data);
                String responseData = null;
                try {
                    if(!TextUtils.isEmpty(data)) {
                        JSONObject rootObj = new JSONObject(data);
                        JSONArray commandsObj = rootObj.getJSONArray("commands");
                        JSONObject contentObj0 = (JSONObject) commandsObj.get(0);
                        JSONObject payloadObj = (JSONObject) contentObj0.get("payload");
                        JSONObject dataObj = (JSONObject) payloadObj.get("data");

                        // optJSONObject returns null when "model" is absent, so replies without it
                        // pass through unchanged.
                        JSONObject modelObj = dataObj.optJSONObject("model");
                        if(modelObj != null) {
                            modelObj.remove("class");
                        }
                        responseData = dataObj.toString();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                callback.onResponseCallback(requestId,code,responseData);
            }
        });
    }
}
