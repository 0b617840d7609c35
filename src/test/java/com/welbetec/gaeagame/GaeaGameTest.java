/*
 * Tests static helpers of the top-level GaeaGame on a plain Robolectric activity: the loading
 * dialog it builds, resource id lookup by name, and the full-screen flags it sets on a window. No
 * server or SDK init is needed.
 */
package com.welbetec.gaeagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravex.tgyhj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The public face's own calls, which the plugin does not make. */
@RunWith(RobolectricTestRunner.class)
public class GaeaGameTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reads the message from the second child of the layout inside the content frame, so it
     * depends on the dialog's child order.
     */
    private static String text(Dialog dialog) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(1)).getText().toString();
    }

    @Test
    public void theLoadingDialogShowsItsMessageOrLoadingAndCannotBeCancelled() {
        Dialog loading = GaeaGame.createLoadingDialog(activity, "Paying");
        assertEquals("Paying", text(loading));
        assertFalse(shadowOf(loading).isCancelable());
        // An empty message falls back to the loading string.
        assertEquals(activity.getString(R.string.loading), text(GaeaGame.createLoadingDialog(activity, "")));
    }

    @Test
    public void resourcesAreFoundByNameAndFullScreenHidesTheBars() {
        assertEquals(R.drawable.com_gaeagame_guestlogo_selector, GaeaGame.getDrawableResIDByName(activity, "com_gaeagame_guestlogo_selector"));
        assertEquals(R.string.loading, GaeaGame.getStringResIDByName(activity, "loading"));
        // An unknown name yields 0 rather than an exception.
        assertEquals(0, GaeaGame.getStringResIDByName(activity, "no_such_string"));
        GaeaGame.setAutoFullScreen(activity.getWindow());
        int bars = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masks with the three flags so that other visibility bits on the decor view do not affect
        // the check.
        assertEquals(bars, activity.getWindow().getDecorView().getSystemUiVisibility() & bars);
    }
}
