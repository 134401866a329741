/*
 * Item record that carries only a type: its full event JSON is {"ie": true}, and its change set
 * against an earlier record is always null, so only a full report yields data.
 */
package com.alibaba.ailabs.agui.bean;

import org.json.JSONObject;

public class CommonInfo extends AbstractItemInfo{
    public CommonInfo(int type) {
        super(type);
    }

    @Override
    public AbstractItemInfo getCopy() {
        return new CommonInfo(getType());
    }

    @Override
    public JSONObject toEventJson() {
        try {
            JSONObject data = new JSONObject();
            data.put("ie", true);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject toEventJson(Object oldItemInfo) {
        return null;
    }
}
