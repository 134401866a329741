/*
 * Tests each assistant SDK client against the in-process host given by HostTest, together with the
 * context and idle(). Each named host server records the calls it gets by method id, can be told
 * what to answer, and can call back into the client it holds. A test drives the SDK as an app
 * would, then reads the keys of the bundles the server received. It also pushes callbacks from the
 * host and checks what reaches the app's listeners. Results of the test's own callbacks go into
 * the shared heard list, and the listener field keeps the commands, statuses and requests it was
 * given. Asynchronous sends are flushed with idle() before a server's lastCall is read.
 */
package com.alibaba.ailabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.alibaba.ailabs.agui.bean.CommonInfo;
import com.alibaba.ailabs.agui.bean.VoiceInfo;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.event.OnMmiEventCallback;
import com.alibaba.ailabs.agui.event.OnMmiEventInfoCallback;
import com.alibaba.ailabs.agui.mmi.MmiInfo;
import com.alibaba.ailabs.agui.mmi.MmiManager;
import com.alibaba.ailabs.genie.assistant.host.HostServer;
import com.alibaba.ailabs.genie.assistant.sdk.account.IUserInfoUpdate;
import com.alibaba.ailabs.genie.assistant.sdk.account.UserInfoManager;
import com.alibaba.ailabs.genie.assistant.sdk.agis.AgisManager;
import com.alibaba.ailabs.genie.assistant.sdk.agis.IFaceRecognizeCallback;
import com.alibaba.ailabs.genie.assistant.sdk.agis.IResponseCallback;
import com.alibaba.ailabs.genie.assistant.sdk.alive.KeepAliveManager;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieApi;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieClient;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnASRCommandListener;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnUserBindListener;
import com.alibaba.ailabs.genie.assistant.sdk.childface.ChildFaceClient;
import com.alibaba.ailabs.genie.assistant.sdk.data.DataCenterManager;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureClient;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureManager;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.OnGestureListener;
import com.alibaba.ailabs.genie.assistant.sdk.openApi.OpenApiManager;
import com.alibaba.ailabs.genie.assistant.sdk.task.OnTaskListener;
import com.alibaba.ailabs.genie.assistant.sdk.task.TaskClient;
import com.alibaba.ailabs.genie.assistant.sdk.vision.VisionClient;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

/** One test per assistant SDK job, against the assistant host stand-in. */
public class AssistantJobsTest extends HostTest {
    // Listeners that the SDK holds weakly live as long as the test.
    private final AppListener listener = new AppListener();
    /**
     * Takes whatever a test's callbacks receive, in arrival order, so that one list comparison
     * checks both order and content.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * Picks the Bundle put method by the value's runtime type. Anything that is not an Integer or
     * Boolean is cast to String, so a null value is stored as a null string and any other type
     * throws ClassCastException.
     */
    private static Bundle bundle(String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else {
            bundle.putString(key, (String) value);
        }
        return bundle;
    }

    /**
     * The idle() lets the client's registration reach the asr server, so a test that reads
     * lastCall(0) finds it there.
     */
    private GenieClient genieClient(boolean showUI) {
        GenieClient client = new GenieClient(context);
        client.setOnASRCommandListener(listener);
        client.init(context, showUI);
        idle();
        return client;
    }

    @Test
    public void voiceCommandsReachTheListenerAndItsAnswerGoesBack() throws Exception {
        HostServer asr = host.server("asr");
        GenieClient client = genieClient(false);
        // Method 0 of the asr server is the registration. It carries the client's binder, the
        // showUI flag as su and the package name as pn.
        Bundle register = asr.lastCall(0);
        assertSame(client.getBinder(), AbstractCommu.getBinder(register));
        assertFalse(register.getBoolean("su"));
        assertEquals(context.getPackageName(), register.getString("pn"));

        Bundle answer = asr.callClient(4, nlp("Action://Music/Play", "{\"song\":\"x\"}"));
        assertEquals(List.of("Music /Play {\"song\":\"x\"}"), listener.commands);
        assertEquals("done Music /Play {\"song\":\"x\"}", AbstractCommu.getString(answer));

        client.release();
        idle();
        // release sends method 1 with the package name under k.
        assertEquals(context.getPackageName(), asr.lastCall(1).getString("k"));
    }

