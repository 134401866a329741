package com.alibaba.ailabs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.ailabs.genie.assistant.host.AssistantHost;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRCommandReturn;
import com.alibaba.ailabs.genie.assistant.sdk.asr.AppContextData;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnASRCommandListener;
import com.alibaba.ailabs.ipc.Router;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the assistant host stand-in before each test; an app's listener and the idling of both loopers. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected AssistantHost host;

    @Before
    public void startHost() {
        host = AssistantHost.start(context);
        // Runs what the router's thread has due in the first 1.5 s, then the main thread, so each
        // test starts after what start() set going.
        idle(1500);
    }

    /** Runs what the router's thread and then the main thread have due within the time. */
    protected static void idle(long ms) {
        // The router's looper goes first so that the main looper's idle after it also runs what
        // those tasks posted to the main thread.
        shadowOf(Router.getHandler().getLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        idle(1300);
    }

    /** The "nlp" bundle of a dm_result with this action and parameters, as the host sends it. */
    protected static Bundle nlp(String action, String param) throws Exception {
        JSONObject dm = new JSONObject().put("action", action);
        // A null param leaves "action_param" out. Any other param must be JSON object text, or the
        // JSONObject constructor throws JSONException.
        if (null != param) {
            dm.put("action_param", new JSONObject(param));
        }
        Bundle bundle = new Bundle();
        // For example, nlp("play", "{\"a\":1}") gives
        // {"dm_result":{"action":"play","action_param":{"a":1}}} under "nlp".
        bundle.putString("nlp", new JSONObject().put("dm_result", dm).toString());
        return bundle;
    }

    /** An app's command listener: it keeps what reached it and answers with its command. */
    protected static class AppListener implements OnASRCommandListener {
        final List<String> commands = new ArrayList<>();
        final List<ASRStatus> statuses = new ArrayList<>();
        final List<Bundle> asked = new ArrayList<>();

        @Override
        public ASRCommandReturn onNLUResult(String host, String path, String param, Bundle bundle) {
            // Null parts read "null", so host "music", path "play" and param null give "music play
            // null".
            String command = host + " " + path + " " + param;
            commands.add(command);
            ASRCommandReturn ret = new ASRCommandReturn();
            // The answer repeats the command after "done ", so a test can match each reply to its
            // command.
            ret.setReturnEx("done " + command);
            return ret;
        }

        @Override
        public void onASRStatusUpdated(ASRStatus status, Bundle info) {
            statuses.add(status);
        }

        @Override
        public void getAppContextData(AppContextData data) {
            data.setSecretKey("secret");
        }

        @Override
        public Bundle asrToClient(Bundle bundle) {
            asked.add(bundle);
            // Gives back the same Bundle it was asked with.
            return bundle;
        }
    }
}
