/*
 * Declares a start and stop pair of calls with no arguments or results.
 */
package com.alibaba.ailabs.agui.mmi;

public interface IMmiClient {
    public void start();

    public void stop();
}