    @Test
    public void voiceSettingsReachTheServerUnderTheClientsKey() {
        HostServer asr = host.server("asr");
        // Each setter returns the client, so the calls chain. Each one becomes its own call to the
        // asr server, and the idle that follows flushes them all.
        genieClient(true).setASRResultMode(1).setASRServerMode(1).showASRUI(false)
                .setAliTVASREnable(false).setBackgroundService(true).setIsWindowType(true);
        idle();
        assertEquals(1, asr.lastCall(6).getInt("rm"));
        assertEquals(1, asr.lastCall(5).getInt("sm"));
        // Reading with a default of true means the check fails both when the key is absent and
        // when it is true.
        assertFalse(asr.lastCall(7).getBoolean("su", true));
        assertFalse(asr.lastCall(2).getBoolean("e", true));
        assertTrue(asr.lastCall(4).getBoolean("bs"));
        assertTrue(asr.lastCall(3).getBoolean("wt"));
        // Every setting, from method 2 through 7, carries the package name under k, so the server
        // can tell which client a setting belongs to.
        for (int method = 2; method <= 7; method++) {
            assertEquals(context.getPackageName(), asr.lastCall(method).getString("k"));
        }
    }

    @Test
    public void theAssistantAsksTheAppForStatusContextAndBinding() throws Exception {
        HostServer asr = host.server("asr");
        GenieClient client = genieClient(true);
        // Client method 1 is a status update; the text start_recognizing is turned into
        // ASR_STATUS_RECOGNIZE_START.
        asr.callClient(1, bundle("status", "start_recognizing"));
        assertEquals(List.of(OnASRCommandListener.ASRStatus.ASR_STATUS_RECOGNIZE_START), listener.statuses);
        // Client method 2 asks for the app context; the answer is JSON text whose secretKey is the
        // one the test's listener gives.
        JSONObject appContext = new JSONObject(AbstractCommu.getString(asr.callClient(2, null)));
        assertEquals("secret", appContext.getString("secretKey"));

        // The host answers the bind question on method 8 with is_need_bind true, and checkBindUser
        // then returns true and sends id 10003.
        asr.setAnswer(8, bundle("is_need_bind", true));
        OnUserBindListener bind = new OnUserBindListener() {
            @Override
            public void onQrCodeCallBack(String qrCode) {
                heard.add(qrCode);
            }

            @Override
            public void onUserBind(boolean isBind) {
                heard.add(isBind);
            }
        };
        assertTrue(client.checkBindUser(bind));
        assertEquals(10003, asr.lastCall(8).getInt("id"));
        Bundle qr = bundle("id", 10003);
        // Callbacks for id 10003 come on client method 3 with the value under data: call_back_type
        // 100 carries the QR code text and 101 the bind result as a boolean.
        qr.putInt("call_back_type", 100);
        qr.putString("data", "qr-code");
        asr.callClient(3, qr);
        Bundle bound = bundle("id", 10003);
        bound.putInt("call_back_type", 101);
        bound.putBoolean("data", true);
        asr.callClient(3, bound);
        assertEquals(List.of("qr-code", true), heard);

        Bundle other = bundle("id", 20000);
        // An id the client does not handle itself goes to the listener's asrToClient, and its
        // answer, here the very same bundle, returns to the host.
        assertSame(other, asr.callClient(3, other));
        assertEquals(List.of(other), listener.asked);
    }

