/*
 * Helpers around process identity and provider access. They cover pid lookups against the
 * running-process list, a check whether a pid belongs to this app, a binder handoff through a
 * content-provider query, and quiet close helpers that swallow cleanup errors. The lookups return
 * null or false rather than throwing when the system list is missing or the query fails.
 */
package com.alibaba.ailabs.ipc.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.bean.BinderCursor;

import java.util.List;

public final class Utils {
    private static final String TAG = "Utils";
    /**
     * 获取进程信息
     */
    public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context, int pid){
        try{
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            if (processInfos == null){
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo: processInfos) {
                if (null != processInfo && processInfo.pid == pid) {
                    return processInfo;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Own pid is accepted without a lookup. Otherwise the pid counts as this app if the component
     * keeping its process alive, or any package loaded into it, has this app's package name. An
     * unknown pid or an exception gives false.
     */
    public static boolean isCheckSelfApp(Context context, int pid) {
        try {
            if (pid == android.os.Process.myPid()) {
                return true;
            }
            ActivityManager.RunningAppProcessInfo processInfo = getProcessInfo(context, pid);
            if (null == processInfo) {
                Log.e(TAG, "isCheckSelfApp no pid = " + pid);
                return false;
            }
            String packageName = context.getPackageName();

            ComponentName componentName = processInfo.importanceReasonComponent;
            if (null != componentName && TextUtils.equals(componentName.getPackageName(), packageName)) {
                return true;
            }
            String[] pkgList = processInfo.pkgList;
            if (null != pkgList) {
                for (String pkg : pkgList) {
                    if (TextUtils.equals(pkg, packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG,"isCheckSelfApp forbidden  pid = " + pid);
        return false;
    }

    /**
     * Returns null when the pid is not in the running list.
     */
    public static String getProcessName(Context context, int pid){
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = getProcessInfo(context,pid);
        if(null != runningAppProcessInfo){
            return runningAppProcessInfo.processName;
        }else {
            return null;
        }
    }

    /**
     * 是否存在进程名称
     */
    public static boolean hasProcessName(Context context, String packageName, String processName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null) {
                return false;
            }
            ComponentName componentName;
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (null != processInfo && TextUtils.equals(processName, processInfo.processName)) {
                    componentName = processInfo.importanceReasonComponent;
                    if (null != componentName && TextUtils.equals(componentName.getPackageName(), packageName)) {
                        return true;
                    }
                    String[] pkgList = processInfo.pkgList;
                    if (null != pkgList) {
                        for (String pkg : pkgList) {
                            if (TextUtils.equals(pkg, packageName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void closeQuietly(Cursor cursor) {
        try {
            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * close() is used from API 24 (N) on, and release() before that.
     */
    public static void releaseQuietly(ContentProviderClient client) {
        if (null != client) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过contentprovider 客户端交换binder
     */
    public static IBinder getBinderFromProvider(Context context, String uriString) {
        ContentProviderClient unstableProvider = null;
        Cursor cursor = null;
        IBinder binder = null;
        int order = 2;//尝试2次
        do {
            try {
                final ContentResolver resolver = context.getContentResolver();
                final Uri uri = Uri.parse("content://" + uriString);//authority uri
                unstableProvider = resolver.acquireUnstableContentProviderClient(uri);
                cursor = unstableProvider.query(uri, null, null, null, null);//接力交换binder
                binder = BinderCursor.getBinder(cursor);
                if (null != binder && binder.isBinderAlive()) {
                    return binder;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
                releaseQuietly(unstableProvider);
            }
        } while (--order > 0);
        return binder;
    }

    /**
     * True only when called on the thread that runs the main looper.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
