/*
 * Lets a receiver answer each dispatched MmiEvent with an MmiEventResponse.
 */
package com.alibaba.ailabs.agui.event;

public interface OnMmiEventCallback {

    /***
     * 分发事件动作到回调窗口
     *
     * @return  返回引擎需要处理的数据，如是否打开远场拾音、需要播放的tts数据
     */
    MmiEventResponse onDispatchEvent(MmiEvent event);
}
