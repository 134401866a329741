/*
 * Receives camera frames from a remote vision service and delivers them to a local listener.
 * start() marks the client started, registers for the vision server's connection, and sends the
 * server an ImageReader surface together with size, focus, mode and keys through VisionManager.
 * The server writes each frame into that surface, and onImageAvailable copies it out. Whenever the
 * server connection changes, the started flag decides whether start or stop is replayed, so a
 * returning server gets a fresh surface. Status codes arrive through onCommu and are re-posted to
 * the main thread.
 */
package com.alibaba.ailabs.genie.assistant.sdk.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 *
 * @Description: 远程多模态视觉模块基类
 */

public class VisionClient extends CommuSvr implements ISvrConn, ImageReader.OnImageAvailableListener {
    private static final String TAG = "VisionClient";

    //渲染方式
    public static final int SCENE_MODE_DEFAULT = 0;
    public static final int SCENE_MODE_MONITOR = 1;//用于监控
    public static final int SCENE_MODE_VOIP = 2;   //用于视频通话
    private int mMode = SCENE_MODE_DEFAULT;

    //聚焦方式
    private boolean mIsCenter;

    //渲染宽度
    private int mWidth;
    //渲染高度
    private int mHeight;

    /**
     * True between start() and stop(). It gates frame delivery and status callbacks, and decides
     * which of the two onServerStatusChange replays.
     */
    private boolean mStarted;
    private ImageReader mImageReader;
    //渲染的clientId
    private final String mKey;
    /**
     * Optional key sent to the server as "ck". When it is empty, getClientKeyInner falls back to a
     * listener's toString.
     */
    private String mClientKey;
    //渲染的数据回调
    private WeakReference<OnDataListerner> mListerner;
    //渲染状态回调
    private WeakReference<onStatusListerner> mStatusListerner;

    public interface OnDataListerner {
        void onData(byte[] data);
    }

    public interface onStatusListerner {
        int OPEN_CAMERA_SUCCESS = 0;   // 开启预览
        int OPEN_CAMERA_FAILED = -1;   // 开启失败
        int RACE_CAMERA_FAILED = -2;   // 视觉和hal抢占摄像头
        void onStatus(int status);
    }

    public VisionClient(Context context) {
        super(context);
        // Client id derived from the context. Every VisionManager call made by this instance is
        // keyed by it.
        mKey = AbstractCommu.generateClientId(context);
    }

    private VisionClient() {
        this(null);
    }

    /**
     * Runs on server connection changes. Either branch repeats the whole sequence, so start
     * re-sends a new surface and all parameters, and stop re-sends the stop request.
     */
    @Override
    public synchronized void onServerStatusChange(String serverName, IBinder iBinder) {
        if(mStarted) {
            start();
        } else {
            stop();
        }
    }

    /**
     * 设置渲染模式，渲染过程中会同步到服务端
     * @param mode 视觉渲染模式，默认为{@link #SCENE_MODE_DEFAULT}
     */
    public synchronized void setMode(int mode) {
        // Only a change is sent, and only while started. Before start the value is simply included
        // in the next start request.
        if(mode != mMode) {
            mMode = mode;
            if (mStarted) {
                final VisionManager visionManager = VisionManager.getInstance(getContext());
                visionManager.setMode(mKey, mMode);
            }
        }
    }

    /**
     * 设置渲染尺寸及数据回调
     * @param width 宽
     * @param height 高
     * @param listerner 数据回调
     */
    public synchronized void setSize(int width, int height, VisionClient.OnDataListerner listerner) {
        // Takes effect at the next start(), when the reader and frame buffer are rebuilt for this
        // size. The listener is held weakly, so the caller must keep its own reference or frames
        // stop being delivered.
        mWidth = width;
        mHeight = height;
        mListerner = new WeakReference<>(listerner);
    }

    /**
     * 获取通过setSize设置的数据回调
     *
     * @return 数据回调，未设置或已回收时为null
     */
    private OnDataListerner getListener() {
        final WeakReference<OnDataListerner> ref = mListerner;
        return null != ref ? ref.get() : null;
    }

    public synchronized void setCenter(boolean center) {
        mIsCenter = center;
        // Unlike setMode, this is sent to the server whether or not the client is started.
        notifySetCenter();
    }

    public synchronized void start() {
        // The flag is set before registering, so any onServerStatusChange that follows sees the
        // client as started and replays start.
        mStarted = true;
        final Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        router.registerServerConnection(VisionManager.getServerName(), this,
                true);
        notifyStart();
    }

    public synchronized void stop() {
        mStarted = false;
        final Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        router.unregisterServerConnection(VisionManager.getServerName(), this);
        notifyStop();

    }

    private void notifyStart() {
        final VisionManager visionManager = VisionManager.getInstance(getContext());
        // The previous reader is closed first, so each start hands the server a new surface.
        destroyImageReader();
        Surface surface = createImageReader();
        String clientkey = getClientKeyInner();
        // With no valid size or a failed reader, the server is not asked to start, though mStarted
        // stays true.
        if (null != surface) {
            visionManager.start(mKey, getBinder(), mWidth, mHeight, mIsCenter,
                    surface, mMode,clientkey);
        }
        Log.e(TAG, "notifyStart clientId = "+mKey+",width = "+ mWidth+",height = "+ mHeight+",center ="+ mIsCenter+", surface="+ (surface != null)+",mode = "+mMode+",clientKey = "+ clientkey);
    }

