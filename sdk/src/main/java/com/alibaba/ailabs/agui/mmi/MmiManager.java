package com.alibaba.ailabs.agui.mmi;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.lifecycle.ActivityLifecycle;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuClient;

/**
 * Client proxy to the mmi server, shared as a process-wide singleton.
 */
public class MmiManager extends CommuClient {
    private static volatile MmiManager sInstance;
    private boolean mIsInited = false;
    private ActivityLifecycle mActivityLifecycle;

    public MmiManager(Context context) {
        super(context);
        mActivityLifecycle = new ActivityLifecycle(context);
    }

    /**
     * Registers the lifecycle callbacks only once, however often init is called.
     */
    public synchronized void init(Application application) {
        if (!mIsInited) {
            application.registerActivityLifecycleCallbacks(mActivityLifecycle);
            mIsInited = true;
        }
    }

    /**
     * Double-checked creation; the first caller's context is kept for the instance's lifetime.
     */
    public static MmiManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (MmiManager.class) {
                if (null == sInstance) {
                    sInstance = new MmiManager(context);
                }
            }
        }
        return sInstance;
    }

    public final static String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.mmi";
    /**
     * Method ids are part of the protocol with the server; changing a value breaks calls.
     */
    public final static int METHOD_registerClient = 0;
    public final static int METHOD_unregisterClient = 1;
    public final static int METHOD_sendCommand = 2;

    ///start a capability
    public final static int METHOD_startCapability = 3;
    ///stop a capability
    public final static int METHOD_stopCapability = 4;

    ///send data to the specified capability
    public final static int METHOD_sendCommandToCapability = 5;

    ///notify that client died
    public final static int METHOD_notifyClientDied = 6;

    @Override
    protected IBinder onGetCommu(Context context) {
        Router router = Router
                .getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        // Resolves the mmi server binder through the router on the assistant server.
        return router.getServer(MmiManager.getServerName());
    }

    public static String getServerName() {
        return SERVER_NAME;
    }

    /**
     * Registers the client with its callback binder
     *
     * @param callback The binder that receives events for this client
     * @param clientId The unique identifier
     * @return true if ok, otherwise false
     */
    public boolean registerClient(String clientId, IBinder callback) {
        // Bundle carries the client id and the callback binder for server-to-client events.
        Bundle params = AbstractCommu.getBundle(null, clientId, callback);
        return callBooleanMethod(METHOD_registerClient, params);
    }

    /**
     * Unregister the Mmi that is associated with the client
     *
     * @param clientId The unique identifier
     */
    public boolean unregisterClient(String clientId) {
        Bundle params = AbstractCommu.getBundle(null, clientId, null);
        return callBooleanMethod(METHOD_unregisterClient, params);
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Send synchronized commands to the component whose type is specified,
     * and return the response
     *
     * @param capabilityType Expected component
     * @param event          The MmiEvent object
     * @param clientId       The unique identifier
     * @return the response data, or null on failure
     */
    public MmiEventResponse sendCommand(int capabilityType, String clientId, MmiEvent event) {
        try {
            ///build params from the event
            Bundle params = MmiEvent.toBundle(event);
            ///set event params
            params.putString("e", clientId);
            // The key "pt" names the capability type for client commands; capability-only calls
            // use "t".
            params.putInt("pt", capabilityType);
            Bundle bundle = callMethod(METHOD_sendCommand, params);
            return MmiEventResponse.toMmiEventResponse(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including while building the bundle, is reported as null.
            return null;
        }
    }

    /**
     * Notifies the server that the client no longer uses the given capability type.
     *
     * @param capabilityType Expected component
     * @param clientId       The unique identifier
     * @return true if ok, otherwise false
     */
    public boolean notifyRemoveClient(int capabilityType, String clientId) {
        try {
            Bundle params = AbstractCommu.getBundle(null, clientId, null);
            params.putInt("pt", capabilityType);
            // Uses the client-died method for a single type only, given by "pt".
            Bundle bundle = callMethod(METHOD_notifyClientDied, params);
            ///has handled
            return AbstractCommu.getBoolean(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Send asynchronous commands to the component whose type is specified, and does not wait for a response from the server, simply send
     *
     * @param capabilityType Expected component
     * @param event          The MmiEvent object
     * @param clientId       client identifier
     */
    public void sendAsynCommand(int capabilityType, String clientId, MmiEvent event) {
        try {
            ///build params from the event
            Bundle params = MmiEvent.toBundle(event);
            ///set event params
            params.putString("e", clientId);
            params.putInt("pt", capabilityType);
            // Returns without waiting; failures are only printed.
            callAsynMethod(METHOD_sendCommand, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    public boolean startCapability(int capabilityType) {
        Bundle params = new Bundle();
        params.putInt("t", capabilityType);
        Bundle bundle = callMethod(METHOD_startCapability, params);
        // A null reply or a missing "r" counts as failure.
        return bundle != null && bundle.getBoolean("r", false);
    }

    public boolean stopCapability(int capabilityType) {
        Bundle params = new Bundle();
        params.putInt("t", capabilityType);
        Bundle bundle = callMethod(METHOD_stopCapability, params);
        return bundle != null && bundle.getBoolean("r", false);
    }

    public MmiEventResponse sendCommandToCapability(int capabilityType, MmiEvent event) {
        try {
            Bundle params = MmiEvent.toBundle(event);
            params.putInt("t", capabilityType);
            Bundle bundle = callMethod(METHOD_sendCommandToCapability, params);
            return MmiEventResponse.toMmiEventResponse(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setMmiDefaultConfig(MmiInfo itemInfo) {
        // Stored on the lifecycle helper, which uses it as the default config.
        mActivityLifecycle.setDefaultConfig(itemInfo);
    }

    public void notifyCheck() {
        mActivityLifecycle.notifyCheck();
    }
}
