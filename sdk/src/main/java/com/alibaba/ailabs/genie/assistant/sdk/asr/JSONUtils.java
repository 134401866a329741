package com.alibaba.ailabs.genie.assistant.sdk.asr;

import org.json.JSONObject;

/**
 * Null-safe reads of a JSON object.
 */
public class JSONUtils {

    /**
     * The object under the key, or null where it is absent or no object.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return null != json ? json.optJSONObject(key) : null;
    }

    /**
     * The value under the key as text, so an object or array gives its JSON text; null where it is
     * absent.
     */
    public static String getJSONString(JSONObject json, String key) {
        Object value = null != json ? json.opt(key) : null;
        // An explicit JSON null is treated like a missing key and never returned as the text
        // "null".
        if (null == value || JSONObject.NULL.equals(value)) {
            return null;
        }
        return value.toString();
    }
}
