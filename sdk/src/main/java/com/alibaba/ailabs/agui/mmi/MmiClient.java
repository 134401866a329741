package com.alibaba.ailabs.agui.mmi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.ailabs.agui.bean.AbstractItemInfo;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.event.OnMmiEventCallback;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;
import com.alibaba.ailabs.ipc.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MmiClient extends CommuSvr implements ISvrConn, IMmiClient {
    public final static String TAG = "MmiClient";
    private String mClientId;
    private WeakReference<OnMmiEventCallback> mCallback;
    ///current mmi info
    private MmiInfo mCurInfo = new MmiInfo();
    ///to register
    private final MmiInfo mFutureInfo = new MmiInfo();
    ///temp info
    private MmiInfo mTmpInfo = new MmiInfo();
    ///requests to send, by capability type
    private final Map<Integer, JSONObject> mRequestJson = new HashMap<>();
    ///What components have been unregistered
    private final List<Integer> mDiedCapabilityType = new ArrayList<>();
    //have register
    private boolean mHasRegister = false;
    ///whether the server connection listener is registered
    private boolean mHasRegisterServerChanged = false;
    private Object mSyn = new Object();
    //whether the next check must send a full update
    private boolean mIsForceUpdated = true;

    public MmiClient(Context context) {
        super(context);
        mClientId = AbstractCommu.generateClientId(context);
        registerServerChanged(true);
    }

    public MmiClient(Context context, String clientId) {
        super(context);
        mClientId = clientId;
    }

    /**
     * Reconciles the requested state (mFutureInfo) with what the server last accepted (mCurInfo).
     * On any failed binder call the server state is treated as unknown, so the next run sends a
     * full update.
     */
    private void check() {
        MmiManager mmiManager = MmiManager.getInstance(getContext());
        boolean ret = true;
        boolean needRegisterClient = false;
        boolean needUnregisterClient = false;
        ///lock the temp pool (the binder can not return immediately and can not block in here)
        synchronized (mSyn) {
            //binder is not alive, force a full update on the next check
            if (!mmiManager.isBinderAlive()) {
                // Without a binder nothing can be sent, so the next check must resend everything
                // instead of a diff.
                mIsForceUpdated = true;
                Log.e(TAG, "get binder fail, clientId = " + mClientId);
                return;
            }
            //reset
            mTmpInfo.reset();
            // Re-entering the same monitor is a no-op in Java; the copy is already guarded by the
            // outer block.
            synchronized (mSyn) {
                ///get a copy
                mTmpInfo.getCopy(mFutureInfo);
            }
            boolean isStarted = mTmpInfo.isStarted();
            // A start/stop flip always forces a full update, because the server side was
            // registered or unregistered.
            boolean isStartedChanged = isStarted != mCurInfo.isStarted();
            //updated
            boolean isForceUpdated = mIsForceUpdated || isStartedChanged;
            //clear variable
            mRequestJson.clear();
            mDiedCapabilityType.clear();

            //Start
            if (isStarted) {
                //register
                needRegisterClient = true;
                //need to register the client
                if (isForceUpdated) {
                    //To re-registration client
                    mHasRegister = false;
                    // Full update: every item is sent without diffing against mCurInfo.
                    mTmpInfo.toEventJson(mRequestJson);
                } else {
                    //incremental update against the current info
                    mTmpInfo.toEventJson(mCurInfo, mRequestJson);
                }
            } else {
                //Not started, and need to unregister the client
                needUnregisterClient = isForceUpdated;
            }
            // Cleared here under the lock; the failure path below sets it again if any call fails.
            mIsForceUpdated = false;
            ///Get which capabilities need to be unregistered?
            mTmpInfo.getDiedType(mCurInfo, mDiedCapabilityType);
            // mHasRegister collapses repeated checks so registerClient is called only when not
            // already registered.
            if (needRegisterClient) {
                if (mHasRegister) {
                    needRegisterClient = false;
                } else {
                    mHasRegister = true;
                }

            }
            // Unregister is only sent if a registration is believed to be held.
            if (needUnregisterClient) {
                if (mHasRegister) {
                    mHasRegister = false;
                } else {
                    needUnregisterClient = false;
                }
            }
        }
        //slow binder calls run outside the lock
        ///register the client and send message
        if (needUnregisterClient) {
            // ret is still true here; it is checked so the chain of calls stops at the first
            // failure.
            if (ret) {
                ///unregister the client
                ret = mmiManager.unregisterClient(mClientId);
            }
            Log.e(TAG, "unregister ret = " + ret + ",clientId = " + mClientId);
        }
        // Unregister runs before register, so a forced restart ends with the client registered.
        if (needRegisterClient) {
            if (ret) {
                ///register callback to Genie
                ret = mmiManager.registerClient(mClientId, getBinder());
            }
            Log.e(TAG, "register ret = " + ret + ",clientId = " + mClientId);
        }
        if (ret && (null != mRequestJson) && (!mRequestJson.isEmpty())) {
            MmiEvent mmiEvent = new MmiEvent();
            // Event code sent with every per-type payload.
            mmiEvent.setCode(MmiEvent.EVENT_CODE_PRIVATE_VIRTUAL_MMI);
            Iterator<Integer> iter = mRequestJson.keySet().iterator();
            while (iter.hasNext()) {
                Integer type = iter.next();
                JSONObject dataJson = mRequestJson.get(type);
                // Empty JSON objects are skipped, so an item with nothing to report is not sent.
                if (dataJson != null && dataJson.length() > 0) {
                    ///send to Genie
                    mmiEvent.setData(dataJson.toString());
                    MmiEventResponse response = mmiManager.sendCommand(type,
                            mClientId, mmiEvent);
                    // A missing or unhandled response fails the whole check but later types are
                    // still sent.
                    if (null == response || !response.isHandled()) {
                        ret = false;
                    }
                    Log.e(TAG, "execute ret= " + ret + ",response = " + (response != null) + ",isHandled = " + (response != null && response.isHandled()) + ",clientId = " + mClientId + ",type = " + type + ",data = " + mmiEvent.getData());
                }
            }
        }
        if (ret) {
            if (!mDiedCapabilityType.isEmpty()) {
                for (int type : mDiedCapabilityType) {
                    if (!mmiManager.notifyRemoveClient(type, mClientId)) {
                        ret = false;
                    }
                    Log.e(TAG, "remove ret= " + ret + ",clientId = " + mClientId + ",type = " + type);
                }
            }
        }
        // Swapping instead of copying reuses both objects; mTmpInfo is reset at the start of the
        // next check.
        if (ret) {
            MmiInfo tmp = mTmpInfo;
            mTmpInfo = mCurInfo;
            mCurInfo = tmp;
        } else {
            // Force a full re-registration on the next check, since the server may hold a partial
            // state; an unregister that was due stays due.
            synchronized (mSyn) {
                mIsForceUpdated = true;
                mHasRegister = needUnregisterClient;
            }
        }
        // Cleared so the maps do not hold payloads between checks.
        mRequestJson.clear();
        mDiedCapabilityType.clear();
    }

    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    /**
     * Debounces bursts of changes: only the last call within 100 ms runs check, on the Router
     * handler.
     */
    public void notifyCheck() {
        Handler handler = Router.getHandler();
        handler.removeCallbacks(mCheckRunnable);
        handler.postDelayed(mCheckRunnable, 100L);
    }

    /**
     * On a server reconnect the registration is lost; a dead or null binder also forces a full
     * update, and a live one leaves a full update that is still due.
     */
    @Override
    public void onServerStatusChange(String serverName, IBinder iBinder) {
        synchronized (mSyn) {
            mHasRegister = false;
            mIsForceUpdated = mIsForceUpdated || null == iBinder || !iBinder.isBinderAlive();
        }
        notifyCheck();
    }

    /**
     * Registers or unregisters the listener for mmi server connection changes
     *
     * @param on true if register, otherwise unregister
     */
    private void registerServerChanged(boolean on) {
        // Idempotent; repeated calls with the same value do nothing.
        if (on == mHasRegisterServerChanged) {
            return;
        }
        Router router = Router
                .getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        if (on) {
            router.registerServerConnection(
                    MmiManager.getServerName(), this, true);
        } else {
            router.unregisterServerConnection(MmiManager
                    .getServerName(), this);
        }
        mHasRegisterServerChanged = on;
    }

    public void start() {
        synchronized (mSyn) {
            // Only a real transition posts a check.
            if (!mFutureInfo.isStarted()) {
                mFutureInfo.setStarted(true);
                notifyCheck();
            }
        }
        registerServerChanged(true);
    }

    public void stop() {
        boolean isChecked = false;
        synchronized (mSyn) {
            if (mFutureInfo.isStarted()) {
                mFutureInfo.setStarted(false);
                isChecked = true;
            }
        }
        if (isChecked) {
            notifyCheck();
        }
        // The listener is removed even if the client was already stopped.
        registerServerChanged(false);
    }

    /**
     * Incoming call from the server. Returns null when no callback is set or it was garbage
     * collected.
     */
    @Override
    protected Bundle onCommu(int method, Bundle data) {
        OnMmiEventCallback callback = getCallback();
        Log.e(TAG, "method = " + method + ", callback" + (callback != null) + ",data = " + (null != data ? data.toString(): ""));
        if (null == callback) {
            return null;
        }
        //method 0 dispatches an event to the callback
        if (method == 0) {
            MmiEvent mmiEvent = MmiEvent.toEvent(data);
            MmiEventResponse response = callback.onDispatchEvent(mmiEvent);
            return MmiEventResponse.toBundle(response);
        }
        Log.e(TAG, "method error " + method);
        return null;
    }

    /**
     * Returns the callback in the client, which wraps it in WeakReference Object.
     *
     * @return callback
     */
    public OnMmiEventCallback getCallback() {
        if (null != mCallback) {
            return mCallback.get();
        }
        return null;
    }

    public void setCallback(OnMmiEventCallback callback) {
        // Held weakly, so the caller must keep its own strong reference or events are dropped.
        mCallback = new WeakReference<>(callback);
    }

    /**
     * Set MmiInfo
     *
     * @param itemInfo The MmiInfo object
     */
    public void setMmiInfo(MmiInfo itemInfo) {
        synchronized (mSyn) {
            // Replaces the whole state, including the started flag taken from itemInfo; null
            // leaves it empty and stopped.
            mFutureInfo.reset();
            if (null != itemInfo) {
                ///get a copy
                mFutureInfo.getCopy(itemInfo);
            }
        }
        notifyCheck();
    }

    /**
     * Replaces the item of this type; a null itemInfo just removes it.
     */
    public void setMmiItemInfo(int type, AbstractItemInfo itemInfo) {
        synchronized (mSyn) {
            mFutureInfo.removeInfo(type);
            if (null != itemInfo) {
                mFutureInfo.addInfo(itemInfo);
            }
        }
        notifyCheck();
    }
}
