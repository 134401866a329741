/*
 * Describes one service registration in one of three forms picked by the constructor: an
 * in-process object, a binder, or a content-provider URI. isLocalServer and isRemoteServer check
 * that the chosen form's payload is present and usable, and they split on the isLocal flag.
 * isLocalProcess and retryCount are stored values that the checks here never read.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.utils.Consts;

public class RegisterInfo {
    /**
     * Independent of isLocal; nothing in this class reads it except the getter and toString.
     */
    private boolean isLocalProcess = false;

    private int type;
    private boolean isLocal = true;
    private Object server;


    private IBinder binder;
    private String uri;

    private String action;
    private String packageName;

    private Object userData;

    /**
     * 建立连接或者获取服务失败时的重试次数，retryCount>0表示需要重试
     */
    private int retryCount;

    /**
     * An in-process object is always marked local.
     */
    public RegisterInfo(Object server) {
        setType(Consts.TYPE_LOCAL_OBJECT);
        setLocal(true);
        setServer(server);
    }

    /**
     * The caller decides whether the binder counts as local or remote.
     */
    public RegisterInfo(boolean isLocal, IBinder binder) {
        setType(Consts.TYPE_BINDER);
        setLocal(isLocal);
        setBinder(binder);
    }

    /**
     * A URI registration is always marked remote.
     */
    public RegisterInfo(String uri) {
        setLocal(false);
        setType(Consts.TYPE_CONTENT_PROVIDER);
        setUri(uri);
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the type does not move the payload, so the checks then look at whichever field the
     * new type uses.
     */
    public void setType(int serviceType) {
        this.type = serviceType;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public Object getServer() {
        return server;
    }

    public void setServer(Object server) {
        this.server = server;
    }

    public IBinder getBinder() {
        return binder;
    }

    public void setBinder(IBinder binder) {
        this.binder = binder;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Example: RegisterInfo(true, binder) with a dead binder returns false; the URI form returns
     * true only if setLocal(true) was called later, since its constructor marks it remote.
     */
    public boolean isLocalServer() {
        if (!isLocal) {
            return false;
        }

        if (type == Consts.TYPE_LOCAL_OBJECT) {
            return null != server;
        } else if (type == Consts.TYPE_CONTENT_PROVIDER) {
            return !TextUtils.isEmpty(uri);
        } else if (type == Consts.TYPE_BINDER) {
            return null != binder && binder.isBinderAlive();
        }
        return false;
    }

    /**
     * A local object never counts as remote, even after setLocal(false), because only the URI and
     * binder types are checked here.
     */
    public boolean isRemoteServer() {
        if (isLocal) {
            return false;
        }

        if (type == Consts.TYPE_CONTENT_PROVIDER) {
            return !TextUtils.isEmpty(uri);
        } else if (type == Consts.TYPE_BINDER) {
            return null != binder && binder.isBinderAlive();
        }
        return false;
    }

    public boolean isLocalProcess() {
        return isLocalProcess;
    }

    public void setLocalProcess(boolean localProcess) {
        isLocalProcess = localProcess;
    }

    public <T> T getUserData() {
        return (T) userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "isLocalProcess=" + isLocalProcess +
                ", type=" + type +
                ", isLocal=" + isLocal +
                ", server=" + server +
                ", binder=" + binder +
                ", uri='" + uri + '\'' +
                '}';
    }
}
