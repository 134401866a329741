/*
 * Connects this process to a remote IMultiRouter, whose binder it fetches from the content
 * provider at mUri, and keeps maps of servers registered locally and remotely. Lookups check
 * mLocalServers first, then cached remote binders, then ask the multi router, and each binder
 * found is cached with a death link. Events are delivered to the in-process EventBus on the shared
 * "ipc_core" handler thread and are also forwarded to the multi router. When the router dies or
 * cannot be reached, a debounced MSG_UPDATA_MULTI_ROUTER message installs the new router or
 * schedules a retry with delays from Consts. mMultiRouter is written only by setMultiRouter, and
 * that runs only on the handler's looper.
 */
package com.alibaba.ailabs.ipc.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.ILocalRouter;
import com.alibaba.ailabs.ipc.IMultiRouter;
import com.alibaba.ailabs.ipc.bean.BinderDeath;
import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.conn.SvrConnMgr;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.event.EventBus;
import com.alibaba.ailabs.ipc.event.IEventBus;
import com.alibaba.ailabs.ipc.event.OnEventListener;
import com.alibaba.ailabs.ipc.remote.IRemoteMgr;
import com.alibaba.ailabs.ipc.utils.Consts;
import com.alibaba.ailabs.ipc.utils.Log;
import com.alibaba.ailabs.ipc.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地进程连接远程路由
 */
public class LocalRouter extends ILocalRouter.Stub implements IEventBus, BinderDeath.BinderDeathListener, IBinder.DeathRecipient, IRemoteMgr, Handler.Callback {

    private static final String TAG = "LocalRouter";
    private static final int MSG_GET_CONTENT_PROVIDER = 0x01;
    /**
     * Retries one remote server registration; msg.obj carries the server name and also serves as
     * the token for hasMessages.
     */
    private static final int MSG_RETRY_REGISTER_SERVER = 0x02;
    /**
     * Scheduled by setMultiRouter when no live router is available; handled the same way as
     * MSG_GET_CONTENT_PROVIDER.
     */
    private static final int MSG_RETRY_GET_CONTENT_PROVIDER = 0x03;
    /**
     * Re-registers every remote server of this process after the multi router connects back to us.
     */
    private static final int MSG_RETRY_REGISTER = 0x04;
    /**
     * Carries a new router in obj and the isNotify flag in arg1 (1 or 0) to setMultiRouter on the
     * handler thread.
     */
    private static final int MSG_UPDATA_MULTI_ROUTER = 0x05;

    private static final long CONTENT_PROVIDER_TIMEOUT = 2000;

    /**
     * Type code passed to BinderDeath in setServerBinder and matched in onDied to learn that a
     * cached remote server binder died.
     */
    public static final int BINDER_DIED_REMOTE_SERVER = 1;
    /**
     * 事件总线
     */
    private final EventBus mEventBus = new EventBus();
    /**
     * Created lazily by getSvrConnMgr; its status callbacks are posted to mHandler.
     */
    private SvrConnMgr mSvrConnMgr;

    /**
     * 封装的支持多服务器管理的IPC代理
     */
    private IMultiRouter mMultiRouter;
    /**
     * Content provider URI from which getMultiRouterDirect fetches the multi router binder.
     */
    private String mUri;

    /**
     * When true, a missing or dead multi router makes setMultiRouter schedule a reconnect; changed
     * through setKeepConnection.
     */
    private boolean mIsResidencyServer = true;
    /**
     * Backoff step for router reconnects; set back to 0 once a live router is installed.
     */
    private int mRetryCount;
    private Context mContext;

    /**
     * 本地的服务集合
     */
    private final Map<String, RegisterInfo> mLocalServers = new ConcurrentHashMap<String, RegisterInfo>();
    /**
     * 需要注册或者注册到远程服务器的集合
     */
    private final Map<String, RegisterInfo> mRemoteServers = new ConcurrentHashMap<String, RegisterInfo>();
    /**
     * Runs on the process-wide "ipc_core" looper, so every LocalRouter instance shares one worker
     * thread.
     */
    private Handler mHandler;

