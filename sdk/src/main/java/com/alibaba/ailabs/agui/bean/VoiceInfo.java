/*
 * Voice capability record holding enable, wakeup-ban and background-service flags plus virtual
 * package, package and page names. getCopy snapshots every field, so a caller can keep an earlier
 * state and later pass it to toEventJson(Object), which emits only the fields that differ.
 * toEventJson() emits all six under short keys. Both return null when an exception is caught.
 */
package com.alibaba.ailabs.agui.bean;

import android.text.TextUtils;

import com.alibaba.ailabs.agui.modal.ICapability;

import org.json.JSONObject;

public class VoiceInfo extends AbstractItemInfo {
    private boolean isForbiddenWakeup = false;

    private boolean isBackgroundService = false;

    private String virtualPackageName = null;

    private boolean isEnabled = false;

    private String packageName = null;

    private String pageName = null;

    public VoiceInfo() {
        super(ICapability.CAPABILITY_TYPE_VOICE);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnable) {
        this.isEnabled = isEnable;
    }

    public boolean isForbiddenWakeup() {
        return isForbiddenWakeup;
    }

    public void setForbiddenWakeup(boolean isForbiddenWakeup) {
        this.isForbiddenWakeup = isForbiddenWakeup;
    }

    public boolean isBackgroundService() {
        return isBackgroundService;
    }

    public void setBackgroundService(boolean isBackgroundService) {
        this.isBackgroundService = isBackgroundService;
    }

    public String getVirtualPackageName() {
        return virtualPackageName;
    }

    public void setVirtualPackageName(String virtualPackageName) {
        this.virtualPackageName = virtualPackageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public AbstractItemInfo getCopy() {
        // The copy is built through the constructor so its type stays the voice capability. All
        // six fields are copied, so a later change set compares against an unchanged snapshot.
        VoiceInfo newItemInfo = new VoiceInfo();
        newItemInfo.isBackgroundService = this.isBackgroundService;
        newItemInfo.virtualPackageName = this.virtualPackageName;
        newItemInfo.packageName = this.packageName;
        newItemInfo.pageName = this.pageName;
        newItemInfo.isForbiddenWakeup = this.isForbiddenWakeup;
        newItemInfo.isEnabled = this.isEnabled;
        return newItemInfo;
    }

    @Override
    public JSONObject toEventJson() {
        try {
            JSONObject data = new JSONObject();
            data.put("ie", isEnabled);
            // With org.json a null value removes the key, so a null name leaves its key out rather
            // than writing null.
            data.put("vp", virtualPackageName);
            data.put("pkg", packageName);
            data.put("pn", pageName);
            data.put("ifw", isForbiddenWakeup);
            data.put("ibs", isBackgroundService);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject toEventJson(Object itemInfo) {
        try {
            // The cast throws ClassCastException for an argument that is not a VoiceInfo, and a
            // null argument fails at the first field read; both are caught and yield null.
            VoiceInfo oldItemInfo = (VoiceInfo) itemInfo;
            JSONObject data = new JSONObject();
            if (this.isEnabled != oldItemInfo.isEnabled) {
                data.put("ie", isEnabled);
            }
            // TextUtils.equals treats two nulls as equal, so null to null adds nothing. For
            // example, old pkg "a" and new pkg "b" yields {"pkg":"b"}, while a change to null puts
            // null, which leaves the key out.
            if (!TextUtils.equals(this.virtualPackageName, oldItemInfo.virtualPackageName)) {
                data.put("vp", virtualPackageName);
            }
            if (!TextUtils.equals(this.packageName, oldItemInfo.packageName)) {
                data.put("pkg", packageName);
            }
            if (!TextUtils.equals(this.pageName, oldItemInfo.pageName)) {
                data.put("pn", pageName);
            }
            if (this.isForbiddenWakeup != oldItemInfo.isForbiddenWakeup) {
                data.put("ifw", isForbiddenWakeup);
            }
            if (this.isBackgroundService != oldItemInfo.isBackgroundService) {
                data.put("ibs", isBackgroundService);
            }
            // An unchanged record gives an empty object, not null.
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
