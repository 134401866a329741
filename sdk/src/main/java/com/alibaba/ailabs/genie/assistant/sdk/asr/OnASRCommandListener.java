package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.os.Bundle;

/**
 * Implemented by the app to receive the assistant's voice commands and status through ASRClient.
 */
public interface OnASRCommandListener {

    /**
     * Which command domains a listener hears; DEFAULT_LISTENER hears every action.
     */
    enum ASRListenerType {
        DEFAULT_LISTENER,
        MOVIE_LISTENER,
        MUSIC_LISTENER,
        TVSHOW_LISTENER,
        ELECTRICAL_LISTENER
    }

    /**
     * The recording and recognition stages reported through onASRStatusUpdated, plus volume
     * updates and errors.
     */
    enum ASRStatus {
        ASR_STATUS_NULL,
        ASR_STATUS_RECORD_START,
        ASR_STATUS_RECORD_END,
        ASR_STATUS_RECOGNIZE_START,
        ASR_STATUS_RECOGNIZE_END,
        ASR_STATUS_VOLUME_UPDATE,
        ASR_STATUS_ERROR
    }

    /**
     * A command: the action's host and path, its parameters as JSON text, and the assistant's
     * bundle. Host, path and param are empty for a result that is no Action.
     */
    ASRCommandReturn onNLUResult(String host, String path, String param, Bundle bundle);

    /**
     * Receives each ASR status the assistant reports. info carries the details that go with that
     * status.
     */
    void onASRStatusUpdated(ASRStatus status, Bundle info);

    /**
     * Fills in the app's state that goes with a voice request.
     */
    void getAppContextData(AppContextData data);

    /**
     * A request of the assistant that ASRClient does not handle itself; the answer goes back.
     */
    Bundle asrToClient(Bundle bundle);
}
