package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Receives the NLU result that the assistant dispatches (id 10002); a non-null answer goes back.
 */
public interface OnNluResultListener {
    /**
     * data holds the dispatched NLU result as a string.
     */
    String onNluResult(String data);
}
