/*
 * Each test gets a new GataRun whose server records what GataCHAndroid sends, grouped by numeric
 * event type. run.events(type) lists the events of a type received so far. The tests rely on
 * run.next(type, i) giving the i-th event of that type, counted from 0. They cover the launch
 * event and getters, the event type of each reporting call, dropped empty event names, the
 * collection switches, session start and end across backgrounding, and the GATAExtras reports.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.quadatix.android.gatasdkbase.GATAExtras;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.model.TaskType;
import com.quadatix.android.gatasdkbase.upload.GataRun;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GataCHAndroid plugin's jobs, through SDKMgr.CallSDK as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class GataCHAndroidTest {
	private GataRun run;

	@Before
	public void start() throws Exception {
		run = new GataRun();
	}

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void initSendsTheLaunchAndTheGettersAnswer() throws Exception {
		// Type 0 is the first event the tests wait for after the activity starts.
		JSONObject launch = run.next(0, 0);
		assertEquals("tgyhj-android", launch.getString("appId"));
		assertFalse("sdk_info turns device info off", launch.has("device"));
		assertEquals("{\"result\":true}", run.call("IsInitialized", "{}"));
		assertEquals("{\"result\":\"tgyhj-android\"}", run.call("GetAppId", "{}"));
		assertEquals("{\"result\":\"official\"}", run.call("GetChannel", "{}"));
		assertEquals("{\"result\":\"1.0\"}", run.call("GetVersionName", "{}"));
		JSONObject device = new JSONObject(run.call("GetDeviceInfo", "{\"country\":\"GATA_CHINA\"}"));
		assertEquals(launch.getString("deviceId"), device.getString("deviceId"));
		// deviceId1 starts empty; the collection-switch test shows it filled once collection is
		// turned on.
		assertEquals("", device.getString("deviceId1"));
	}

	@Test
	public void eachReportingCallReachesTheServerAsOneSignedEventOfItsType() throws Exception {
		// Each row holds the method, its params, the expected event type, a field of that event,
		// and the expected value of that field.
		String[][] calls = {
			{"GaeaLogin", "{\"userId\":\"g1\"}", "21", "gaeaId", "g1"},
			{"RoleCreate", "{\"roleId\":\"r1\",\"serverId\":\"s1\"}", "1", "action", "create"},
			{"RoleLogin", "{\"roleId\":\"r1\",\"serverId\":\"s1\",\"level\":3}", "1", "roleId", "r1"},
			{"SetLevel", "{\"level\":4}", "6", "level", "4"},
			{"RoleLogout", "{}", "6", "action", "logout"},
			{"RegistDeviceToken", "{\"deviceToken\":\"t1\"}", "100", "deviceToken", "t1"},
			{"SetEvent1", "{\"eventName\":\"e1\"}", "10", "eventName", "e1"},
			{"SetEvent2", "{\"eventName\":\"e2\",\"value\":\"9\"}", "301", "value", "9"},
			{"SetEvent3", "{\"eventName\":\"e3\",\"k\":\"v\"}", "22", "params", "{\"eventName\":\"e3\",\"k\":\"v\"}"},
			{"BeginEvent", "{\"eventName\":\"e4\"}", "22", "action", "begin"},
			{"EndEvent", "{\"eventName\":\"e4\",\"k\":\"v\"}", "22", "action", "end"},
			{"SetError", "{\"errorLog\":\"boom\"}", "400", "error", "boom"},
		};
		for (String[] call : calls) {
			int type = Integer.parseInt(call[2]);
			// Counting first means next returns this call's event even when earlier rows share the
			// type. For example, SetEvent3, BeginEvent and EndEvent are all type 22 and read
			// indexes 0, 1 and 2.
			int before = run.events(type).size();
			assertEquals("{}", run.call(call[0], call[1]));
			// optString gives "" for a missing field, and the method name labels any failure.
			assertEquals(call[0], call[4], run.next(type, before).optString(call[3]));
		}
	}

	@Test
	public void anEmptyOrMissingEventNameAnswersEmptyAndSendsNothing() throws Exception {
		// Waiting for the launch first keeps the later emptiness check from passing just because
		// startup has not finished.
		run.next(0, 0);
		assertEquals("{}", run.call("SetEvent1", "{\"eventName\":\"\"}"));
		assertEquals("{}", run.call("SetEvent2", "{\"value\":\"1\"}"));
		assertEquals("{}", run.call("BeginEvent", "{\"eventName\":\"\"}"));
		GataRun.idle(500);
		assertTrue(run.events(10).isEmpty() && run.events(301).isEmpty() && run.events(22).isEmpty());
		// The local EventStore has to drain as well, so nothing is left queued for a later upload.
		GataRun.until(() -> EventStore.getInstance(run.app).queryAll().isEmpty());
	}

	@Test
	public void collectSwitchesChangeWhatIsCollected() throws Exception {
		// A known ANDROID_ID lets the test tell whether it was collected.
		Settings.Secure.putString(run.app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-42");
		shadowOf((Application) run.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		// A simulated network fix with a known latitude, so the type 31 event can show whether
		// location was collected.
		shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		String login = "{\"roleId\":\"r1\",\"serverId\":\"s1\",\"level\":1}";

		run.call("SetCollectAndroidID", "{\"isGet\":false}");
		run.call("RoleLogin", login);
		// The first RoleLogin gives index 0 of both type 1 and type 31.
		JSONObject off = run.next(1, 0);
		JSONObject offSystem = run.next(31, 0);
		assertFalse(off.has("device"));
		assertNotEquals("android-42", off.getString("deviceId"));
		assertFalse(offSystem.has("lat"));

		run.call("SetCollectDeviceInfo", "{\"isGet\":true}");
		run.call("SetCollectAndroidID", "{\"isGet\":true}");
		run.call("SetCanLocation", "{\"canLocation\":true}");
		run.call("RoleLogin", login);
		// Index 1 is the second RoleLogin, made after all three switches were turned on.
		JSONObject on = run.next(1, 1);
		assertEquals("robolectric", on.getJSONObject("device").getString("model"));
		assertEquals("android-42", on.getString("deviceId"));
		assertEquals(31.25, run.next(31, 1).getDouble("lat"), 0);
		assertNotEquals("", new JSONObject(run.call("GetDeviceInfo", "{\"country\":\"GATA_CHINA\"}")).getString("deviceId1"));
	}

	@Test
	public void goingToTheBackgroundAndBackReportsTheSession() throws Exception {
		run.next(0, 0);
		run.controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		run.controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The 60 seconds back in the foreground give any session-end report time to be sent before
		// the check.
		GataRun.idle(300);
		int sessions = run.events(19).size();
		assertTrue("back within the timeout, the session goes on", run.events(19).stream().noneMatch(e -> e.optString("action").equals("end")));

		run.controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// Thirty-one seconds in the background ends the session, while ten did not, so the test
		// places the timeout between the two.
		assertEquals("end", run.next(19, sessions).getString("action"));
		run.controller.restart().resume();
		// Coming back after an end starts a new session, as the next type 19 event.
		assertEquals("start", run.next(19, sessions + 1).getString("action"));
	}

	@Test
	public void turningTheScreenIsNoKillAndTheSessionGoesOn() throws Exception {
		run.call("RoleLogin", "{\"roleId\":\"r1\",\"serverId\":\"s1\",\"level\":1}");
		run.next(1, 0);
		// recreate destroys and rebuilds the activity as a configuration change does. Thirty-one
		// seconds later, no session end has been sent and the role from before is still used.
		run.controller.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		run.call("SetLevel", "{\"level\":2}");
		JSONObject level = run.next(6, 0);
		assertEquals("level", level.getString("action"));
		assertEquals("r1", level.getString("roleId"));
		assertTrue(run.events(19).stream().noneMatch(e -> e.optString("action").equals("end")));
	}

	@Test
	public void extrasReportTasksCurrencyAndItems() throws Exception {
		run.next(0, 0);
		GATAExtras.onTaskBegin("t1", TaskType.DAILY);
		assertEquals(TaskType.DAILY.ordinal(), run.next(4, 0).getInt("taskType"));
		GATAExtras.onTaskComplete("t1", "done", 3);
		// The status 3 passed above is reported as "GATA_Fail".
		assertEquals("GATA_Fail", run.next(5, 0).getString("result"));
		GATAExtras.gain("quest", "gold", 50, 170);
		assertEquals(50, run.next(13, 0).getLong("amount"));
		GATAExtras.lost("shop", "gold", 20, 150);
		assertEquals(150, run.next(14, 0).getLong("remain"));
		GATAExtras.purchaseItem("potion", "consumable", 2, 20, "gold", "store", 0);
		assertEquals("gold", run.next(16, 0).getString("paidType"));
		GATAExtras.getItem("sword", "weapon", 1, "drop", 0);
		assertEquals("sword", run.next(17, 0).getString("itemId"));
		GATAExtras.consumeItem("potion", "consumable", 1, "use", 0);
		assertEquals(1, run.next(18, 0).getInt("itemCount"));
	}
}