    @Test
    public void gesturesStartAndStopAndTheirResultsReachTheCommandListener() throws Exception {
        HostServer gestures = host.server("gestures");
        GenieClient client = genieClient(true);
        // The key the SDK does not know is left out. The known tip becomes the only entry of d,
        // and t holds the gesture type.
        client.startGesture(Map.of(OnGestureListener.TIPS_PLAY_S, "play it", "Unknown", "none"));
        idle();
        JSONObject start = new JSONObject(AbstractCommu.getString(gestures.lastCall(0)));
        assertEquals(OnGestureListener.TIPS_PLAY, start.getInt("t"));
        assertEquals("[{\"t\":4,\"d\":\"play it\"}]", start.getString("d"));
        // Starting a gesture hands the GenieClient's own binder to the gestures server, which is
        // how results come back through the command listener.
        assertSame(client.getBinder(), gestures.getClient());

        // Results come on client method 0 as text. "3" turns into path /Play, while "9" is passed
        // on as its number. Both have the gesture recognition host and empty params.
        gestures.callClient(0, AbstractCommu.getBundle("3"));
        gestures.callClient(0, AbstractCommu.getBundle("9"));
        idle();
        assertEquals(List.of("AliGenie.Gesture.Recognition /Play {}", "AliGenie.Gesture.Recognition 9 {}"),
                listener.commands);

        client.startGesture(OnGestureListener.ALL, null);
        idle();
        assertEquals(OnGestureListener.ALL, new JSONObject(AbstractCommu.getString(gestures.lastCall(0))).getInt("t"));
        client.stopGesture();
        idle();
        // stop sends back the c value that came in the start JSON.
        assertEquals(start.getString("c"), AbstractCommu.getString(gestures.lastCall(1)));
    }

    @Test
    public void ttsIdsComeFromTheAssistantAndTheirStatusReachesTheListener() throws Exception {
        GenieApi.onTtsListener tts = (id, status) -> heard.add(id + ":" + status);
        // The host hands out TTS ids from 1. The query's data carries the text, and an empty
        // secretKey where the key given is null.
        int first = GenieApi.playTTS(context, 7, "hello", false, 0, null, tts);
        assertEquals(1, first);
        JSONObject data = host.getQueries().get(0).getJSONObject("data");
        assertEquals("hello", data.getString("tts"));
        assertEquals("", data.getString("secretKey"));
        host.notifyTtsStatus(first, GenieApi.onTtsListener.STATUS_START);
        host.notifyTtsStatus(first, GenieApi.onTtsListener.STATUS_STOP);
        host.notifyTtsStatus(first, GenieApi.onTtsListener.STATUS_START);
        idle();
        // The START pushed after STOP is not heard, so the callback ends with the stop.
        assertEquals(List.of("1:1", "1:2"), heard);

        int second = GenieApi.playTTSEx(context, 8, "again", true, false, false, 0, "key", "oral", null);
        assertEquals(2, second);
        assertEquals("oral", host.getQueries().get(1).getJSONObject("data").getString("oralAppKey"));
        // The utterance is stopped before a callback exists, so registerTtsCallback reports
        // STATUS_STOP at once, with no idle needed.
        GenieApi.stopTTS(context, second);
        GenieApi.registerTtsCallback(context, second, tts);
        assertEquals("2:2", heard.get(2));

        int third = GenieApi.playTTS(context, 9, "third", false, 0, "key", null);
        // The third utterance was played with no listener; registering one afterwards hears its
        // START, and once unregistered a further START is not heard.
        GenieApi.registerTtsCallback(context, third, tts);
        host.notifyTtsStatus(third, GenieApi.onTtsListener.STATUS_START);
        idle();
        GenieApi.unregisterTtsCallback(context, third);
        host.notifyTtsStatus(third, GenieApi.onTtsListener.STATUS_START);
        idle();
        assertEquals(List.of("1:1", "1:2", "2:2", "3:1"), heard);

        GenieApi.updatePageWakeupWordType(context, "page");
        GenieApi.updateCallStatus(context, 2);
        GenieApi.userHistoryReport(context, "first", null, null, null);
        idle();
        List<ContentValues> inserts = host.getInserts();
        // Index 1 names the third TTS session. The last three are the page wakeup type, the call
        // status sent as method 16 with data 2, and the history report.
        assertEquals(5, inserts.size());
        assertEquals(third, (int) inserts.get(1).getAsInteger("sessionId"));
        assertEquals("page", inserts.get(2).getAsString("wakeupType"));
        assertEquals(2, (int) inserts.get(3).getAsInteger("data"));
        assertEquals(16, (int) inserts.get(3).getAsInteger("method"));
        // Only the first type was given, so the nulls are left out of the report's JSON.
        assertEquals("{\"firstType\":\"first\"}", inserts.get(4).getAsString("data"));
    }

