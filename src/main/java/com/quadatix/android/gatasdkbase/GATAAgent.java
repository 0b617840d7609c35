/*
 * Static facade that the host app calls to initialise tracking and to report logins, events, push
 * messages and device tokens. initGATA stores the application context once, and that context is
 * the shared state every other call reads. Most calls run whetherInit first, so calling them
 * before init throws a RuntimeException. Bad arguments throw to the caller, while failures inside
 * a reporter are caught and logged. Each report creates a new reporter object and passes it the
 * stored context.
 */
package com.quadatix.android.gatasdkbase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadatix.android.gatasdkbase.report.EventReporter;
import com.quadatix.android.gatasdkbase.report.LoginReporter;
import com.quadatix.android.gatasdkbase.report.NetworkChecker;
import com.quadatix.android.gatasdkbase.report.PushReporter;
import com.quadatix.android.gatasdkbase.report.SessionTracker;
import com.quadatix.android.gatasdkbase.upload.CollectorRegistry;
import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.gatasdkbase.util.PreferenceStore;
import com.quadatix.android.gatasdkbase.util.ConfigValidator;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.quadatix.android.gatasdkbase.util.game.GameConfigLoader;
import com.quadatix.android.gatasdkbase.util.game.SessionClock;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;
import com.quadatix.android.gatasdkbase.util.system.DeviceInfoCollector;
import com.quadatix.android.gatasdkbase.util.system.NetworkMonitor;
import com.quadatix.android.gatasdkbase.util.system.monitor.SystemMonitor;

import java.util.HashMap;
import java.util.List;

public class GATAAgent {

	/**
	 * Returned by getVersionCode. This is the SDK's own version, not the host app's version.
	 */
	private static final String sdkVersion = "3.9.8";
	public static final String GAEALOG = "gaealog";

	/**
	 * Set once by initGATA and never cleared in this class. A non-null value is what isInitialized
	 * and whetherInit test.
	 */
	private static Context mContext;

	/**
	 * Uses the GATA_CHINA country by default.
	 */
	public static void initGATA(Activity activity) {
		initGATA(activity, GATAConstant.GATACountry.GATA_CHINA);
	}

	@Deprecated
	public static void initGATA(Activity context, GATAConstant.GATACountry country) {
		GATALogger.d("initGATA:" + context + "_" + country);

		if (context == null)
			throw new NullPointerException("context is null");
		if (!(context instanceof Activity))
			throw new ClassCastException("context must be Activity");
		if (country == null)
			throw new NullPointerException("country is null");

		// Any call after the first returns here. A different country passed later is ignored, and
		// no second lifecycle handler is registered.
		if (mContext != null) return;

		mContext = context.getApplicationContext();

		// The crash handler is set up before the callbacks and monitors, so it is in place for the
		// rest of init.
		GATACrashHandler.getInstance().init(mContext);
		// Lifecycle events are tracked only for this Activity's class; see
		// ActivityLifecycleHandler.
		context.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(context));

		// The debug flag is read from the Activity passed in, not from the stored application
		// context.
		GATALogger.debug(GATALogger.getDebugFlag(context));

		// Only the init time is recorded here. The session start time is set later, on the first
		// foreground in ActivityLifecycleHandler.
		SessionClock.getInstance().setInitTime(System.currentTimeMillis());
		DeviceInfoCollector.getInstance(mContext).start();
		SystemMonitor.getInstance(mContext).start();
		NetworkMonitor.getInstance().start(mContext);

