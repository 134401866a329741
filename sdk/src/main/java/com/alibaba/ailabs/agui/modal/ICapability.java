package com.alibaba.ailabs.agui.modal;

import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;

public interface ICapability {

    /**
     * Zero marks no capability, so real capability types start at 1.
     */
    int CAPABILITY_TYPE_INVALID = 0;

    /** 手势识别 */
    int CAPABILITY_TYPE_GESTURE = 1;

    /** Vision Center */
    int CAPABILITY_TYPE_VISION_CENTER = 2;

    /** 内置languagePickup关键词识别 */
    int CAPABILITY_TYPE_VOICE = 3;

    /** SED检测 */
    int CAPABILITY_TYPE_SED_DETECT = 4;

    /**
     * MMI Capabilities
     */
    int CAPABILITY_TYPE_MMI = 1000;

    /**
     * Demo for area
     */
    int CAPABILITY_DEMO = 2000;

    /**
     * 设置capability处理器
     *
     * @param type 手势识别/Vision Center/内置languagePickup关键词识别
     * @param processor 处理器
     */
    void setCapabilityProcessor(int type, ICapabilityProcessor processor);

    /**
     * 开启capability
     *
     * @param type 手势识别/Vision Center/内置languagePickup关键词识别
     */
    void start(int type);

    /**
     * 停止capability
     *
     * @param type 手势识别/Vision Center/内置languagePickup关键词识别
     */
    void stop(int type);

    /**
     * 提供给VUI/MMI响应capability处理
     *
     * @param type 手势识别/Vision Center/内置languagePickup关键词识别
     * @param mmiEvent mmi事件
     * @return 返回处理结果
     */
    MmiEventResponse onResponseCapabilityProcessor(int type, MmiEvent mmiEvent);
}
