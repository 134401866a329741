/*
 * Acts as a Binder hub for one provider authority. Local routers from client processes register by
 * pid, named remote services register by name, and callers look services up, publish events or
 * unregister services. Both tables are guarded by this object's monitor. Each stored entry links
 * its binder to this router through setBinder(this, binder), so onDied can drop dead entries.
 * Registration, unregistration and lookup first ask the owning MultiProvider's interceptor, which
 * can refuse the call silently. Unregistration and events fan out to the registered local routers
 * through ILocalRouter callbacks.
 */
package com.alibaba.ailabs.ipc.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.ailabs.ipc.ILocalRouter;
import com.alibaba.ailabs.ipc.IMultiRouter;
import com.alibaba.ailabs.ipc.bean.BinderCursor;
import com.alibaba.ailabs.ipc.bean.BinderDeath;
import com.alibaba.ailabs.ipc.bean.BinderWrapper;
import com.alibaba.ailabs.ipc.bean.ClientInfo;
import com.alibaba.ailabs.ipc.bean.ServerInfo;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.intercept.OnInterceptorListener;
import com.alibaba.ailabs.ipc.utils.Consts;
import com.alibaba.ailabs.ipc.utils.Log;
import com.alibaba.ailabs.ipc.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public final class MultiRouter extends IMultiRouter.Stub implements BinderDeath.BinderDeathListener {
    private static final String TAG = "MultiRouter";
    /**
     * 本地路由Binder死亡回调类型
     */
    public static final int BINDER_DIED_LOCAL_ROUTER = 0;
    /**
     * 外部服务Binder死亡时回调
     */
    public static final int BINDER_DIED_REMOTE_SERVER = 1;
    /**
     * Wraps this router's own binder in a cursor; getCursor hands it out so the binder can travel
     * back to another process as a query result.
     */
    private final BinderCursor mCursor = new BinderCursor(asBinder());
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * 客户端 进程内 多个ContentProvider URI.getHost() 对应到1个 MultiRouter
     */
    private MultiRouters mMultiRouters;//所属容器
    private MultiProvider mMultiProvider;
    /**
     * Local routers keyed by calling pid; a second registration from the same pid replaces the
     * first. Guarded by synchronized(this).
     */
    private final Map<Integer, ClientInfo> mClients = new ArrayMap<>();//本地路由
    /**
     * Remote services keyed by server name; the latest registration for a name wins. Guarded by
     * synchronized(this).
     */
    private final Map<String, ServerInfo> mServers = new HashMap<>();//外部服务

    /**
     * The name argument is not stored here; MultiRouters keys this router by it instead.
     */
    public MultiRouter(MultiProvider provider, MultiRouters multiRouters, final String name) {
        mMultiRouters = multiRouters;
        mMultiProvider = provider;
    }

    @Override
    public void registerLocalRouter(int pid, String pkgName, IBinder localRouter, Bundle data) throws RemoteException {//进行的是 multirouter -> localrouter 的注册
        // A router with an empty package name or a missing or dead binder is only logged, and
        // nothing is stored.
        boolean isAlive = localRouter != null && localRouter.isBinderAlive();
        if (TextUtils.isEmpty(pkgName) || !isAlive){
            Log.e(TAG, "register local router, pid = " + pid
                    + ",packageName =" + pkgName + ",localRouter isAlive = " + isAlive);
            return;
        }
        ClientInfo newClientInfo = new ClientInfo();
        newClientInfo.setPackageName(pkgName);
        newClientInfo.setPid(pid);
        newClientInfo.setDestroy(false);
        //注册死亡回调
        newClientInfo.setBinder(this, localRouter);

        ClientInfo delClientInfo;
        synchronized (this) {
            // The old entry for this pid is detached, so its late death notice cannot remove the
            // new entry.
            delClientInfo = mClients.put(pid, newClientInfo);
            if(null != delClientInfo){
                //相同pid已注册过，解除旧的绑定
                delClientInfo.setBinder(this,null);
            }
        }
        // The callback runs outside the lock. If it fails, the entry stays registered and the
        // error is only printed.
        try{
            ILocalRouter localServer = ILocalRouter.Stub.asInterface(localRouter);
            /**
             * 回传
             */
            localServer.onConnMultiRouter(asBinder());
            Log.i(TAG, " register multi->local server success packageName = "
                    + newClientInfo.getPackageName() + ", pid = " + newClientInfo.getPid());
        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "register local router, clientInfo = " + newClientInfo.toString());
    }

    /**
     * Convenience overload: a null bundle makes the entry TYPE_BINDER, and any exception from the
     * full overload is swallowed.
     */
    public void registerRemoteServer(String serverName, IBinder remoteServer) {
        try {
            registerRemoteServer(serverName, remoteServer, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //黑白名单拦截: 0 注册, 1 注销, 2 获取服务
    private boolean onInterceptor(int action, String serverName) {
        boolean interceptor = mMultiProvider.onInterceptor(action, serverName);
        if (interceptor) {
            int pid = Binder.getCallingPid();
            String packageName = Utils.getProcessName(mMultiRouters.getContext(), pid);
            Log.e(TAG, "unregisterRemoteServer refuse, packageName = " + packageName
                    + ", serverName=" + serverName +", pid = " + pid);
            return interceptor;
        }
        return false;
    }

    @Override
    public void registerRemoteServer(String serverName, IBinder remoteServerBinder, Bundle bundle) throws RemoteException {
        if (onInterceptor(OnInterceptorListener.REGISTER_SERVER, serverName)) {
            //丢掉
            Log.e(TAG, "registerRemoteServer interceptor serverName = "
                    + serverName + ",pid = " + Binder.getCallingPid());
            return;
        }
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setServerName(serverName);
        // Example: a bundle with TYPE set to TYPE_CONTENT_PROVIDER and a URI stores that uri, so
        // getServer can later fetch the binder again through the provider. A null bundle or a
        // missing TYPE keeps TYPE_BINDER.
        int type = Consts.TYPE_BINDER;
        if (null != bundle) {
            type = bundle.getInt(Consts.TYPE, Consts.TYPE_BINDER);
            if (type == Consts.TYPE_CONTENT_PROVIDER) {
                String uri = bundle.getString(Consts.URI, null);
                serverInfo.setUri(uri);
            } else if (type == Consts.TYPE_SERVICE) {
                String packageName = bundle.getString(Consts.PACKAGE_NAME, null);
                String action = bundle.getString(Consts.ACTION, null);
                serverInfo.setPackageName(packageName);
                serverInfo.setAction(action);
            }
        }
        serverInfo.setType(type);
        //监听远端死亡
        serverInfo.setBinder(this, remoteServerBinder);
        // The check runs after the type fields and the binder are set; an entry it rejects is
        // never stored.
        if (!serverInfo.isAvailable()) {
            Log.e(TAG, " fail serverInfo = " + serverInfo.toString());
            return;
        }
        ServerInfo old;
        synchronized (this) {
            old = mServers.put(serverInfo.getServerName(), serverInfo);
            if(null != old){
                //同一个server name 会抢占
                old.setBinder(this,null);
                Log.e(TAG, "replace has serverInfo = " + serverInfo.toString());
            }
        }
        Log.e(TAG, "registerRemoteServer multi router = " + this + "serverInfo = " + serverInfo.toString());
    }

    @Override
    public void unregisterRemoteServer(String serverName) throws RemoteException {//当前进程注销外部服务
        if (onInterceptor(OnInterceptorListener.UNREGISTER_SERVER, serverName)) {
            //丢掉
            Log.e(TAG, "unregisterRemoteServer interceptor serverName = "
                    + serverName + ",pid = " + Binder.getCallingPid());
            return;
        }

        // The whole fan-out runs under the lock, so registrations, lookups and events wait until
        // every client callback has returned.
        synchronized (this) {
            final ServerInfo serverInfo = mServers.remove(serverName);
            if (null == serverInfo) {
                return;
            }
            //尝试对其反注册
            serverInfo.setBinder(this, null);
            for (Map.Entry<Integer, ClientInfo> entry : mClients.entrySet()) {
                ClientInfo clientInfo = entry.getValue();
                IBinder binder = clientInfo.getBinder();
                // Only clients that are not marked destroyed and have a live binder are told. A
                // failing client is printed and the loop goes on.
                if (!clientInfo.isDestroy() && null != binder && binder.isBinderAlive()) {
                    try {
                        ILocalRouter localRouter = ILocalRouter.Stub.asInterface(binder);
                        localRouter.onUnregisterRemoteServer(serverName);
                        Log.i(TAG, " unregister remoute server packageName = "
                                + clientInfo.getPackageName() + ", pid = " + clientInfo.getPid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "isDestroy" + clientInfo.isDestroy() + ", binder = " + binder + ",isBinderAlive = " + (null != binder && binder.isBinderAlive()));
                }
            }
        }
    }

    @Override
    public IBinder getServer(String serverName) throws RemoteException {
        if (onInterceptor(OnInterceptorListener.GET_SERVER, serverName)) {
            //丢掉
            Log.e(TAG, "getServer interceptor serverName = "
                    + serverName + ",pid = " + Binder.getCallingPid());
            return null;
        }

        ServerInfo serverInfo;
        IBinder server = null;

        // A cached binder that is still alive is returned at once, under the lock.
        synchronized (this) {
            serverInfo = mServers.get(serverName);
            if (null == serverInfo) {
                Log.e(TAG, "getServer no server name = " + serverName + "multi router = " + this);
                return null;
            }
            BinderWrapper wrapper = serverInfo.getBinder();
            if (null != wrapper) {
                server = wrapper.getBinder();
                if (server.isBinderAlive()) {
                    //server已经存在
                    return server;
                }
            }
        }

        // Only content-provider services are fetched again: the binder is queried from the stored
        // authority outside the lock and cached only if alive. Other types return whatever the
        // wrapper held, or null.
        if (serverInfo.getType() == Consts.TYPE_CONTENT_PROVIDER) {
            final Context context = mMultiRouters.getContext();
            server = Utils.getBinderFromProvider(context, serverInfo.getUri());
            if (null != server && server.isBinderAlive()) {
                serverInfo.setBinder(this, server);
            }
        }
        return server;
    }

    @Override
    public void publish(Event event) throws RemoteException {//向其他本地路由推送event
        // The sender is identified by the event's pid and package name. A client matching both is
        // skipped so the event is not sent back to it, and destroyed clients are skipped too.
        int pid = event.getPid();
        String packageName = event.getPackageName();
        synchronized (this) {
            for (Map.Entry<Integer, ClientInfo> entry : mClients.entrySet()) {
                ClientInfo clientInfo = entry.getValue();
                Log.d(TAG, "send clientInfo= " + clientInfo.toString() + ",event:" + event.toString());
                if (clientInfo.isDestroy()
                        || (pid == clientInfo.getPid() && TextUtils.equals(packageName, clientInfo.getPackageName()))) {
                    Log.e(TAG, "isDestroy" + clientInfo.isDestroy() + ", pid = " + clientInfo.getPid()
                            + ", packageName" + clientInfo.getPackageName()
                            + ", event pid= " + pid + ", event packageName = " + event.getPackageName());
                    continue;
                }
                // Each client has its own try, so one failing process does not stop delivery to
                // the others.
                try {
                    ILocalRouter localRouter = ILocalRouter.Stub.asInterface(clientInfo.getBinder());
                    localRouter.onEvent(event);    //实际event 通知调用处 -- 若以registerLocalRouter写入信息
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public Bundle onCommu(int method, Bundle data) throws RemoteException {
        // Always returns null; the method code and the data are ignored.
        return null;
    }

    @Override
    public void onDied(int type, Object userData) {//死亡通知 -- userdata 在注册时从client拿到
        switch (type) {
            case BINDER_DIED_LOCAL_ROUTER: {
                ClientInfo clientInfo = (ClientInfo) userData;
                synchronized (this) {
                                   //clientinfo中存有binder
                    int pid = clientInfo.getPid();
                    final ClientInfo local = mClients.get(pid);
                    if (null != local && !local.getBinder().isBinderAlive()) {
                        local.setDestroy(true);
                        mClients.remove(pid);
                        Log.e(TAG, "local router died, pid = " + pid + " packageName = " + clientInfo.getPackageName());
                    }
                }
            }
            break;
            case BINDER_DIED_REMOTE_SERVER: {
                ServerInfo serverInfo = (ServerInfo) userData;
                String serverName = serverInfo.getServerName();
                // Removed only when the dead entry is still the one stored under its name; a newer
                // registration that replaced it is left alone.
                if (!serverInfo.isAvailable()) {
                    synchronized (this) {
                        ServerInfo server = mServers.get(serverName);
                        if (server == serverInfo) {
                            mServers.remove(serverName);
                            Log.e(TAG, "died, remove serverName = " + serverName);
                        }
                    }
                }
            }
        }
    }
}
