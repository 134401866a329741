/*
 * Serving side of the IPC layer: it owns a CommuStub binder that receives ICommu calls and
 * forwards them to onCommu, which subclasses override. The stub reports this object's version and
 * never replies with null.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.ailabs.ipc.ICommu;
import com.alibaba.ailabs.ipc.utils.Log;

public class CommuSvr extends AbstractCommu {
    public static final String TAG = "CommuSvr";

    public CommuSvr(Context context, int version) {
        super(context);
        mVersion = version;
        // This stub is the binder that BaseClient.register sends, and that callers obtain as the
        // server connection.
        mBinder = new CommuStub(this);
    }

    public CommuSvr(Context context) {
        super(context);
        // Without an explicit version the peer sees 0.
        mVersion = 0;
        mBinder = new CommuStub(this);
    }

    private static class CommuStub extends ICommu.Stub {
        private final CommuSvr svr;

        public CommuStub(CommuSvr server) {
            svr = server;
        }

        @Override
        public int getVersion() throws RemoteException {
            // Reports -1 only when no server object was given to the stub.
            return null != svr ? svr.getVersion() : -1;
        }

        @Override
        public Bundle onCommu(int m, Bundle bundle) throws RemoteException {
            Bundle ret = null;
            try {
                Log.d(TAG, "onCustomCommu: call method = " + m + ",data = " + bundle);
                if (bundle != null) {
                    bundle.setClassLoader(getClass().getClassLoader());
                }
                // Exceptions from the handler are printed and produce an empty reply instead of
                // propagating to the caller.
                ret = svr.onCommu(m, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null != ret ? ret : new Bundle();
        }
    }

    protected Bundle onCommu(int m, Bundle bundle) {
        Log.e(TAG, "onCustomCommu: no process, method = " + m + "data = " + (null != bundle ? bundle.toString() : "null"));
        // Default reply is an empty Bundle, since getBundle(null) stores no entries.
        return getBundle((String) null);
    }
}
