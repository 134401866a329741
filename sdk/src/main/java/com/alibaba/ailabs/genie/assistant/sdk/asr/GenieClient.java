/*
 * Extends ASRClient with gesture recognition and answers the codes that arrive through onCommu. A
 * gesture result is posted to the main handler and delivered to the ASR command listener as an NLU
 * result in the gesture domain. startGesture and stopGesture record the wanted state in
 * mGestureStarted and talk to GestureManager. They also register or unregister this client for
 * gesture-server connection changes through the Router on GenieApi.AGIS_SERVER. When that server's
 * status changes, onServerStatusChange replays the recorded state.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureManager;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.OnGestureListener;
import com.alibaba.ailabs.ipc.Router;

import java.util.HashMap;
import java.util.Map;

public class GenieClient extends ASRClient {

    private static final String TAG            = "GenieClient";
    /**
     * Domain string passed to onNLUResult for every gesture.
     */
    private static final String DOMAIN_GESTURE = "AliGenie.Gesture.Recognition";

    /**
     * Codes that onCommu dispatches on. Unrecognised codes get a null reply.
     */
    public static final int GESTURE_RESULT          = 0;
    public static final int METHOD_ASR_STATUS_UPDATE = 1;
    public static final int METHOD_GET_APP_CONTEXT_DATA = 2;
    public static final int METHOD_ASR_TO_CLIENT = 3;
    public static final int METHOD_ASR_HANDLE_COMMAND = 4;
    public static final int METHOD_ULTRASONIC_CHANGED = 5;

    /**
     * Fixed per instance from generateClientId; it identifies this client to GestureManager on
     * both start and stop.
     */
    private final String mGestureKey;
    private  Map<Integer, String> mTips;
    /**
     * Gesture bitmask, ALL until a start call sets it. The Map<String,String> overload rebuilds it
     * from zero.
     */
    private int mType = OnGestureListener.ALL;
    private  String mClientKey;
    /**
     * The requested gesture state, replayed whenever the gesture server's status changes.
     */
    private boolean mGestureStarted = false;

    public GenieClient(Context context) {
        super(context);
        mGestureKey = ASRClient.generateClientId(context);
    }

    @Override
    protected Bundle onCommu(int method, Bundle extra) {
        if (method == METHOD_ASR_STATUS_UPDATE) {
            // Status updates produce no reply bundle and fall through to return null.
            onASRStatusUpdate(extra);
        } else if (method == METHOD_GET_APP_CONTEXT_DATA) {
            String result = getAppContextData();
            return getBundle(result);
        } else if (method == METHOD_ASR_TO_CLIENT) {
            return asrToClient(extra);
        } else if (method == METHOD_ASR_HANDLE_COMMAND) {
            ASRCommandReturn ret = handleASRCommand(extra);
            return getBundle(ret.getReturnEx());
        } else if (method == GESTURE_RESULT) {
            final String command = getString(extra);
            if (null != command) {
                // The command must be a decimal integer string, because parseInt throws otherwise.
                // A null command skips the post but still replies true.
                final int gesture = Integer.parseInt(command);
                // Delivered on the main thread, while the reply returns immediately without
                // waiting for the listener.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onGesture(gesture);
                    }
                });
            }
            return getBundle(true);
        }

        return null;
    }

    @Override
    public synchronized void onServerStatusChange(String serverName, IBinder binder) {
        if ("com.alibaba.ailabs.genie.assistant.asr".equalsIgnoreCase(serverName)) {
            super.onServerStatusChange(serverName, binder);
        } else if ("com.alibaba.ailabs.genie.assistant.gestures".equalsIgnoreCase(serverName)) {
            if(mGestureStarted){
                startGesture();
            } else {
                stopGesture();
            }
        }
    }

    public void setClientKey(String clientKey) {
        mClientKey = clientKey;
    }

    public String getClientKey(){
        return mClientKey;
    }

    private void onGesture(int gesture) {
        // Nothing is delivered when there is no holder or when its get() returns null.
        if (null != mASRCommandListener) {
            OnASRCommandListener listener = mASRCommandListener.get();
            if (null != listener) {
                String command = null;
                switch (gesture){
                    case OnGestureListener.PREVIOUS: {
                        command = OnGestureListener.PREVIOUS_S;
                        break;
                    }
                    case OnGestureListener.NEXT: {
                        command = OnGestureListener.NEXT_S;
                        break;
                    }
                    case OnGestureListener.PLAY: {
                        command = OnGestureListener.PLAY_S;
                        break;
                    }
                    case OnGestureListener.PAUSE: {
                        command = OnGestureListener.PAUSE_S;
                        break;
                    }
                    case OnGestureListener.BACK: {
                        command = OnGestureListener.BACK_S;
                        break;
                    }
                    case OnGestureListener.GOOD: {
                        command = OnGestureListener.GOOD_S;
                        break;
                    }
                    case OnGestureListener.DOWN: {
                        command = OnGestureListener.DOWN_S;
                        break;
                    }
                    // Codes without a name are passed on as their decimal string, for example 64
                    // becomes "64". The payload is always "{}".
                    default:
                        command = String.valueOf(gesture);
                }
                listener.onNLUResult(DOMAIN_GESTURE, command, "{}", null);
            }
        }
    }

    /**
     * Prefers a non-empty key from setClientKey, then falls back to the listener holder's
     * toString(), then to null.
     */
    private String getClientKeyInner() {
        String clientKey = getClientKey();
        if(!TextUtils.isEmpty(clientKey)){
            return clientKey;
        }
        if(null != mASRCommandListener){
            return mASRCommandListener.toString();
        }
        return null;
    }

    private void startGesture() {
        String clientKey = getClientKeyInner();
        // Uses whatever mType and mTips were last stored, so the start overloads must set them
        // first.
        GestureManager.getInstance(mContext).start(mGestureKey, mType, mTips, getBinder(), clientKey);
        Router router = Router.getInstance(mContext, GenieApi.AGIS_SERVER);
        router.registerServerConnection(GestureManager.getServerName(), this, true);
    }

    /**
     *
     * @param type 手势类型位掩码
     * @param tips key为手势类型，value为提示文字
     */
    @Deprecated
    public synchronized void startGesture(int type,Map<Integer, String> tips) {
        Log.d(TAG, "start gesture clientId = " + mGestureKey + ",type = " + type + ",tips = " + (null != tips ? tips.toString() : null) + ", clientKey = " + getClientKeyInner());
        mGestureStarted = true;
        mTips = tips;
        mType = type;
        startGesture();
    }

    /**
     *
     * @param tips key为 OnGestureListener.gestureMap 中的手势名，value自定义
     */
    public synchronized void startGesture(Map<String,String> tips) {
        Log.d(TAG, "start gesture clientId = " + mGestureKey + ",tips = " + (null != tips ? tips.toString() : null) + ", clientKey = " + getClientKeyInner());
        // A null map returns before anything is stored or started.
        if(tips == null) {
            return;
        }
        mGestureStarted = true;
        // Only names found in gestureMap count. For example, names whose codes are 1 and 4 give
        // mType 5, each tip keyed by its code.
        mType = 0;
        mTips = new HashMap<>();
        for(String key : tips.keySet()) {
            if(OnGestureListener.gestureMap.containsKey(key)) {
                int keyInteger = OnGestureListener.gestureMap.get(key);
                mType |= keyInteger;
                mTips.put(keyInteger,tips.get(key));
            }
        }
        startGesture();
    }

    public synchronized void stopGesture() {
        Log.d(TAG, "stop gesture clientId = " + mGestureKey + ", clientKey = " + getClientKeyInner());
        // The flag is cleared even if GestureManager.stop returns false, but the connection
        // listener is removed only when it returns true.
        mGestureStarted = false;
        if(GestureManager.getInstance(mContext).stop(mGestureKey)) {
            Router router = Router.getInstance(mContext, GenieApi.AGIS_SERVER);
            router.unregisterServerConnection(GestureManager.getServerName(), this);
        }
    }
}
