/*
 * Runs a client session with the remote child-face vision service. start registers a Router server
 * connection and sends a start request through the ChildFaceManager singleton with the surface,
 * child-face rule, mode and a client key, and stop undoes both. The shared mStarted flag drives
 * recovery, because onServerStatusChange replays start or stop from it, and it also gates status
 * delivery. Status messages arrive in onCommu, are posted to the main handler and reach the
 * onStatusListerner.
 */
package com.alibaba.ailabs.genie.assistant.sdk.childface;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;

/**
 * 视觉相关接口
 *
 */
public class ChildFaceClient extends CommuSvr implements ISvrConn {
    private static final String TAG = "ChildFaceClient";
    // 状态回调
    private static final int METHOD_STATUS = 0;

    // 场景模式 - 默认模式
    public static final int SCENE_MODE_DEFAULT = 0;
    // 场景模式 - 监控模式
    public static final int SCENE_MODE_MONITOR = 1;
    // 场景模式 - 视频通话模式
    public static final int SCENE_MODE_VOIP = 2;

    /**
     * Status callback whose data is the string the service sends under key "d". It runs on the
     * handler from AbstractCommu.getMainHandler(), and only while the client is started.
     */
    public interface onStatusListerner {
        // 状态码
        int OPEN_CAMERA_SUCCESS = 0;
        int OPEN_CAMERA_FAILED = -1;
        int RACE_CAMERA_FAILED = -2;
        void onStatus(String data);
    }

    // 客户端唯一值
    private final String mKey;

    /**
     * Held weakly, so a listener with no other strong reference is collected and getListener then
     * returns null. Here it only feeds the client-key fallback.
     */
    private WeakReference<OnDataListerner> mListerner;

    private String mClientKey;

    // 数据回调接口
    public interface OnDataListerner {
        // 图像数据回调
        void onData(byte[] data);
    }

    // 视觉事件回调接口
    private onStatusListerner mStatusListerner;

    // 运行模式
    private int mMode = SCENE_MODE_DEFAULT;

    public ChildFaceClient(Context context) {
        super(context);
        mKey = AbstractCommu.generateClientId(context);
    }

    private ChildFaceClient() {
        this(null);
    }

    /**
     * 服务状态变化，根据是否处于启动状态重新启动或停止
     */
    @Override
    public synchronized void onServerStatusChange(String commuKey, IBinder binder) {
        // Replays the last requested state after the connection changes, so a restarted server
        // gets the start request again with the current surface, rule and mode.
        if (mStarted) {
            start();
        } else {
            stop();
        }
    }

    // 输出的Surface
    private Surface mSurface = null;

    // 设置输出的Surface
    public synchronized void setSurface(Surface surface) {
        // Read only in notifyStart, so a new surface reaches the service on the next start or
        // restart, not at once.
        mSurface = surface;
    }

    /**
     * 获取监听
     */
    private OnDataListerner getListener() {
        return null != mListerner ? mListerner.get() : null;
    }

    private boolean mIsChildFace;

    // 设置认人规则
    public synchronized void setChildFace(boolean include) {
        // The rule is kept for later start requests and is also sent right away, whether or not
        // the client is started.
        mIsChildFace = include;
        notifySetChildFace();
    }

    private boolean mStarted;
    // 启动视觉相关服务
    public synchronized void start() {
        mStarted = true;
        Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        // Registers this object for onServerStatusChange callbacks before the start request goes
        // out. Once stop unregisters it, status changes no longer trigger a replay.
        router.registerServerConnection(ChildFaceManager.getServerName(), this, true);
        notifyStart();
    }

    // 关闭视觉相关服务
    public synchronized void stop() {
        mStarted = false;
        Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        router.unregisterServerConnection(ChildFaceManager.getServerName(), this);
        notifyStop();
    }

    // 通知创建视觉服务
    private void notifyStart() {
        ChildFaceManager manager = ChildFaceManager.getInstance(getContext());
        Surface surface = mSurface;
        String clientKey = getClientKeyInner();
        manager.start(mKey, getBinder(), mIsChildFace, surface, mMode, clientKey);
        Log.e(TAG, "notifyStart clientId = " + mKey + ",chidFace =" + mIsChildFace
                + ", surface=" + (null != surface) + ",mode = " + mMode + ",clientKey = " + clientKey);
    }

    // 通知销毁视觉服务
    private void notifyStop() {
        ChildFaceManager manager = ChildFaceManager.getInstance(getContext());
        manager.stop(mKey);
        Log.e(TAG, "notifyStop clientId = " + mKey + ",chidFace =" + mIsChildFace
                + ",clientKey = " + getClientKeyInner());
    }

    // 通知设置认人规则
    private void notifySetChildFace() {
        ChildFaceManager manager = ChildFaceManager.getInstance(getContext());
        manager.setChildFace(mKey, mIsChildFace);
    }

    private void onStatus(String data) {
        // Checked again on the main thread, so a status that was posted before stop but runs after
        // it is dropped.
        if (!mStarted) {
            return;
        }
        onStatusListerner l = getStatusListerner();
        if (null != l) {
            try {
                // Listener exceptions are caught and printed so they do not escape the posted
                // Runnable.
                l.onStatus(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public onStatusListerner getStatusListerner() {
        return mStatusListerner;
    }

    public void setStatusListerner(onStatusListerner l) {
        mStatusListerner = l;
    }

    @Override
    protected Bundle onCommu(int method, Bundle bundle) {
        if (method == METHOD_STATUS) {
            // With no listener set at receipt, the payload is not read, yet the call is still
            // acknowledged with true.
            onStatusListerner l = getStatusListerner();
            if (null != l) {
                final String result = bundle.getString("d");
                Log.e(TAG, "result = " + result);
                AbstractCommu.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        onStatus(result);
                    }
                });
            }
            return AbstractCommu.getBundle(true);
        }
        // Method codes other than METHOD_STATUS fall through to CommuSvr's handling.
        return super.onCommu(method, bundle);
    }

    // 获取id
    public String getClientKey() {
        return mClientKey;
    }

    // 设置id
    public void setClientKey(String key) {
        mClientKey = key;
    }

    /**
     * 内部key
     */
    private String getClientKeyInner() {
        // Fallback order is a non-empty explicit key, then the data listener's toString, then the
        // status listener's toString, else null, in which case ChildFaceManager.start omits "ck".
        // For example, with no key set and only a status listener, that listener's toString
        // becomes the key.
        String key = getClientKey();
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        OnDataListerner l = getListener();
        if (null != l) {
            return l.toString();
        }

        onStatusListerner onStatus = getStatusListerner();
        if (null != onStatus) {
            return onStatus.toString();
        }
        return null;
    }
}
