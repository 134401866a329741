/*
 * Server-side registry that turns incoming calls from BaseClient instances into per-client BaseSvr
 * objects, all held in one list guarded by mLock. Register calls create or reuse a BaseSvr for the
 * client id, attach the caller's binder and link to its death. Unregister calls remove that entry.
 * Any other method code is forwarded to the matching BaseSvr's onCommu. When a client binder dies,
 * the entry is removed and both the manager's onClientDied and the client's own onClientDied are
 * called with death = true; an explicit unregister calls them with false.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端管理
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseSvrMgr extends CommuSvr implements AbstractCommu.BinderDeathListener {
    // Searched from the end by the lookup methods, so if duplicates exist the most recently added
    // entry wins.
    private final List<BaseSvr> mClients = new ArrayList();
    private final Object mLock = new Object();

    public abstract BaseSvr onClientCreate(Context context, String clientId, int type);

    public abstract void onClientDied(BaseSvr client, boolean death);

    public BaseSvrMgr(Context context) {
        super(context);
    }

    private BaseSvrMgr() {
        super(null);
    }

    @Override
    protected final Bundle onCommu(int m, Bundle bundle) {
        String clientId = bundle.getString(BaseClient._CLIENT_ID_, null);
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "error clientId = " + clientId);
            return null;
        }
        BaseSvr client = null;
        if (m == BaseClient.METHOD_REGISTER) { // 注册
            int type = bundle.getInt(KEY_TYPE, 0);
            IBinder binder = bundle.getBinder(KEY_BINDER);
            // A dead or missing callback binder rejects the registration before any existing entry
            // is touched.
            if (null == binder || !binder.isBinderAlive()) {
                Log.e(TAG, "onCommu binder = " + binder + ",clientId = " + clientId);
                return null;
            }
            // 是否有同样的ClientId
            client = removeClient(clientId);
            if (null == client) { // 不存在
                client = onClientCreate(getContext(), clientId, type);
                Log.e(TAG, "has exit and update binder,clientId = " + clientId);
            } else {
                Log.e(TAG, "has exit and update binder,clientId = " + clientId);
            }
            client.setClientId(clientId);
            client.setType(type);
            client.setBinder(binder);
            // addClient links to the new binder's death. If that binder has already died by now,
            // the client is dropped without notification.
            addClient(client);
        } else if (m == BaseClient.METHOD_UNREGISTER) {  // 取消注册
            client = removeClient(clientId);
            if (null != client) {
                // The death flag is false here to tell an explicit unregister apart from a binder
                // death.
                onNotifyClientDied(client, false);
            } else {
                Log.e(TAG, "onCommu remove client, no find clientId = " + clientId);
            }
        } else { // 获取服务数据
            // Unregistered ids get a null reply, which the stub turns into an empty Bundle.
            client = getClient(clientId);
            if (null != client) {
                return client.onCommu(m, bundle);
            } else {
                Log.e(TAG, "onCommu no find clientId = " + clientId);
            }
        }
        return null;
    }

    @Override
    public final void onDied(AbstractCommu client) {
        try {
            BaseSvr baseClient = (BaseSvr) client;
            removeClient(baseClient);
            onNotifyClientDied(baseClient, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The manager callback runs before the client's own callback.
    private void onNotifyClientDied(BaseSvr client, boolean death) {
        onClientDied(client, death);
        client.onClientDied(death);
    }

    // Because indexOf uses BaseSvr.equals, a different object with the same id and type replaces
    // the stored one, and that stored object is unlinked from death. Adding the very same object
    // again changes nothing. The list grows only when no equal entry exists.
    public void addClient(BaseSvr client) {
        if (client == null) {
            Log.e(TAG, "addClient client is null");
            return;
        }
        if (!client.isValid()) {
            Log.e(TAG, "addClient client die = " + client.toString());
            return;
        }
        int index;
        BaseSvr original = null;
        synchronized (mLock) {
            index = mClients.indexOf(client);
            if (index >= 0) {
                original = mClients.get(index);
            }
            if (original == client) { // 重复的元素，无须操作
                Log.e(TAG, "addClient same object, no operation = " + client.toString());
                return;
            }
            if (null != original) {
                mClients.remove(index);
                Log.e(TAG, "addClient, remove =" + original.toString());
                original.unlinkToDeath();
            }
            mClients.add(client);
            // An existing listener is kept, so this manager learns of that client's death only if
            // no other listener was set.
            if (null == client.getBinderDeathListener()) {
                client.setBinderDeathListener(this);
            } else {
                Log.e(TAG, "addClient no death listener  =" + client.toString());
            }
            client.linkToDeath();
        }
    }

    // Matches by reference, not equals, and removes at most one entry.
    public void removeClient(BaseSvr client) {
        if (client == null) {
            Log.e(TAG, "client is null");
            return;
        }
        synchronized (mLock) {
            int size = mClients.size();
            for (int i = size - 1; i >= 0; i--) {
                if (client == mClients.get(i)) {
                    Log.e(TAG, "find and remove client " + client.toString());
                    mClients.remove(i);
                    client.unlinkToDeath();
                    break;
                }
            }
        }
    }

    // Matches by client id alone, ignoring type. It returns the removed object already unlinked
    // from death, or null when no entry has that id.
    public BaseSvr removeClient(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "clientId is null");
            return null;
        }
        synchronized (mLock) {
            int size = mClients.size();
            BaseSvr client;
            for (int i = size - 1; i >= 0; i--) {
                client = mClients.get(i);
                if (TextUtils.equals(clientId, client.getClientId())) {
                    mClients.remove(i);
                    client.unlinkToDeath();
                    Log.e(TAG, "find and remove client " + client.toString());
                    return client;
                }
            }
        }
        return null;
    }

    public BaseSvr getClient(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "clientId is null");
            return null;
        }
        synchronized (mLock) {
            int size = mClients.size();
            BaseSvr client;
            for (int i = size - 1; i >= 0; i--) {
                client = mClients.get(i);
                if (TextUtils.equals(clientId, client.getClientId())) {
                    return client;
                }
            }
        }
        Log.e(TAG, "no find clientId =  " + clientId);
        return null;
    }

    // Returns the internal list itself, which addClient and the removeClient methods change while
    // holding the lock from getClientLock.
    public List<BaseSvr> getClientList() {
        return mClients;
    }

    public Object getClientLock() {
        return mLock;
    }
}
