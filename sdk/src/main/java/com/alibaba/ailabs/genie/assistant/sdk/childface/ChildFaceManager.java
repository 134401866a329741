/*
 * Process-wide sender of child-face vision requests. Each public method packs the client id and
 * its arguments into a Bundle and fires it asynchronously at the service that onGetCommu resolves
 * by name through Router.
 */
package com.alibaba.ailabs.genie.assistant.sdk.childface;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

/**
 * 视觉模块
 *
 */
public class ChildFaceManager extends CommuClient {
    private static volatile ChildFaceManager sInstance;

    /**
     * Double-checked locking on a volatile field. The Context from the first call is the one kept,
     * and later arguments are ignored.
     */
    public static ChildFaceManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (ChildFaceManager.class) {
                if (null == sInstance) {
                    sInstance = new ChildFaceManager(context);
                }
            }
        }
        return sInstance;
    }
    /**
     * Remote method codes, by which the service tells the four requests apart.
     */
    private static final int VISION_START = 1;
    private static final int VISION_STOP = 2;
    private static final int VISION_CENTER = 3;
    private static final int VISION_MODE = 4;

    // 服务名字
    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.childface";
    private ChildFaceManager(Context context) {
        super(context);
    }

    public static String getServerName() {
        return SERVER_NAME;
    }
    @Override
    protected IBinder onGetCommu(Context context) {
        Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }

    // 开启视觉相关业务逻辑
    public boolean start(String clientId, IBinder binder, boolean include, Surface surface, int mode, String clientKey) {
        Bundle bundle = getBundle(surface, clientId, binder);
        bundle.putBoolean("c", include);
        bundle.putInt("m", mode);
        if (null != clientKey) {
            bundle.putString("ck", clientKey);
        }
        // Fire-and-forget: returning true does not confirm that the service received or accepted
        // the request.
        callAsynMethod(VISION_START, bundle);
        return true;
    }

    // 关闭视觉相关业务逻辑
    public boolean stop(String clientId) {
        Bundle bundle = getBundle(clientId);
        callAsynMethod(VISION_STOP, bundle);
        return true;
    }

    // 设置认人规则
    public boolean setChildFace(String clientId, boolean include) {
        Bundle bundle = getBundle(clientId);
        // The rule travels under "d" here, but under "c" in a start request.
        bundle.putBoolean("d", include);
        callAsynMethod(VISION_CENTER, bundle);
        return true;
    }

    // 设置运行模式
    public boolean setMode(String clientId, int mode) {
        Bundle bundle = getBundle(clientId);
        // Mode uses the same "m" key as in a start request.
        bundle.putInt("m", mode);
        callAsynMethod(VISION_MODE, bundle);
        return true;
    }
}
