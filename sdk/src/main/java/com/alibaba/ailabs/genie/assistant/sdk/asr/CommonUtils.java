/*
 * Builds the reply to the assistant's foreground question from the process record the system keeps
 * for this process's pid.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.alibaba.ailabs.ipc.utils.Utils;

public class CommonUtils {

    /**
     * The answer to CommonData.ID_IS_FOREGROUND: whether this app's process is in the foreground.
     */
    public static Bundle isForegroundBundle(Context context) {
        ActivityManager.RunningAppProcessInfo info = Utils.getProcessInfo(context, Process.myPid());
        Bundle bundle = new Bundle();
        // No record for this pid counts as not in the foreground. Only IMPORTANCE_FOREGROUND gives
        // true, so any lower importance, such as visible, gives false.
        bundle.putBoolean(CommonData.KEY_IS_FOREGROUND, null != info
                && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        return bundle;
    }
}
