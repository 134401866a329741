/*
 * Client for the agis service: each public method packs its arguments into a Bundle, sends it to
 * the server binder found via Router under a numbered method, and turns the reply into a boolean
 * or a session id. Later results come back through a fresh CommuSvr made per call,
 * FaceRecognizeCallback for face operations or ResponseCallback for the access-token request,
 * whose binder is placed in the argument bundle. One instance is shared by the process, created on
 * the first getInstance call.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuClient;

/**
 * AgisManager for agis
 */

public class AgisManager extends CommuClient {

    private static final String TAG = "AgisManager";

    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.agis";

    /**
     * Method numbers chosen for callMethod; each public method below sends exactly one of them.
     */
    private static final int METHOD_GET_PREVIOUS_END_TTS = 2;
    private static final int METHOD_REGISTER_FACE_INFO = 60;
    private static final int METHOD_DELETE_FACE_INFO = 61;
    private static final int METHOD_START_FACE_RECOGNIZE = 62;
    private static final int METHOD_STOP_FACE_RECOGNIZE = 63;
    private static final int METHOD_INIT_FACE_RECOGNIZE = 64;
    private static final int METHOD_UNINIT_FACE_RECOGNIZE = 65;
    private static final int METHOD_DELETE_ALL_FACE_INFO = 66;
    private static final int METHOD_GET_OPEN_API_ACCESS_TOKEN = 80;

    private static volatile AgisManager sInstance;

    private AgisManager(Context context) {
        super(context);
    }

    /**
     * Double-checked locking over the volatile field: only the first call builds the instance, so
     * the context passed on any later call is ignored.
     */
    public static AgisManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (AgisManager.class) {
                if (null == sInstance) {
                    sInstance = new AgisManager(context);
                }
            }
        }

        return sInstance;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        // Uses the same router name as the user-info client, but looks up this class's own server
        // name.
        Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return router.getServer(SERVER_NAME);
    }

    public int getPreviousEndTts() {
        Bundle result = callMethod(METHOD_GET_PREVIOUS_END_TTS, null);
        // A null reply and a missing key "s" both give -1, so callers see -1 whenever no session
        // id is available.
        int sessionId = (null != result) ? result.getInt("s", -1) : -1;
        Log.d(TAG, "getPreviousEndTts sessionId = " + sessionId);
        return sessionId;
    }

    public boolean initFaceRecognize(String arg) {
        // The callback receiver is made with no listener, so face results sent back to it are
        // logged and then dropped.
        FaceRecognizeCallback commuSvr = new FaceRecognizeCallback(getContext(), null);
        Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
        param.putString("arg", arg);
        Bundle result = callMethod(METHOD_INIT_FACE_RECOGNIZE, param);
        return AbstractCommu.getBoolean(result);
    }

    public boolean unInitFaceRecognize(String arg) {
        // No callback binder is passed, so only the immediate boolean reply reports the outcome.
        Bundle param = AbstractCommu.getBundle(null, null, null);
        param.putString("arg", arg);
        Bundle result = callMethod(METHOD_UNINIT_FACE_RECOGNIZE, param);
        return AbstractCommu.getBoolean(result);
    }

    public boolean registerFaceInfo(String groupId, String memberId, String imgPath, IFaceRecognizeCallback callback) {
        // The listener later receives result strings that FaceRecognizeCallback reads from key
        // "fr"; the returned boolean comes from the immediate reply via AbstractCommu.getBoolean.
        FaceRecognizeCallback commuSvr = new FaceRecognizeCallback(getContext(), callback);
        Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
        param.putString("groupId", groupId);
        param.putString("memberId", memberId);
        param.putString("imgPath", imgPath);
        Bundle result = callMethod(METHOD_REGISTER_FACE_INFO, param);
        return AbstractCommu.getBoolean(result);
    }

    public boolean deleteFaceInfo(String groupId, String memberId, IFaceRecognizeCallback callback) {
        FaceRecognizeCallback commuSvr = new FaceRecognizeCallback(getContext(), callback);
        Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
        param.putString("groupId", groupId);
        param.putString("memberId", memberId);
        Bundle result = callMethod(METHOD_DELETE_FACE_INFO, param);
        return AbstractCommu.getBoolean(result);
    }

    public boolean deleteAllFaceInfo(IFaceRecognizeCallback callback) {
        FaceRecognizeCallback commuSvr = new FaceRecognizeCallback(getContext(), callback);
        Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
        Bundle result = callMethod(METHOD_DELETE_ALL_FACE_INFO, param);
        return AbstractCommu.getBoolean(result);
    }

    public boolean startFaceRecognize(IFaceRecognizeCallback callback) {
        FaceRecognizeCallback commuSvr = new FaceRecognizeCallback(getContext(), callback);
        Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
        Bundle result = callMethod(METHOD_START_FACE_RECOGNIZE, param);
        return AbstractCommu.getBoolean(result);
    }

    public boolean stopFaceRecognize() {
        // Like unInitFaceRecognize, this passes no callback binder, so nothing is delivered back
        // beyond the returned boolean.
        Bundle param = AbstractCommu.getBundle(null, null, null);
        Bundle result = callMethod(METHOD_STOP_FACE_RECOGNIZE, param);
        return AbstractCommu.getBoolean(result);
    }

    /**
     * Returns a session id from the immediate reply, or -1 when there is none; the response itself
     * later reaches callback through ResponseCallback as session id, code and data.
     */
    public int getOpenApiAccessToken(String args, IResponseCallback callback) {
        ResponseCallback commuSvr = new ResponseCallback(getContext(), callback);
        Bundle param = AbstractCommu.getBundle(null, null, commuSvr.getBinder());
        param.putString("args", args);
        Bundle result = callMethod(METHOD_GET_OPEN_API_ACCESS_TOKEN, param);
        int sessionId = (null != result) ? result.getInt("s", -1) : -1;
        Log.w(TAG, "getOpenApiAccessToken sessionId = " + sessionId + ", args = " + args);
        return sessionId;
    }
}
