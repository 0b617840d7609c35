package com.welbetec.gaeagame.base.permission;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionActivity$1 implements DialogInterface.OnClickListener {
    final PermissionActivity permissionActivity;

    PermissionActivity$1(PermissionActivity activity) {
        this.permissionActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Request code 64 is what the activity's permission result handler must match; changing it
        // here alone breaks that pairing.
        ActivityCompat.requestPermissions(this.permissionActivity, this.permissionActivity.permission, 64);
    }
}
