/*
 * Client-side endpoint that talks to one named server on a host through a SvrFactory proxy, which
 * is shared by every client with the same host and server name. Every outgoing call is stamped
 * with this client's generated id, which the serving BaseSvrMgr uses to find its matching BaseSvr.
 * register sends this object's own CommuStub binder so the server can call back, and it subscribes
 * through Router to connection changes of that server. Those changes arrive in
 * onServerStatusChange and are reduced to the single boolean given to onConnectedChanged.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;

/**
 * 用于代理服务端客服端注册并设置连接监听
 */
public abstract class BaseClient extends CommuSvr implements ISvrConn {
    public static final String _CLIENT_ID_ = "__id__";
    /**
     * Reserved method codes that BaseSvrMgr.onCommu treats as register and unregister rather than
     * passing them to a per-client BaseSvr.
     */
    public static final int METHOD_REGISTER = 0x7FFF0000;
    public static final int METHOD_UNREGISTER = 0x7FFF0001;
    private String mClientId;
    private int mType;
    private SvrFactory mSvrProxy;
    private boolean mHasRegisterServerConnection;
    private String mServerName;
    private String mHost;

    public BaseClient(Context context, String host, String serverName) {
        this(context, host, serverName, 0, 0);
    }

    /**
     * A type and version of 0 are used by the three-argument constructor. The version is what
     * CommuSvr reports to the peer through getVersion.
     */
    public BaseClient(Context context, String host, String serverName, int type, int version) {
        super(context, version);
        mClientId = generateClientId(context);
        mSvrProxy = SvrFactory.getInstance(context, host, serverName);
        mType = type;
        mServerName = serverName;
        mHost = host;
    }

    private BaseClient() {
        super(null);
    }

    @Override
    public final void onServerStatusChange(String serverName, IBinder binder) {
        try {
            boolean alive = null != binder && binder.isBinderAlive();
            onConnectedChanged(alive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onConnectedChanged(boolean connected);


    /**
     * The connection listener is added once per register/unregister cycle, but the register call
     * itself is resent on every invocation. This lets a reconnected server learn about this client
     * again. getBinder() here is the CommuStub created by CommuSvr, which BaseSvrMgr stores as the
     * client's callback binder.
     */
    public final synchronized void register() {
        try {
            Router router = Router.getInstance(mContext, mHost);
            if (!mHasRegisterServerConnection) {
                router.registerServerConnection(mServerName, this, true);
                mHasRegisterServerConnection = true;
            }
            Bundle bundle = getBundle(null, null, getBinder());
            bundle.putInt(KEY_TYPE, mType);
            callMethod(METHOD_REGISTER, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends METHOD_UNREGISTER even when no listener was registered, so the server side removes any
     * entry for this id.
     */
    public final synchronized void unregister() {
        try {
            if (mHasRegisterServerConnection) {
                Router router = Router.getInstance(mContext, mHost);
                router.unregisterServerConnection(mServerName, this);
                mHasRegisterServerConnection = false;
            }
            callMethod(METHOD_UNREGISTER, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the client id to the caller's Bundle (creating one when data is null) before posting.
     * The call then runs later on Router's handler, and its result is discarded.
     */
    public final void callAsynMethod(final int m, Bundle data) {
        if (null == data) {
            data = new Bundle();
        }
        data.putString(_CLIENT_ID_, mClientId);
        final Bundle param = data;
        Handler handler = Router.getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSvrProxy.callVoidMethod(m, param);
            }
        });
    }

    /**
     * Synchronous call that writes the client id into the caller's Bundle. It returns null when
     * the proxy has no live binder or the remote call throws.
     */
    public final Bundle callMethod(int m, Bundle data) {
        if (null == data) {
            data = new Bundle();
        }
        data.putString(_CLIENT_ID_, mClientId);
        return mSvrProxy.callMethod(m, data);
    }
}
