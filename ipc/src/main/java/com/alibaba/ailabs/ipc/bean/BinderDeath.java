/*
 * Bridges binder death to a listener: when a linked binder dies, onDied receives the int type and
 * user object fixed at construction. linkToDeath and unlinkToDeath skip null binders and swallow
 * exceptions. Unlinking must use the same instance that was linked, since the recipient object
 * identifies the link.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;

public class BinderDeath implements IBinder.DeathRecipient{

    private BinderDeathListener listener;
    private int type;
    private Object userData;

    @Override
    public void binderDied() {
        if (null != listener) {
            try {
                // Exceptions from the listener are caught here, so they do not escape into the
                // binder thread that delivers the death notice.
                listener.onDied(type, userData);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public interface BinderDeathListener{
        void onDied(int type, Object userData);
    }

    public BinderDeath (BinderDeathListener l, int t,  Object user) {
        listener = l;
        type = t;
        userData = user;
    }


    public void linkToDeath(IBinder binder){
        if(null != binder) {
            try {
                // If the binder is already dead, the link throws and the exception is caught, so
                // no death callback will ever come for it.
                binder.linkToDeath(this, 0);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void unlinkToDeath(IBinder binder){
        if (null != binder){
            try {
                binder.unlinkToDeath(this, 0);
            } catch (Throwable ex){
                ex.printStackTrace();
            }
        }
    }
}
