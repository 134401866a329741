/*
 * Tracks which Activity is in front through the application's lifecycle callbacks and connects it
 * to an MmiClient. Each resume, each pause, a destroy of the tracked Activity and each new default
 * config schedule one debounced check on the Router handler. The check gathers MmiInfo from the
 * front Activity or from a copy of the default config, fills in the voice package and page names,
 * and passes the result to the client. Events dispatched to this object go on to the front
 * Activity when it implements OnMmiEventCallback, and the Activity is held only through a
 * WeakReference.
 */
package com.alibaba.ailabs.agui.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ailabs.agui.bean.VoiceInfo;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.event.OnMmiEventCallback;
import com.alibaba.ailabs.agui.event.OnMmiEventInfoCallback;
import com.alibaba.ailabs.agui.mmi.MmiClient;
import com.alibaba.ailabs.agui.mmi.MmiInfo;
import com.alibaba.ailabs.agui.modal.ICapability;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.utils.Log;

import java.lang.ref.WeakReference;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks,
        OnMmiEventCallback, OnMmiEventInfoCallback {
    private WeakReference<Activity> mFrontActivity;
    private MmiClient mMmiClient;
    private Context mContext;
    private String mPageName;
    private MmiInfo mDefaultConfig;

    /**
     * Registers this object as the client's callback; mContext keeps the application context,
     * which the check uses for the package name.
     */
    public ActivityLifecycle(Context context) {
        mMmiClient = new MmiClient(context);
        mMmiClient.setCallback(this);
        mContext = context.getApplicationContext();
    }

    /**
     * The finally block hands info to the client on every path: no front page sends null, and a
     * missing voice entry sends the info unchanged.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            MmiInfo info = null;

            try {
                info = onGetEventInfo();
                if (null == info) {
                    return;
                }

                VoiceInfo voiceInfo = info.getInfo(ICapability.CAPABILITY_TYPE_VOICE);
                if (null == voiceInfo) {
                    return;
                }

                // Only null names are filled, so names the Activity set itself are kept; the page
                // name is the class name recorded at resume.
                if (null == voiceInfo.getPackageName()) {
                    voiceInfo.setPackageName(mContext.getPackageName());
                }

                if (null == voiceInfo.getPageName()) {
                    voiceInfo.setPageName(mPageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMmiClient.setMmiInfo(info);
            }
        }
    };

    /**
     * Removing the pending run before posting debounces bursts. If page A pauses and B resumes 30
     * ms later, one run happens about 130 ms after the pause, when B is already in front, so no
     * null is sent for the gap.
     */
    public void notifyCheck() {
        Handler handler = Router.getHandler();
        handler.removeCallbacks(mCheckRunnable);
        handler.postDelayed(mCheckRunnable, 100);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (null != mFrontActivity) {
            mFrontActivity.clear();
        }

        mFrontActivity = new WeakReference<Activity>(activity);
        mPageName = activity.getClass().getName();
        notifyCheck();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Every pause drops the front page, so until the next resume onGetEventInfo returns null
        // and events reach no Activity.
        if (null != mFrontActivity) {
            mFrontActivity.clear();
        }

        mFrontActivity = null;
        mPageName = null;
        notifyCheck();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (null != mFrontActivity) {
            Activity front = mFrontActivity.get();
            // Only the tracked Activity counts; destroying any other Activity leaves the front
            // page as it is and schedules no check.
            if (null != front && front == activity) {
                mFrontActivity.clear();
                mFrontActivity = null;
                notifyCheck();
            }
        }
    }

    public OnMmiEventCallback getMmiEventCallback() {
        Activity activity = null;
        if (null != mFrontActivity) {
            activity = mFrontActivity.get();
        }

        if (null != activity && activity instanceof OnMmiEventCallback) {
            return (OnMmiEventCallback) activity;
        } else {
            return null;
        }
    }

    public OnMmiEventInfoCallback getMmiEventInfoCallback() {
        Activity activity = null;
        if (null != mFrontActivity) {
            activity = mFrontActivity.get();
        }

        if (null != activity && activity instanceof OnMmiEventInfoCallback) {
            return (OnMmiEventInfoCallback) activity;
        } else {
            return null;
        }
    }

    @Override
    public MmiInfo onGetEventInfo() {
        try {
            // The front Activity must implement OnMmiEventCallback for any info to be returned;
            // one that implements only OnMmiEventInfoCallback gets null.
            OnMmiEventCallback callback = getMmiEventCallback();
            if (null == callback) {
                return null;
            }

            OnMmiEventInfoCallback infoCallback = getMmiEventInfoCallback();
            if (null != infoCallback) {
                return infoCallback.onGetEventInfo();
            } else {
                // Used when the Activity takes events but supplies no info of its own; a copy, so
                // the check fills in this page's names and the default keeps none.
                MmiInfo defaultConfig = mDefaultConfig;
                if (null == defaultConfig) {
                    return null;
                }
                MmiInfo copy = new MmiInfo();
                copy.getCopy(defaultConfig);
                return copy;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public MmiEventResponse onDispatchEvent(MmiEvent event) {
        MmiEventResponse result = null;

        try {
            OnMmiEventCallback callback = getMmiEventCallback();
            if (null != callback) {
                result = callback.onDispatchEvent(event);
            }

            // Logs every dispatch, whether or not a receiver existed. A throw here or in the
            // Activity's handler, including from a null event's toString, makes the method return
            // null.
            Log.e("MmiClient", "callback = "
                    + (null != callback) + ", event = " + event.toString());

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * A default only matters for a front Activity that takes events but supplies no info.
     * Rescheduling the check sends it to the client without waiting for a lifecycle change.
     */
    public void setDefaultConfig(MmiInfo info) {
        mDefaultConfig = info;
        notifyCheck();
    }
}
