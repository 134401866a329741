// Stand-in for the device camera engine SDK, which can't be had here: a client of the engine
// keeps what it is given, takes commands only while started, and reports each command it takes
// to its callback as JSON of the command and its info.
package com.alibaba.ailabs.avesdk;

import android.content.Context;
import android.view.Surface;

import com.alibaba.ailabs.acamera.IACameraCallback;

import org.json.JSONObject;

public class AVEClient {
    private final IACameraCallback mCallback;
    private boolean mStarted;
    private Surface mSurface;
    private int mViewType;
    private IAVECameraDataCallback mDataCallback;

    AVEClient(IACameraCallback callback) {
        mCallback = callback;
    }

    public void start(Context context) {
        mStarted = true;
    }

    public void stop(Context context) {
        mStarted = false;
        mSurface = null;
        mDataCallback = null;
    }

    public void registerCameraDataCallback(int devId, int streamId, IAVECameraDataCallback callback) {
        mDataCallback = callback;
    }

    public void unRegisterCameraDataCallback() {
        mDataCallback = null;
    }

    public void setSurface(Surface surface) {
        setSurface(surface, 0);
    }

    public void setSurface(Surface surface, int viewType) {
        mSurface = surface;
        mViewType = viewType;
    }

    public boolean ioctl(String cmd, String info) {
        if (!mStarted) {
            return false;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("cmd", cmd);
            result.put("info", info);
            if (null != mCallback) {
                mCallback.callback(result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public int getViewType() {
        return mViewType;
    }

    public IAVECameraDataCallback getCameraDataCallback() {
        return mDataCallback;
    }
}
