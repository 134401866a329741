package com.alibaba.ailabs.genie.assistant.sdk.agis;

public interface IResponseCallback {
    /**
     * Values for the code argument: 0 means success, and any other value is an error.
     */
    int SUCCESS = 0;

    int EXCEPTION_TIMEOUT = 1;

    int EXCEPTION_REPEAT = 2;

    /**
     *
     * @param sessionId 会话id
     * @param code
     * 0: success
     * not 0: exception
     * @param data 返回数据
     */
    void onResponseCallback(int sessionId, int code, String data);
}