    @Test
    public void faceRecognitionCallsReachTheServerAndResultsTheCallback() {
        HostServer agis = host.server("agis");
        AgisManager manager = AgisManager.getInstance(context);
        IFaceRecognizeCallback faces = heard::add;
        // Every face call returns the server's boolean answer, which is true unless a test sets
        // it; setting method 65 to false makes unInitFaceRecognize return false.
        assertTrue(manager.initFaceRecognize("init-arg"));
        assertTrue(manager.registerFaceInfo("group", "member", "/face.jpg", faces));
        assertEquals("/face.jpg", agis.lastCall(60).getString("imgPath"));
        // Recognition results come on client method 0 with the text under fr and reach the
        // callback in arrival order.
        agis.callClient(0, bundle("fr", "registered"));
        assertTrue(manager.startFaceRecognize(faces));
        agis.callClient(0, bundle("fr", "alice"));
        assertEquals(List.of("registered", "alice"), heard);
        assertTrue(manager.stopFaceRecognize());
        assertTrue(manager.deleteFaceInfo("group", "member", faces));
        assertTrue(manager.deleteAllFaceInfo(faces));
        agis.setAnswer(65, AbstractCommu.getBundle(false));
        assertFalse(manager.unInitFaceRecognize("uninit-arg"));

        List<Integer> methods = new ArrayList<>();
        for (HostServer.Call call : agis.getCalls()) {
            methods.add(call.method);
        }
        // Method ids in call order: init 64, register 60, start 62, stop 63, delete 61, delete all
        // 66, uninit 65.
        assertEquals(List.of(64, 60, 62, 63, 61, 66, 65), methods);
        assertEquals("member", agis.lastCall(61).getString("memberId"));
        assertEquals("uninit-arg", agis.lastCall(65).getString("arg"));
    }

    @Test
    public void anOpenApiTokenGivesTheCallerTheCommandDataWithoutTheModelsClass() throws Exception {
        HostServer agis = host.server("agis");
        // The server answers with session 9, and the result and timeout callbacks below carry that
        // same s.
        agis.setAnswer(80, bundle("s", 9));
        IResponseCallback callback = (session, code, data) -> heard.add(session + " " + code + " " + data);
        OpenApiManager.getInstance(context).getOpenApiAccessToken("{\"a\":1}", callback);
        assertEquals("{\"a\":1}", agis.lastCall(80).getString("args"));

        Bundle result = bundle("s", 9);
        // Only commands[0].payload.data reaches the callback, with the class key removed from
        // model, so the caller gets {"token":"t","model":{"id":1}}.
        result.putString("d", "{\"uuid\":\"u\",\"commands\":[{\"payload\":{\"data\":"
                + "{\"token\":\"t\",\"model\":{\"class\":\"X\",\"id\":1}}}}]}");
        agis.callClient(0, result);
        // An answer without data, such as a timeout's code, reaches the caller too.
        Bundle timeout = bundle("s", 9);
        timeout.putInt("c", 1);
        agis.callClient(0, timeout);
        // With no c the code is 0, and with no d the data is null.
        assertEquals(List.of("9 0 {\"token\":\"t\",\"model\":{\"id\":1}}", "9 1 null"), heard);
    }

