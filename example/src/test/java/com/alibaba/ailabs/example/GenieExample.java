/*
 * Runs one app session against an in-process AssistantHost under Robolectric and prints what each
 * step gives back. The host starts first. A GenieClient then takes the command listener and calls
 * init. The host then pushes one voice command, the app plays a TTS utterance whose stop the host
 * reports, a value is written to the data center and read back, and the client is released. Each
 * idle() between steps drains queued work so that registrations and callbacks finish before the
 * next step depends on them. Nothing is asserted: the test fails only if a call throws.
 */
package com.alibaba.ailabs.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.ailabs.genie.assistant.host.AssistantHost;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRCommandReturn;
import com.alibaba.ailabs.genie.assistant.sdk.asr.AppContextData;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieApi;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieClient;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnASRCommandListener;
import com.alibaba.ailabs.genie.assistant.sdk.data.DataCenterManager;
import com.alibaba.ailabs.ipc.Router;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the SDK, with Robolectric as the Android host and the assistant stand-in from
 * stubs/ as the assistant; it prints what each step gave back.
 */
@RunWith(RobolectricTestRunner.class)
public class GenieExample {

    /**
     * Moves the router handler's looper 1500 ms forward in fake time, so delayed posts due in that
     * window run. It then runs whatever those posts queued on the main looper, where app callbacks
     * such as the TTS status arrive.
     */
    private static void idle() {
        shadowOf(Router.getHandler().getLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints each voice command with its host, path and param and answers with an empty
     * ASRCommandReturn, so no return data goes back to the assistant. The status and app-context
     * callbacks do nothing, and asrToClient answers null.
     */
    private final OnASRCommandListener commands = new OnASRCommandListener() {
        @Override
        public ASRCommandReturn onNLUResult(String host, String path, String param, Bundle bundle) {
            System.out.println("voice command: host=" + host + " path=" + path + " param=" + param);
            return new ASRCommandReturn();
        }

        @Override
        public void onASRStatusUpdated(ASRStatus status, Bundle info) {
        }

        @Override
        public void getAppContextData(AppContextData data) {
        }

        @Override
        public Bundle asrToClient(Bundle bundle) {
            return null;
        }
    };

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AssistantHost assistant = AssistantHost.start(app);
        idle();
        System.out.println("assistant stand-in started");

        GenieClient client = new GenieClient(app);
        client.setOnASRCommandListener(commands);
        // The idle() that follows lets the client's registration reach the host's asr server
        // before the host calls the client back with a command.
        client.init(app, true);
        idle();
        JSONObject dmResult = new JSONObject().put("action", "Action://Music/Play")
                .put("action_param", new JSONObject().put("song", "Blue"));
        Bundle nlp = new Bundle();
        nlp.putString("nlp", new JSONObject().put("dm_result", dmResult).toString());
        assistant.server("asr").callClient(GenieClient.METHOD_ASR_HANDLE_COMMAND, nlp);

        // The host hands out the returned id, and notifyTtsStatus uses the same id to push
        // STATUS_STOP. The lambda prints it only after idle() runs the posted callback.
        int ttsId = GenieApi.playTTS(app, 1, "Hello", false, 0, null,
                (id, status) -> System.out.println("tts " + id + " status: " + status));
        System.out.println("playTTS id: " + ttsId);
        assistant.notifyTtsStatus(ttsId, GenieApi.onTtsListener.STATUS_STOP);
        idle();

        DataCenterManager dataCenter = DataCenterManager.getInstance(app);
        dataCenter.set("greeting", "hello");
        System.out.println("data center greeting: " + dataCenter.get("greeting", "none"));
        client.release();
    }
}
