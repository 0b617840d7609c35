/*
 * Checks UploadManager's upload rules against the GataRun server. Each test writes events straight
 * into EventStore, triggers uploadImmediately or uploadAll, then compares what the server received
 * with what is still stored. The server's postLimit, BLOCKED set and APP_KEYS map are static and
 * shared by every test, so stop() puts them back after each one. UploadManager.busy is also
 * static, so tests wait for it to drop before reading the store, because an upload still in flight
 * may yet remove rows.
 */
package com.quadatix.android.gatasdkbase.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norravex.tgyhj.standin.GataPaths;
import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.quadatix.android.gatasdkbase.util.game.GameConfigLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules uploads rest on: signing, blocked types, the post limit, the busy flag, failed posts. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
	private GataRun run;
	private EventStore store;

	@Before
	public void start() throws Exception {
		run = new GataRun();
		// Waits for exactly one signed type-0 event from startup, so later counts of the server's
		// events start from a known point.
		run.next(0, 0);
		store = EventStore.getInstance(run.app);
	}

	@After
	public void stop() throws Exception {
		GataPaths.postLimit = 20;
		GataPaths.BLOCKED.clear();
		// Restores the app's real key, since one test swaps in a key the app does not hold.
		GataPaths.APP_KEYS.put(GATAGameInfo.getAppId(run.app), GATAGameInfo.getAppKey(run.app));
		// Updates the shared ConfigBean with an empty object after tests that loaded a limit and
		// blocked types from the server.
		ConfigBean.getInstance().update(new JSONObject());
		run.stop();
	}

	private List<Integer> storedTypes() {
		List<Integer> types = new ArrayList<>();
		for (GATAEventBean event : store.queryAll()) {
			types.add(event.getDataType());
		}
		return types;
	}

	/**
	 * Sets the server's limit and blocked types, has GameConfigLoader fetch them, and polls until
	 * ConfigBean reports both; the blocked list must equal the arguments in order. BLOCKED is
	 * added to rather than replaced, so this relies on stop() clearing it.
	 */
	private void serverConfig(int postLimit, Integer... blocked) throws Exception {
		GataPaths.postLimit = postLimit;
		GataPaths.BLOCKED.addAll(Arrays.asList(blocked));
		GameConfigLoader.load(run.app);
		GataRun.until(() -> ConfigBean.getInstance().getPostLimit() == postLimit
				&& ConfigBean.getInstance().getBlockDataType().equals(Arrays.asList(blocked)));
	}

	@Test
	public void aRefusedPostKeepsTheEventsAndASignedOneIsSentWithoutImei() throws Exception {
		// With a key the app does not hold, the server still records the post but the event must
		// stay in the store.
		GataPaths.APP_KEYS.put(GATAGameInfo.getAppId(run.app), "a key the app does not hold");
		store.add(10, 0, "{\"eventName\":\"kept\",\"imei\":\"35-209900-176148-1\"}");
		UploadManager.getInstance().uploadImmediately(run.app, 10);
		GataRun.until(() -> run.events(10).size() == 1 && !UploadManager.busy);
		assertEquals(Arrays.asList(10), storedTypes());

		GataPaths.APP_KEYS.put(GATAGameInfo.getAppId(run.app), GATAGameInfo.getAppKey(run.app));
		UploadManager.getInstance().uploadImmediately(run.app, 10);
		// The count is 1 because the refused post is already in the server's list; next also
		// checks that this second post is signed.
		JSONObject sent = run.next(10, 1);
		assertEquals("kept", sent.getString("eventName"));
		// The stored content carried an imei field, but the sent event has none.
		assertFalse(sent.has("imei"));
		GataRun.until(() -> store.queryAll().isEmpty() && !UploadManager.busy);
	}

	@Test
	public void blockedTypesStayStoredAndUnsent() throws Exception {
		serverConfig(20, 10);
		store.add(10, 0, "{\"eventName\":\"blocked\"}");
		store.add(13, 0, "{\"reason\":\"quest\"}");
		UploadManager.getInstance().uploadImmediately(run.app, 10);
		GataRun.until(() -> !UploadManager.busy);
		// uploadAll sends the unblocked type 13 event, while the type 10 event stays stored and
		// never reaches the server.
		UploadManager.getInstance().uploadAll();
		run.next(13, 0);
		GataRun.until(() -> storedTypes().equals(Arrays.asList(10)) && !UploadManager.busy);
		assertTrue(run.events(10).isEmpty());
	}

	@Test
	public void onePostCarriesAtMostThePostLimitAndTheRestStay() throws Exception {
		// Limit 2 with three stored events: one post carries a and b, and c stays behind.
		serverConfig(2);
		for (String name : new String[] {"a", "b", "c"}) {
			store.add(10, 0, "{\"eventName\":\"" + name + "\"}");
		}
		UploadManager.getInstance().uploadImmediately(run.app, 10);
		GataRun.until(() -> !run.events(10).isEmpty() && !UploadManager.busy);
		// The extra 300 ms gives any second post time to arrive before the names are read.
		GataRun.idle(300);
		List<String> sent = new ArrayList<>();
		for (JSONObject event : run.events(10)) {
			sent.add(event.getString("eventName"));
		}
		assertEquals(Arrays.asList("a", "b"), sent);
		List<GATAEventBean> left = store.queryAll();
		assertEquals(1, left.size());
		assertTrue(left.get(0).getContent().contains("\"c\""));
	}

	@Test
	public void anUploadWaitsWhileAnotherIsBusy() throws Exception {
		// Marks an upload as in progress by hand: nothing may be sent for 600 ms, and once the
		// flag is cleared the event goes out with no further call.
		UploadManager.busy = true;
		store.add(10, 0, "{\"eventName\":\"waiting\"}");
		UploadManager.getInstance().uploadImmediately(run.app, 10);
		GataRun.idle(600);
		assertTrue(run.events(10).isEmpty());
		UploadManager.busy = false;
		run.next(10, 0);
		GataRun.until(() -> store.queryAll().isEmpty() && !UploadManager.busy);
	}
}
