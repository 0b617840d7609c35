/*
 * Turns lifecycle callbacks for one Activity class into three app-level transitions: foreground,
 * background and kill. Foreground cancels the pending report schedule, starts a session once, and
 * starts the data collectors and monitors. Background pauses or stops those same parts and
 * schedules a report again. Kill, which is a destroy that is not a configuration change, logs the
 * role out and clears the saved role info. Each transition first calls GATAAgent.whetherInit, so
 * it throws if initGATA has not run or no app id is set.
 */
package com.quadatix.android.gatasdkbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quadatix.android.gatasdkbase.report.LoginReporter;
import com.quadatix.android.gatasdkbase.report.SessionTracker;
import com.quadatix.android.gatasdkbase.upload.CollectorRegistry;
import com.quadatix.android.gatasdkbase.upload.DataCollector;
import com.quadatix.android.gatasdkbase.upload.ReportScheduler;
import com.quadatix.android.gatasdkbase.upload.ServiceScheduler;
import com.quadatix.android.gatasdkbase.util.GATALogger;
import com.quadatix.android.gatasdkbase.util.PreferenceStore;
import com.quadatix.android.gatasdkbase.util.game.GameStateMonitor;
import com.quadatix.android.gatasdkbase.util.game.SessionClock;
import com.quadatix.android.gatasdkbase.util.system.DeviceInfoCollector;
import com.quadatix.android.gatasdkbase.util.system.NetworkMonitor;
import com.quadatix.android.gatasdkbase.util.system.monitor.SystemMonitor;

/**
 * Turns the start, stop and destroy of the Activity passed to initGATA, or of a new instance of its
 * class (e.g. after rotation), into app foreground, background and kill events. Other Activities
 * are only logged.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	/**
	 * The application context outlives each Activity instance, so it stays valid across the
	 * rotations this handler follows.
	 */
	private Context appContext = null;
	/**
	 * Matching compares Class objects with ==, so an instance of a subclass of this class does not
	 * count as the tracked Activity.
	 */
	private Class<? extends Activity> activityClass = null;

	/**
	 * Called from initGATA with a non-null Activity, and reads the class and context only once.
	 */
	public ActivityLifecycleHandler(Activity activity) {
		this.activityClass = activity.getClass();
		this.appContext = activity.getApplicationContext();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		GATALogger.d("onActivityCreated");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		GATALogger.d("onActivityDestroyed");
		// A destroy for a configuration change is followed by a new instance, so it is no kill.
		if (this.activityClass == activity.getClass() && !activity.isChangingConfigurations()) {
			onAppKilled();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		GATALogger.d("onActivityPaused");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		GATALogger.d("onActivityResumed");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		GATALogger.d("onActivityStarted");
		// On rotation the old instance's stop runs onAppBackground and its destroy is skipped,
		// then the new instance's start runs onAppForeground, so one rotation yields a
		// background/foreground pair.
		if (this.activityClass == activity.getClass()) {
			onAppForeground();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		GATALogger.d("onActivityStopped");
		if (this.activityClass == activity.getClass()) {
			onAppBackground();
		}
	}

	private void onAppForeground() {
		GATALogger.d("onAppForeground");
		GATAAgent.whetherInit();

		// Undoes the schedule call made in onAppBackground, so the two calls pair up across each
		// background/foreground cycle.
		ReportScheduler.getInstance().cancel();
		new LoginReporter().onForeground(appContext);
		// A start time of -1 means no session has begun yet. This class never resets it, so only
		// the first foreground sets the time and reports a session start.
		if (SessionClock.getInstance().getStartTime() == -1L) {
			SessionClock.getInstance().setStartTime(System.currentTimeMillis());
			// A failed session report is logged here so the services below still start.
			try {
				new SessionTracker(appContext).reportSessionStart();
			} catch (Exception ex) {
                GATALogger.exception(ex);
			}
		}

		// All the starts share one try block, so if one throws, the later starts in the sequence
		// are skipped and only the exception is logged.
		try {
			ServiceScheduler.getInstance().resume();
			ServiceScheduler.getInstance().start(appContext);
			DataCollector.getInstance().start(appContext);
			// Here the registry starts only when game-state monitoring is enabled. roleLogin and
			// roleCreate start it with no such check.
			if (GameStateMonitor.getInstance().isEnabled()) {
				CollectorRegistry.getInstance().start(appContext);
			}
			NetworkMonitor.getInstance().start(appContext);
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
	
	private void onAppBackground() {
		GATALogger.d("onAppBackground");
		GATAAgent.whetherInit();

		try {
			ServiceScheduler.getInstance().pause();
			DataCollector.getInstance().stop();
			// Stopped whether or not onAppForeground started it.
			CollectorRegistry.getInstance().stop();
			NetworkMonitor.getInstance().stop();
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}

		// These two calls sit outside the try block, so their exceptions reach the framework
		// callback.
		ReportScheduler.getInstance().schedule(appContext);
		new LoginReporter().onBackground(appContext);
	}

	private void onAppKilled() {
		GATALogger.d("onAppKilled");
		GATAAgent.whetherInit();
		// roleLogout runs whetherInit again and catches its own reporter failures. After that, the
		// role id, server and level are stored as null.
		GATAAgent.roleLogout();
		PreferenceStore.saveRoleInfo(appContext, null, null, null);
		
		try {
			DeviceInfoCollector.getInstance(appContext).stop();
			SystemMonitor.getInstance(appContext).report();
		} catch (Exception ex) {
            GATALogger.exception(ex);
		}
	}
}
