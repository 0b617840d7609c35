/*
 * Loads plugin objects listed in a bundled JSON asset, then relays game calls and activity
 * lifecycle events to them. InitSDKBySDKInfo reads the asset's "sdk" object and passes each entry
 * to InitSDK. InitSDK builds the plugin by reflection and stores it in sdk_map. CallSDK and every
 * lifecycle method reach plugins only through that map.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SDKMgr {
	public SDKMgr(Activity activity){
		this.activity = activity;
	}

	public void InitSDKBySDKInfo(){
		try {
			AssetManager as = activity.getAssets();
			StringBuilder sb = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(as.open("sdk_info")))) {
				for (String line = br.readLine(); line != null ; line = br.readLine()){
					sb.append(line);
				}
			}
			JSONObject sdk_info = new JSONObject(sb.toString());
			// Expected shape: {"sdk": {"<name>": {<parameters>}}}. A missing "sdk" key or a
			// non-object entry throws, which ends setup of every remaining entry.
			sdk_config = sdk_info.getJSONObject("sdk");
			Log.i("SDKMgr", String.format("InitSDKBySDKInfo: %s", sdk_config.toString()));
			for (Iterator<String> it = sdk_config.keys(); it.hasNext(); ){
				String sdk_name = it.next();
				InitSDK(sdk_name, sdk_config.getJSONObject(sdk_name));
			}
		} catch (Exception e) {
			Log.e("SDKMgr", String.format("InitSDKBySDKInfo Error: %s", e.toString()));
		}
	}

	public void InitSDK(String sdk_name, JSONObject sdk_parameter){
		try {
			Log.i("SDKMgr", String.format("InitSDK: %s %s", sdk_name, sdk_config.toString()));
			// Key "Foo" loads com.beltavo.sdk.SDKMgr.SDKFoo, and newInstance needs that class to
			// have a public no-argument constructor.
			Class cls = Class.forName("com.beltavo.sdk.SDKMgr.SDK" + sdk_name);
			SDKBase sdk = (SDKBase)cls.newInstance();
			sdk.InitSDK(sdk_name, sdk_parameter, activity);
			// Reached only if the plugin's own InitSDK returns, so a plugin that fails is logged
			// and never stored. A repeated key replaces the earlier entry.
			sdk_map.put(sdk_name, sdk);
		} catch (Exception e) {
			Log.e("SDKMgr", String.format("InitSDK Error: %s %s", sdk_name, e.toString()));
		}
	}

	public String CallSDK(String sdk_name, String func_name, String param){
		try {
			Log.i("SDKMgr", String.format("CallSDK: %s %s %s", sdk_name, func_name, param));
			// An unknown name gives null from get, so the call throws and the caller gets "{}",
			// the same as for any other failure.
			return sdk_map.get(sdk_name).CallSDK(func_name, param);
		} catch (Exception e) {
			Log.e("SDKMgr", String.format("CallSDK Error: %s %s %s %s", sdk_name, func_name, param, e.toString()));
			return "{}";
		}
	}

	public void onNewIntent(Intent intent){
		// These forwarders have no per-plugin catch, so an exception from one plugin skips the
		// rest and reaches the activity. HashMap iteration gives no fixed plugin order.
		for (SDKBase sdk : sdk_map.values()){
			sdk.onNewIntent(intent);
		}
	}

	public void onDestroy(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onDestroy();
		}
	}

	public void onPause(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onPause();
		}
	}

	public void onResume(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onResume();
		}
	}

	public void onLowMemory(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onLowMemory();
		}
	}

	public void onTrimMemory(int level){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onTrimMemory(level);
		}
	}

	public void onConfigurationChanged(Configuration newConfig){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onConfigurationChanged(newConfig);
		}
	}

	public void onStart(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onStart();
		}
	} 

	public void onStop(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onStop();
		}
	}

	public void onRestart(){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onRestart();
		}
	} 

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		for (SDKBase sdk : sdk_map.values()){
			sdk.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (SDKBase sdk : sdk_map.values()){
			sdk.onSaveInstanceState(outState);
		}
	}

	protected Activity activity;
	protected HashMap<String, SDKBase> sdk_map = new HashMap<String, SDKBase>();
	/**
	 * Starts empty so InitSDK can log it even if InitSDKBySDKInfo never assigned it.
	 */
	protected JSONObject sdk_config = new JSONObject();
}
