/*
 * Carries the reply to a dispatched MmiEvent: whether it was handled, a message to speak, and
 * whether to open the far-field mic or force the engine closed. It converts that reply to and from
 * a Bundle. toBundle and toMmiEventResponse must agree on the keys sm, ofm and fc.
 */
package com.alibaba.ailabs.agui.event;

import android.os.Bundle;

import com.alibaba.ailabs.ipc.remote.AbstractCommu;

public class MmiEventResponse {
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
        return "MmiEventResponse{" +
                "spokenMessage='" + spokenMessage + '\'' +
                ", isOpenFarMic=" + isOpenFarMic +
                ", isForceClose=" + isForceClose +
                ", isHandled=" + isHandled +
                '}';
    }

    /**
     * The keys must match the ones toMmiEventResponse reads; isHandled travels as the call's return
     * flag. A null response gives a null bundle.
     */
    public static Bundle toBundle(MmiEventResponse response) {
        if (null == response) {
            return null;
        }
        // The bundle starts as the one AbstractCommu builds from isHandled, and this class's keys
        // are added to it.
        Bundle bundle = AbstractCommu.getBundle(response.isHandled);
        // A null message is left out, and the reader's null default restores it.
        if (null != response.spokenMessage) {
            bundle.putString("sm", response.spokenMessage);
        }
        // Both booleans are always written, so the reader's false defaults only apply to bundles
        // that did not come from toBundle.
        bundle.putBoolean("ofm", response.isOpenFarMic);
        bundle.putBoolean("fc", response.isForceClose);
        return bundle;
    }

    /**
     * A null bundle, as from a failed call, gives null; missing keys read as false and null.
     */
    public static MmiEventResponse toMmiEventResponse(Bundle bundle) {
        if (null == bundle) {
            return null;
        }
        MmiEventResponse response = new MmiEventResponse();
        // Read through AbstractCommu, the counterpart of the getBundle call in toBundle.
        response.isHandled = AbstractCommu.getBoolean(bundle);
        response.spokenMessage = bundle.getString("sm", null);
        response.isOpenFarMic = bundle.getBoolean("ofm", false);
        response.isForceClose = bundle.getBoolean("fc", false);
        return response;
    }
}