    @Override
    public boolean handleMessage(Message msg) {
        // Both codes only re-fetch the router; getMultiRouter installs the result itself because
        // this code runs on the handler looper.
        if (msg.what == MSG_GET_CONTENT_PROVIDER || msg.what == MSG_RETRY_GET_CONTENT_PROVIDER) {
            getMultiRouter();

        } else if (msg.what == MSG_RETRY_REGISTER_SERVER) {
            String serverName = (String) msg.obj;
            RegisterInfo registerInfo = mRemoteServers.get(serverName);
            if (null != registerInfo) {
                // The entry is read again from mRemoteServers, so a server unregistered while the
                // retry was pending is skipped.
                registerRemoteServer(getMultiRouter(), serverName, registerInfo);
            }
        } else if (msg.what == MSG_RETRY_REGISTER) {
            retryRemoteService();
        } else if (msg.what == MSG_UPDATA_MULTI_ROUTER) {
            IMultiRouter multiRouter = (IMultiRouter) msg.obj;
            final boolean isNotify = 0 != msg.arg1;
            setMultiRouter(multiRouter, isNotify);
        }
        // Returning true stops the Handler from passing the message on to its own handleMessage.
        return true;
    }

    public LocalRouter(Context context, String uri) {
        mUri = uri;
        mContext = context.getApplicationContext();
        // The callback is this object, so messages sent to mHandler go to handleMessage.
        mHandler = new Handler(getHandler().getLooper(), this);
    }

