/*
 * Checks how the ASR client, the GenieApi TTS calls and the MMI client behave toward the host that
 * HostTest provides. The host servers drive client code through callClient with a method number
 * and a bundle. Each test then reads what the app listener or the shared heard list recorded, or
 * the calls a host server logged. JUnit builds a fresh instance per test, so listener and heard
 * start empty in each.
 */
package com.alibaba.ailabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Process;

import com.alibaba.ailabs.agui.bean.VoiceInfo;
import com.alibaba.ailabs.agui.mmi.MmiClient;
import com.alibaba.ailabs.agui.mmi.MmiInfo;
import com.alibaba.ailabs.genie.assistant.host.HostServer;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRClient;
import com.alibaba.ailabs.genie.assistant.sdk.asr.CommonData;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieApi;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnASRCommandListener.ASRListenerType;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnFocusChangeListener;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnGetMediaPolicyListener;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnNluResultListener;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnNotifyEvent;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules that the assistant SDK jobs rest on, against the assistant host stand-in. */
public class AssistantRulesTest extends HostTest {
    /**
     * Records dispatched command results in commands and forwarded questions in asked; only the
     * ASR tests register it.
     */
    private final AppListener listener = new AppListener();
    /**
     * Collects what the focus, notify and TTS callbacks deliver, in arrival order, so one
     * assertEquals checks both content and order.
     */
    private final List<Object> heard = new ArrayList<>();

    private ASRClient asrClient() {
        ASRClient client = new ASRClient(context);
        client.setOnASRCommandListener(listener);
        client.init(context, true);
        // Runs idle after init so that whatever init set in motion has happened before the test
        // makes host calls.
        idle();
        return client;
    }

    /**
     * Builds a method-3 question for the asr server: id picks the question, and data is true,
     * which the focus-change question hands on as the true seen in heard.
     */
    private Bundle ask(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("data", true);
        return bundle;
    }

    @Test
    public void eachListenerTypeHearsItsHostsAndEveryTypeTheResultsThatAreNoAction() throws Exception {
        HostServer asr = host.server("asr");
        ASRClient client = asrClient();
        // The last entry is not an Action URI; the heardBy rows show every listener type still
        // receives it.
        String[] actions = {"Action://Music/Next", "Action://Pause", "Action://Signal/Switch",
                "Action://Multimedia/Tvchannel/Switch", "Action://air_cleaner/Open", "Action://Weather/Ask",
                "http://Music/Next"};
        // One row per enum constant, indexed by ordinal, so a sixth constant would run past this
        // array; the first row lists all seven results, the last only air_cleaner /Open and the
        // non-action result.
        String[] heardBy = {
                "Music /Next|Pause Pause|Signal /Switch|Multimedia /Tvchannel/Switch|air_cleaner /Open|Weather /Ask|  ",
                "Music /Next|Pause Pause|Multimedia /Tvchannel/Switch|  ",
                "Music /Next|Pause Pause|Multimedia /Tvchannel/Switch|  ",
                "Signal /Switch|Multimedia /Tvchannel/Switch|  ",
                "air_cleaner /Open|  "};
        ASRListenerType[] types = ASRListenerType.values();
        for (int i = 0; i < types.length; i++) {
            // Cleared per type so each row compares only what that type heard.
            listener.commands.clear();
            client.setASRListenerType(types[i]);
            for (String action : actions) {
                asr.callClient(4, nlp(action, null));
            }
            // The replace removes every " null" text from the joined entries before they are
            // compared with the row.
            assertEquals(types[i].name(), heardBy[i], String.join("|", listener.commands).replace(" null", ""));
        }

        listener.commands.clear();
        // In input-text mode an action result is neither dispatched to the listener nor answered
        // with a string.
        client.setASRResultMode(ASRClient.ASR_MODE_INPUT_TEXT);
        assertNull(AbstractCommu.getString(asr.callClient(4, nlp("Action://Music/Next", null))));
        assertTrue(listener.commands.isEmpty());
    }

