/*
 * Listener for the result string of a face-recognition request.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

public interface IFaceRecognizeCallback {
    void onFaceRecognize(String code);
}
