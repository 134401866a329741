package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

/**
 * Client for the ASR server, reached through the assistant's IPC router. Each public setter packs
 * its arguments into a Bundle under short keys and sends them with a method code; the server side
 * must read the same keys and codes.
 */
public class ASRManager extends CommuClient {

    public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.asr";

    /**
     * Method codes are sent over IPC; keep each number stable, since the receiving side dispatches
     * on the value and not on the name.
     */
    private static final int METHOD_REGISTER = 0;
    private static final int METHOD_UNREGISTER = 1;
    private static final int METHOD_SET_ENABLE = 2;
    private static final int METHOD_SET_WINDOW_TYPE = 3;
    private static final int METHOD_SET_BACKGROUND_SERVICE = 4;
    private static final int METHOD_SERVER_MODE = 5;
    private static final int METHOD_RESULT_MODE = 6;
    private static final int METHOD_SHOW_ASR_UI = 7;
    private static final int METHOD_CLIENT_TO_ASR = 8;
    private static final int METHOD_OLD_ASR_CLIENT = 9;

    public ASRManager(Context context) {
        super(context);
    }

    private static volatile ASRManager sASRManager;
    /**
     * Double-checked lazy singleton. Only the first caller's context is kept, and later contexts
     * are ignored.
     */
    public static ASRManager getInstance(Context context) {
        if(null == sASRManager) {
            synchronized (ASRManager.class) {
                if(null == sASRManager) {
                    sASRManager = new ASRManager(context);
                }
            }
        }
        return sASRManager;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        // The binder is looked up on each call through the router for the assistant server
        // package. It throws if the router hands back some other type than IBinder.
        Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }

    public static String getServerName() {
        return SERVER_NAME;
    }

    /**
     * register asr client
     *
     * @param info
     * @return
     */
    public boolean registerClient(ASRClientInfo info, IBinder binder) {
        // The passed binder goes into the bundle built by the base class, and the client settings
        // are added as short keys. These keys ("su", "e", "bs", "wt", "rm", "sm") are the same
        // ones the single-field setters below use.
        Bundle data = getBundle(null, null, binder);
        data.putBoolean("su", info.isShowUI());
        data.putBoolean("e", info.isEnable());
        data.putBoolean("bs", info.isBackgroundService());
        data.putBoolean("wt", info.isWindowType());
        data.putInt("rm", info.getResultMode());
        data.putInt("sm", info.getServerMode());
        data.putString("p", info.getPkg());
        data.putString("pn", info.getPackageName());
        data.putString("cn", info.getClassName());
        // Sent asynchronously, so the method returns true before the server has handled anything.
        // The result says nothing about success.
        callAsynMethod(METHOD_REGISTER, data);
        return true;
    }

    /**
     * unregister client
     *
     * @param pkg
     * @return
     */
    public boolean unregisterClient(String pkg) {
        Bundle data = new Bundle();
        // Later calls identify the client by package under key "k", not by the binder given at
        // registration.
        data.putString("k", pkg);
        callAsynMethod(METHOD_UNREGISTER, data);
        return true;
    }


    /**
     * set window type
     *
     * @param pkg
     * @param enable
     * @return
     */
    public boolean setWindowType(String pkg, boolean enable) {
        Bundle data = new Bundle();
        data.putString("k", pkg);
        data.putBoolean("wt", enable);
        callAsynMethod(METHOD_SET_WINDOW_TYPE, data);
        return true;
    }

    /**
     * set server mode
     *
     * @param pkg
     * @param mode
     * @return
     */
    public boolean setServerMode(String pkg, int mode) {
        Bundle data = new Bundle();
        data.putString("k", pkg);
        data.putInt("sm", mode);
        callAsynMethod(METHOD_SERVER_MODE, data);
        return true;
    }

    /**
     * set result mode
     *
     * @param pkg
     * @param mode
     * @return
     */
    public boolean setResultMode(String pkg, int mode) {
        Bundle data = new Bundle();
        data.putString("k", pkg);
        data.putInt("rm", mode);
        callAsynMethod(METHOD_RESULT_MODE, data);
        return true;
    }

    /**
     * if support service in background
     *
     * @param pkg
     * @param support
     * @return
     */
    public boolean setBackgroundService(String pkg, boolean support) {
        Bundle data = new Bundle();
        data.putString("k", pkg);
        data.putBoolean("bs", support);
        callAsynMethod(METHOD_SET_BACKGROUND_SERVICE, data);
        return true;
    }

    /**
     * set enable
     *
     * @param pkg
     * @param enable
     * @return
     */
    public boolean setEnable(String pkg, boolean enable) {
        Bundle data = new Bundle();
        data.putString("k", pkg);
        data.putBoolean("e", enable);
        callAsynMethod(METHOD_SET_ENABLE, data);
        return true;
    }

    public boolean showASRUI(String pkg, boolean show) {
        Bundle data = new Bundle();
        data.putString("k", pkg);
        data.putBoolean("su", show);
        callAsynMethod(METHOD_SHOW_ASR_UI, data);
        return true;
    }

    /**
     * Package-private bridge for the CommonData ID_* requests. The request id is written into the
     * caller's bundle under "id", so a passed bundle is changed in place. Unlike the setters, this
     * call is synchronous and returns the server's reply.
     */
    Bundle clientToAsr(int type, Bundle data) {
        if (null == data) {
            data = new Bundle();
        }
        data.putInt("id", type);
        return callMethod(METHOD_CLIENT_TO_ASR, data);
    }

    /**
     * get the old asr client
     *
     * @return
     */
    public IBinder getOldAsrClient() {
        Bundle data = new Bundle();
        // Sends an empty bundle and returns whatever binder the server replies with.
        return callBinderMethod(METHOD_OLD_ASR_CLIENT, data);
    }

}
