/*
 * Wraps android.util.Log so every message goes out under one fixed tag, prefixed with the caller's
 * tag and the current thread id, as in (MultiRouter)->(12)->text. Each level is gated by a static
 * flag, and setEnableDebug switches the flags together.
 */
package com.alibaba.ailabs.ipc.utils;

public class Log {
    private static final String LOG_HEAD = "IPCRouter";
    private static boolean ENABLE_INFO = true;
    /**
     * Public and mutable, so callers can toggle debug output directly, apart from setEnableDebug.
     */
    public static boolean ENABLE_DEBUG = true;
    private static boolean ENABLE_ERROR = true;
    private static boolean IS_ONLINE = true;

    public static void i(String tag, String message) {
        if (ENABLE_INFO) {
            android.util.Log.i(LOG_HEAD, "(" + tag + ")->(" + Thread.currentThread().getId() + ")->" + message);
        }
    }

    public static void e(String tag, String message) {
        if (ENABLE_ERROR) {
            android.util.Log.e(LOG_HEAD, "(" + tag + ")->(" + Thread.currentThread().getId() + ")->" + message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (ENABLE_ERROR) {
            android.util.Log.e(LOG_HEAD, "(" + tag + ")->(" + Thread.currentThread().getId() + ")->" + message, throwable);
        }
    }

    public static void d(String tag, String message) {
        if (ENABLE_DEBUG) {
            android.util.Log.d(LOG_HEAD, "(" + tag + ")->(" + Thread.currentThread().getId() + ")->" + message);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (ENABLE_DEBUG) {
            android.util.Log.d(LOG_HEAD, "(" + tag + ")->(" + Thread.currentThread().getId() + ")->" + message, throwable);
        }
    }

    /**
     * false keeps only error output and marks the build online; true turns every level on.
     */
    public static void setEnableDebug(boolean debug) {
        IS_ONLINE = !debug;
        if (!debug) {
            ENABLE_ERROR = true;
            ENABLE_DEBUG = false;
            ENABLE_INFO = false;
        } else {
            ENABLE_ERROR = true;
            ENABLE_DEBUG = true;
            ENABLE_INFO = true;
        }
    }

    /**
     * Returns the inverse of the last setEnableDebug argument, and true until that method is first
     * called.
     */
    public static boolean isOnline() {
        return IS_ONLINE;
    }
}
