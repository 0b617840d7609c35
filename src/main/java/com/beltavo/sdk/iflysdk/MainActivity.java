package com.beltavo.sdk.iflysdk;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Keeps a static handle to the running Unity activity for Java code that has no Context.
 */
public class MainActivity extends UnityPlayerActivity {
    public static MainActivity activity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The field stays null until onCreate runs.
        activity = this;
	}
}
