/*
 * Holds the binder, application context, version and death listener shared by both the calling and
 * the serving side of the IPC layer. It also provides static helpers that pack and unpack request
 * and reply Bundles under short fixed keys. The death hooks chain in a set order: binderDied runs
 * the subclass onDied, then the registered BinderDeathListener. linkToDeath must be called after
 * setBinder, because it registers this object on whatever binder is current at that moment.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;

import com.alibaba.ailabs.ipc.utils.Log;

/**
 * 抽象Ipc基类，用于处理客户端和服务端通信、死亡监听
 */
public class AbstractCommu implements IBinder.DeathRecipient {
    private static final String TAG = "AbstractCommu";

    /**
     * Sentinel meaning "version not yet fetched"; CommuClient.getVersion queries the peer only
     * while mVersion still equals this value.
     */
    public static final int VERSION_DEFAULT = 2140052906;
    /**
     * 客户端和服务端内容的key
     */
    public static final String KEY_DATA = "d"; // 包含Entity类数据
    public static final String KEY_EXTRA = "e"; // 包含更多的请求数据
    public static final String KEY_TYPE = "t"; // 客户端类型
    public static final String KEY_BINDER = "b"; // binder
    public static final String KEY_RET = "r"; // 返回
    public static final String KEY_CLIENT = "c"; // client
    public static final String KEY_ID = "id";
    /**
     * Main-thread Handler, created lazily by getMainHandler and then shared process-wide.
     */
    private static Handler sHandler;
    protected IBinder mBinder;
    protected Context mContext;
    protected int mVersion = VERSION_DEFAULT;
    protected BinderDeathListener mDeathListener;

    public AbstractCommu(Context context) {
        mContext = context.getApplicationContext();
    }

    public IBinder getBinder() {
        return mBinder;
    }

    public void setBinder(IBinder mBinder) {
        this.mBinder = mBinder;
    }

    /**
     * Runs the subclass hook before the external listener. A listener such as BaseSvrMgr can
     * therefore rely on subclass cleanup having already happened.
     */
    public void binderDied() {
        onDied();
        BinderDeathListener listener = getBinderDeathListener();
        if (null != listener) {
            listener.onDied(this);
        }
    }


    protected void onDied() {

    }

    protected int getVersion() {
        return mVersion;
    }

    public void setBinderDeathListener(BinderDeathListener listener) {
        mDeathListener = listener;
    }

    public BinderDeathListener getBinderDeathListener() {
        return mDeathListener;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * A null binder, a dead binder or any exception while checking all count as invalid.
     */
    public boolean isValid() {
        try {
            IBinder binder = getBinder();
            return null != binder && binder.isBinderAlive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers this object as the death recipient of the current binder. With a null binder
     * nothing is registered, but the call is still logged.
     */
    public void linkToDeath() {
        IBinder binder = getBinder();
        if (null != binder) {
            try {
                binder.linkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "linkToDeath: binder = " + binder);
    }

    /**
     * Must be given the same binder that linkToDeath used. Calling setBinder in between leaves the
     * old registration in place.
     */
    public void unlinkToDeath() {
        IBinder binder = getBinder();
        if (null != binder) {
            try {
                binder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "unlinkToDeath: binder = " + binder);
    }

    /**
     * 生成唯一Client Id
     */
    private static int mClientId;

    /**
     * The counter is static and incremented under the class lock, so ids stay distinct within one
     * process until the counter wraps. Wrapping past Integer.MAX_VALUE resets the counter to 0.
     * For example, the third call in a process with pid 1234 yields packageName + "#1234#3".
     */
    public static final String generateClientId(Context context) {
        synchronized (AbstractCommu.class) {
            mClientId++;
            if (mClientId < 0) {
                mClientId = 0;
            }
            return context.getPackageName() + "#" + android.os.Process.myPid() + "#" + mClientId;
        }
    }

    public interface BinderDeathListener {
        void onDied(AbstractCommu client);
    }

    /**
     * Only non-null arguments are stored, so a call with all arguments null returns an empty
     * Bundle.
     */
    public static Bundle getBundle(Parcelable data, String extra, IBinder binder) {
        Bundle bundle = new Bundle();
        if (null != data) {
            bundle.putParcelable(KEY_DATA, data);
        }
        if (null != extra) {
            bundle.putString(KEY_EXTRA, extra);
        }
        if (binder != null) {
            bundle.putBinder(KEY_BINDER, binder);
        }
        return bundle;
    }

    /**
     * Reply bundle carrying only a boolean, read back by getBoolean.
     */
    public static Bundle getBundle(boolean ret) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RET, ret);
        return bundle;
    }

    public static Bundle getBundle(Parcelable data) {
        return getBundle(data, null, null);
    }

    public static Bundle getBundle(String extra) {
        return getBundle(null, extra, null);
    }

    public static String getString(Bundle bundle) {
        if (null != bundle) {
            return bundle.getString(KEY_EXTRA);
        }
        return null;
    }

    public static IBinder getBinder(Bundle bundle) {
        if (null != bundle) {
            return bundle.getBinder(KEY_BINDER);
        }
        return null;
    }

    /**
     * The type parameter is unchecked: a caller expecting the wrong Parcelable type fails with a
     * ClassCastException at the assignment.
     */
    public static <T extends Parcelable> T getObject(Bundle bundle) {
        if (null != bundle) {
            return bundle.getParcelable(KEY_DATA);
        }
        return null;
    }

    /**
     * Returns false both for a null bundle and for a bundle without KEY_RET.
     */
    public static boolean getBoolean(Bundle bundle) {
        if (null != bundle) {
            return bundle.getBoolean(KEY_RET, false);
        }
        return false;
    }

    /**
     * Double-checked creation under the class lock, so at most one Handler is built even when
     * several threads call this at once.
     */
    public static Handler getMainHandler() {
        if (null == sHandler) {
            synchronized (AbstractCommu.class) {
                if (null == sHandler) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }
}
