package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Receives the events that the assistant notifies (id 10007).
 */
public interface OnNotifyEvent {
    /**
     * type names the event, and arg1 and data carry its parameters.
     */
    void onNotifyEvent(int type, int arg1, String data);
}
