/*
 * Calling side of the IPC layer that sends a method code and a Bundle to a remote ICommu binder
 * and unwraps the reply. getCommu reuses the stored binder while it is alive, and otherwise asks
 * onGetCommu for a fresh one and stores it. All typed call helpers go through callMethod, so they
 * all return null, false or the default when no live binder is available.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import com.alibaba.ailabs.ipc.ICommu;
import com.alibaba.ailabs.ipc.Router;

/**
 * 用于通信封装
 */
public class CommuClient extends AbstractCommu {

    public CommuClient(Context context, IBinder binder, BinderDeathListener listener) {
        super(context);
        setBinder(binder);
        setBinderDeathListener(listener);
    }

    public CommuClient(Context context, BinderDeathListener listener) {
        this(context, null, listener);
    }

    public CommuClient(Context context) {
        this(context, null, null);
    }

    /**
     * Reconnection hook; returning null means this client cannot obtain a binder by itself and
     * only works with one passed in through setBinder.
     */
    protected IBinder onGetCommu(Context context) {
        return null;
    }

    /**
     * Returns null when neither the stored binder nor a freshly obtained one is alive.
     */
    private ICommu getCommu() {
        IBinder binder = getBinder();
        if (null != binder && binder.isBinderAlive()) {
            return ICommu.Stub.asInterface(binder);
        } else {
            binder = onGetCommu(mContext);
            if (null != binder && binder.isBinderAlive()) {
                setBinder(binder);
                return ICommu.Stub.asInterface(binder);
            }
        }
        return null;
    }

    public boolean isBinderAlive() {
        ICommu icommu = getCommu();
        return null != icommu && icommu.asBinder().isBinderAlive();
    }

    @Override
    public int getVersion() {
        if (mVersion == VERSION_DEFAULT) {
            try {
                ICommu icommu = getCommu();
                mVersion = icommu.getVersion();
                return mVersion;
            } catch (Exception e) {
                e.printStackTrace();
                return VERSION_DEFAULT;
            }
        }
        return mVersion;
    }

    public Bundle callMethod(int m, Bundle bundle) {
        ICommu icommu = getCommu();
        if (null == icommu || !icommu.asBinder().isBinderAlive()) {
            return null;
        }
        try {
            if (bundle != null) {
                // Gives the Bundle this class's class loader so that Parcelable values from this
                // application can be unparcelled.
                bundle.setClassLoader(getClass().getClassLoader());
            }
            return icommu.onCommu(m, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the call to Router's handler and ignores its result.
     */
    public void callAsynMethod(final int m, final Bundle bundle) {
        Handler handler = Router.getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callVoidMethod(m, bundle);
            }
        });
    }

    /**
     * True whenever any reply Bundle arrives. Because CommuStub.onCommu never returns null,
     * against a CommuSvr peer this means the remote call completed.
     */
    public boolean callVoidMethod(int m, Bundle bundle) {
        return null != callMethod(m, bundle);
    }

    public String callStringMethod(int m, Bundle bundle) {
        return getString(callMethod(m, bundle));
    }

    public IBinder callBinderMethod(int m, Bundle bundle) {
        return getBinder(callMethod(m, bundle));
    }

    public <T extends Parcelable> T callObjectMethod(int m, Bundle bundle) {
        return getObject(callMethod(m, bundle));
    }

    public boolean callBooleanMethod(int m, Bundle bundle) {
        return getBoolean(callMethod(m, bundle));
    }

}
