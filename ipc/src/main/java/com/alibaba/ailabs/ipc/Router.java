/*
 * Keeps one Router per URI string in a static map, created on first request under the class lock,
 * and each Router owns a LocalRouter built from the context and URI it was created with. Every
 * instance method forwards to that LocalRouter, so the Router adds only lookup, caching and key
 * naming. The class-keyed overloads turn the class into its canonical name, so they share entries
 * with the string-keyed ones. getInstance(String) only looks up and returns null until getDefault
 * or getInstance(Context, String) has created the router for that URI.
 */
package com.alibaba.ailabs.ipc;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.client.LocalRouter;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.event.OnEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc: 路由，用于外部取得Router或者Server
 */
public final class Router {
    public static final String URI_SUFFIX = "alibaba.ailabs.ipc";

    /**
     * Shared by all threads and keyed by the exact URI string; every read and write happens inside
     * synchronized (Router.class).
     */
    private static final Map<String, Router> mRouter = new HashMap<>();
    /**
     * Owned by this Router alone; all event, server and connection calls are passed to it
     * unchanged.
     */
    private LocalRouter mLocalRouter;
    /**
     * Set only by the first Router ever built, to that caller's application context, and never
     * replaced by later routers.
     */
    private static Context sContext;
    private static String sUri;

    public static Context getContext() {
        return sContext;
    }

    public static Handler getHandler() {
        return LocalRouter.getHandler();
    }

    /**
     * Builds the default URI (authority and path, as every router URI is) once and caches it in
     * sUri; later calls reuse it even if another context is passed.
     */
    public static Router getDefault(Context context) {
        String uri = sUri;
        if (TextUtils.isEmpty(uri)) {
            // For package "com.example.app" this gives
            // "com.example.app.alibaba.ailabs.ipc/multiRouter".
            uri = context.getPackageName() + "." + URI_SUFFIX + "/multiRouter";
            sUri = uri;
        }
        return getInstance(context, uri);
    }

    /**
     * Pure lookup that never creates a router, so it returns null both for an empty URI and for a
     * URI nobody has created yet.
     */
    public static Router getInstance(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        Router router;
        synchronized (Router.class) {
            router = mRouter.get(uri);
        }

        return router;
    }

    /**
     * The lookup and the insert share one synchronized block, so two threads asking for the same
     * new URI get the same Router; the context is used only when the router is actually created.
     */
    public static Router getInstance(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        Router router;
        synchronized (Router.class) {
            router = mRouter.get(uri);
            if (null == router) {
                router = new Router(context, uri);
                mRouter.put(uri, router);
            }
        }

        return router;
    }


    /**
     * Reached only from getInstance(Context, String) while the class lock is held, once per
     * distinct URI.
     */
    private Router(Context context, String uri) {
        if (sContext == null) {
            // The application context rather than the passed context goes into the static field,
            // so the field does not hold the caller's own component.
            sContext = context.getApplicationContext();
        }

        // LocalRouter receives the context as passed, not the application context stored above.
        this.mLocalRouter = new LocalRouter(context, uri);
    }

    /************************************************************
     *******************Event******************Begin**********
     ************************************************************/

    /**
     * 订阅事件 -- 客户端调用
     */
    public void subscribe(String action, OnEventListener listener) {
        mLocalRouter.subscribe(action, listener);
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(String action, OnEventListener listener) {
        mLocalRouter.unsubscribe(action, listener);
    }

    /**
     * 发布事件
     */
    public void publish(Event event) {
        mLocalRouter.publish(event);
    }

    /************************************************************
     *******************Event******************End**********
     ************************************************************/


    /************************************************************
     *******************Register Server******************Begin**********
     ************************************************************/

    /**
     * 注册本地服务
     */
    public void registerServer(Class<?> clazz, RegisterInfo svrInfo) {
        mLocalRouter.registerServer(clazz, svrInfo);
    }

    /**
     * 注册本地服务，可自定义key值
     */
    public void registerServer(String name, RegisterInfo svrInfo) {
        mLocalRouter.registerServer(name, svrInfo);
    }

    /**
     * 反注册由本地注册的服务
     */
    public void unregisterServer(Class<?> clazz) {
        mLocalRouter.unregisterServer(clazz);
    }

    /**
     * 反注册由本地注册的服务
     */
    public void unregisterServer(String name) {
        mLocalRouter.unregisterServer(name);
    }

    /**
     * 取得本地注册的服务
     *
     * @param clazz 默认以clazz的名称为key
     */
    public <T> T getServer(Class<?> clazz) {
        // The canonical name is the shared key, so getServer(Foo.class) and getServer("pkg.Foo")
        // read the same entry; anonymous and local classes have no canonical name, so null is
        // passed on.
        String name = clazz.getCanonicalName();
        return getServer(name);
    }

    /**
     * 取得本地注册的服务
     *
     * @param name 用户自定义的key
     */
    public <T> T getServer(String name) {
        Object server = mLocalRouter.getServer(name);
        // Unchecked cast: a wrong T does not fail here but as a ClassCastException where the
        // caller assigns the result.
        return (T) server;
    }

    /************************************************************
     *******************Register Server******************End**********
     ************************************************************/


    /************************************************************
     *******************Register ServerConn******************Begin**********
     ************************************************************/
    public void registerServerConnection(Class<?> clazz, ISvrConn svrConn, boolean isAlwaysAlive) {
        // Same key rule as getServer(Class), so this matches a later unregisterServerConnection by
        // class or by the canonical name string.
        String name = clazz.getCanonicalName();
        registerServerConnection(name, svrConn, isAlwaysAlive);
    }

    public void registerServerConnection(String name, ISvrConn svrConn, boolean isAlwaysAlive) {
        mLocalRouter.registerServerConnection(name, svrConn, isAlwaysAlive);
    }

    public void unregisterServerConnection(Class<?> clazz, ISvrConn svrConn) {
        String name = clazz.getCanonicalName();
        unregisterServerConnection(name, svrConn);
    }

    public void unregisterServerConnection(String key, ISvrConn svrConn) {
        // The connection object goes along with the key, so the same name together with this
        // svrConn is what identifies what to remove.
        mLocalRouter.unregisterServerConnection(key, svrConn);
    }

    /************************************************************
     *******************Register ServerConn******************End**********
     ************************************************************/

    /**
     * 设置是否保持连接
     */
    public void setKeepConnection(boolean keepConnection){
        mLocalRouter.setKeepConnection(keepConnection);
    }
}
