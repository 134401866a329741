/*
 * Keeps one gesture-recognition session with the remote gesture service. The public start stores
 * the gesture type, tips and a weakly held listener, then the private start sends them through
 * GestureManager and registers a Router connection. Because onServerStatusChange reruns the
 * private start or stop from mStarted, the stored settings are resent whenever the server
 * connection changes. Recognized gestures arrive in onCommu as numeric text and are handed to the
 * listener on the main handler.
 */
package com.alibaba.ailabs.genie.assistant.sdk.gesture;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 手势服务
 **/
public class GestureClient extends CommuSvr implements ISvrConn
{
    public static final String TAG = "GestureClient";

    // 客户端唯一值
    private final String mKey;

    // 监听回调
    private WeakReference<OnGestureListener> mOnGestureListener;

    private String mClientKey;

    // 监听的类型
    private int mType = OnGestureListener.ALL;

    // tips
    private Map<Integer, String> mTips;

    // 启动标记
    private boolean mStarted = false;

    public GestureClient(Context context)
    {
        super(context);
        mKey = AbstractCommu.generateClientId(context);
    }

    private GestureClient()
    {
        this(null);
    }

    // 获取手势监听
    private OnGestureListener getGestureListener()
    {
        return null != mOnGestureListener ? mOnGestureListener.get() : null;
    }

    // 手势接口监听
    private void setGestureListener(OnGestureListener gestureListener)
    {
        if (null != gestureListener)
        {
            mOnGestureListener = new WeakReference<>(gestureListener);
        }
        else
        {
            mOnGestureListener = null;
        }
    }

    // 设置id
    public void setClientKey(String clientKey) {
        mClientKey = clientKey;
    }

    public String getClientKey() {
        return mClientKey;
    }

    private void setType(int type)
    {
        this.mType = type;
    }

    private int getType()
    {
        return mType;
    }

    private void setTips(Map<Integer, String> tips)
    {
        mTips = tips;
    }

    private Map<Integer, String> getTips()
    {
        return mTips;
    }

    @Override
    protected Bundle onCommu(int method, Bundle bundle)
    {
        if (method == 0)
        {
            // Method 0 carries the recognized gesture as decimal text. Any other text makes
            // Integer.parseInt throw NumberFormatException, which is not caught here.
            String data = getString(bundle);
            if (null != data)
            {
                // 手势识别结果
                final int gesture = Integer.parseInt(data);
                AbstractCommu.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        onGesture(gesture);
                    }
                });
            }
            // Acknowledged even when no data was present; any other method code gets null.
            return getBundle(true);
        }
        return null;
    }

    private void onGesture(int gesture)
    {
        OnGestureListener onGesture = getGestureListener();
        if (null != onGesture)
        {
            onGesture.onGesture(gesture);
        }
    }

    /**
     * 服务状态变化，根据是否处于启动状态重新启动或停止
     */
    @Override
    public synchronized void onServerStatusChange(String commuKey, IBinder binder) {
        if (mStarted) {
            start();
        } else {
            stop();
        }
    }


    /**
     * A non-empty explicit key wins, otherwise the listener's toString, otherwise null, in which
     * case GestureManager omits the "id" field.
     */
    private String getClientKeyInner() {
        String key = getClientKey();
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        OnGestureListener l = getGestureListener();
        if (null != l) {
            return l.toString();
        }
        return null;
    }

    /**
     * 启动手势识别服务
     *
     */
    private void start()
    {
        String clientKey = getClientKeyInner();
        // The request is sent before the connection is registered, and both use the fields stored
        // by the public start.
        GestureManager.getInstance(mContext).start(mKey, mType, mTips, getBinder(), clientKey);

        Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        router.registerServerConnection(GestureManager.getServerName(), this, true);
    }

    /**
     * 启动手势识别
     *
     * @param type
     *         需要监听的手势
     * @param tips
     *         手势相关提示语等
     * @param gestureListener
     *         手势识别回调
     */
    public synchronized void start(int type, Map<Integer, String> tips, OnGestureListener gestureListener)
    {
        // Logs the key derived from the previous listener, because the new listener is stored only
        // afterwards.
        Log.e(TAG, "start clientId = " + mKey + ",type = " + type + ",tips = " + (null != tips ? tips.toString() : null)
                + ", clientKey = " + getClientKeyInner());
        mStarted = true;
        setTips(tips);
        setType(type);
        setGestureListener(gestureListener);
        start();
    }

    /**
     * 停止手势识别服务
     */
    public synchronized void stop()
    {
        // With the flag cleared, a later onServerStatusChange runs stop again rather than
        // restarting.
        mStarted = false;
        Log.e(TAG, "stop clientId = " + mKey + ", clientKey = " + getClientKeyInner());
        // The connection is unregistered only when GestureManager.stop returns true, which it
        // always does.
        if (GestureManager.getInstance(mContext).stop(mKey)) {
            Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
            router.unregisterServerConnection(GestureManager.getServerName(), this);
        }
    }
}