    /**
     * 获取事件总线
     *
     * @return
     */
    public EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * 获取服务连接管理类
     *
     * @return
     */
    public SvrConnMgr getSvrConnMgr() {
        // Double-checked creation so that only one SvrConnMgr is built even if several threads
        // call this at once.
        if (null == mSvrConnMgr) {
            synchronized (this) {
                if (null == mSvrConnMgr) {
                    mSvrConnMgr = new SvrConnMgr(getHandler(), this);
                }
            }
        }
        return mSvrConnMgr;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public void onConnMultiRouter(IBinder multiRouter) throws RemoteException {
        IMultiRouter iMultiRouter = IMultiRouter.Stub.asInterface(multiRouter);
        Log.e(TAG, "onConnMultiRouter  multiRouter = " + multiRouter);
        // isNotify is false: the router itself started this connection, so there is no need to
        // call registerLocalRouter on it again.
        notifyMultiRouterResult(iMultiRouter, false);
        //  通知服务器重新注册本地服务
        mHandler.removeMessages(MSG_RETRY_REGISTER);
        // Any pending re-register message is removed first, so several connects within 100 ms lead
        // to a single retryRemoteService pass.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RETRY_REGISTER), 100);
    }

    /**
     * 尝试重新注册远程服务
     */
    private void retryRemoteService() {
        // Works on a copy because registerServer puts into mRemoteServers again while the loop
        // runs.
        Map<String, RegisterInfo> remoteServers = new HashMap<String, RegisterInfo>();
        remoteServers.putAll(mRemoteServers);
        Set<String> names = remoteServers.keySet();
        for (String name : names) {
            RegisterInfo registerInfo = remoteServers.get(name);
            // Only servers that this process registered as remote are sent again; entries cached
            // from lookups are skipped.
            if (null != registerInfo && !registerInfo.isLocal() && registerInfo.isLocalProcess()) {
                registerServer(name, registerInfo);
            }
        }
    }

    @Override
    public void onUnregisterRemoteServer(String serverName) throws RemoteException {
        mRemoteServers.remove(serverName);
    }

    @Override
    public void onEvent(final Event event) throws RemoteException {
        // Incoming remote events are moved onto the handler thread, so EventBus listeners never
        // run on a binder thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getEventBus().onEvent(event);
            }
        });
    }

    @Override
    public Bundle onCommu(int method, Bundle data) throws RemoteException {
        // No commands are handled; every call gets a null reply.
        return null;
    }

    @Override
    public void subscribe(final String name, final OnEventListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // 通知MultiRouter已经服务在自己注册了
                getMultiRouter();

                getEventBus().subscribe(name, listener);

            }
        });
    }

    @Override
    public void unsubscribe(final String name, final OnEventListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getEventBus().unsubscribe(name, listener);
            }
        });
    }

    @Override
    public void publish(final Event event) {
        // Events with no name are dropped and logged; they are neither delivered locally nor
        // forwarded.
        if (null == event || TextUtils.isEmpty(event.getName())) {
            Log.e(TAG, "event = " + (event != null ? event.toString() : "null"));
            return;
        }
        Context context = getContext();
        // Stamps the event with this package and pid before it is delivered anywhere.
        event.setPackageName(context.getPackageName());
        event.setPid(android.os.Process.myPid());
        // Local delivery is posted to the handler thread, but remote forwarding below runs on the
        // calling thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getEventBus().publish(event);
            }
        });

        // 广播到远程事件总线
        try{
            // If no router is available or the call fails, the exception is caught and logged, and
            // only local delivery takes place.
            IMultiRouter multiRouter = getMultiRouter();
            multiRouter.publish(event);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Context getContext() {
        return mContext;
    }

    /**
     * 重新获得远程binder 接口
     *
     * @return
     */
    private IMultiRouter getMultiRouter() {
        IMultiRouter multiRouter = null;
        try {
            multiRouter = mMultiRouter;
            // The cached router is used while its binder is alive; otherwise a fresh binder is
            // fetched from the content provider.
            if (null == multiRouter || !multiRouter.asBinder().isBinderAlive()) {

                multiRouter = getMultiRouterDirect();
                // On the handler thread the router is installed right away, and any pending update
                // is dropped so it cannot later replace this newer value; on other threads the
                // install is posted.
                if (Looper.myLooper() == mHandler.getLooper()) {
                    mHandler.removeMessages(MSG_UPDATA_MULTI_ROUTER);
                    setMultiRouter(multiRouter, true);
                } else {
                    notifyMultiRouterResult(multiRouter, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getMultiRouter fail" + e.toString());
        }
        // The freshly fetched router is returned even when its install is still pending, so
        // callers on other threads can use it at once.
        return multiRouter;
    }

    private void notifyMultiRouterResult(IMultiRouter multiRouter, boolean isNotify) {
        // 防止快速频繁进入
        mHandler.removeMessages(MSG_UPDATA_MULTI_ROUTER);
        // Debounce: if calls come at 0 ms, 40 ms and 90 ms, each one cancels the one before, and
        // only the last router is installed, at 190 ms.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_UPDATA_MULTI_ROUTER, isNotify ? 1 : 0, 0, multiRouter), 100);
    }

    /**
     * 从ContentProvider中获得MultiRouter
     *
     */
    private IMultiRouter getMultiRouterDirect() {
        IMultiRouter multiRouter = null;
        try {
            Log.d(TAG, "start to getMultiRouterDirect  1 uri = " + mUri);
            // Blocks on the provider call; a null binder or any exception leaves the result null.
            IBinder binder = Utils.getBinderFromProvider(getContext(), mUri);
            Log.d(TAG, "end to getMultiRouterDirect  2 uri = " + mUri + ", binder = " + binder);
            if (null != binder) {
                multiRouter = IMultiRouter.Stub.asInterface(binder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiRouter;
    }

    /**
     * 设置断开监听
     *
     * @param multiRouter
     * @param isNotify
     */
    private void setMultiRouter(IMultiRouter multiRouter, boolean isNotify) {
        // Compared by reference, so the same proxy returned again is not relinked and does not
        // cause a second registerLocalRouter call.
        final boolean isSame = mMultiRouter == multiRouter;
        if (!isSame) {
            try {
                if (mMultiRouter != null) {
                    // Unlinks the old router first so that its death no longer calls binderDied.
                    mMultiRouter.asBinder().unlinkToDeath(this, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (null != multiRouter) {
                    // Linking this object means the new router's death reaches binderDied, which
                    // posts a null router to trigger a reconnect.
                    multiRouter.asBinder().linkToDeath(this, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMultiRouter = multiRouter;
        }

        // A live router resets the backoff; registerLocalRouter is called only when the router
        // changed and the caller asked for it.
        if (null != multiRouter && multiRouter.asBinder().isBinderAlive()) {
            mRetryCount = 0;

            if (!isSame && isNotify) {
                notifyMultiRouter(multiRouter, null);
            }

        } else {
            Log.e(TAG, "multi router  = " + multiRouter);
            // At most one reconnect is pending at a time, and none is scheduled when
            // keep-connection is off; the delay grows with mRetryCount through Consts.
            if (mIsResidencyServer && !mHandler.hasMessages(MSG_RETRY_GET_CONTENT_PROVIDER)) {
                mRetryCount = Consts.getNextRetryCount(mRetryCount);
                long retryTime = Consts.getRetryTimeout(mRetryCount);
                mHandler.sendEmptyMessageDelayed(MSG_RETRY_GET_CONTENT_PROVIDER, retryTime);
                Log.e(TAG, "try to reconnect multi router, retryTime = " + retryTime);
            }
        }
    }

    /**
     * 通知当前获得的远程binder下次本地服务已经初始化
     *
     * @param multiRouter
     */
    private void notifyMultiRouter(IMultiRouter multiRouter, Bundle extra) {
        try {
            // Passes this object as the callback binder, through which the router later calls
            // onConnMultiRouter, onEvent and onUnregisterRemoteServer.
            multiRouter.registerLocalRouter(android.os.Process.myPid(), mContext.getPackageName(), this, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static private Handler sHandler;

    public static Handler getHandler() {
        if (null == sHandler) {
            synchronized (LocalRouter.class) {
                if (null == sHandler) {
                    // One HandlerThread per process, shared by every instance through getHandler;
                    // nothing shown ever quits it.
                    HandlerThread handlerThread = new HandlerThread("ipc_core");
                    handlerThread.start();
                    sHandler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return sHandler;
    }

    /**
     * multi router 与本地进程连接断开
     */
    @Override
    public void binderDied() {
        Log.e(TAG, "multi router is Died");
        // A null router tells setMultiRouter to unlink the dead binder and, when keep-connection
        // is on, schedule a reconnect.
        notifyMultiRouterResult(null, true);
    }

    @Override
    public void onDied(int type, final Object userData) {
        Log.e(TAG, "onDied-> type = " + type + " userData = " + (null != userData ? userData.toString() : null));
        try {
            switch (type) {
                case BINDER_DIED_REMOTE_SERVER:
                    // userData is the server name that setServerBinder gave to BinderDeath along
                    // with BINDER_DIED_REMOTE_SERVER.
                    final String serverName = (String) userData;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null binder reports the server as gone to SvrConnMgr; the
                                // report runs on the handler thread like the other status changes.
                                getSvrConnMgr().onServerStatusChange(serverName, null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder getRemoteServer(String serverName) {
        Object o = getServer(serverName);
        // Only binder results pass; a local object returned by getServer for TYPE_LOCAL_OBJECT
        // yields null here.
        if (o != null && o instanceof IBinder) {
            return (IBinder) o;
        }
        return null;
    }

    /**
     * 获取服务 ：远端服务和本地服务都获取
     *
     * @param serverName
     * @return
     */
    public Object getServer(String serverName) {

        final Context context = getContext();
        // 从本地获得
        RegisterInfo registerInfo = mLocalServers.get(serverName);
        if (null != registerInfo) {
            int type = registerInfo.getType();
            // 0、1：binder 服务，1 时从 content provider 获取；3：直接返回服务对象
            if (type == Consts.TYPE_BINDER || type == Consts.TYPE_CONTENT_PROVIDER) {
                IBinder binder = registerInfo.getBinder();
                // Content provider servers get their binder again when it is missing or dead, and
                // the new binder is cached on the entry.
                if (type == Consts.TYPE_CONTENT_PROVIDER && (binder == null || !binder.isBinderAlive())) {
                    binder = Utils.getBinderFromProvider(context, registerInfo.getUri());
                    Log.e(TAG, "get local server binder from content provider serverName = " + serverName + " binder = " + binder);
                    setServerBinder(serverName, registerInfo, binder);
                }
                return binder;
            } else if (type == Consts.TYPE_LOCAL_OBJECT) {
                return registerInfo.getServer();
            } else {
                Log.e(TAG, "no support local server = " + serverName);
            }

            // A local entry of an unsupported type returns null here, and the remote maps are not
            // consulted.
            return null;

        }
        // 从远程服务中查询
        registerInfo = mRemoteServers.get(serverName);
        if (null != registerInfo) {
            IBinder binder = registerInfo.getBinder();
            // A cached remote binder is reused only while it is alive; otherwise the multi router
            // is asked again.
            if (null != binder && binder.isBinderAlive()) {
                return binder;
            }
        }

        try {
            IMultiRouter multiRouter = getMultiRouter();
            if (null == multiRouter) {
                Log.e(TAG, "get multi router fail,  server name = " + serverName);
                return null;
            }
            IBinder binder = multiRouter.getServer(serverName);
            if (null != binder && binder.isBinderAlive()) {
                // A name that has no entry yet gets a new RegisterInfo, which is cached so later
                // lookups and death handling can find it.
                if (null == registerInfo) {
                    registerInfo = new RegisterInfo(false, null);
                    mRemoteServers.put(serverName, registerInfo);
                }
                setServerBinder(serverName, registerInfo, binder);
            } else {
                // A dead binder is reported as null so callers never get a dead proxy.
                binder = null;
            }

            Log.e(TAG, "get remote server name= " + serverName + ", binder = " + binder);

            return binder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void registerRemoteServer(IMultiRouter iMultiRouter, String serverName, RegisterInfo info) {
        // Only entries that this process registered as remote servers are published; anything else
        // is logged and ignored.
        if (null == info || (info.isLocal() || !info.isLocalProcess())) {
            Log.e(TAG, "multi router= " + iMultiRouter + ", info = " + (info != null ? info.toString() : "null"));
            return;
        }
        boolean ret = false;
        if (null != iMultiRouter) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("type", info.getType());
                bundle.putString("uri", info.getUri());
                // The type and uri are sent in the Bundle next to the binder.
                iMultiRouter.registerRemoteServer(serverName, info.getBinder(), bundle);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "register multi router fail ");
            }
        } else {
            Log.e(TAG, "multi router null ");
        }


        // On failure one retry per server name is queued, and the per-server backoff grows with
        // each attempt.
        if (!ret && !mHandler.hasMessages(MSG_RETRY_REGISTER_SERVER, serverName)) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RETRY_REGISTER_SERVER, serverName), getRetryTimeout(info));
        }
    }

    private long getRetryTimeout(RegisterInfo info) {
        // The retry count is kept on the RegisterInfo itself, so each server backs off on its own.
        int retryCount = Consts.getNextRetryCount(info.getRetryCount());
        info.setRetryCount(retryCount);
        return Consts.getRetryTimeout(retryCount);
    }

    private void unregisterRemoteServer(IMultiRouter iMultiRouter, String serverName) {
        if (null == iMultiRouter) {
            Log.e(TAG, "multi router null ");
            return;
        }
        try {
            iMultiRouter.unregisterRemoteServer(serverName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册服务器
     * @param serverClass
     * @param info
     */
    public void registerServer(Class<?> serverClass, RegisterInfo info) {
        String serverName = serverClass.getCanonicalName();
        registerServer(serverName, info);
    }

    /**
     * 注册服务器
     * 1 本地服务
     * 2 远程服务
     *
     * @param serverName
     * @param info
     */
    public void registerServer(String serverName, RegisterInfo info) {
        RegisterInfo prev = null;
        // Marks the entry as registered here; retryRemoteService, registerRemoteServer and
        // unregisterServer check this flag.
        info.setLocalProcess(true);
        // The flags on info pick the map; an entry that is neither local nor remote is only logged
        // and not stored.
        if (info.isLocalServer()) {
            prev = mLocalServers.put(serverName, info);
            Log.d(TAG, "register local server = " + info.toString());
        } else if (info.isRemoteServer()) {
            prev = mRemoteServers.put(serverName, info);
            Log.d(TAG, "register remote server = " + info.toString());
            // The registration is sent to the router at once; if that fails, registerRemoteServer
            // schedules a retry.
            IMultiRouter iMultiRouter = getMultiRouter();
            registerRemoteServer(iMultiRouter, serverName, info);
        } else {
            Log.e(TAG, " fail param register server = " + info.toString());
        }
        // Registering a second time under the same name replaces the earlier entry, and the
        // replacement is logged.
        if (null != prev && prev != info) {
            Log.e(TAG, "remove has old server = " + prev.toString());
        }
    }

    /**
     * 注销服务器
     *
     * @param serverName
     */
    public void unregisterServer(String serverName) {
        // Both maps are checked, since the same name may exist locally and remotely.
        RegisterInfo registerInfo = mLocalServers.remove(serverName);
        if (null != registerInfo) {
            Log.e(TAG, "remove local server = " + registerInfo.toString());
        }

        registerInfo = mRemoteServers.get(serverName);
        // Entries not flagged as registered in this process, such as binders cached by getServer,
        // are left in the map and not removed from the router.
        if (registerInfo != null && registerInfo.isLocalProcess()) {
            mRemoteServers.remove(serverName);
            IMultiRouter iMultiRouter = getMultiRouter();
            unregisterRemoteServer(iMultiRouter, serverName);
            Log.e(TAG, "remove remote server = " + registerInfo.toString());
        }
    }

    public void unregisterServer(Class<?> serverClass) {
        String serverName = serverClass.getCanonicalName();
        unregisterServer(serverName);
    }

    private void setServerBinder(final String serverName, final RegisterInfo info, IBinder binder) {
        IBinder prevBinder = info.getBinder();
        // The same binder again is a no-op, so death links and status callbacks are not repeated.
        if (binder == prevBinder) {
            return;
        }

        BinderDeath binderDeath = (BinderDeath) info.getUserData();
        // Drops the old binder's death link so a stale death cannot report this server as gone.
        if (null != prevBinder && null != binderDeath) {
            binderDeath.unlinkToDeath(prevBinder);
            info.setUserData(null);
        }
        boolean isAlive = null != binder && binder.isBinderAlive();
        if (isAlive) {
            // The death link carries the server name, so onDied can tell SvrConnMgr which server
            // died.
            binderDeath = new BinderDeath(this, BINDER_DIED_REMOTE_SERVER, serverName);
            binderDeath.linkToDeath(binder);
            info.setUserData(binderDeath);
            info.setBinder(binder);
        } else {
            info.setBinder(null);
        }

        // SvrConnMgr is told the current binder, which is null if the new binder was missing or
        // dead, on the handler thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getSvrConnMgr().onServerStatusChange(serverName, info.getBinder());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void registerServerConnection(final String serverName, final ISvrConn serverConnection, final boolean isAwaysAlive) {
        if (null == serverName || null == serverConnection) {
            Log.e(TAG, "registerServerConnection, fail serverName = " + serverName + ",serverConnection = " + serverConnection);
            return;
        }
        // Posted so that SvrConnMgr is changed only on the handler thread, in the same order as
        // its status callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getSvrConnMgr().add(serverName, serverConnection, isAwaysAlive);
            }
        });
    }

    public void unregisterServerConnection(final String serverName, final ISvrConn serverConnection) {
        if (null == serverName || null == serverConnection) {
            Log.e(TAG, "unregisterServerConnection, fail serverName = " + serverName + ",serverConnection = " + serverConnection);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getSvrConnMgr().remove(serverName, serverConnection);
            }
        });

    }

    /**
     * 保持服务的连接，当MultiRouter断开重新获取ContentProvider时
     *
     * @param isKeep
     */
    public void setKeepConnection(boolean isKeep) {
        // Read by setMultiRouter only when a router turns out to be missing or dead, so a change
        // affects later reconnects and not one already queued.
        mIsResidencyServer = isKeep;
    }
}
