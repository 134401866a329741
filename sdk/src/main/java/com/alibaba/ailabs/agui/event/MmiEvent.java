/*
 * Describes one multimodal input event as a code, a source, a flag, a time, a string payload and
 * an optional byte payload, and converts it to and from an Android Bundle. The event codes fall
 * into numbered bands, each bounded by a MIN and a MAX constant, and the sources are single bits
 * that can be combined. toBundle and toEvent are a pair that must use the same Bundle keys. An
 * event whose code reads as EVENT_CODE_INVALID comes back with only default fields.
 */
package com.alibaba.ailabs.agui.event;

import android.os.Bundle;

/**
 * 多模态事件动作
 * 蓝牙按键事件、语音唤醒打断事件、ASR事件、语音唤醒事件、视觉事件、视听信号采集事件、指令及其他操作事件
 */

public class MmiEvent {
    /**************************************************  事件来源  **************************************************/
    public static final int EVENT_SOURCE_UNKNOWN = 0;
    /**
     * Each source below is its own bit (1, 2, 4, 8, 16), so a set of sources fits in one int and
     * is tested with a bitwise AND; EVENT_SOURCE_UNKNOWN sets no bit.
     */
    public static final int EVENT_SOURCE_KEYBOARD = 1;
    public static final int EVENT_SOURCE_TOUCHSCREEN = 1 << 1;
    public static final int EVENT_SOURCE_GESTURE = 1 << 2;
    public static final int EVENT_SOURCE_SPEECH = 1 << 3;
    public static final int EVENT_SOURCE_VISION = 1 << 4;
    /**
     * The OR of all five source bits, 31; EVENT_SOURCE_UNKNOWN adds nothing to it because it has
     * no bit.
     */
    public static final int EVENT_SOURCE_ALL = EVENT_SOURCE_KEYBOARD |
            EVENT_SOURCE_TOUCHSCREEN |
            EVENT_SOURCE_GESTURE |
            EVENT_SOURCE_SPEECH |
            EVENT_SOURCE_VISION;

    /**
     * 系统状态事件
     */

    public static final int EVENT_CODE_INVALID = -1;
    /**
     * From the system band through the vision band, each band's MIN equals the previous band's MAX
     * (200, 400, 600, 800, 1000, 1200), and every code in use sits strictly between its band's MIN
     * and MAX. For example, system codes 1 to 4 lie inside 0..200, so a test of MIN < code < MAX
     * never puts one code in two bands.
     */
    public static final int EVENT_CODE_SYSTEM_MIN = 0;
    public static final int EVENT_CODE_SYSTEM_BOOT_UP = 1;
    public static final int EVENT_CODE_SYSTEM_SHUTDOWN = 2;
    public static final int EVENT_CODE_SYSTEM_STANDBY = 3;
    public static final int EVENT_CODE_SYSTEM_SLEEP = 4;
    public static final int EVENT_CODE_SYSTEM_MAX = 200;

    /**
     * 操作事件
     */
    public static final int EVENT_CODE_OPERATION_MIN = 200;
    public static final int EVENT_CODE_OK = 201;
    public static final int EVENT_CODE_CANCEL = 202;
    public static final int EVENT_CODE_EXIT = 203;
    public static final int EVENT_CODE_BACK = 204;
    public static final int EVENT_CODE_OPERATION_MAX = 400;

    /**
     * 功能类事件
     */
    public static final int EVENT_CODE_FN_MIN = 400;
    public static final int EVENT_CODE_FN_MENU = 401;
    public static final int EVENT_CODE_FN_SETTINGS = 402;
    public static final int EVENT_CODE_FN_HOME = 403;
    public static final int EVENT_CODE_FN_SOURCE_SWITCH = 404;  // 信号源切换
    public static final int EVENT_CODE_FN_COLLECTION = 405;     // 收藏
    public static final int EVENT_CODE_FN_ZOOM_IN = 406;
    public static final int EVENT_CODE_FN_ZOOM_OUT = 407;
    public static final int EVENT_CODE_FN_SMART_ZOOM = 408;
    public static final int EVENT_CODE_FN_MAX = 600;

    /**
     * 方向键事件
     */
    public static final int EVENT_CODE_DIRECTION_MIN = 600;
    public static final int EVENT_CODE_DIRECTION_LEFT = 601;
    public static final int EVENT_CODE_DIRECTION_RIGHT = 602;
    public static final int EVENT_CODE_DIRECTION_UP = 603;
    public static final int EVENT_CODE_DIRECTION_DOWN = 604;
    public static final int EVENT_CODE_DIRECTION_PREVIOUS = 605;
    public static final int EVENT_CODE_DIRECTION_NEXT = 606;
    public static final int EVENT_CODE_DIRECTION_PAGE_LEFT = 607;
    public static final int EVENT_CODE_DIRECTION_PAGE_RIGHT = 608;
    public static final int EVENT_CODE_DIRECTION_PAGE_UP = 609;
    public static final int EVENT_CODE_DIRECTION_PAGE_DOWN = 610;
    /**
     * Lies in the direction band (600..800) even though its name has no DIRECTION prefix.
     */
    public static final int EVENT_CODE_CLICK = 611;
    public static final int EVENT_CODE_DIRECTION_MAX = 800;

