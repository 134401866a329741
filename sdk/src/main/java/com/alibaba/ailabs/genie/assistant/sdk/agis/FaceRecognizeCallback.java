/*
 * Receives face-recognition results from the service over IPC and forwards the result string to an
 * optional listener.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

public class FaceRecognizeCallback extends CommuSvr {

    private static final String TAG = "FaceRecognizeCallback";

    private static final int METHOD_FACE_RECOGNIZE = 0;

    private IFaceRecognizeCallback mCallback;

    /**
     * Leaves the listener null, so any results received are only logged.
     */
    private FaceRecognizeCallback(Context context) {
        super(context);
    }

    public FaceRecognizeCallback(Context context, IFaceRecognizeCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected Bundle onCommu(int methodId, Bundle values) {

        switch (methodId) {
            // Only method 0 is handled; any other id is ignored.
            case METHOD_FACE_RECOGNIZE:
                try {
                    // Any exception here, including a null values bundle or a failing listener, is
                    // caught and printed; the reply is null in every case.
                    String code = values.getString("fr");
                    IFaceRecognizeCallback callback = mCallback;
                    Log.e(TAG, "code = " + code);
                    if (null != callback) {
                        callback.onFaceRecognize(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

        return null;
    }
}
