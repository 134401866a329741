/*
 * Wraps one AVE service connection for algorithm features: start lazily creates and starts the
 * client, stop tears it down, and the ioctl wrappers enable or disable named engines on it. Camera
 * data registration and the two-argument preview setter call start themselves, while
 * unregistration and clearing that preview call stop. stop ends the connection on each call, with
 * no count of other users. Results the service pushes to mCommonCallback are logged and passed on
 * to the listener stored by registerAlgEventCallback.
 */
package com.alibaba.ailabs.agui.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alibaba.ailabs.acamera.IACameraCallback;
import com.alibaba.ailabs.agui.mmi.IMmiClient;
import com.alibaba.ailabs.avesdk.AVEClient;
import com.alibaba.ailabs.avesdk.AVEClientSdk;
import com.alibaba.ailabs.avesdk.IAVECameraDataCallback;

public class GenieAlgClient implements IMmiClient {
    private static final String TAG = "GenieAlgClient";

    /**
     * Null means no connection. start and stop switch this between null and a started client, and
     * the calls that use it check it first.
     */
    private AVEClient mCommonAveClient = null;
    private Context mContext = null;
    private IACameraCallback mBridgeCallback = null;
    
    public static final int SURFACE_VIEW_TYPE = 1;

    public static final int TEXTURE_VIEW_TYPE = 2;

    public static final int BEAUTY_VIEW_TYPE = 3;
    public GenieAlgClient(Context context) {
        Log.v(TAG, "new GenieCameraClient");
        mContext = context;
    }

    @Override
    public void start() {
        // Logs a stack trace so each start can be traced to its caller. A second start while
        // connected only logs a warning and keeps the existing client.
        Log.v(TAG, "start : " + Log.getStackTraceString(new Throwable()));
        if (mCommonAveClient == null) {
            mCommonAveClient = AVEClientSdk.getAVEService("genieallinone", mCommonCallback);
            mCommonAveClient.start(mContext);
        } else {
            Log.w(TAG, "mCommonAveClient = " + mCommonAveClient);
        }
    }

    @Override
    public void stop() {
        Log.v(TAG, "stop : " + Log.getStackTraceString(new Throwable()));
        if (mCommonAveClient != null) {
            mCommonAveClient.stop(mContext);
            mCommonAveClient = null;
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops forwarding.
     */
    public void registerAlgEventCallback(IACameraCallback callback) {
        mBridgeCallback = callback;
    }

    public void registerCameraDataCallback(final int devId, final int streamId, IAVECameraDataCallback callback) {
        start();
        Log.v(TAG, "registerCameraDataCallback");
        if (mCommonAveClient != null) {
            mCommonAveClient.registerCameraDataCallback(devId, streamId, callback);
        }
    }

    public void unRegisterCameraDataCallback() {
        Log.v(TAG, "unRegisterCameraDataCallback");
        if (mCommonAveClient != null) {
            mCommonAveClient.unRegisterCameraDataCallback();
        }
        stop();
    }

    /**
     * Unlike the two-argument form, this one does not start the service, so it does nothing until
     * a connection exists. A null holder here clears the surface without stopping.
     */
    public void setPreviewDisplay(SurfaceHolder previewDisplay) {
        if (mCommonAveClient != null) {
            if (previewDisplay != null) {
                mCommonAveClient.setSurface(previewDisplay.getSurface());
            } else {
                mCommonAveClient.setSurface(null);
            }
        }
    }

    /**
     * 设置显示
     *
     * @param previewDisplay
     * @param viewType 显示view类型， 使用GenieCameraClient.SURFACE_VIEW_TYPE
     */
    public void setPreviewDisplay(SurfaceHolder previewDisplay, int viewType) {
        start();
        if (mCommonAveClient != null) {
            if (previewDisplay != null) {
                mCommonAveClient.setSurface(previewDisplay.getSurface(), viewType);
            } else {
                mCommonAveClient.setSurface(null);
                stop();
            }
        }
    }

    public boolean startCTrack() {
        return ioctl("enable", "GeniePeopleTrackVEngine");
    }

    public boolean stopCTrack() {
        return ioctl("disable", "GeniePeopleTrackVEngine");
    }

    /**
     * Returns false without contacting the service when not connected, so enabling an engine
     * before start reports failure.
     */
    public boolean ioctl(String cmd, String info) {
        boolean ret = false;
        if (mCommonAveClient != null) {
            ret = mCommonAveClient.ioctl(cmd, info);
        }
        return ret;
    }

    public boolean startAlgService(String algName) {
        return ioctl("enable", algName);
    }

    public boolean stopAlgService(String algName) {
        return ioctl("disable", algName);
    }

    /**
     * The listener is read when each result arrives, so one registered after start still receives
     * later results.
     */
    private  IACameraCallback mCommonCallback = new IACameraCallback.Stub() {
        @Override
        public void callback(final String result) throws RemoteException {
            Log.d(TAG, "data = " + result);
            if (null != mBridgeCallback) {
                mBridgeCallback.callback(result);
            }
        }
    };

}
