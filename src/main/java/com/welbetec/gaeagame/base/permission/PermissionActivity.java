/*
 * Permission step with no UI of its own. It reads the permissions, a listener key and the tip
 * options from its Intent, asks the system, and reports the outcome to the PermissionListener that
 * PermissionsUtil holds under key. A grant, or a denial with showTip off, takes the listener,
 * calls it and finishes. With showTip on, a dialog that cannot be cancelled offers either to ask
 * again, which loops back into the same result handler, or to cancel, which ends in
 * permissionsDenied.
 */
package com.welbetec.gaeagame.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.norravex.tgyhj.R;

/**
 * 无界面的权限请求页：请求 permission，结果交给 key 下保存的 PermissionListener。
 */
public class PermissionActivity extends Activity {
    // RequestAgainListener asks again with this code.
    private static final int PERMISSION_REQUEST_CODE = 64;

    /**
     * The nested click listeners read these through their activity reference.
     */
    String[] permission;
    String key;
    private boolean showTip;
    private String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        permission = intent.getStringArrayExtra("permission");
        key = intent.getStringExtra("key");
        // showTip defaults to true when the extra is absent. A null tip selects the
        // gaea_permission_tip text.
        showTip = intent.getBooleanExtra("showTip", true);
        tip = intent.getStringExtra("tip");
        // Without permissions or a key there is nothing to ask and no one to tell, so the activity
        // closes without a callback.
        if (permission == null || key == null) {
            finish();
            return;
        }
        // The answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (isGranted(grantResults)) {
            permissionsGranted();
        } else if (showTip) {
            showTipDialog();
        } else {
            permissionsDenied();
        }
    }

    private boolean isGranted(int[] grantResults) {
        // An empty result array, which the platform gives when the request is interrupted, counts
        // as denied.
        if (grantResults.length == 0) {
            return false;
        }
        // Every permission must be granted; a single denial fails the whole set.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showTipDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.gaea_permission_title)
                .setMessage(tip != null ? tip : getString(R.string.gaea_permission_tip))
                .setCancelable(false)
                .setPositiveButton(R.string.gaea_permission_again, new RequestAgainListener(this))
                .setNegativeButton(R.string.gaea_permission_cancel, new CancelListener(this))
                .show();
    }

    private void permissionsGranted() {
        // The listener is taken and removed before it is called, so it is used once. If none is
        // stored, the activity simply finishes.
        PermissionListener listener = PermissionsUtil.fetchListener(key);
        PermissionsUtil.removeListener(key);
        if (listener != null) {
            listener.permissionGranted(permission);
        }
        finish();
    }

    void permissionsDenied() {
        // Same take, remove and notify order as permissionsGranted. Package-private so
        // CancelListener can call it.
        PermissionListener listener = PermissionsUtil.fetchListener(key);
        PermissionsUtil.removeListener(key);
        if (listener != null) {
            listener.permissionDenied(permission);
        }
        finish();
    }

    static class RequestAgainListener implements DialogInterface.OnClickListener {
        final PermissionActivity permissionActivity;

        RequestAgainListener(PermissionActivity activity) {
            this.permissionActivity = activity;
        }

        /**
         * The activity stays open, and the new answer runs through the same grant, tip and deny
         * branches, so the dialog can appear again.
         */
        public void onClick(DialogInterface dialog, int which) {
            // The same request code as the first request, so onRequestPermissionsResult handles the answer.
            ActivityCompat.requestPermissions(this.permissionActivity, this.permissionActivity.permission, PERMISSION_REQUEST_CODE);
        }
    }

    static class CancelListener implements DialogInterface.OnClickListener {
        final PermissionActivity permissionActivity;

        CancelListener(PermissionActivity activity) {
            this.permissionActivity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            PermissionsUtil.requestPermission(this.permissionActivity, PermissionsUtil.fetchListener(this.permissionActivity.key), this.permissionActivity.permission, true, false, null);
            // Notifies the listener stored under key of the denial and finishes the activity.
            this.permissionActivity.permissionsDenied();
        }
    }
}
