package com.alibaba.ailabs.agui.event;

/**
 * The engine's reply to a dispatched event. It says whether the event was handled, gives optional
 * text to speak, and says whether to open the far-field mic or force the engine closed. Every flag
 * defaults to false.
 */
public class MmiEventReturn {
    // 引擎是否已经处理事件
    private boolean isHandled;
    // 需要播报的语音消息
    private String spokenMessage;
    // 是否需要引擎打开远场拾音
    private boolean isOpenFarMic;
    //是否强制关闭引擎
    private boolean isForceClose;


    public String getSpokenMessage() {
        return spokenMessage;
    }

    public void setSpokenMessage(String spokenMessage) {
        this.spokenMessage = spokenMessage;
    }

    public boolean isOpenFarMic() {
        return isOpenFarMic;
    }

    public void setOpenFarMic(boolean openFarMic) {
        isOpenFarMic = openFarMic;
    }

    public boolean isForceClose() {
        return isForceClose;
    }

    public void setForceClose(boolean forceClose) {
        isForceClose = forceClose;
    }

    public boolean isHandled() {
        return isHandled;
    }

    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    @Override
    public String toString() {
        return "MmiEventReturn{" +
                "spokenMessage='" + spokenMessage + '\'' +
                ", isOpenFarMic=" + isOpenFarMic +
                ", isForceClose=" + isForceClose +
                ", isHandled=" + isHandled +
                '}';
    }
}