        // The country is persisted as well as set in memory. receivePushMessage reads the saved
        // country back from storage.
        PreferenceStore.saveCountry(mContext, country);
		GATAConstant.setCountry(country);
		GameConfigLoader.load(context);
		// The launch report runs last, after the country is set and the game config is loaded.
		new SessionTracker(mContext).reportLaunch();
	}

	@Deprecated
	public static void initApplication(Context context) {
		GATALogger.d("initApplication>" + context);
	}

	/**
	 * setCanLocation runs before initGATA, so the flag changes even when init already ran and
	 * initGATA returns early.
	 */
	@Deprecated
	public static void initContext(Activity activity, GATAConstant.GATACountry country, boolean canLocation) {
		GATALogger.d("initContext:" + activity + "_" + country + "_" + canLocation);
		setCanLocation(canLocation);
		initGATA(activity, country);
	}

	/**
	 * These lifecycle hooks do nothing, because ActivityLifecycleHandler now drives the foreground
	 * and background work.
	 */
	@Deprecated
	public static void onStart() {}

	@Deprecated
	public static void onStop() {}

	@Deprecated
	public static void onResume() {}

	@Deprecated
	public static void onPause() {}

	@Deprecated
	public static void onDestroy() {}

	/**
	 * A plain static assignment with no init check, so it can be called before initGATA.
	 */
	public static void setCollectAndroidID(boolean isGetAndroidID) {
		GATALogger.d("setCollectAndroidID>" + isGetAndroidID);
		GATADevice.isGetAndroidId = isGetAndroidID;
	}

	public static void setCollectDeviceInfo(boolean isGetDeviceInfo) {
		GATALogger.d("setCollectDeviceInfo>" + isGetDeviceInfo);
		GATADevice.isGetDevice = isGetDeviceInfo;
	}

	/**
	 * Also has no init check. initContext relies on this to set the flag before initialising.
	 */
	public static void setCanLocation(boolean canLocation) {
		GATALogger.d("setCanLocation>" + canLocation);
		SystemMonitor.canLocation = canLocation;
	}

	public static boolean isInitialized() {
		return mContext != null;
	}

	public static Context getCurrentContext() {
		return mContext;
	}

	/**
	 * Makes two checks in order. If initGATA has run but GATAGameInfo returns an empty app id, the
	 * second check throws.
	 */
	public static void whetherInit() {
		if (mContext == null)
		    throw new RuntimeException("No initialization method is called");
		if (TextUtils.isEmpty(getAppId()))
		    throw new RuntimeException("No set my_appId");
	}

	public static void gaeaLogin(String gaeaId) {
		GATALogger.d("gaeaLogin:" + gaeaId);
		whetherInit();

		// The init check runs first, so an uninitialised SDK throws its own error before the
		// argument is looked at.
		if (TextUtils.isEmpty(gaeaId))
			throw new NullPointerException("gaeaId is null");

		try {
			new LoginReporter().reportGaeaLogin(mContext, gaeaId);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	public static void roleLogin(String roleId, String server, int level) {
		GATALogger.d("roleLogin:" + roleId + "_" + server + "_" + level);
		whetherInit();

		// The role id and server must both be non-empty. The level is passed through unchecked.
		if (TextUtils.isEmpty(roleId))
			throw new NullPointerException("accountId is null");
		if (TextUtils.isEmpty(server))
			throw new NullPointerException("serverId is null");

		try {
			new LoginReporter().reportRoleLogin(mContext, roleId, server, level);
			// After the login report, the collector registry starts and a system monitor report is
			// sent. Both are skipped if the login report throws.
			CollectorRegistry.getInstance().start(mContext);
			SystemMonitor.getInstance(mContext).report();
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	public static void roleCreate(String roleId, String server) {
		GATALogger.d("roleCreate:" + roleId + "_" + server);
		whetherInit();

		if (TextUtils.isEmpty(roleId))
			throw new NullPointerException("accountId is null");
		if (TextUtils.isEmpty(server))
			throw new NullPointerException("serverId is null");

		try {
			new LoginReporter().reportRoleCreate(mContext, roleId, server);
			CollectorRegistry.getInstance().start(mContext);
			SystemMonitor.getInstance(mContext).report();
		} catch (Exception ex) {
			GATALogger.exception(ex);
		}
	}
	
	/**
	 * Also called by ActivityLifecycleHandler when the tracked Activity is killed.
	 */
	public static void roleLogout() {
		GATALogger.d("roleLogout");
		whetherInit();
		
		try {
			new LoginReporter().reportRoleLogout(mContext);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	public static void setLevel(int level) {
		GATALogger.d("setLevel:" + level);
		whetherInit();
		
		try {
			new LoginReporter().reportLevel(mContext, level);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	/**
	 * NetworkChecker runs outside a try block, so its exceptions reach the caller.
	 */
	public static void checkNetworkStatus(List<String> ips) {
		whetherInit();
		
		if (ips == null || ips.isEmpty())
			throw new RuntimeException("ipList is null or empty");

		GATALogger.d("checkNetworkStatus");
		new NetworkChecker().check(mContext, ips);
	}
	
	/**
	 * Makes no init check and passes mContext as it is, which is null before initGATA.
	 */
	public static void setError(String error) {
		GATALogger.d("setError:" + error);

		GATACrashHandler.getInstance().initBaseData(mContext, error);
	}

	public static void setEvent(String eventName) {
		GATALogger.d("setEvent:" + eventName);
		whetherInit();
		
		if (TextUtils.isEmpty(eventName))
			throw new NullPointerException("eventName is null");
		
		try {
			new EventReporter().reportEvent(mContext, eventName);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	public static void setEvent(String eventName, String content) {
		GATALogger.d("setEvent:" + eventName + "_" + content);
		whetherInit();
		
		if (TextUtils.isEmpty(eventName))
			throw new NullPointerException("eventName is null");
		if (TextUtils.isEmpty(content))
			throw new NullPointerException("value is null");
		
		try {
			new EventReporter().reportEventValue(mContext, eventName, content);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	public static void setEvent(String eventName, HashMap<String, String> params) {
		GATALogger.d("setEvent:" + eventName + "_" + params.toString());
		whetherInit();
		
		if (TextUtils.isEmpty(eventName))
			throw new NullPointerException("eventName is null");
		if (params == null || params.isEmpty())
			throw new NullPointerException("parameters is null or empty");

		try {
			new EventReporter().reportEventParams(mContext, eventName, params);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	/**
	 * Only the event name goes to the reporter. The matching endEvent call passes the context and
	 * parameters.
	 */
	public static void beginEvent(String eventName) {
		GATALogger.d("beginEvent:" + eventName);
		whetherInit();
		
		if (TextUtils.isEmpty(eventName))
			throw new NullPointerException("eventName is null");
		
		try {
			new EventReporter().beginEvent(eventName);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	public static void endEvent(String eventName, HashMap<String, String> params) {
		GATALogger.d("endEvent:" + eventName + "_" + params.toString());
		whetherInit();
		
		if (TextUtils.isEmpty(eventName))
			throw new NullPointerException("eventName is null");
		if (params == null || params.isEmpty())
			throw new NullPointerException("parameters is null or empty");
		
		try {
			new EventReporter().endEvent(mContext, eventName, params);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	public static void receivePushMessage(String info) {
		GATALogger.d("receivePushMessage:" + info);
		whetherInit();

		try {
			// When a server is saved, it is loaded back into GATAConstant with the saved country
			// before the receive report. When none is saved, this step is skipped.
			if (!ConfigValidator.isEmpty(PreferenceStore.getSavedServer(mContext))) {
				GATAConstant.restoreServer(PreferenceStore.getSavedServer(mContext),
						PreferenceStore.getSavedCountry(mContext));
			}
			new PushReporter().reportReceive(mContext, info);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	public static void openPushMessage(String info) {
		GATALogger.d("openPushMessage:" + info);
		whetherInit();

		try {
			new PushReporter().reportOpen(mContext, info);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}

	public static void registDeviceToken(String token) {
		GATALogger.d("registDeviceToken:" + token);
		whetherInit();

		if (TextUtils.isEmpty(token))
			throw new NullPointerException("deviceToken is null");

		try {
			// Registering the same token twice returns on the second call with no save and no
			// report. The token is saved before it is reported, so if the report throws, a retry
			// with that same token is skipped.
			String cachedToken = PreferenceStore.getDeviceToken(mContext);
			if (cachedToken != null && cachedToken.equals(token)) {
				return;
			}
			PreferenceStore.saveDeviceToken(mContext, token);
			new PushReporter().reportDeviceToken(mContext, token);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	/**
	 * The getters make no init check and pass mContext as it is, which is null before init.
	 */
	public static String getVersionName() {
		return GATAGameInfo.getVersionName(mContext);
	}

	public static String getVersionCode() {
		return sdkVersion;
	}
	
	public static String getAppId() {
		return GATAGameInfo.getAppId(mContext);
	}
	
	public static String getChannel() {
		return GATAGameInfo.getChannel(mContext);
	}
}
