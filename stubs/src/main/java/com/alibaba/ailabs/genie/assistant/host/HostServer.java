// Stand-in for one named server of the assistant host app, another program that can't be had
// here. It keeps every call it gets and the last client binder sent to it, answers each call with
// AbstractCommu.getBundle(true) unless told another answer for that method, and calls that client
// back as the host does when it sends a result, a status or an event.
package com.alibaba.ailabs.genie.assistant.host;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.remote.CommuClient;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostServer extends CommuSvr {

    /** One call that the server got. */
    public static final class Call {
        public final int method;
        public final Bundle data;

        Call(int method, Bundle data) {
            this.method = method;
            this.data = data;
        }
    }

    private final List<Call> mCalls = new CopyOnWriteArrayList<>();
    private final Map<Integer, Bundle> mAnswers = new ConcurrentHashMap<>();
    private volatile IBinder mClient;

    public HostServer(Context context) {
        super(context);
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        mCalls.add(new Call(method, data));
        IBinder client = getBinder(data);
        if (null != client) {
            mClient = client;
        }
        Bundle answer = mAnswers.get(method);
        return null != answer ? answer : answer(method, data);
    }

    /** The host's own answer to a method that the caller set no answer for. */
    protected Bundle answer(int method, Bundle data) {
        return getBundle(true);
    }

    public List<Call> getCalls() {
        return mCalls;
    }

    /** The Bundle of the last call of this method, or null before any. */
    public Bundle lastCall(int method) {
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            if (mCalls.get(i).method == method) {
                return mCalls.get(i).data;
            }
        }
        return null;
    }

    public void setAnswer(int method, Bundle answer) {
        mAnswers.put(method, answer);
    }

    public IBinder getClient() {
        return mClient;
    }

    /** Calls the last client binder sent to this server; null where there is none. */
    public Bundle callClient(int method, Bundle data) {
        return new CommuClient(getContext(), mClient, null).callMethod(method, data);
    }

    void reset() {
        mCalls.clear();
        mAnswers.clear();
        mClient = null;
    }
}
