// Stand-in for the device camera service's callback interface, which can't be had here.
package com.alibaba.ailabs.acamera;

/**
 * Where the camera engine reports its results, as text.
 */
interface IACameraCallback {
    void callback(String result);
}
