/*
 * Checks the SDK bridge at three levels: SDKMgr as MainActivity builds it from the sdk config,
 * SDKBase.CallSDK falling back to "{}", and SDKBase's static JSON converters.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltavo.sdk.iflysdk.MainActivity;
import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.upload.GataRun;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKMgrTest {
    @Test
    public void mainActivityStartsTheBridgeFromSdkInfo() throws Exception {
        // The plugins reach their servers at start; here they reach the stand-in.
        StandInServer server = StandInServer.start();
        // The plugins are pointed at this server before MainActivity is built.
        GataRun.pointAt(server);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity keeps the instance just created in a static field.
        assertSame(activity, MainActivity.activity);
        SDKMgr mgr = activity.sdkMgr;
        // Both plugins named in the asset are tried; each one is either registered or logged as failed.
        assertTrue(mgr.sdk_config.has("GaeaTWAndroid") && mgr.sdk_config.has("GataCHAndroid"));
        for (String name : new String[] {"GaeaTWAndroid", "GataCHAndroid"}) {
            boolean logged = ShadowLog.getLogsForTag("SDKMgr").stream().anyMatch(l -> l.msg.startsWith("InitSDK Error: " + name));
            // The != works as an exclusive or: each plugin has to be either registered or logged
            // as failed, and never both.
            assertTrue(name, mgr.sdk_map.containsKey(name) != logged);
        }
        // An unknown SDK name also answers "{}".
        assertEquals("{}", mgr.CallSDK("NoSuchSDK", "init", "{}"));
        server.stop();
    }

    @Test
    public void callSdkAnswersEmptyForAnUnknownMethodOrBadParameters() throws Exception {
        SDKBase sdk = new SDKBase();
        // The plugin is given a name, an empty config and a null third argument.
        sdk.InitSDK("Test", new JSONObject(), null);
        assertEquals("{}", sdk.CallSDK("noSuchMethod", "{}"));
        assertEquals("{}", sdk.CallSDK("onResume", "{}"));
        // Params that are not JSON still give "{}" rather than an exception.
        assertEquals("{}", sdk.CallSDK("noSuchMethod", "not json"));
    }

    @Test
    public void jsonHelpersKeepTheirShapes() throws Exception {
        // Every value becomes a string: the number 5 becomes "5" and true becomes "true".
        HashMap<String, String> flat = SDKBase.JsonToMapString(new JSONObject("{\"n\":5,\"b\":true,\"s\":\"x\"}"));
        assertEquals("5", flat.get("n"));
        assertEquals("true", flat.get("b"));

        // Nested objects become Maps and arrays become Lists, with numbers kept as Integer. That
        // is why 1 and 2 are compared as ints.
        HashMap<String, Object> tree = SDKBase.JsonToMapTree(new JSONObject("{\"o\":{\"a\":[1,{\"b\":[\"c\"]}]},\"n\":2}"));
        List<?> list = (List<?>) ((Map<?, ?>) tree.get("o")).get("a");
        assertEquals(1, list.get(0));
        assertEquals(Arrays.asList("c"), ((Map<?, ?>) list.get(1)).get("b"));
        assertEquals(2, tree.get("n"));

        assertEquals(Arrays.asList("a", "b"), SDKBase.JsonToArrayString(new JSONArray("[\"a\",\"b\"]")));
        try {
            // The elements are cast to String, so the number 1 throws ClassCastException instead
            // of being converted.
            SDKBase.JsonToArrayString(new JSONArray("[\"a\",1]"));
            fail("a number in the array must not pass as a string");
        } catch (ClassCastException expected) {
        }
    }
}
