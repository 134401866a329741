/*
 * Base for capability item records that a subclass can copy and turn into event JSON, either whole
 * or as a change set against an earlier record through toEventJson(Object).
 */
package com.alibaba.ailabs.agui.bean;

import com.alibaba.ailabs.agui.modal.ICapability;

import org.json.JSONObject;

public abstract class AbstractItemInfo {
    private int type;

    private AbstractItemInfo() {
        type = ICapability.CAPABILITY_TYPE_INVALID;
    }

    public AbstractItemInfo(int type) {
        setType(type);
    }

    public abstract AbstractItemInfo getCopy();
    public abstract JSONObject toEventJson();
    /**
     * The base change set ignores its argument and returns the full JSON, so subclasses that don't
     * override it always report every field.
     */
    public JSONObject toEventJson(Object itemInfo) {
        return toEventJson();
    }
    public boolean isSupportIncrement() {
        return true;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
