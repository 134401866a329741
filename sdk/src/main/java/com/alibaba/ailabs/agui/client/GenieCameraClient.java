/*
 * Manages one AVE service connection shared by camera data delivery and preview display, with one
 * flag per consumer. Registering a data callback sets mCameraIpcEnable, and setting a non-null
 * preview surface sets mCameraPreviewEnable. stop tears the connection down only when both flags
 * are false, so releasing one consumer leaves the other running. Both preview setters and
 * registration start the connection lazily, while ioctl and the people-track helpers need it
 * started already.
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

public class GenieCameraClient implements IMmiClient {
    private static final String TAG = "GenieCameraClient";

    private AVEClient mCommonAveClient = null;
    private Context mContext = null;
    /**
     * Set by registerCameraDataCallback and cleared by unRegisterCameraDataCallback; it keeps the
     * connection alive while frames are being delivered.
     */
    private boolean mCameraIpcEnable = false;
    private boolean mCameraPreviewEnable = false;
    
    public static final int SURFACE_VIEW_TYPE = 1;

    public static final int TEXTURE_VIEW_TYPE = 2;

    public static final int BEAUTY_VIEW_TYPE = 3;
    public GenieCameraClient(Context context) {
        Log.v(TAG, "new GenieCameraClient");
        mContext = context;
    }

    @Override
    public void start() {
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
        // Example: with a data callback registered and the preview cleared, the preview setter
        // sets its flag false and calls stop. mCameraIpcEnable is still true, so the client
        // survives until unregister.
        if (!mCameraIpcEnable && !mCameraPreviewEnable) {
            if (mCommonAveClient != null) {
                mCommonAveClient.stop(mContext);
                mCommonAveClient = null;
            }
        }
    }

    public void registerCameraDataCallback(final int devId, final int streamId, IAVECameraDataCallback callback) {
        start();
        mCameraIpcEnable = true;
        Log.v(TAG, "registerCameraDataCallback");
        if (mCommonAveClient != null) {
            mCommonAveClient.registerCameraDataCallback(devId, streamId, callback);
        }
    }

    public void unRegisterCameraDataCallback() {
        Log.v(TAG, "unRegisterCameraDataCallback");
        // The flag is cleared after unregistering and before stop, so stop sees this consumer
        // gone; clearing it after stop would leave the connection open.
        if (mCommonAveClient != null) {
            mCommonAveClient.unRegisterCameraDataCallback();
        }
        mCameraIpcEnable = false;
        stop();
    }

    public void setPreviewDisplay(SurfaceHolder previewDisplay) {
        // Starts first so a surface can be attached on a fresh connection. Passing null releases
        // the preview and ends the connection unless a data callback is still registered.
        start();
        if (mCommonAveClient != null) {
            if (previewDisplay != null) {
                mCommonAveClient.setSurface(previewDisplay.getSurface());
                mCameraPreviewEnable = true;
            } else {
                mCommonAveClient.setSurface(null);
                mCameraPreviewEnable = false;
                stop();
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
                mCameraPreviewEnable = true;
            } else {
                mCommonAveClient.setSurface(null);
                mCameraPreviewEnable = false;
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
     * Returns false without contacting the service when no connection exists.
     */
    public boolean ioctl(String cmd, String info) {
        boolean ret = false;
        if (mCommonAveClient != null) {
            ret = mCommonAveClient.ioctl(cmd, info);
        }
        return ret;
    }
    
    /**
     * Service results are only logged here; nothing is forwarded.
     */
    private  IACameraCallback mCommonCallback = new IACameraCallback.Stub() {
        @Override
        public void callback(final String result) throws RemoteException {
            Log.d(TAG, "data = " + result);
        }
    };

}
