// Stand-in for the device camera engine SDK, which can't be had here: the camera data callback
// that a client hands to AVEClient.registerCameraDataCallback. No frames are produced here.
package com.alibaba.ailabs.avesdk;

public interface IAVECameraDataCallback {
}
