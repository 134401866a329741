/*
 * Lets an IBinder travel inside a Bundle as a Parcelable, writing and reading it as a strong
 * binder so the receiving process gets a usable proxy.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desc: Binder接口包装，用于传递IBinder，服务端返回Cursor，然后从Cursor的Bundle中取得IBinder
 */
public class BinderWrapper implements Parcelable {
    private final IBinder mBinder;

    public BinderWrapper(IBinder binder) {
        this.mBinder = binder;
    }

    /**
     * Must read exactly what writeToParcel writes, which is one strong binder.
     */
    public BinderWrapper(Parcel in) {
        mBinder = in.readStrongBinder();
    }

    public IBinder getBinder() {
        return this.mBinder;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(mBinder);
    }

    public static final Creator<BinderWrapper> CREATOR
            = new Creator<BinderWrapper>() {
        public BinderWrapper createFromParcel(Parcel in) {
            return new BinderWrapper(in);
        }

        public BinderWrapper[] newArray(int size) {
            return new BinderWrapper[size];
        }
    };

    public boolean isBinderAlive(){
        // False both for a null binder and for one whose process has died.
        return null != mBinder && mBinder.isBinderAlive();
    }
}
