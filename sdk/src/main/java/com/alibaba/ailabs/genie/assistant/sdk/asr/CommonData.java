package com.alibaba.ailabs.genie.assistant.sdk.asr;

/**
 * Request ids for ASRManager.clientToAsr and the bundle keys used with them.
 */
public class CommonData {

    public static final int ID_IS_FOREGROUND = 10001;
    public static final int ID_SET_BACKGROUND_SERVICE = 10002;
    /**
     * 校验用户userId是否已经与设备绑定
     */
    public static final int ID_CHECK_USER_BIND = 10003;

    /**
     * get application music or video session policy
     */
    public static final int ID_GET_MEDIA_POLICY = 10004;
    /*
    * get current pkg foreground or not
    * */
    public static final String KEY_IS_FOREGROUND = "is_foreground";

    public static final String KEY_DATA = "data";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ARG1 = "arg1";

    /**
     * system dispatch asr result
     */
    public static final int ID_ON_NLU_RESULT = 10002;

    public static final String KEY_BIND_TYPE = "call_back_type";
    /**
     * 获取设备的二维码
     */
    public static final int SHOW_QRCODE_TYPE = 100;
    /**
     * 绑定用户
     */
    public static final int BIND_USER_TYPE = 101;


    /**
     * the key of is_need_bind
     */
    public static final String KEY_BIND = "is_need_bind";


    /**
     * asr focus change
     */
    public static final int ID_ON_FOCUS_CHANGE = 10005;
    /**
     * set window type
     */
    public static final int ID_SET_WINDOW_TYPE = 10006;
    /**
     * notify event
     */
    public static final int ID_ON_NOTIFY_EVENT = 10007;
}
