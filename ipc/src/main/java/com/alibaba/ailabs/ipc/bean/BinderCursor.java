/*
 * Carries an IBinder and a residency flag across processes inside a Cursor's extras Bundle. The
 * cursor itself is a one-column MatrixCursor with no rows; only getExtras matters. The static
 * getters read the values back from any Cursor and return null or false on a null cursor or on any
 * error while reading.
 */
package com.alibaba.ailabs.ipc.bean;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

public class BinderCursor extends MatrixCursor {

    public static final String KEY_BINDER = "binder";

    public static final String KEY_RESIDENCY_SERVER = "is_residency_server";

    /**
     * 默认的字段名称
     */
    public static final String[] DEFAULT_COLUMNS = new String[]{"col"};

    /**
     * Returned by getExtras in place of the base cursor's extras, so the values stored by the
     * setters reach whoever calls getExtras.
     */
    private Bundle mExtras = new Bundle();

    public BinderCursor(IBinder binder) {
        super(DEFAULT_COLUMNS);
        setBinder(binder);
        // Every cursor starts marked as a residency server; callers must call
        // setResidencyServer(false) to clear it.
        setResidencyServer(true);
    }

    public void setBinder(IBinder binder){
        mExtras.putParcelable(KEY_BINDER, new BinderWrapper(binder));
    }

    public void setResidencyServer(boolean isResidencyServer){
        mExtras.putBoolean(KEY_RESIDENCY_SERVER, isResidencyServer);
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    public static IBinder getBinder(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        try {
            Bundle bundle = cursor.getExtras();
            // Setting the class loader lets the Bundle rebuild BinderWrapper when it is
            // unparcelled; if the key is absent the wrapper is null and the resulting exception is
            // caught, giving null.
            bundle.setClassLoader(BinderWrapper.class.getClassLoader());
            BinderWrapper binderWrapper = bundle.getParcelable(KEY_BINDER);
            return binderWrapper.getBinder();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean getResidencyServer(Cursor cursor){
        if (null == cursor) {
            return false;
        }
        try {
            Bundle bundle = cursor.getExtras();
            bundle.setClassLoader(BinderWrapper.class.getClassLoader());
            // A missing key reads as false.
            return bundle.getBoolean(KEY_RESIDENCY_SERVER, false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
