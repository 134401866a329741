/*
 * Drives GenieAlgClient and GenieCameraClient on Robolectric and checks them through the AVEClient
 * that AVEClientSdk keeps under "genieallinone": its started flag, surface, view type and data
 * callback. Registering a data callback starts that engine client, and each command it takes while
 * running comes back as a JSON result. The algorithm client stops the engine once its data
 * callback goes. The camera client stops it only when both the preview surface and the data
 * callback are gone.
 */
package com.alibaba.ailabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.ailabs.acamera.IACameraCallback;
import com.alibaba.ailabs.agui.client.GenieAlgClient;
import com.alibaba.ailabs.agui.client.GenieCameraClient;
import com.alibaba.ailabs.avesdk.AVEClient;
import com.alibaba.ailabs.avesdk.AVEClientSdk;
import com.alibaba.ailabs.avesdk.IAVECameraDataCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera engine clients, through the camera engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SurfaceHolder holder = new SurfaceView(context).getHolder();
    /**
     * An empty callback. Only its identity is compared with what the engine client keeps.
     */
    private final IAVECameraDataCallback data = new IAVECameraDataCallback() { };

    @Test
    public void theAlgorithmClientDrivesTheEngineAndForwardsItsResults() throws Exception {
        GenieAlgClient client = new GenieAlgClient(context);
        List<String> results = new ArrayList<>();
        client.registerAlgEventCallback(new IACameraCallback.Stub() {
            @Override
            public void callback(String result) {
                results.add(result);
            }
        });
        // No command is taken yet: the engine is started only by registering a data callback, and
        // AVEClient.ioctl answers false while stopped.
        assertFalse(client.startCTrack());

        client.registerCameraDataCallback(0, 1, data);
        // getService returns the client last made under this name, so it is read after the
        // algorithm client has registered.
        AVEClient engine = AVEClientSdk.getService("genieallinone");
        assertTrue(engine.isStarted());
        assertSame(data, engine.getCameraDataCallback());
        client.setPreviewDisplay(holder, GenieAlgClient.TEXTURE_VIEW_TYPE);
        assertSame(holder.getSurface(), engine.getSurface());
        assertEquals(GenieAlgClient.TEXTURE_VIEW_TYPE, engine.getViewType());

        assertTrue(client.startCTrack());
        assertTrue(client.stopAlgService("face"));
        // There is one result per command taken. Each is the {"cmd","info"} JSON that
        // AVEClient.ioctl passes to the callback.
        assertEquals(2, results.size());
        JSONObject first = new JSONObject(results.get(0));
        assertEquals("enable", first.getString("cmd"));
        assertEquals("GeniePeopleTrackVEngine", first.getString("info"));
        assertEquals("face", new JSONObject(results.get(1)).getString("info"));

        // Unregistering stops the engine, and AVEClient.stop also drops the surface and the data
        // callback. stopCTrack then fails because ioctl refuses while stopped.
        client.unRegisterCameraDataCallback();
        assertFalse(engine.isStarted());
        assertNull(engine.getCameraDataCallback());
        assertFalse(client.stopCTrack());
    }

    @Test
    public void theCameraClientKeepsTheEngineWhilePreviewOrDataIsInUse() {
        GenieCameraClient client = new GenieCameraClient(context);
        client.registerCameraDataCallback(0, 1, data);
        AVEClient engine = AVEClientSdk.getService("genieallinone");
        client.setPreviewDisplay(holder);
        assertSame(holder.getSurface(), engine.getSurface());

        client.unRegisterCameraDataCallback();
        // The preview surface set above keeps the engine running although the data callback is
        // gone.
        assertTrue(engine.isStarted());
        assertTrue(client.startCTrack());
        client.setPreviewDisplay(null);
        // With neither preview nor data left, the engine stops, so commands fail again.
        assertFalse(engine.isStarted());
        assertFalse(client.startCTrack());
    }
}
