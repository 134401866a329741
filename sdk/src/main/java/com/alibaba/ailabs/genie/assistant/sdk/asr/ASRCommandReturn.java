package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * What a listener answers to a command; its return data goes back to the assistant. A new one
 * holds none.
 */
public class ASRCommandReturn {
    /**
     * Null until set, and toString then prints it as "null".
     */
    private String returnEx;

    public String getReturnEx() {
        return returnEx;
    }

    public void setReturnEx(String returnEx) {
        this.returnEx = returnEx;
    }

    @Override
    public String toString() {
        return "ASRCommandReturn{" +
                "returnEx='" + returnEx + '\'' +
                '}';
    }
}
