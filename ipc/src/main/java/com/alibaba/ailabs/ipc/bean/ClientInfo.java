/*
 * Describes one client process (package, pid, binder, destroy flag) and keeps a death link on its
 * binder. setBinder(MultiRouter, IBinder) makes userData hold the BinderDeath for the current
 * binder, so binder and userData are either set together or both null. When the linked binder
 * dies, the MultiRouter is notified with this ClientInfo as user data.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;

import com.alibaba.ailabs.ipc.server.MultiRouter;

public class ClientInfo {
    private String packageName;
    private int pid;
    private IBinder binder;
    private boolean isDestroy;
    private Object userData;


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public IBinder getBinder() {
        return binder;
    }

    /**
     * Private, so outside code has to use the two-argument version, which keeps the death link in
     * step with the binder.
     */
    private void setBinder(IBinder binder) {
        this.binder = binder;
    }

    public void setBinder(MultiRouter multiRouter, IBinder binder) {
        // The old link is removed before anything else; with no stored BinderDeath the old binder
        // stays linked.
        IBinder pre = getBinder();
        BinderDeath binderDeath = getUserData();
        if (null != pre && null != binderDeath) {
            binderDeath.unlinkToDeath(pre);
        }

        setUserData(null);
        // Both fields are cleared first, so passing null or a dead binder leaves the record with
        // no binder and no link; for example setBinder(router, null) only detaches.
        setBinder(null);
        if(null != binder && binder.isBinderAlive()) {
            // BINDER_DIED_LOCAL_ROUTER tells the listener the dead binder belonged to a client, and
            // this ClientInfo is passed as the user data.
            binderDeath = new BinderDeath(multiRouter, MultiRouter.BINDER_DIED_LOCAL_ROUTER, this);
            binderDeath.linkToDeath(binder);

            setUserData(binderDeath);
            setBinder(binder);
        }

    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }
    /**
     * After setBinder this holds the BinderDeath, which setBinder reads back through this
     * unchecked cast.
     */
    public <T> T getUserData() {
        return (T) userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        return "ClientInfo{" +
                "packageName='" + packageName + '\'' +
                ", pid=" + pid +
                ", binder=" + binder +
                ", isDestroy=" + isDestroy +
                '}';
    }
}
