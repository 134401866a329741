package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Told when the app gains or loses the voice focus (id 10005).
 */
public interface OnFocusChangeListener {
    /**
     * hasFocus is true on gaining the voice focus and false on losing it.
     */
    void onFocusChange(boolean hasFocus);
}
