/*
 * Process-wide sender of gesture-recognition requests to the gesture service, which it resolves by
 * name through Router. A start request is encoded as one JSON string and sent asynchronously
 * together with the caller's callback binder, and a stop request carries just the client id.
 * Separately, getGestureAvailable reads a gesture switch from a content provider.
 */
package com.alibaba.ailabs.genie.assistant.sdk.gesture;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.utils.Utils;
import com.alibaba.ailabs.ipc.remote.CommuClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GestureManager extends CommuClient
{

    // 服务名字
    public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.gestures";

    private static final int METHOD_GESTURE_START = 0;
    private static final int METHOD_GESTURE_STOP = 1;

    private static volatile GestureManager sGestureManager;

    private GestureManager(Context context)
    {
        super(context);
    }

    public static GestureManager getInstance(Context context)
    {
        if (null == sGestureManager)
        {
            synchronized (GestureManager.class)
            {
                if (null == sGestureManager)
                {
                    sGestureManager = new GestureManager(context);
                }
            }
        }
        return sGestureManager;
    }

    public static String getServerName() {
        return SERVER_NAME;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }

    /**
     * Passes null, the JSON text and the callback binder to getBundle. The call is asynchronous,
     * so true does not mean the service accepted it.
     */
    private boolean start(JSONObject info, IBinder binder) {
        String data = info.toString();
        Bundle bundle = getBundle(null, data, binder);
        callAsynMethod(METHOD_GESTURE_START, bundle);
        Log.e("GestureClient", "start inner info = " + data);
        return true;
    }

    /**
     * 开启手势识别模块
     *
     * @param clientId
     *         外部vision模块开启的唯一值
     * @param type
     *         需要监听的手势
     * @param tips
     *         相关手势命令词等覆盖数据,
     * @param binder
     *         回调通知
     */
    public boolean start(String clientId, int type, Map<Integer, String> tips, IBinder binder, String clientKey)
    {
        // For type 2 with tips {2:"Next"} this builds
        // {"t":2,"c":clientId,"id":clientKey,"d":"[{\"t\":2,\"d\":\"Next\"}]"}. "id" appears only
        // for a non-null clientKey, and "d" holds the tips array as a string, not as a nested
        // array.
        JSONObject info = new JSONObject();
        try
        {
            info.put("t", type);
            info.put("c", clientId);
            if (null != clientKey) {
                info.put("id", clientKey);
            }

            if (null != tips)
            {
                JSONArray tip = new JSONArray();
                // Map iteration order decides the array order. A null tip value makes
                // JSONObject.put drop the key, so that entry has no "d".
                for (Integer gesture : tips.keySet())
                {
                    JSONObject gestureInfo = new JSONObject();
                    gestureInfo.put("t", gesture.intValue());
                    gestureInfo.put("d", tips.get(gesture));
                    tip.put(gestureInfo);
                }
                info.put("d", tip.toString());
            }
            return start(info, binder);
        }
        catch (Exception e)
        {
            // Any exception while building the JSON or sending it is printed and reported as
            // false.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 停止手势识别
     *
     * @param clientId
     *         外部关闭的手势控制唯一值
     */
    public boolean stop(String clientId)
    {
        Bundle bundle = getBundle(clientId);
        callAsynMethod(METHOD_GESTURE_STOP, bundle);
        Log.e("GestureClient", "stop inner info = " + clientId);
        return true;
    }

    private static final String GESTURE_URI = "content://com.alibaba.ailabs.genie.datacenter.DataCenterProvider/gesturerecognize";
    private static final String GESTURE_STATE_KEY = "isopen";
    /**
     * Returns the int in column "isopen" of the first row. It returns -1 when the provider cannot
     * be acquired, when the query yields no row, or when anything throws. The unstable client only
     * checks that the provider exists, the query itself goes through the ContentResolver, and both
     * the cursor and the client are released in finally.
     */
    public static int getGestureAvailable(Context context) {
        Cursor cursor = null;
        int ret = -1;
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse(GESTURE_URI);
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (null != client) {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (null != cursor && cursor.moveToNext()) {
                    ret = cursor.getInt(cursor.getColumnIndex(GESTURE_STATE_KEY));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            Utils.closeQuietly(cursor);
            Utils.releaseQuietly(client);
        }
        return ret;
    }
}
