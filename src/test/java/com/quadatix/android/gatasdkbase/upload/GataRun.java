package com.quadatix.android.gatasdkbase.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beltavo.sdk.iflysdk.MainActivity;
import com.norravex.tgyhj.standin.GataPaths;
import com.norravex.tgyhj.standin.StandInServer;
import com.quadatix.android.gatasdkbase.GATAAgent;
import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;
import com.quadatix.android.gatasdkbase.util.system.monitor.SystemMonitor;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.share.twitter.GaeaGameTwitterHttpRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: a GATA run as a new process starts it (the SDK's static state as new), against a
 * stand-in server every server setting points at, with MainActivity started as the program starts it.
 */
public class GataRun {
	/**
	 * Started in the constructor before anything reads server.url(); stop() ends it.
	 */
	public final StandInServer server;
	public final Context app;
	public final ActivityController<MainActivity> controller;

	public GataRun() throws Exception {
		// GATA's statics outlive a test in the same JVM, so the static mContext is cleared by
		// reflection to start each run from fresh SDK state.
		Field initialized = GATAAgent.class.getDeclaredField("mContext");
		initialized.setAccessible(true);
		initialized.set(null, null);
		// A busy flag left true by an earlier test would hold every upload back, as
		// anUploadWaitsWhileAnotherIsBusy shows.
		UploadManager.busy = false;
		GATADevice.isGetAndroidId = true;
		SystemMonitor.canLocation = false;
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// Registers the app's own key so the server accepts its signed posts; a test that swaps in
		// another key must put this one back.
		GataPaths.APP_KEYS.put(GATAGameInfo.getAppId(app), GATAGameInfo.getAppKey(app));
		// Must come before the activity starts, so whatever MainActivity sends at start reaches
		// this server.
		pointAt(server);
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Points every server setting at the server: GATA, passport, Facebook and Twitter sign-in, Twitter share. */
	public static void pointAt(StandInServer server) {
		GATAConstant.GATA_SERVER = server.url();
		GameURL.PASSPORT_HOST = server.url();
		GaeaGameHttpConstant.twitterRequestForTokenUrl = server.url() + "oauth/request_token";
		GaeaGameHttpConstant.twitterAuthorizeUrl = server.url() + "oauth/authorize";
		GaeaGameHttpConstant.twitterAccessTokenUrl = server.url() + "oauth/access_token";
		// This Twitter access-token URL is held in two classes; both are set, so neither reaches
		// the real host.
		GaeaGameTwitterHttpRequest.twitterAccessTokenUrl = server.url() + "oauth/access_token";
		GaeaGameHttpConstant.facebookAuthorizeUrl = server.url() + "facebook/dialog/oauth";
		GaeaGameHttpConstant.facebookAccessTokenUrl = server.url() + "facebook/oauth/access_token";
		GaeaGameHttpConstant.facebookUserInfoUrl = server.url() + "facebook/me";
		// These are twitter4j's base-URL system properties; they are JVM-wide and stay set after
		// the run stops.
		System.setProperty("twitter4j.restBaseURL", server.url() + "1.1/");
		System.setProperty("twitter4j.uploadBaseURL", server.url() + "1.1/");
	}

	public String call(String func, String json) {
		// The answer is whatever sdkMgr returns for the "GataCHAndroid" channel.
		return controller.get().sdkMgr.CallSDK("GataCHAndroid", func, json);
	}

	/** The events of one data type the server has received. */
	public List<JSONObject> events(int dataType) {
		List<JSONObject> events = new ArrayList<>();
		// Re-read on every call, so each list is a fresh snapshot of what the server holds.
		for (JSONObject event : GataPaths.events(server)) {
			// optInt gives 0 when dataType is absent, so such events count as type 0.
			if (event.optInt("dataType") == dataType) {
				events.add(event);
			}
		}
		return events;
	}

	/** Waits for one more event of the type than count, checks no other follows and it is signed. */
	public JSONObject next(int dataType, int count) throws Exception {
		// count is the zero-based index of the awaited event: next(0, 0) waits for the first
		// type-0 event.
		until(() -> events(dataType).size() > count);
		// Gives a stray duplicate 300 ms to arrive so the size check below catches it.
		idle(300);
		List<JSONObject> events = events(dataType);
		assertEquals("events of type " + dataType, count + 1, events.size());
		// Only the new event's signature is checked; earlier ones are not.
		assertTrue(GataPaths.signed(events.get(count)));
		return events.get(count);
	}

	/** Runs the main looper until the condition holds (20 seconds at most). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The main looper is idled before each check, so a condition already true still gets one
		// idle pass. The 20 ms sleep lets background threads, such as HTTP calls, move on.
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		// Throws AssertionError, which ends the test.
		fail("timed out");
	}

	/** Initialises the Gaea SDK for the stand-in's game (1001) and answers what its listener heard. */
	public static String initGaea(Activity activity) throws InterruptedException {
		// A one-element array, because the anonymous listener cannot assign a local. Both paths
		// fill it, so the wait ends on success or failure.
		String[] heard = new String[1];
		GaeaGame.init(activity, "en-US", "1001", new IGaeaInitCallbackListener() {
			@Override
			public void onSuccess(String message) {
				heard[0] = message;
			}

			@Override
			public void onFail(int code, String message) {
				heard[0] = code + " " + message;
			}
		});
		until(() -> heard[0] != null);
		return heard[0];
	}

	/** The web view of the dialog on screen (a sign-in page), or null. */
	public static WebView shownWebView() {
		// Only dialogs still showing with a window are searched, and the first WebView found wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.getWindow() != null) {
				WebView web = webView(dialog.getWindow().getDecorView());
				if (web != null) return web;
			}
		}
		return null;
	}

	/**
	 * Depth-first in child order. A view that is neither a WebView nor a ViewGroup yields null.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) return web;
		}
		return null;
	}

	public static void idle(long millis) throws InterruptedException {
		// Unlike until, this always runs the full time. Millis become nanoseconds (300 ms =
		// 300,000,000 ns), and a value of 0 or less idles nothing.
		for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void stop() {
		// The statics set by pointAt keep this server's address after it stops.
		server.stop();
	}
}
