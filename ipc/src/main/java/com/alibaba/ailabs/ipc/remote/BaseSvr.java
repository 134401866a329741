/*
 * Server-side representative of one remote BaseClient, identified by the client id and type that
 * BaseSvrMgr assigns at registration. Subclasses answer that client's requests in onCommu. Its
 * inherited binder is the client's callback binder.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 用于通信封装
 */
public abstract class BaseSvr extends CommuClient {
    private String mClientId;
    private int mType;

    public abstract void onClientDied(boolean death);

    public abstract Bundle onCommu(int m, Bundle bundle);

    private BaseSvr() {
        super(null);
    }

    public BaseSvr(Context context, String clientId, int type) {
        super(context);
        setClientId(clientId);
        setType(type);
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Two instances are equal when they have the same client id and type, otherwise identity
     * decides. BaseSvrMgr.addClient relies on this through indexOf to find an entry to replace.
     */
    @Override
    public boolean equals(Object obj) {
        BaseSvr baseClient = (BaseSvr) obj;
        if (null == obj) return false;
        if (TextUtils.equals(baseClient.getClientId(), getClientId()) && baseClient.mType == mType) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "BaseClient{" +
                "mClientId='" + mClientId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
