package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Told of the device's QR code and of the user bind result after ASRClient.checkBindUser.
 */
public interface OnUserBindListener {
    /**
     * qrCode is the device's QR code content as text.
     */
    void onQrCodeCallBack(String qrCode);

    /**
     * isBind is true when a user is bound.
     */
    void onUserBind(boolean isBind);
}
