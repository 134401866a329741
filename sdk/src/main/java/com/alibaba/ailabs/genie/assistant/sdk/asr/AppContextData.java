/*
 * Collects what an app reports about its current state (foreground identity, a selection list,
 * keys, private and payload JSON, and named context entries) through setters, then flattens it
 * into one JSON string with the static toString. The setters only store values and check nothing.
 * Filtering happens in two places: addContext drops empty or unparsable input, and toString drops
 * the foreground fields unless all four are non-empty.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContextData {
    /**
     * Defaults to true, so "canExitSkill" serializes as true unless setCanExitSkill(false) is
     * called.
     */
    private boolean canExitSkill = true;
    private String secretKey;
    private String moduleId;
    private SelectListData selectListData;
    private String virtualPkg;
    private String fingerPrint;
    private String appVersion;
    private JSONObject privInfo;
    private String appName;
    private JSONObject payLoad;
    /**
     * Holds one {"name", "payload"} object per successful addContext call, in call order, and
     * stays null until the first one succeeds.
     */
    private JSONArray contextInfo; //addContext方法所创建

    public AppContextData() {
    }

    /**
     * set the foreground Info
     *
     * @param virtualPkg
     * @param appName
     * @param appVersion
     * @param fingerPrint
     */
    public void setForegroundInfo(String virtualPkg, String appName, String appVersion, String fingerPrint) {
        // These four values reach the JSON only together; toString leaves all of them out if any
        // one is empty.
        this.virtualPkg = virtualPkg;
        this.fingerPrint = fingerPrint;
        this.appVersion = appVersion;
        this.appName = appName;
    }

    /**
     * set the virtual Pkg
     *
     * @param virtualPkg
     */
    public void setVirtualPkg(String virtualPkg) {
        this.virtualPkg = virtualPkg;
    }

    /**
     * set the fingerPrint
     *
     * @param fingerPrint
     */
    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    /**
     * set the app version
     *
     * @param appVersion
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * set the payload json object
     *
     * @param payload
     */
    public void setPayLoadJson(JSONObject payload) {
        this.payLoad = payload;
    }

    /**
     * 全局setContext数据
     *
     * @param name
     * @param data json data
     */
    public void addContext(String name, String data) {
        // A null or empty name or data adds nothing and returns without notice.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // The data must parse as a JSON object. A JSON array or malformed text throws here;
            // the exception is printed and contextInfo is left unchanged. For example,
            // addContext("player", "{\"state\":1}") appends
            // {"name":"player","payload":{"state":1}}.
            JSONObject jsonObject = new JSONObject(data);
            if (null == contextInfo) {
                contextInfo = new JSONArray();
            }
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("payload", jsonObject);
            // Repeated names are not merged; each call appends another entry.
            contextInfo.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPrivInfo(JSONObject privInfo) {
        this.privInfo = privInfo;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setCanExitSkill(boolean exitSkill) {
        this.canExitSkill = exitSkill;
    }

    public void setSelectListData(SelectListData selectListData) {
        this.selectListData = selectListData;
    }

    /**
     * 获取selectListData
     *
     * @return
     */
    public SelectListData getSelectListData() {
        return selectListData;
    }

    /**
     * Returns null for a null argument or when a JSONException is thrown; otherwise returns the
     * serialized object.
     */
    public static String toString(AppContextData data) {
        if (null != data) {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key, so an unset secretKey or moduleId,
            // or a null result from SelectListData.toJson, is simply absent from the output.
            try {
                //selectlist
                object.put("selectList", SelectListData.toJson(data.selectListData));
                //secretKey
                object.put("secretKey", data.secretKey);
                //moduleId
                object.put("moduleId", data.moduleId);
                //canExitSkill
                object.put("canExitSkill", data.canExitSkill);
                //privInfo json
                if (null != data.privInfo) {
                    // Written under the key "bizInfo", not "privInfo".
                    object.put("bizInfo", data.privInfo);
                }
                if(null != data.payLoad) {
                    object.put("payLoad", data.payLoad);
                }

                // setContext数据
                object.put("version", 3); // 加入version信息
                // "context" appears only after at least one addContext call has succeeded.
                if (null != data.contextInfo) {
                    object.put("context", data.contextInfo);
                }

                /**
                 * put the virtual package, fingerPrint, appVersion, appName
                 */
                if (!TextUtils.isEmpty(data.virtualPkg)
                        && !TextUtils.isEmpty(data.fingerPrint)
                        && !TextUtils.isEmpty(data.appVersion)
                        && !TextUtils.isEmpty(data.appName)) {
                    // Example: if appVersion is "", then vpkg, fp, aver and an are all omitted,
                    // even though the other three values are set.
                    object.put("vpkg", data.virtualPkg);
                    object.put("fp", data.fingerPrint);
                    object.put("aver", data.appVersion);
                    object.put("an", data.appName);
                }

                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
