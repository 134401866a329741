package com.alibaba.ailabs.ipc.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.ailabs.ipc.intercept.OnInterceptorListener;

/**
 * Hands out the MultiRouter of its authority: a query answers with the router's BinderCursor. The
 * program that hosts a router declares it; a host that refuses some names subclasses it and
 * overrides onInterceptor.
 */
public class MultiProvider extends ContentProvider implements OnInterceptorListener {

    /**
     * The MultiRouters container is set up at creation, with this provider passed along as the
     * interceptor.
     */
    @Override
    public boolean onCreate() {
        MultiRouters.getInstance(this, getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort are ignored. The cursor only carries the binder of the
        // MultiRouter chosen for this uri.
        return MultiRouters.getInstance(this, getContext()).getMultiRouter(this, uri).getCursor();
    }

    /**
     * Refuses nothing.
     */
    @Override
    public boolean onInterceptor(int type, String serverName) {
        // Returning true makes MultiRouter log the register, unregister or get call and drop it.
        return false;
    }

    /**
     * The provider only serves query. The other operations return null or 0.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
