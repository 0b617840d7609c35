/*
 * Base class for the native SDK bridges. A caller passes CallSDK a method name and a JSON string.
 * CallSDK dispatches by reflection to the same-named method of the concrete subclass and returns
 * that method's JSON as text. Later results and errors go back as JSON strings through
 * UnitySendMessage to the GameEntry object's CallLua or CatchError method. InitSDK must run first,
 * since it stores the name, config and activity that the other instance members read. Static
 * helpers turn org.json trees into HashMap and ArrayList values, and empty lifecycle hooks give
 * subclasses a place to react to the host activity.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKBase {
    /**
     * Config object given to InitSDK; subclasses read optional keys from it, such as
     * SetCollectDeviceInfo.
     */
    protected JSONObject sdk_config;
    protected String sdk_name;
    protected Activity activity;

    //初始化
    public void InitSDK(String sdkName, JSONObject sdkConfig, Activity a) throws Exception{
        sdk_name = sdkName;
        sdk_config = sdkConfig;
        activity = a;
    }

    //C#端调用SDK
    public String CallSDK(String sdkFuncName, String sdkFuncParam){
        try{
            Log.i("SDKBase", String.format("CallSDK: %s %s %s", sdk_name, sdkFuncName, sdkFuncParam));

            // A malformed param string throws here, and the call falls to the catch and returns
            // "{}", so callers must send at least "{}".
            JSONObject jsonParam = new JSONObject(sdkFuncParam);
            // getDeclaredMethod finds only methods declared on the runtime subclass itself that
            // take exactly one JSONObject. An unknown name, or an exception thrown inside the
            // target (wrapped as InvocationTargetException), lands in the catch and yields "{}".
            // Example: CallSDK("GetChannel", "{}") on SDKGataCHAndroid returns {"result":...} as
            // text.
            Method func = getClass().getDeclaredMethod(sdkFuncName, JSONObject.class);
            JSONObject jsonRet = (JSONObject)func.invoke(this, jsonParam);

            // Most subclass methods return null because their real result arrives later through
            // CallLua, so the caller gets "{}" at once.
            if(jsonRet != null) {
                return jsonRet.toString();
            } else {
                return "{}";
            }
        }catch (Exception e){
            Log.e("SDKBase", String.format("CallSDK Error: %s %s %s", sdk_name, sdkFuncName, e.toString()));
            return "{}";
        }
    }

    //调用Lua
    public void CallLua(String luaFuncName, JSONObject luaFuncParam){
        try {
            // Envelope example:
            // {"sdk_name":"gata","func_name":"initResult","param":{"success":true}}, with the sdk
            // name taken from InitSDK.
            JSONObject jsonData = new JSONObject();
            jsonData.put("sdk_name", sdk_name);
            jsonData.put("func_name", luaFuncName);
            jsonData.put("param", luaFuncParam);

            String sdkData = jsonData.toString();
            Log.i("SDKBase", String.format("CallLua: %s %s %s", sdk_name, luaFuncName, sdkData));
            // UnitySendMessage takes a single string argument, hence the whole envelope is
            // serialized first.
            UnityPlayer.UnitySendMessage("GameEntry", "CallLua", sdkData);
        }catch (JSONException e){
            Log.e("SDKBase", String.format("CallLua Error: %s %s %s", sdk_name, luaFuncName, e.toString()));
        }
    }

    //上报错误
    public void CatchError(String type, Exception e){
        try {
            e.printStackTrace();
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", type);

            //捕获完整异常堆栈
            StringWriter sw = new StringWriter();
            // The first printStackTrace goes to the log; this second one captures the full stack
            // as text, so the err field holds every frame and not just the message.
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            jsonData.put("err", sw.toString());
            sw.close();
            pw.close();

            String sdkData = jsonData.toString();
            Log.i("SDKBase", String.format("CatchError: %s %s", sdk_name, sdkData));
            UnityPlayer.UnitySendMessage("GameEntry", "CatchError", sdkData);
        }catch (Exception e1){
            Log.e("SDKBase", String.format("CatchError Error: %s %s %s", sdk_name, e1.toString(), e1.getStackTrace()));
        }
    }

    /**
     * Flattens only one level: each value is read with getString, which turns non-string values
     * into text. Example: {"eventName":"buy","count":3} gives {eventName=buy, count=3}, with "3" a
     * String, and a nested object becomes its JSON text.
     */
    public static HashMap<String,String> JsonToMapString(JSONObject jsonobj) throws  JSONException{
        HashMap<String, String> map = new HashMap<>();
        Iterator keyIter = jsonobj.keys();
        while (keyIter.hasNext()){
            String key = (String) keyIter.next();
            map.put(key, jsonobj.getString(key));
        }

        return map;
    }

    public static HashMap<String,Object> JsonToMapTree(JSONObject jsonobj) throws JSONException{
        HashMap<String, Object> ret = new HashMap<>();

        if(jsonobj != JSONObject.NULL){
            ret = _ToMap(jsonobj);
        }

        return ret;
    }

    /**
     * Recursive: a nested JSONObject becomes a HashMap, and a JSONArray becomes an ArrayList
     * through JsonToArray. Scalars are stored unchanged, and this method and JsonToArray call each
     * other for any depth.
     */
    public static HashMap<String,Object> _ToMap(JSONObject jsonobj) throws  JSONException{
        HashMap<String, Object> map = new HashMap<>();

        Iterator keyIter = jsonobj.keys();
        while (keyIter.hasNext()){
            String key = (String) keyIter.next();

            Object value = jsonobj.get(key);
            if (value instanceof JSONArray) {
                value = JsonToArray((JSONArray)value);
            }else if (value instanceof JSONObject){
                value = _ToMap((JSONObject) value);
            }

            map.put(key, value);
        }

        return map;
    }

    /**
     * Same conversion as _ToMap for array elements, keeping element order by index.
     */
    public static ArrayList<Object> JsonToArray(JSONArray jsonArray)  throws JSONException{
        ArrayList<Object> ret = new ArrayList<>();
        for (int i=0; i<jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof  JSONArray) {
                value = JsonToArray((JSONArray)value);
            }else if (value instanceof JSONObject){
                value = _ToMap((JSONObject) value);
            }

            ret.add(value);
        }

        return ret;
    }

    /**
     * Every element must already be a JSON string; a number such as 5 makes the cast throw
     * ClassCastException, which is not a JSONException.
     */
    public static ArrayList<String> JsonToArrayString(JSONArray jsonArray)  throws JSONException{
        ArrayList<String> ret = new ArrayList<>();
        for (int i=0; i<jsonArray.length(); i++) {
            ret.add((String)jsonArray.get(i));
        }

        return ret;
    }

    /* activity interface */
    public void onResume(){}
    /**
     * Empty defaults, so a subclass overrides only the hooks it needs; SDKGaeaTWAndroid overrides
     * just onActivityResult.
     */
    public void onPause(){}
    public  void onDestroy(){}
    public void onStart(){}
    public  void onStop(){}
    public  void onRestart(){}
    public  void onLowMemory(){}
    public  void onTrimMemory(int level){}
    public  void onNewIntent(Intent i){}
    public  void onSaveInstanceState(Bundle b){}
    public  void onConfigurationChanged(Configuration c){}
    public  void onActivityResult(int request, int result, Intent data){}
}
