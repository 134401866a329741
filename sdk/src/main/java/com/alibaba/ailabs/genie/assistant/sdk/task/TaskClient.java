/*
 * Local endpoint of a task session. start asks TaskManager to begin a task of the set type,
 * handing over this object's binder, its generated id and a client key, and registers for status
 * changes of the task server. stop reverses both steps. The server calls back through onCommu with
 * a reason, which is forwarded to the OnTaskListener on the main thread only while started.
 */
package com.alibaba.ailabs.genie.assistant.sdk.task;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

public class TaskClient extends CommuSvr implements ISvrConn {

    public static final String TAG = "TaskClient";

    private final static int RESULT = 1;

    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_APPLET = 3;

    /**
     * Generated once per instance and sent by both start and stop, so a stop names the same
     * session as its start.
     */
    private final String mKey;
    /**
     * Stays 0 under the one-argument constructor until setType is called.
     */
    private int mType;
    private String mClientKey;
    private OnTaskListener mListener;
    private boolean mStarted;

    public TaskClient(Context context, int type, OnTaskListener listener) {
        super(context);
        mKey = AbstractCommu.generateClientId(context);
        mType = type;
        mListener = listener;
    }

    public TaskClient(Context context) {
        super(context);
        mKey = AbstractCommu.generateClientId(context);
    }

    private TaskClient() {
        super(null);
        mKey = null;
    }

    public String getClientKey() {
        return mClientKey;
    }

    public void setClientKey(String clientId) {
        this.mClientKey = clientId;
    }

    /**
     * 设置类型
     *
     * @param type
     */
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }


    public void setOnTaskListener(OnTaskListener listener) {
        mListener = listener;
    }

    public OnTaskListener getOnTaskListener() {
        return mListener;
    }

    /**
     * Prefers a non-empty explicit key, then the listener's toString, then null, in which case
     * TaskManager.start sends no "ck" entry.
     */
    private String getClientKeyInner() {
        String clientKey = getClientKey();
        if (!TextUtils.isEmpty(clientKey)) {
            return clientKey;
        }
        OnTaskListener listener = getOnTaskListener();
        if (null != listener) {
            return listener.toString();
        }
        return null;
    }


    @Override
    public synchronized void onServerStatusChange(String serverName, IBinder binder) {
        // 服务状态变化时按当前状态重新启动或停止任务
        if (mStarted) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected Bundle onCommu(final int method, Bundle bundle) {
        if (method == RESULT) {
            String extra = getString(bundle);
            Log.e(TAG, "method = " + method + ",type = " + extra);
            if (null != extra) {
                final int type = Integer.parseInt(extra);
                AbstractCommu.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //停止后不再回调
                        if (mStarted) {
                            onTask(type);
                        }
                    }
                });
            }
            return getBundle(true);
        }
        return null;
    }


    /**
     * Listener exceptions are caught and printed so they do not escape the main-thread runnable.
     */
    private void onTask(int reason) {
        try {
            OnTaskListener listener = getOnTaskListener();
            if (null != listener) {
                listener.onTask(reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启任务
     */
    public synchronized void start() {
        mStarted = true;
        String clientKey = getClientKeyInner();
        final TaskManager taskManager = TaskManager.getInstance(mContext);
        taskManager.start(mType, getBinder(), mKey, clientKey);
        Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        router.registerServerConnection(TaskManager.getServerName(), this, true);
        Log.e(TAG, "start clientId = " + mKey + ",type = " + mType + ", clientKey = " + clientKey);
    }

    /**
     * 停止任务
     */
    public synchronized void stop() {
        mStarted = false;
        String clientKey = getClientKeyInner();
        final TaskManager taskManager = TaskManager.getInstance(mContext);
        taskManager.stop(mKey);
        Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        router.unregisterServerConnection(TaskManager.getServerName(), this);
        Log.e(TAG, "stop clientId = " + mKey + ",type = " + mType + ", clientKey = " + clientKey);
    }


}
