/*
 * Keeps one shared client proxy per host and server name pair. When the cached binder is dead, it
 * obtains a new one through Router.getServer.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.Router;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SvrFactory extends CommuClient {
    private String mServerName;
    private String mHost;
    // Entries are only ever added, so each host and server name pair keeps its proxy for the life
    // of the process.
    private static final List<SvrFactory> mSvr = new ArrayList();

    // TextUtils.equals treats two nulls as equal, so a null host or server name is also matched
    // against an existing entry.
    public static SvrFactory getInstance(Context context, String host, String serverName) {
        synchronized (SvrFactory.class) {
            for (SvrFactory svr : mSvr) {
                if (TextUtils.equals(host, svr.mHost) && TextUtils.equals(serverName, svr.mServerName)) {
                    return svr;
                }
            }
            SvrFactory svr = new SvrFactory(context, host, serverName);
            mSvr.add(svr);
            return svr;
        }
    }

    public SvrFactory(Context context, String host, String serverName) {
        super(context);
        mHost = host;
        mServerName = serverName;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        Router router = Router.getInstance(context, mHost);
        return router.getServer(mServerName);
    }
}