    @Test
    public void theAssistantsQuestionsAreAnsweredByTheirIdsListener() {
        HostServer asr = host.server("asr");
        ASRClient client = asrClient();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The foreground question is answered from this process list, in which this app's pid is
        // set to foreground importance.
        shadowOf((ActivityManager) context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        assertTrue(asr.callClient(3, ask(CommonData.ID_IS_FOREGROUND)).getBoolean(CommonData.KEY_IS_FOREGROUND));
        // Lowering the importance to cached must turn the same question's answer to false.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(asr.callClient(3, ask(CommonData.ID_IS_FOREGROUND)).getBoolean(CommonData.KEY_IS_FOREGROUND));

        // With no listeners set, the NLU and media-policy questions come back as empty bundles.
        assertTrue(asr.callClient(3, ask(CommonData.ID_ON_NLU_RESULT)).isEmpty());
        assertTrue(asr.callClient(3, ask(CommonData.ID_GET_MEDIA_POLICY)).isEmpty());
        OnNluResultListener nlu = data -> "nlu " + data;
        OnGetMediaPolicyListener policy = () -> 2;
        OnFocusChangeListener focus = heard::add;
        OnNotifyEvent notify = (type, arg1, data) -> heard.add(type + " " + arg1 + " " + data);
        client.setOnNluResultListener(nlu).setOnGetMediaPolicyListener(policy).setOnFocusChangeListener(focus)
                .setOnNotifyEvent(notify);
        Bundle nluAsk = ask(CommonData.ID_ON_NLU_RESULT);
        // putString replaces the boolean under "data", so the NLU listener gets "text" and answers
        // "nlu text".
        nluAsk.putString("data", "text");
        assertEquals("nlu text", asr.callClient(3, nluAsk).getString("data"));
        assertEquals(2, asr.callClient(3, ask(CommonData.ID_GET_MEDIA_POLICY)).getInt("data"));
        // The focus listener receives the true that ask put under data, which becomes the first
        // entry of heard.
        asr.callClient(3, ask(CommonData.ID_ON_FOCUS_CHANGE));
        Bundle event = ask(CommonData.ID_ON_NOTIFY_EVENT);
        event.putInt("type", 4);
        event.putInt("arg1", 5);
        event.putString("data", "{}");
        asr.callClient(3, event);
        assertEquals(List.of(true, "4 5 {}"), heard);

        // An id with no dedicated listener goes to the command listener; Bundle does not override
        // equals, so the assert proves the same bundle object was passed on.
        Bundle other = ask(CommonData.ID_SET_WINDOW_TYPE);
        asr.callClient(3, other);
        assertEquals(List.of(other), listener.asked);
    }

    @Test
    public void aNewTtsTakesTheOnlyObserverSlotAndAStaleStopLeavesIt() {
        GenieApi.onTtsListener first = (id, status) -> heard.add("first " + id + ":" + status);
        GenieApi.onTtsListener second = (id, status) -> heard.add("second " + id + ":" + status);
        int one = GenieApi.playTTS(context, 1, "one", false, 0, null, first);
        // Made before any status arrives, this second play takes the single observer slot from the
        // first listener.
        int two = GenieApi.playTTS(context, 2, "two", false, 0, null, second);
        host.notifyTtsStatus(one, GenieApi.onTtsListener.STATUS_START);
        host.notifyTtsStatus(two, GenieApi.onTtsListener.STATUS_START);
        idle();
        // Id one no longer owns the slot, so stopping it must leave the second listener attached,
        // as the later entries for id two show.
        GenieApi.stopTTS(context, one);
        host.notifyTtsStatus(two, GenieApi.onTtsListener.STATUS_NORMAL);
        idle();
        GenieApi.stopTTS(context, two);
        host.notifyTtsStatus(two, GenieApi.onTtsListener.STATUS_STOP);
        idle();
        assertEquals(List.of("first 1:3", "second 2:1", "second 2:0"), heard);
    }

    /**
     * The page name becomes the pn field of the JSON that the MMI client sends.
     */
    private static MmiInfo voiceInfo(String page) {
        VoiceInfo voice = new VoiceInfo();
        voice.setPageName(page);
        MmiInfo info = new MmiInfo();
        info.addInfo(voice);
        info.setStarted(true);
        return info;
    }

    /**
     * Method-2 entries append their ed string, so an update reads as "2 " plus its JSON, e.g. "2
     * {"pn":"B"}".
     */
    private static List<String> calls(HostServer server, int from) {
        List<String> calls = new ArrayList<>();
        for (HostServer.Call call : server.getCalls().subList(from, server.getCalls().size())) {
            calls.add(call.method + (call.method == 2 ? " " + call.data.getString("ed") : ""));
        }
        return calls;
    }

    @Test
    public void theMmiClientSendsAllThenChangesAndAllAgainAfterAFailureOrALostServer() {
        HostServer mmi = host.server("mmi");
        MmiClient client = new MmiClient(context);
        idle(1500);
        // Taken after idle(1500), so calls made during startup stay out of the comparison.
        int from = mmi.getCalls().size();
        // The first info after startup yields method 0 and then a full update with all four
        // fields.
        client.setMmiInfo(voiceInfo("A"));
        idle();
        // Only pn changed, so this update carries just {"pn":"B"}.
        client.setMmiInfo(voiceInfo("B"));
        idle();
        // The leading space lets "2" + full match the format that calls builds.
        String full = " {\"ie\":false,\"pn\":\"C\",\"ifw\":false,\"ibs\":false}";
        assertEquals(List.of("0", "2 {\"ie\":false,\"pn\":\"A\",\"ifw\":false,\"ibs\":false}", "2 {\"pn\":\"B\"}"),
                calls(mmi, from));

        from = mmi.getCalls().size();
        // Method 2 now answers false, so the change update for C fails.
        mmi.setAnswer(2, AbstractCommu.getBundle(false));
        client.setMmiInfo(voiceInfo("C"));
        idle();
        mmi.setAnswer(2, AbstractCommu.getBundle(true));
        // Although C equals the last info, the failed send means the client sends 0 and a full
        // update again.
        client.setMmiInfo(voiceInfo("C"));
        idle();
        // The server lost and found again: the full update still due is sent.
        client.onServerStatusChange(MmiClient.TAG, null);
        // Losing and regaining the server gives another 0 and full C, as the expected list shows.
        client.onServerStatusChange(MmiClient.TAG, mmi.getBinder());
        idle();
        // A failed unregister is sent again by the next check.
        mmi.setAnswer(1, AbstractCommu.getBundle(false));
        // stop sends method 1, which is answered false here.
        client.stop();
        idle();
        mmi.setAnswer(1, AbstractCommu.getBundle(true));
        // The check sends the unregister again, the final "1".
        client.notifyCheck();
        idle();
        assertEquals(List.of("2 {\"pn\":\"C\"}", "0", "2" + full, "0", "2" + full, "1", "1"), calls(mmi, from));
    }
}
