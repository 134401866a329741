/*
 * Checks the wire forms of the SDK's beans. MmiInfo and VoiceInfo write JSON event maps, in full
 * or as a diff against an earlier state. MmiEvent and MmiEventResponse round-trip through a
 * Bundle. AppContextData writes JSON that leaves out unset parts. ASRClientInfo derives its key
 * from whichever names are set.
 */
package com.alibaba.ailabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.alibaba.ailabs.agui.bean.CommonInfo;
import com.alibaba.ailabs.agui.bean.VoiceInfo;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.mmi.MmiInfo;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRClientInfo;
import com.alibaba.ailabs.genie.assistant.sdk.asr.AppContextData;
import com.alibaba.ailabs.genie.assistant.sdk.asr.SelectListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the SDK's data: MMI info and events, voice info, app context data, client keys. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * An enabled VoiceInfo of "some.app" for the given page. Its full JSON carries ie, pkg, pn,
     * ifw and ibs.
     */
    private static VoiceInfo voice(String page) {
        VoiceInfo info = new VoiceInfo();
        info.setEnabled(true);
        info.setPackageName("some.app");
        info.setPageName(page);
        return info;
    }

    @Test
    public void mmiInfoSendsAllThenOnlyWhatChangedAndNamesTheDroppedTypes() throws Exception {
        MmiInfo before = new MmiInfo();
        before.addInfo(voice("Main"));
        before.addInfo(new CommonInfo(1));
        Map<Integer, JSONObject> full = new HashMap<>();
        // With no earlier state, each info is written whole under its type: the VoiceInfo at 3 and
        // CommonInfo(1) at 1.
        before.toEventJson(full);
        assertEquals("{\"ie\":true,\"pkg\":\"some.app\",\"pn\":\"Main\",\"ifw\":false,\"ibs\":false}",
                full.get(3).toString());
        assertEquals("{\"ie\":true}", full.get(1).toString());

        MmiInfo after = new MmiInfo();
        // Starting from a copy of the earlier infos means the diff below sees only the three
        // changes that follow.
        after.getCopy(before);
        after.addInfo(voice("Detail"));
        after.removeInfo(1);
        after.addInfo(new CommonInfo(2));
        Map<Integer, JSONObject> changed = new HashMap<>();
        // A type present on both sides gives only its changed fields (the page). A newly added
        // type (2) gives its full JSON. The removed type 1 is absent, hence size 2.
        after.toEventJson(before, changed);
        assertEquals("{\"pn\":\"Detail\"}", changed.get(3).toString());
        assertEquals("{\"ie\":true}", changed.get(2).toString());
        assertEquals(2, changed.size());
        List<Integer> dropped = new ArrayList<>();
        // Types that the earlier state had and this one lacks are reported separately: here only
        // 1.
        after.getDiedType(before, dropped);
        assertEquals(List.of(1), dropped);
    }

    @Test
    public void voiceInfoDiffsOnlyTheChangedFieldsOfAnotherVoiceInfo() {
        VoiceInfo info = voice("Main");
        // A VoiceInfo diffed against its own copy has no changed fields.
        assertEquals(0, info.toEventJson(info.getCopy()).length());
        VoiceInfo other = voice(null);
        other.setVirtualPackageName("virtual");
        other.setForbiddenWakeup(true);
        other.setBackgroundService(true);
        other.setEnabled(false);
        // Diffing against info, the null page name is not written, and the equal package is left
        // out. Only enabled, the virtual package and the two flags appear.
        assertEquals("{\"ie\":false,\"vp\":\"virtual\",\"ifw\":true,\"ibs\":true}",
                other.toEventJson(info).toString());
        // An info of another type can't be diffed and gives null.
        assertNull(info.toEventJson(new CommonInfo(3)));
    }

    @Test
    public void mmiEventsAndResponsesCrossABundleByTheirRules() {
        MmiEvent event = new MmiEvent();
        event.setCode(MmiEvent.EVENT_CODE_OK);
        event.setSource(MmiEvent.EVENT_SOURCE_SPEECH);
        event.setFlag(2);
        event.setTime(99L);
        // An empty extra-data array is not written: the bundle has neither "ed" nor "eed".
        event.setExtraData(new byte[0]);
        Bundle bundle = MmiEvent.toBundle(event);
        assertFalse(bundle.containsKey("ed"));
        assertFalse(bundle.containsKey("eed"));
        MmiEvent back = MmiEvent.toEvent(bundle);
        assertEquals(event.toString(), back.toString());
        event.setExtraData(new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, MmiEvent.toEvent(MmiEvent.toBundle(event)).getExtraData());

        // toBundle(null) makes a bundle that reads back as EVENT_CODE_INVALID. Even with a string
        // put under "ed", the event read back has no data.
        Bundle invalid = MmiEvent.toBundle(null);
        invalid.putString("ed", "ignored");
        MmiEvent none = MmiEvent.toEvent(invalid);
        assertEquals(MmiEvent.EVENT_CODE_INVALID, none.getCode());
        assertNull(none.getData());

        MmiEventResponse response = new MmiEventResponse();
        response.setHandled(true);
        response.setSpokenMessage("done");
        response.setForceClose(true);
        assertEquals(response.toString(),
                MmiEventResponse.toMmiEventResponse(MmiEventResponse.toBundle(response)).toString());
        // A null on either side gives null. An empty Bundle gives a response that is not handled.
        assertNull(MmiEventResponse.toBundle(null));
        assertNull(MmiEventResponse.toMmiEventResponse(null));
        assertFalse(MmiEventResponse.toMmiEventResponse(new Bundle()).isHandled());
    }

    @Test
    public void appContextDataWritesWhatIsSetAndTheForegroundInfoOnlyWhole() throws Exception {
        AppContextData data = new AppContextData();
        // A fresh object writes only canExitSkill true and version 3.
        assertEquals("{\"canExitSkill\":true,\"version\":3}", AppContextData.toString(data));

        SelectListData list = new SelectListData();
        list.addItem("first");
        list.addItem("second");
        data.setSelectListData(list);
        data.setSecretKey("key");
        data.setCanExitSkill(false);
        data.addContext("page", "{\"n\":1}");
        // The context array keeps just one entry, the first one with a JSON payload.
        data.addContext("page", "no json");
        // The fourth argument is null, so the foreground info is not written yet. Setting the
        // fingerprint below makes vpkg appear.
        data.setForegroundInfo("vpkg", "name", "1.0", null);
        JSONObject json = new JSONObject(AppContextData.toString(data));
        assertEquals("[\"first\",\"second\"]", json.getJSONArray("selectList").toString());
        assertEquals("key", json.getString("secretKey"));
        assertFalse(json.getBoolean("canExitSkill"));
        assertEquals("[{\"name\":\"page\",\"payload\":{\"n\":1}}]", json.getJSONArray("context").toString());
        assertFalse(json.has("vpkg"));

        data.setFingerPrint("fp");
        assertEquals("vpkg", new JSONObject(AppContextData.toString(data)).getString("vpkg"));
        assertNull(AppContextData.toString(null));
    }

    @Test
    public void theClientKeyPrefersTheClassThenThePkgThenThePackage() {
        ASRClientInfo info = new ASRClientInfo();
        info.setPackageName("a.b");
        // The key is recomputed only by updateKey. From "a.b" alone it is the package; pkg "x"
        // then wins. With a class name it becomes package_className, "a.b_a.b.Main", without pkg.
        info.updateKey();
        assertEquals("a.b", info.getKey());
        info.setPkg("x");
        info.updateKey();
        assertEquals("x", info.getKey());
        info.setClassName("a.b.Main");
        info.updateKey();
        assertEquals("a.b_a.b.Main", info.getKey());
    }
}