    @Test
    public void theAccountIsUpdatedIdentifiedAndWatched() {
        HostServer user = host.server("userinfo");
        UserInfoManager manager = UserInfoManager.getInstance(context);
        assertTrue(manager.updateAccountInfo());
        // The identification request sends its md5 argument as at on method 2. The result's data
        // loses its uuid before it reaches the callback.
        assertTrue(manager.getIdentifciationID("type", "key", "md5", (session, code, data) -> heard.add(data)));
        assertEquals("md5", user.lastCall(2).getString("at"));
        Bundle result = bundle("s", 1);
        result.putString("d", "{\"uuid\":\"u\",\"id\":\"42\"}");
        user.callClient(0, result);
        assertEquals(List.of("{\"id\":\"42\"}"), heard);

        IUserInfoUpdate update = () -> heard.add("updated");
        assertTrue(manager.registerUserInfoListener(context, update));
        // A second register still returns true but adds no second delivery. After one unregister,
        // a second one returns false, and the next notification is not heard.
        assertTrue(manager.registerUserInfoListener(context, update));
        host.notifyUserInfo();
        idle();
        assertTrue(manager.unregisterUserInfoListener(context, update));
        assertFalse(manager.unregisterUserInfoListener(context, update));
        host.notifyUserInfo();
        idle();
        assertEquals(List.of("{\"id\":\"42\"}", "updated"), heard);
    }

    @Test
    public void keepAliveRegistersAndUnregistersTheAction() {
        HostServer alive = host.server("com.ailabas.alibaba.genie.alive");
        KeepAliveManager manager = KeepAliveManager.getInstance(context);
        assertTrue(manager.register(KeepAliveManager.BROADCAST, "some.action"));
        // Registration on method 1 carries the action as a, the type as t, the package as pn and a
        // client binder; unregister on method 2 sends the action.
        Bundle register = alive.lastCall(1);
        assertEquals("some.action", register.getString("a"));
        assertEquals(KeepAliveManager.BROADCAST, register.getInt("t"));
        assertEquals(context.getPackageName(), register.getString("pn"));
        assertNotNull(AbstractCommu.getBinder(register));
        assertTrue(manager.unregister(KeepAliveManager.BROADCAST, "some.action"));
        assertEquals("some.action", alive.lastCall(2).getString("a"));
        alive.setAnswer(1, AbstractCommu.getBundle(false));
        // The server's boolean answer on method 1 is what register returns.
        assertFalse(manager.register(KeepAliveManager.SERVICE, "other.action"));
    }