    /**
     * 多媒体（多媒体播放相关）事件
     */
    public static final int EVENT_CODE_MEDIA_MIN = 800;
    public static final int EVENT_CODE_MEDIA_PLAY = 801;
    public static final int EVENT_CODE_MEDIA_PAUSE = 802;
    public static final int EVENT_CODE_MEDIA_NEXT = 803;
    public static final int EVENT_CODE_MEDIA_PREVIOUS = 804;
    public static final int EVENT_CODE_MEDIA_STOP = 805;
    public static final int EVENT_CODE_MEDIA_RESUME = 806;
    public static final int EVENT_CODE_MEDIA_FAST_FORWARD = 807;
    public static final int EVENT_CODE_MEDIA_FAST_BACKWARD = 808;
    public static final int EVENT_CODE_MEDIA_CHANNEL_UP = 809;
    public static final int EVENT_CODE_MEDIA_CHANNEL_DOWN = 810;
    public static final int EVENT_CODE_MEDIA_MAX = 1000;

    /**
     * 音量
     */
    public static final int EVENT_CODE_VOLUME_MIN = 1000;
    public static final int EVENT_CODE_VOLUME_MUTE = 1001;
    public static final int EVENT_CODE_VOLUME_UN_MUTE = 1002;
    public static final int EVENT_CODE_VOLUME_UP = 1003;
    public static final int EVENT_CODE_VOLUME_DOWN = 1004;
    public static final int EVENT_CODE_VOLUME_ADJUST = 1005;
    public static final int EVENT_CODE_VOLUME_MAX = 1200;


    /**
     * 视觉相关的事件
     */
    public static final int EVENT_CODE_VISION_MIN = 1200;
    public static final int EVENT_CODE_VISION_CHILD_FACE_DETECTION = 1201;
    public static final int EVENT_CODE_VISION_DISTANCE_DETECTION = 1202;
    public static final int EVENT_CODE_VISION_MAX = 1400;

    /**
     * 私有消息，仅用于自身协议
     */
    public static final int EVENT_CODE_PRIVATE_MIN = 50000;
    public static final int EVENT_CODE_UI_GESTURE = 50001;
    public static final int EVENT_CODE_PRIVATE_VIRTUAL_MMI = 50100;
    public static final int EVENT_CODE_PRIVATE_GET_CONTEXT_INFO = 50101;
    public static final int EVENT_CODE_PRIVATE_GET_MEDIA_POLICY = 50102;
    public static final int EVENT_CODE_SESSION_STATUS_CHANGED = 50103;
    public static final int EVENT_CODE_PRIVATE_MAX = 60000;

    /**
     * These codes lie above EVENT_CODE_PRIVATE_MAX and outside every MIN/MAX band, so no band
     * range test matches them.
     */
    public static final int EVENT_CODE_VISION_CTL = 70000; //控制视觉服务
    public static final int EVENT_CODE_GESTURE_RESULT = 70100; //视觉识别_手势识别
    public static final int EVENT_CODE_DISTANCE_RESULT = 70101; //视觉识别_距离检测
    public static final int EVENT_CODE_VISION_FEATURE_RESULT = 70102; //视觉识别_产品环境智能识别
    public static final int EVENT_CODE_VISION_VAD_RESULT = 70103; //视觉识别_表情检测
    public static final int EVENT_CODE_PERSON_SEARCH_DB = 70104; //视觉识别_拍照搜索人脸关联

    // 事件类型
    private int code = EVENT_CODE_INVALID;

    // 事件来源
    private int source;

    // 事件标记，表示某事件多个阶段状态和结果等等
    private int flag;

    // 事件发生时间
    private long time;

    // 事件数据, 一般为json数据，或者简单类型的字符串数据
    private String data;

    // 事件数据, 二维数组需要序列化成一维数组
    private byte[] extraData;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the stored array itself, so writes through it change this event.
     */
    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    /**
     * Every scalar field is written, but data is skipped when null and extraData when null or
     * empty, so toEvent reads both back as null; an empty byte array therefore returns as null,
     * not as a zero-length array. A null event yields a bundle holding only the invalid code,
     * which toEvent turns back into an event with code -1.
     */
    public static Bundle toBundle(MmiEvent event) {
        Bundle bundle = new Bundle();

        // Any exception is printed, and the bundle filled so far is still returned.
        try {
            if (null != event) {
                bundle.putInt("ec", event.code);
                bundle.putInt("es", event.source);
                bundle.putInt("ef", event.flag);
                bundle.putLong("et", event.time);
                if (event.data != null) {
                    bundle.putString("ed", event.data);
                }
                if (event.extraData != null && event.extraData.length > 0) {
                    bundle.putByteArray("eed", event.extraData);
                }
            } else {
                bundle.putInt("ec", EVENT_CODE_INVALID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * The new event's code field already starts as EVENT_CODE_INVALID. If reading throws, for
     * example on a null bundle, the catch returns an event with the invalid code and zero or null
     * fields.
     */
    public static MmiEvent toEvent(Bundle bundle) {
        MmiEvent event = new MmiEvent();

        try {
            // A missing "ec" reads as EVENT_CODE_INVALID.
            event.code = bundle.getInt("ec", EVENT_CODE_INVALID);
            // An invalid code ends the read early, so source, flag and time stay 0 and data and
            // extraData stay null, even if the bundle holds them.
            if (event.code == EVENT_CODE_INVALID) {
                return event;
            }
            event.data = bundle.getString("ed", null);
            // A missing source reads as 0, the value of EVENT_SOURCE_UNKNOWN.
            event.source = bundle.getInt("es", 0);
            event.flag = bundle.getInt("ef", 0);
            event.time = bundle.getLong("et", 0);
            event.extraData = bundle.getByteArray("eed");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }

    @Override
    public String toString() {
        // Leaves out extraData, so two events that differ only in their byte payload print the
        // same.
        return "MmiEvent{" +
                "code=" + code +
                ", source=" + source +
                ", flag=" + flag +
                ", time=" + time +
                ", data='" + data + '\'' +
                '}';
    }
}
