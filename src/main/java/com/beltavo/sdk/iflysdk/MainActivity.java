/*
 * Hosts the Unity player and routes Android lifecycle events to the SDK plugins. onCreate builds
 * an SDKMgr on this activity and loads plugins from the bundled configuration. Every later
 * override calls the superclass first, then forwards the same arguments to sdkMgr.
 */
package com.beltavo.sdk.iflysdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltavo.sdk.SDKMgr.SDKMgr;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Null until onCreate runs. Afterwards it holds the most recently created instance, since
     * onDestroy does not reset it.
     */
    public static MainActivity activity = null;
    // The game's bridge to the SDK plugins, reached as MainActivity.activity.sdkMgr.
    public SDKMgr sdkMgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;
        // Runs after super.onCreate, so plugins are set up on a created activity. sdkMgr must be
        // set here before any forwarded lifecycle call below, because they all dereference it.
        sdkMgr = new SDKMgr(this);
        sdkMgr.InitSDKBySDKInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkMgr.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdkMgr.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdkMgr.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdkMgr.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		sdkMgr.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		sdkMgr.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdkMgr.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdkMgr.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdkMgr.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdkMgr.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdkMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdkMgr.onSaveInstanceState(outState);
	}
}
