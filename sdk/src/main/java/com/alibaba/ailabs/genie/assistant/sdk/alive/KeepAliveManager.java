/*
 * Registers and unregisters keep-alive actions with a remote server reached through the IPC
 * router, using one shared instance per process. Both calls build their parameters through
 * getParam: this app's package name, the current process name, the action and its type. They then
 * make a boolean call with method code 1 to add or 2 to remove. Register also attaches the local
 * binder stub, while unregister sends none.
 */
package com.alibaba.ailabs.genie.assistant.sdk.alive;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.ailabs.ipc.ICommu;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;
import com.alibaba.ailabs.ipc.utils.Log;
import com.alibaba.ailabs.ipc.utils.Utils;

public class KeepAliveManager extends CommuClient {

    private static final String TAG = "KeepAliveManager";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance; only
     * the first caller's context is used.
     */
    private static volatile KeepAliveManager sInstance;

    /**
     * Values for the type argument of register and unregister, sent unchanged under key "t".
     */
    public final static int SERVICE = 0;
    public final static int BROADCAST = 1;

    private static final String SERVER_NAME = "com.ailabas.alibaba.genie.alive";

    /**
     * Method codes sent to the server: add pairs with register, remove with unregister.
     */
    private static final int METHOD_ADD = 1;
    private static final int METHOD_REMOVE = 2;

    public static KeepAliveManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (KeepAliveManager.class) {
                if (null == sInstance) {
                    sInstance = new KeepAliveManager(context);
                }
            }
        }
        return sInstance;
    }

    private KeepAliveManager(Context context) {
        super(context);
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        final Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }


    /**
     * Binder stub sent along with register; it answers getVersion with 0 and every onCommu call
     * with null.
     */
    private final ICommu.Stub mBinder = new ICommu.Stub() {
        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override
        public Bundle onCommu(int method, Bundle bundle) throws RemoteException {
            return null;
        }
    };

    /**
     * The process name comes from the current pid, so calls made from different processes of one
     * package send different "prn" values.
     */
    private Bundle getParam(int type, String action, IBinder binder) {
        Bundle param = getBundle(null, null, binder);
        Context context = getContext();
        param.putString("pn", context.getPackageName());
        param.putString("prn", Utils.getProcessName(context, android.os.Process.myPid()));
        param.putString("a", action);
        param.putInt("t", type);
        return param;
    }

    /**
     * 注册保活action,当保活对象销毁时，需要调用unregister清理action
     *
     * @param type   保活类型 SERVICE or BROADCAST
     * @param action 保活的action 如果是SERVICE是action对应的是Service的Action, 如果是BROADCAST类型action对应的广播的Action
     */
    public boolean register(int type, String action) {
        Bundle param = getParam(type, action, mBinder);
        boolean ret = callBooleanMethod(METHOD_ADD, param);
        Log.e(TAG,"register: type = " + type + ", action = " + action + " ret = " + ret);
        return ret;
    }


    /**
     * 取消注册保活action
     *
     * @param type   保活类型 SERVICE or BROADCAST
     * @param action 保活的action 如果是SERVICE是action对应的是Service的Action, 如果是BROADCAST类型action对应的广播的Action
     */
    public boolean unregister(int type, String action) {
        Bundle param = getParam(type, action, null);
        boolean ret = callBooleanMethod(METHOD_REMOVE, param);
        Log.e(TAG,"unregister: type = " + type + ", action = " + action + " ret = " + ret);
        return ret;
    }
}