    private void notifyStop() {
        final VisionManager visionManager = VisionManager.getInstance(getContext());
        // The stop request is issued before the surface the server was writing to is closed.
        visionManager.stop(mKey);
        destroyImageReader();
        Log.e(TAG, "notifyStop clientId = "+mKey+",width = "+ mWidth+",height = "+ mHeight+",center ="+ mIsCenter+",clientKey = "+ getClientKeyInner());
    }

    private void notifySetCenter() {
        final VisionManager visionManager = VisionManager
                .getInstance(getContext());
        visionManager.setCenter(mKey, mIsCenter);
    }

    private void destroyImageReader() {
        // The field is cleared before closing, so later calls never reach a closed reader. Close
        // failures are only logged.
        ImageReader imageReader = mImageReader;
        mImageReader = null;
        if(null != imageReader) {
            try {
                imageReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Surface createImageReader() {
        if (mWidth <= 0
                || mHeight <= 0) {
            return null;
        }
        // The reader holds one row of frameSize + 1024 pixels and up to two queued images. For
        // 640x480 that is 460800 + 1024 = 461824 by 1.
        try {
            // One and a half bytes per pixel: 640x480 gives 460800. The buffer is reallocated only
            // when this size changes, so listeners receive the same array on every frame.
            int frameSize = mWidth * mHeight * 3 / 2;
            if (null == mFrameData
                    || mFrameData.length != frameSize) {
                mFrameData = new byte[frameSize];
            }
            // 单行缓冲：1024字节帧头 + 帧数据
            mImageReader = ImageReader.newInstance(frameSize + 1024, 1,
                    ImageFormat.RAW_SENSOR, 2);
            // Availability callbacks run on the Router's handler.
            mImageReader.setOnImageAvailableListener(this, Router.getHandler());
            return mImageReader.getSurface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure while building the reader yields null, which notifyStart treats like an
        // invalid size.
        return null;
    }

    /**
     * Holds the 1024-byte header that precedes every frame. It is read only to move past it.
     */
    private final byte[] mFrameHeader = new byte[1024];
    private byte[] mFrameData = null;

    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        // A frame is consumed only when a listener is alive, the client is started and a buffer
        // exists. Otherwise no image is acquired and the state is logged.
        OnDataListerner listerner = getListener();
        if (null != listerner && mStarted && null != mFrameData) {
            Image image = null;
            try {
                image = reader.acquireNextImage();
                ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                // The header is read first so the buffer position lands on the frame bytes.
                // mFrameData is overwritten in place, so a listener that keeps the array past
                // onData sees later frames in it.
                byteBuffer.get(mFrameHeader, 0, 1024);
                byteBuffer.get(mFrameData, 0, mFrameData.length);
                listerner.onData(mFrameData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The acquired image is closed whatever happened while reading it.
                try {
                    if (image != null) {
                        image.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            Log.e(TAG, "fail onImageAvailable clientId = " + mKey + ",width = "+ mWidth + ",height = "+ mHeight+",center ="+ mIsCenter+",started ="+mStarted+",listener= "+listerner+",frameData= "+mFrameData);
        }
    }

    private void onStatus(int status) {
        // Checked again on the main thread, so a status posted before stop() but run after it is
        // dropped.
        if(!mStarted) {
            return;
        }
        onStatusListerner listener = getStatusListerner();
        if(null != listener) {
            try {
                listener.onStatus(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public onStatusListerner getStatusListerner() {
        final WeakReference<onStatusListerner> ref = mStatusListerner;
        if (null != ref) {
            return ref.get();
        }
        return null;
    }

    public void setStatusListerner(onStatusListerner statusListerner) {
        // Weak reference: status callbacks stop once the caller no longer holds its listener.
        this.mStatusListerner = new WeakReference<>(statusListerner);
    }

    private static final int METHOD_STATUS = 0;

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        // Method 0 carries a status code under "d", such as OPEN_CAMERA_FAILED. It is acknowledged
        // with a true bundle even when no listener is set. Other methods go to CommuSvr.
        if(method == METHOD_STATUS) {
            //状态回调切换到主线程分发
            final onStatusListerner listerner = getStatusListerner();
            if(null != listerner) {
                final int errorCode =data.getInt("d");
                AbstractCommu.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onStatus(errorCode);
                    }
                });
            }
            return AbstractCommu.getBundle(true);
        }
        return super.onCommu(method, data);
    }

    public String getClientKey() {
        return mClientKey;
    }

    public void setClientKey(String key) {
        this.mClientKey = key;
    }

    /**
     * Picks the key sent to the server: the explicit client key, else the data listener's
     * toString, else the status listener's toString. When all three are missing it returns null,
     * which leaves "ck" out of the start request.
     */
    private String getClientKeyInner() {
        String clientKey = getClientKey();
        if (!TextUtils.isEmpty(clientKey)) {
            return clientKey;
        }
        OnDataListerner listener = getListener();
        if (null != listener) {
            return listener.toString();
        }
        onStatusListerner l = getStatusListerner();
        if (null != l) {
            return l.toString();
        }
        return null;
    }

}
