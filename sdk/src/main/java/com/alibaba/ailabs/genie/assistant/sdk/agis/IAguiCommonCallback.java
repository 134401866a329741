package com.alibaba.ailabs.genie.assistant.sdk.agis;

/**
 * Reports connectivity, account and session status changes.
 */
public interface IAguiCommonCallback {
    /**
     *
     * @param connected
     * true -- avs通道可用
     * false -- avs通道不可用
     */
    void onGatewayStatus(boolean connected);

    /**
     *
     * @param valid
     * true -- 账号信息校验通过
     * false -- 账号信息校验失败
     */
    void onUserStatus(boolean valid);

    /**
     *
     * @param sessionId
     * >=0 -- 当前会话sessionId
     * -1 -- 当前没有会话
     */
    void onSessionStatus(int sessionId);
}
