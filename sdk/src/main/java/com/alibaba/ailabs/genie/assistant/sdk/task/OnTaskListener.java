/*
 * Callback contract through which task events reach TaskClient's user.
 */
package com.alibaba.ailabs.genie.assistant.sdk.task;

public interface OnTaskListener {
    /**
     * 退出创建的任务事件框架，需要停止任务的自己色的展示
     */
    int REASON_KILL = 1;

    /**
     * 任务事件触发
     */
    void onTask(int reason);
}
