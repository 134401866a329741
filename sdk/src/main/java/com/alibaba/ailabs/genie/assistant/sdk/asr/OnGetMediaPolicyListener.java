package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Answers the assistant's question for the app's media announcement policy (id 10004).
 */
public interface OnGetMediaPolicyListener {
    /**
     * The returned value is sent back to the assistant as the policy.
     */
    int onGetMediaPolicy();
}
