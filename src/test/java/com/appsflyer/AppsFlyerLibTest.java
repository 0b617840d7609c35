/*
 * Checks under Robolectric that AppsFlyerLib, once tracking has started, logs onBecameForeground
 * when an activity first comes up. A pause and resume does not log it again, but a full stop and
 * restart does.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLibTest {
    private static long foregrounds() {
        // ShadowLog keeps every log line of the test, so this count is cumulative rather than per
        // step.
        return ShadowLog.getLogsForTag("AppsFlyer").stream().filter(l -> l.msg.startsWith("onBecameForeground")).count();
    }

    @Test
    public void foregroundHandlerRunsWhenTheAppComesToTheFront() {
        AppsFlyerLib.getInstance().startTracking(RuntimeEnvironment.getApplication(), "dev-key");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, foregrounds());
        controller.pause().resume();
        assertEquals(1, foregrounds());
        // Only the pass through stop and start counts as a new foreground, which takes the count
        // from 1 to 2.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, foregrounds());
    }
}