    @Test
    public void theDataCenterKeepsValuesAndTellsListenersOfANotifiedSet() {
        DataCenterManager manager = DataCenterManager.getInstance(context);
        assertTrue(manager.set("color", "red"));
        assertEquals("red", manager.get("color"));
        // A key never set gives the default passed to get.
        assertEquals("none", manager.get("size", "none"));

        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri.toString());
            }
        };
        assertTrue(manager.registerListener(context, "color", observer));
        // Only a set with true notifies. The plain set of green and the notified set after
        // unregistering send nothing, so a single URI is heard.
        manager.set("color", "blue", true);
        manager.set("color", "green");
        idle();
        assertTrue(manager.unregisterListener(context, "color", observer));
        manager.set("color", "black", true);
        idle();
        assertEquals(List.of("content://com.alibaba.ailabs.genie.assistant.provider/datacenter/color"), heard);
        // The last set stores its value even though no listener is left.
        assertEquals("black", manager.get("color", "none"));
    }

    @Test
    public void theGestureClientStartsStopsAndHearsGestures() throws Exception {
        HostServer gestures = host.server("gestures");
        GestureClient client = new GestureClient(context);
        OnGestureListener gesture = heard::add;
        // GestureClient sends the chosen tips and its own binder. Results arrive as text, so "2"
        // reaches the listener as the number 2.
        client.start(OnGestureListener.TIPS_NEXT, Map.of(OnGestureListener.TIPS_NEXT, "next"), gesture);
        idle();
        JSONObject start = new JSONObject(AbstractCommu.getString(gestures.lastCall(0)));
        assertEquals(OnGestureListener.TIPS_NEXT, start.getInt("t"));
        assertSame(client.getBinder(), gestures.getClient());
        gestures.callClient(0, AbstractCommu.getBundle("2"));
        idle();
        assertEquals(List.of(2), heard);
        client.stop();
        idle();
        assertEquals(start.getString("c"), AbstractCommu.getString(gestures.lastCall(1)));

        // getGestureAvailable returns the value the host was given through setGestureOpen.
        host.setGestureOpen(1);
        assertEquals(1, GestureManager.getGestureAvailable(context));
    }

    @Test
    public void aTaskHearsItsEventsOnlyWhileStarted() {
        HostServer task = host.server("task");
        OnTaskListener onTask = heard::add;
        TaskClient client = new TaskClient(context, TaskClient.TYPE_VIDEO, onTask);
        // The client key goes out as ck, with the type as t, in the start call on method 1; stop
        // on method 2 sends the start's string back.
        client.setClientKey("my-task");
        client.start();
        idle();
        Bundle start = task.lastCall(1);
        assertEquals(TaskClient.TYPE_VIDEO, start.getInt("t"));
        assertEquals("my-task", start.getString("ck"));
        // Callbacks on client method 1 carry the reason as text. REASON_KILL while started is
        // heard, and "1" after stop is not.
        task.callClient(1, AbstractCommu.getBundle(String.valueOf(OnTaskListener.REASON_KILL)));
        idle();
        client.stop();
        idle();
        assertEquals(AbstractCommu.getString(start), AbstractCommu.getString(task.lastCall(2)));
        task.callClient(1, AbstractCommu.getBundle("1"));
        idle();
        assertEquals(List.of(OnTaskListener.REASON_KILL), heard);
    }

    /** Robolectric's ImageReader images have no planes; this gives each one plane over FRAME. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowFramePlanes extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The bytes each shadowed plane wraps, set before a frame is posted. Each plane gets a
         * duplicate, so reading one does not move the shared buffer's position.
         */
        static ByteBuffer frame;
        @RealObject
        Object image;

        /**
         * Takes the place of the native plane creation and returns an array holding one plane over
         * frame for the image being read.
         */
        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            // SurfacePlane is a hidden inner class, so it is loaded by name and its constructor
            // made accessible.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> create = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            create.setAccessible(true);
            Object planes = Array.newInstance(plane, 1);
            Array.set(planes, 0, create.newInstance(image, 1, 1, frame.duplicate()));
            return planes;
        }
    }

    @Test
    @Config(shadows = ShadowFramePlanes.class)
    public void visionSettingsReachTheServerAndStatusAndFramesTheApp() {
        HostServer vision = host.server("vision");
        VisionClient client = new VisionClient(context);
        // Cloning keeps each received frame as it was when delivered.
        VisionClient.OnDataListerner frames = frame -> heard.add(frame.clone());
        VisionClient.onStatusListerner status = heard::add;
        // The size goes out as w and h in the start call on method 1. The mode is sent as m on
        // method 4 and setCenter as d on method 3.
        client.setSize(4, 2, frames);
        client.setStatusListerner(status);
        client.start();
        client.setMode(VisionClient.SCENE_MODE_VOIP);
        client.setCenter(true);
        idle();
        Bundle start = vision.lastCall(1);
        assertEquals(4, start.getInt("w"));
        assertEquals(2, start.getInt("h"));
        assertEquals(VisionClient.SCENE_MODE_VOIP, vision.lastCall(4).getInt("m"));
        assertTrue(vision.lastCall(3).getBoolean("d"));

        // Status comes on client method 0 under d, and the status listener receives 0.
        vision.callClient(0, bundle("d", VisionClient.onStatusListerner.OPEN_CAMERA_SUCCESS));
        idle();
        // The buffer is 1036 bytes, with 1 through 12 in the last 12. The listener gets exactly
        // those 12, so the leading 1024 are skipped.
        byte[] bytes = new byte[1024 + 12];
        for (int i = 0; i < 12; i++) {
            bytes[1024 + i] = (byte) (i + 1);
        }
        ShadowFramePlanes.frame = ByteBuffer.wrap(bytes);
        // The start bundle carries a Surface. Locking and posting a canvas on it makes the image
        // that the client reads.
        Surface surface = AbstractCommu.getObject(start);
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        idle();
        // Two entries: the status first, then the frame.
        assertEquals(2, heard.size());
        assertEquals(0, heard.get(0));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, (byte[]) heard.get(1));

        client.stop();
        idle();
        assertEquals(AbstractCommu.getString(start), AbstractCommu.getString(vision.lastCall(2)));
    }

    @Test
    public void childFaceSettingsReachTheServerAndStatusTheApp() {
        HostServer childFace = host.server("childface");
        ChildFaceClient client = new ChildFaceClient(context);
        client.setStatusListerner(heard::add);
        // The flag goes out as c in the start call and as d on method 3.
        client.setChildFace(true);
        client.start();
        idle();
        Bundle start = childFace.lastCall(1);
        assertTrue(start.getBoolean("c"));
        assertTrue(childFace.lastCall(3).getBoolean("d"));
        childFace.callClient(0, bundle("d", "{\"face\":1}"));
        idle();
        client.stop();
        idle();
        assertEquals(AbstractCommu.getString(start), AbstractCommu.getString(childFace.lastCall(2)));
        childFace.callClient(0, bundle("d", "late"));
        idle();
        // The "late" status sent after stop is not heard.
        assertEquals(List.of("{\"face\":1}"), heard);
    }

    /** A page that takes MMI events and gives its own info. */
    public static class VoicePage extends Activity implements OnMmiEventCallback, OnMmiEventInfoCallback {
        /**
         * The info this page gives: a voice info that is enabled and a CommonInfo(1), marked
         * started.
         */
        final MmiInfo info = new MmiInfo();
        final VoiceInfo voice = new VoiceInfo();
        final List<MmiEvent> events = new ArrayList<>();

        /**
         * The info is filled in the constructor, so it is complete before the activity is set up
         * and the manager reads it.
         */
        public VoicePage() {
            voice.setEnabled(true);
            info.addInfo(voice);
            info.addInfo(new CommonInfo(1));
            info.setStarted(true);
        }

        @Override
        public MmiInfo onGetEventInfo() {
            return info;
        }

        @Override
        public MmiEventResponse onDispatchEvent(MmiEvent event) {
            events.add(event);
            MmiEventResponse response = new MmiEventResponse();
            // Each event is marked handled with the spoken message "ok", which the host reads back
            // from the reply bundle.
            response.setHandled(true);
            response.setSpokenMessage("ok");
            return response;
        }
    }

    /** A page that takes MMI events and leaves its info to the default config. */
    public static class PlainPage extends Activity implements OnMmiEventCallback {
        @Override
        public MmiEventResponse onDispatchEvent(MmiEvent event) {
            // Gives no response; this page exists only to show the default-config case.
            return null;
        }
    }

    @Test
    public void theResumedPageRegistersItsVoiceInfoAndGetsTheMmiEvents() throws Exception {
        HostServer mmi = host.server("mmi");
        MmiManager manager = MmiManager.getInstance(context);
        // After init, setting up VoicePage makes the manager register a client on method 0 and
        // send the page's info on method 2.
        manager.init((Application) context);
        VoicePage page = Robolectric.buildActivity(VoicePage.class).setup().get();
        idle();
        // The registration's string is the client id, and its binder is the one the mmi server now
        // holds as its client.
        String clientId = AbstractCommu.getString(mmi.lastCall(0));
        assertSame(mmi.getClient(), AbstractCommu.getBinder(mmi.lastCall(0)));
        Bundle send = mmi.lastCall(2);
        assertEquals(clientId, send.getString("e"));
        // The send carries the client id under e, pt 3 and the private virtual MMI event code. Its
        // ed is the page JSON with ie from the voice info, the package and the page's class name.
        assertEquals(3, send.getInt("pt"));
        assertEquals(MmiEvent.EVENT_CODE_PRIVATE_VIRTUAL_MMI, send.getInt("ec"));
        assertEquals("{\"ie\":true,\"pkg\":\"" + context.getPackageName() + "\",\"pn\":\"" + VoicePage.class.getName()
                + "\",\"ifw\":false,\"ibs\":false}", send.getString("ed"));

        page.voice.setEnabled(false);
        page.info.removeInfo(1);
        manager.notifyCheck();
        idle();
        // After notifyCheck, ed is just {"ie":false}, and method 6 receives pt 1 once the
        // CommonInfo is gone.
        assertEquals("{\"ie\":false}", mmi.lastCall(2).getString("ed"));
        assertEquals(1, mmi.lastCall(6).getInt("pt"));

        MmiEvent event = new MmiEvent();
        event.setCode(MmiEvent.EVENT_CODE_OK);
        // Host method 0 with the event bundle reaches the page's onDispatchEvent, and the page's
        // response comes back as a bundle.
        MmiEventResponse response = MmiEventResponse.toMmiEventResponse(mmi.callClient(0, MmiEvent.toBundle(event)));
        assertEquals(MmiEvent.EVENT_CODE_OK, page.events.get(0).getCode());
        assertTrue(response.isHandled());
        assertEquals("ok", response.getSpokenMessage());

        MmiInfo defaults = new MmiInfo();
        defaults.addInfo(new VoiceInfo());
        defaults.setStarted(true);
        // With a default config set, a page with no info of its own still sends its info, with its
        // class name as pn.
        manager.setMmiDefaultConfig(defaults);
        Robolectric.buildActivity(PlainPage.class).setup();
        idle();
        assertTrue(mmi.lastCall(2).getString("ed").contains("\"pn\":\"" + PlainPage.class.getName() + "\""));
        // Each page of the default config sends its own name.
        Robolectric.buildActivity(OtherPlainPage.class).setup();
        idle();
        assertTrue(mmi.lastCall(2).getString("ed").contains("\"pn\":\"" + OtherPlainPage.class.getName() + "\""));
    }

    /**
     * A subclass, so its class name differs from PlainPage's.
     */
    public static class OtherPlainPage extends PlainPage {
    }

    @Test
    public void capabilitiesStartStopAndTakeCommands() {
        HostServer mmi = host.server("mmi");
        MmiManager manager = MmiManager.getInstance(context);
        // startCapability sends the type as t on method 3. stopCapability returns the server's
        // answer on method 4.
        assertTrue(manager.startCapability(2));
        assertEquals(2, mmi.lastCall(3).getInt("t"));
        mmi.setAnswer(4, AbstractCommu.getBundle(false));
        assertFalse(manager.stopCapability(2));

        MmiEventResponse spoken = new MmiEventResponse();
        spoken.setSpokenMessage("heard");
        mmi.setAnswer(5, MmiEventResponse.toBundle(spoken));
        MmiEvent event = new MmiEvent();
        event.setCode(MmiEvent.EVENT_CODE_MEDIA_PLAY);
        // sendCommandToCapability goes on method 5 with the event code as ec and returns the
        // server's response.
        assertEquals("heard", manager.sendCommandToCapability(2, event).getSpokenMessage());
        assertEquals(MmiEvent.EVENT_CODE_MEDIA_PLAY, mmi.lastCall(5).getInt("ec"));

        // sendCommand uses method 2, with the client under e and the first argument as pt, as the
        // asynchronous send below shows with 4.
        assertTrue(manager.sendCommand(3, "client", event).isHandled());
        assertEquals("client", mmi.lastCall(2).getString("e"));
        event.setCode(MmiEvent.EVENT_CODE_MEDIA_STOP);
        manager.sendAsynCommand(4, "client", event);
        idle();
        assertEquals(4, mmi.lastCall(2).getInt("pt"));
        assertEquals(MmiEvent.EVENT_CODE_MEDIA_STOP, mmi.lastCall(2).getInt("ec"));
        // No call reached method 6 in this test.
        assertNull(mmi.lastCall(6));
    }
}
