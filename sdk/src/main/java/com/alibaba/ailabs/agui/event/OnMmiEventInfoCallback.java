package com.alibaba.ailabs.agui.event;

import com.alibaba.ailabs.agui.mmi.MmiInfo;

/***
 * MMI 事件回调接口
 */
public interface OnMmiEventInfoCallback {

    /**
     * 获得窗口的MMI配置信息
     *
     * @return MMI信息，见com.alibaba.ailabs.agui.mmi.MmiInfo
     */
    MmiInfo onGetEventInfo();

}
