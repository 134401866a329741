package com.alibaba.ailabs.agui.modal;

import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;

/**
 * Implemented by the caller and bound to a capability type through
 * ICapability.setCapabilityProcessor.
 */
public interface ICapabilityProcessor {
    /**
     * ICapabilityProcessor
     *
     * @param response 响应的类型
     * @param mmiEvent MMI事件,包含MMI本身的响应信息
     * @return 处理结果
     */
    MmiEventResponse onCapabilityProcessor(int response, MmiEvent mmiEvent);
}
