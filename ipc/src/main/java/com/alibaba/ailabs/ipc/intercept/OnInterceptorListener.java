/*
 * Defines a callback that receives one of three operation codes, along with a server name, and
 * returns a boolean.
 */
package com.alibaba.ailabs.ipc.intercept;

/**
 * 注册服务端拦截器
 */
public interface OnInterceptorListener {
    int REGISTER_SERVER = 0;
    int UNREGISTER_SERVER = 1;
    int GET_SERVER = 2;

    /**
     * 拦截器，用于拦截远程注册反注册等操作
     */
    boolean onInterceptor(int type, String serverName);
}
