/*
 * Wraps one static iFlytek speech recognizer for a Unity game and reports its events back to the
 * game as JSON messages. Init must run first: it stores the target GameObject name, creates the
 * SpeechUtility with the app id, and creates mIat. SetParameter, Start, Stop, Cancel and
 * isListening then use mIat without a null check. Start hands mRecognizerListener to the
 * recognizer, and each callback builds a small JSON payload for CallLua. CallLua wraps the payload
 * as {"func_name", "param"} and sends it to the GameObject's CallLua method. Exceptions go to
 * CatchError, which sends the stack trace to the GameObject's CatchError method.
 */
package com.beltavo.sdk.iflysdk;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IatDemo {
	static SpeechRecognizer mIat;
	static String TAG = "Unity";
	/**
	 * Shared by every Start call. Callbacks read the static GameObjectName at send time, so a
	 * later Init redirects them.
	 */
	private static RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			try {
				JSONObject jso = new JSONObject();
				jso.put("volume", volume);
				CallLua("IFlyVolumeChanged", jso);
			} catch (Exception e) {
				CatchError("IFlyException", e);
			}
		}

		@Override
		public void onBeginOfSpeech() {
			try {
				CallLua("IFlyBegin", new JSONObject());
			} catch (Exception e) {
				CatchError("IFlyException", e);
			}
		}

		@Override
		public void onEndOfSpeech() {
			try {
				CallLua("IFlyEnd", new JSONObject());
			} catch (Exception e) {
				CatchError("IFlyException", e);
			}
		}

		@Override
		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
			// Sends the joined text, the raw recognizer JSON and the recognizer's isLast flag, so
			// the game can tell a partial result from the final one.
			String text = parseIatResult(recognizerResult);
			String resultString = recognizerResult.getResultString();
			try {
				JSONObject jso = new JSONObject(); 
				jso.put("result", text);
				jso.put("is_last", isLast);
				jso.put("get_result_string", resultString);
				CallLua("IFlyResult", jso);
			} catch (Exception e) {
				CatchError("IFlyException", e);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onError(SpeechError speechError) {
			try {
				JSONObject jso = new JSONObject(); 
				jso.put("error_code", speechError.getErrorCode());
				jso.put("error_str", speechError.toString());
				CallLua("IFlyError", jso);
			} catch (Exception e) {
				CatchError("IFlyException", e);
			}
		}

		// Joins the first candidate word of each segment:
		// {"ws":[{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}]} gives "hello". On malformed input the
		// catch keeps whatever was already appended, so the result may be partial or empty.
		public String parseIatResult(RecognizerResult results) {
			String json = results.getResultString();
			StringBuffer ret = new StringBuffer();
			try {
				JSONTokener tokener = new JSONTokener(json);
				JSONObject joResult = new JSONObject(tokener);
				JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					// 转写结果词，默认使用第一个结果
					JSONArray items = words.getJSONObject(i).getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					ret.append(obj.getString("w"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret.toString();
		}
	};
	/**
	 * Target of all UnitySendMessage calls. It stays "GameEntry" until Init replaces it.
	 */
	static String GameObjectName = "GameEntry";

	public static boolean CheckServiceInstalled(){
		return SpeechUtility.getUtility().checkServiceInstalled();
	}

	public static String GetServiceUrl(){
		return SpeechUtility.getUtility().getComponentUrl();
	}

	public static void SetParameter(String key, String value){
		mIat.setParameter(key, value);
	}

	public static void Init(String appid, String GameObjectName){
		// The parameter shadows the static field, hence the class-qualified assignment.
		IatDemo.GameObjectName = GameObjectName;
		SpeechUtility su = SpeechUtility.createUtility(UnityPlayer.currentActivity.getApplicationContext(), "appid=" + appid);
		// A null utility is only logged, and setup continues.
		Log.w(TAG, String.format("su %s appid:%s", su == null ? "null" : "no null!", appid));
		mIat = SpeechRecognizer.createRecognizer(UnityPlayer.currentActivity.getApplicationContext(), null);
	}

	public static boolean isListening() {
		return mIat.isListening();
	}
	
	public static int Start(){
		return mIat.startListening(mRecognizerListener);
	}
	
	public static void Stop(){
		mIat.stopListening();
	}
	
	public static void Cancel(){
		mIat.cancel();
	}

	public static void CallLua(String func_name, JSONObject param){
		try {
			JSONObject json = new JSONObject();
			json.put("func_name", func_name);
			json.put("param", param);
			UnityPlayer.UnitySendMessage(GameObjectName, "CallLua", json.toString());
		} catch (JSONException e) {
			CatchError("CallLua", e);
		}
	}

	public static void CatchError(String type, Exception e){
		try {
			e.printStackTrace();
			JSONObject json = new JSONObject();
			json.put("type", type);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			json.put("err", sw.toString());
			sw.close();
			pw.close();
			UnityPlayer.UnitySendMessage(GameObjectName, "CatchError", json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
