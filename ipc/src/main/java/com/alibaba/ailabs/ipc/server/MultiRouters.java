/*
 * Keeps one process-wide registry that creates and caches one MultiRouter per key string, the host
 * of a provider uri, so all callers for the same authority share one router. It holds the
 * application context, which routers use for process lookups and provider queries. It also holds a
 * current MultiProvider that the one-argument getMultiRouter passes to routers it creates.
 */
package com.alibaba.ailabs.ipc.server;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class MultiRouters {
    private final Context mContext;
    private MultiProvider mMultiProvider;

    public MultiRouters(Context context) {
        // Keeps the application context so the singleton does not hold on to the caller's activity
        // or service.
        mContext = context.getApplicationContext();
    }

    private static MultiRouters sMultiRouters;

    public MultiProvider getMultiProvider() {
        return mMultiProvider;
    }

    public void setMultiProvider(MultiProvider multiProvider) {
        mMultiProvider = multiProvider;
    }

    /**
     * Every call replaces the shared provider, so routers created afterwards get the latest
     * caller's MultiProvider; routers that already exist keep the one they were built with.
     */
    public static MultiRouters getInstance(MultiProvider multiProvider, Context context) {
        final MultiRouters multiRouters = getInstance(context);
        multiRouters.setMultiProvider(multiProvider);
        return multiRouters;
    }

    public static MultiRouters getInstance(Context context) {
        // Double-checked creation: only the first call's context is used, and later contexts are
        // ignored.
        if (null == sMultiRouters) {
            synchronized (MultiRouters.class) {
                if (null == sMultiRouters) {
                    sMultiRouters = new MultiRouters(context);
                }
            }
        }
        return sMultiRouters;
    }

    /**
     * 支持多个Provider
     */
    private final Map<String/* authority */, MultiRouter> mMultiRouters = new HashMap<>();

    /**
     * 使用当前的MultiProvider获取uri对应的MultiRouter
     */
    public MultiRouter getMultiRouter(String uri) {//MultiRouter 对应 ContentProvider
        return getMultiRouter(mMultiProvider, uri);//get单mMultiroter
    }

    /**
     * 支持多个MultiProvider访问
     */
    public MultiRouter getMultiRouter(MultiProvider multiProvider, String uri) {//get单mMultiroter
        // The provider is applied only when the router for this key is first created; later calls
        // with another provider get the existing router unchanged.
        synchronized (this) {
            MultiRouter router = mMultiRouters.get(uri);
            if (null == router) {
                router = new MultiRouter(multiProvider, this, uri);
                mMultiRouters.put(uri, router);
            }
            return router;
        }
    }

    public MultiRouter getMultiRouter(MultiProvider multiProvider, Uri uri) {
        // Keys by host only, so uris that differ only in path map to the same router.
        return getMultiRouter(multiProvider, uri.getHost());
    }

    public Context getContext() {
        return mContext;
    }
}
