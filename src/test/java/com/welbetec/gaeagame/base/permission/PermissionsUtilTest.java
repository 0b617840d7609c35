/*
 * Tests PermissionsUtil.requestPermission for two storage permissions. When the app already holds
 * both, the listener hears at once and no activity starts. Otherwise the util starts
 * PermissionActivity, which request() launches from the recorded intent so the test can feed
 * onRequestPermissionsResult by hand. The listener appends "granted n" or "denied n" to results,
 * where n is the number of permissions passed back.
 */
package com.welbetec.gaeagame.base.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<String> results = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        public void permissionGranted(String[] permissions) { results.add("granted " + permissions.length); }
        public void permissionDenied(String[] permissions) { results.add("denied " + permissions.length); }
    };
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /** Requests from the caller and starts the PermissionActivity it asked for. */
    private PermissionActivity request() {
        PermissionsUtil.requestPermission(caller, listener, PERMS);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // 64 is the request code PermissionActivity asks with, and the results fed in below must
        // carry the same code.
        assertEquals(64, shadowOf(activity).getLastRequestedPermission().requestCode);
        return activity;
    }

    @Test
    public void grantsAtOnceWhenAlreadyHeld() {
        // Granting on the application's shadow makes the permission check see both as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        PermissionsUtil.requestPermission(caller, listener, PERMS);
        assertEquals(List.of("granted 2"), results);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void grantedThroughPermissionActivity() {
        PermissionActivity activity = request();
        // Nothing is reported before the activity receives the result.
        assertTrue(results.isEmpty());
        activity.onRequestPermissionsResult(64, PERMS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted 2"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedShowsTipWhoseCancelReportsTheDenial() {
        PermissionActivity activity = request();
        // One denial out of two is enough to show the tip dialog instead of reporting anything.
        activity.onRequestPermissionsResult(64, PERMS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(results.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the negative button's handler runs; the denial then reports
        // both permissions, not only the denied one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("denied 2"), results);
        assertTrue(activity.isFinishing());
    }
}
