/*
 * Client for a remote key-value store reached through the IPC router, kept as one shared instance.
 * set sends the key, the value and a notify flag with method code 1, and returns the server's
 * boolean answer. get sends the key with method code 2 and reads "v" from the reply, falling back
 * to a default. Change listening does not use that channel: registerListener attaches a
 * ContentObserver to a content URI built from the key.
 */
package com.alibaba.ailabs.genie.assistant.sdk.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureManager;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class DataCenterManager extends CommuClient {

    private static final String TAG = "DataCenterManager";
    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.datacenter";
    /**
     * Authority and path prefix of the URIs watched by registerListener; the key is appended as
     * the last segment.
     */
    private static final String NOTIFY = "com.alibaba.ailabs.genie.assistant.provider/datacenter";

    private final static int METHOD_SET = 1;
    private final static int METHOD_GET = 2;

    /**
     * Volatile for the double-checked lock in getInstance; later calls ignore their context
     * argument.
     */
    private static volatile DataCenterManager sDataCenterManager;

    private DataCenterManager(Context context) {
        super(context);
    }

    public static DataCenterManager getInstance(Context context) {
        if (null == sDataCenterManager) {
            synchronized (GestureManager.class) {
                if (null == sDataCenterManager) {
                    sDataCenterManager = new DataCenterManager(context);
                }
            }
        }
        return sDataCenterManager;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        final Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }

    /**
     * Defaults notify to false.
     */
    public boolean set(String key, String value) {
        return set(key, value, false);
    }

    public boolean set(String key, String value, boolean notify) {
        Bundle param = new Bundle();
        param.putString("k", key);
        param.putString("v", value);
        param.putBoolean("n", notify);
        return callBooleanMethod(METHOD_SET, param);
    }

    public String get(String key) {
        return get(key, null);
    }

    /**
     * A null reply bundle, or one with no "v" entry, yields def, so get(key) returns null in those
     * cases.
     */
    public String get(String key, String def) {
        Bundle param = new Bundle();
        param.putString("k", key);
        Bundle ret = callMethod(METHOD_GET, param);
        if (null != ret) {
            return ret.getString("v", def);
        }
        return def;
    }


    public boolean registerListener(Context context, String key, ContentObserver observer) {
        if (null == context || null == observer || TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            final String url = "content://" + NOTIFY + "/" + key;
            Uri uri = Uri.parse(url);
            Log.d(TAG, "register observer url = " + url);
            contentResolver.registerContentObserver(uri, false, observer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The key is only checked for emptiness; ContentResolver.unregisterContentObserver detaches
     * the observer from every URI it was registered on.
     */
    public boolean unregisterListener(Context context, String key, ContentObserver observer) {
        if (null == context || null == observer || TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.unregisterContentObserver(observer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
