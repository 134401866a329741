/*
 * Records a server as MultiRouter sees it: a name, a type, and the endpoint for that type, which
 * is a wrapped binder, a URI, or a package plus action. setBinder(MultiRouter, IBinder) replaces
 * the binder together with its death link, tagged BINDER_DIED_REMOTE_SERVER with this ServerInfo
 * as user data. isAvailable checks that the name is present and that the endpoint for the current
 * type is usable.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.server.MultiRouter;
import com.alibaba.ailabs.ipc.utils.Consts;

public class ServerInfo {

    //int type:服务类型 0代表IPC 1代表URI 2代表Action, 3代表LOCAL;
    //String serverName:服务的名称;
    //BinderWrapper binder:IPC专用;
    //String uri:URI连接;
    //String action:Action风格的字符串;
    private int type = Consts.TYPE_BINDER;
    private String serverName;
    private BinderWrapper binder;
    private String uri;
    private String action;
    private String packageName;
    private Object userData;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Unwraps the stored wrapper, giving null when no wrapper has been set.
     */
    public IBinder getRealBinder(){
        BinderWrapper wrapper = getBinder();
        if (null!=wrapper) {
            return wrapper.getBinder();
        }
        return null;
    }

    public BinderWrapper getBinder() {
        return binder;
    }

    /**
     * Plain setter that does not touch any death link; only the two-argument setBinder manages
     * one.
     */
    public void setBinder(BinderWrapper binder) {
        this.binder = binder;
    }

    public void setBinder(MultiRouter multiRouter, IBinder binder) {
        IBinder pre = getRealBinder();
        BinderDeath binderDeath = getUserData();
        // Without a stored BinderDeath the previous binder is left linked.
        if (null != pre && null != binderDeath) {
            binderDeath.unlinkToDeath(pre);
        }

        setUserData(null);
        setBinder(null);
        if (null != binder && binder.isBinderAlive()) {
            // The fields are set before the link is made, so if the binder dies between the alive
            // check and linkToDeath, the info still holds it and isAvailable reports false through
            // isBinderAlive.
            binderDeath = new BinderDeath(multiRouter, MultiRouter.BINDER_DIED_REMOTE_SERVER, this);
            setUserData(binderDeath);
            setBinder(new BinderWrapper(binder));
            binderDeath.linkToDeath(binder);
        }

    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Example: a TYPE_SERVICE entry with a package name but an empty action gives false; for a
     * type outside the three checked here, only a non-empty name is required.
     */
    public boolean isAvailable() {

        if (TextUtils.isEmpty(serverName)) {
            return false;
        }

        if (type == Consts.TYPE_BINDER) {
            if (binder == null || binder.getBinder() == null || !binder.getBinder().isBinderAlive()) {
                return false;
            }
        } else if (type == Consts.TYPE_CONTENT_PROVIDER) {
            if (TextUtils.isEmpty(uri)) {
                return false;
            }
        } else if (type == Consts.TYPE_SERVICE) {
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
                return false;
            }
        }
        return true;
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
        return "ServerInfo{" +
                "type=" + type +
                ", serverName='" + serverName + '\'' +
                ", binder=" + binder +
                ", uri='" + uri + '\'' +
                ", action='" + action + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
