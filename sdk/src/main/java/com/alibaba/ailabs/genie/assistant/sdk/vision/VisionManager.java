/*
 * Forwards vision commands from VisionClient to the remote vision server named by SERVER_NAME.
 * Each call builds a Bundle keyed by the client id, adds short keys for its parameters and passes
 * it to callAsynMethod under one of four method codes. The server binder is looked up through the
 * Router. A single lazily created instance is shared by all clients.
 */
package com.alibaba.ailabs.genie.assistant.sdk.vision;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class VisionManager extends CommuClient {

    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.vision";

    private static volatile VisionManager sInstance;

    private static final int VISION_START = 1;
    private static final int VISION_STOP = 2;
    private static final int VISION_CENTER = 3;
    private static final int VISION_MODE = 4;

    /**
     * The first caller's Context is kept for the lifetime of the process-wide instance.
     */
    public static VisionManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (VisionManager.class) {
                if (null == sInstance) {
                    sInstance = new VisionManager(context);
                }
            }

        }
        return sInstance;
    }

    private VisionManager(Context context) {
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

    /**
     * Always returns true, whatever happens to the request. Width, height, center and mode travel
     * as "w", "h", "c" and "m", and "ck" is left out when clientKey is null.
     */
    public boolean start(String key, IBinder listrner, int width, int height
            , boolean center, Surface surface, int mode, String clientKey) {
        Bundle data = getBundle(surface, key, listrner);
        data.putInt("w", width);
        data.putInt("h", height);
        data.putBoolean("c", center);
        data.putInt("m", mode);
        if (null != clientKey) {
            data.putString("ck", clientKey);
        }
        callAsynMethod(VISION_START, data);
        return true;
    }

    /**
     * Carries only the client id, so the server must match it against the key given at start.
     */
    public boolean stop(String key) {
        Bundle data = getBundle(key);
        callAsynMethod(VISION_STOP, data);
        return true;
    }

    public boolean setCenter(String key, boolean center) {
        Bundle data = getBundle(key);
        // The center flag travels under "d" here but under "c" in start.
        data.putBoolean("d", center);
        callAsynMethod(VISION_CENTER, data);
        return true;
    }


    public boolean setMode(String key, int mode) {
        Bundle data = getBundle(key);
        // Same "m" key that start uses for the mode.
        data.putInt("m", mode);
        callAsynMethod(VISION_MODE, data);
        return true;
    }
}
