/*
 * Connects the game to the GATAAgent SDK. InitSDK applies the optional SetCollectDeviceInfo config
 * flag and then initializes GATA. Each public method, reached through CallSDK by name, passes
 * fields of its JSON param to one GATAAgent or GATADevice call. Setters and event reporters return
 * null, so the caller gets "{}". The getters return their value as {"result": value} or as a
 * device-info object, which CallSDK sends back as text at once.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;

import com.quadatix.android.gatasdkbase.GATAAgent;
import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;

import org.json.JSONObject;

/*
SDK参数：
{
    "SetCollectDeviceInfo": false,
}
*/
public class SDKGataCHAndroid extends SDKBase {

    public SDKGataCHAndroid(){
    }

    @Override
    public void InitSDK(String sdkName, JSONObject sdkConfig, Activity a) throws Exception {
        super.InitSDK(sdkName, sdkConfig, a);

        // The key is optional; when present, its boolean is applied before initGATA runs. For
        // example, config {"SetCollectDeviceInfo":false} passes false ahead of init.
        if (sdkConfig.has("SetCollectDeviceInfo")){
            GATAAgent.setCollectDeviceInfo(sdkConfig.getBoolean("SetCollectDeviceInfo"));
        }

        //初始化GATA
        GATAAgent.initGATA(a);
    }

    public JSONObject SetCollectDeviceInfo(JSONObject param) throws Exception{
        GATAAgent.setCollectDeviceInfo(param.getBoolean("isGet"));

        return null;
    }

    public JSONObject SetCollectAndroidID(JSONObject param) throws Exception{
        GATAAgent.setCollectAndroidID(param.getBoolean("isGet"));

        return null;
    }

    //是否允许获取地理位置（true，允许，false，不允许）
    public JSONObject SetCanLocation(JSONObject param) throws Exception{
        GATAAgent.setCanLocation(param.getBoolean("canLocation"));

        return null;
    }

    //初始化GATA
    public JSONObject InitGATA(JSONObject param) throws Exception{
        // Calls initGATA again with the stored activity, separate from the call InitSDK already
        // made.
        GATAAgent.initGATA(activity);

        return null;
    }

    //Gaea账号登录
    public JSONObject GaeaLogin(JSONObject param) throws Exception{
        GATAAgent.gaeaLogin(param.getString("userId"));

        return null;
    }

    //创建角色
    public JSONObject RoleCreate(JSONObject param) throws Exception{
        GATAAgent.roleCreate(param.getString("roleId"), param.getString("serverId"));

        return null;
    }

    //角色登录
    public JSONObject RoleLogin(JSONObject param) throws Exception{
        // getInt accepts an int or a numeric string such as "5", and throws on anything else.
        GATAAgent.roleLogin(param.getString("roleId"), param.getString("serverId"), param.getInt("level"));

        return null;
    }

    //角色登出
    public JSONObject RoleLogout(JSONObject param) throws Exception{
        GATAAgent.roleLogout();

        return null;
    }

    //设置等级
    public JSONObject SetLevel(JSONObject param) throws Exception{
        GATAAgent.setLevel(param.getInt("level"));

        return null;
    }

    //注册推送设备Token
    public JSONObject RegistDeviceToken(JSONObject param) throws Exception{
        GATAAgent.registDeviceToken(param.getString("deviceToken"));

        return null;
    }

    //event: 玩家行为
    public JSONObject SetEvent1(JSONObject param) throws Exception{
        GATAAgent.setEvent(param.getString("eventName"));

        return null;
    }

    //event: 带数值的玩家行为
    public JSONObject SetEvent2(JSONObject param) throws Exception{
        GATAAgent.setEvent(param.getString("eventName"), param.getString("value"));

        return null;
    }

    //event: 玩家行为
    public JSONObject SetEvent3(JSONObject param) throws Exception{
        // The whole param becomes the attribute map, eventName included, with every value turned
        // into text. For example, {"eventName":"pay","amount":6} sends {eventName=pay, amount=6}.
        GATAAgent.setEvent(param.getString("eventName"), JsonToMapString(param));

        return null;
    }

    //某个事件开始
    public JSONObject BeginEvent(JSONObject param) throws Exception{
        GATAAgent.beginEvent(param.getString("eventName"));

        return null;
    }

    //某个事件结束
    public JSONObject EndEvent(JSONObject param) throws Exception{
        // Builds the same attribute map as SetEvent3, so eventName is also sent as an attribute.
        GATAAgent.endEvent(param.getString("eventName"), JsonToMapString(param));

        return null;
    }

    //上报错误
    public JSONObject SetError(JSONObject param) throws Exception{
        GATAAgent.setError(param.getString("errorLog"));

        return null;
    }

    //获取SDK版本名称
    public JSONObject GetVersionName(JSONObject param) throws Exception{
        JSONObject ret = new JSONObject();
        // The getters return {"result": value}, which CallSDK serializes straight back to the
        // caller.
        ret.put("result", GATAAgent.getVersionName());
        return ret;
    }

    //获取设置的渠道名称
    public JSONObject GetChannel(JSONObject param) throws Exception{
        JSONObject ret = new JSONObject();
        ret.put("result", GATAAgent.getChannel());
        return ret;
    }

    //获取初始化时设置的APPID
    public JSONObject GetAppId(JSONObject param) throws Exception{
        JSONObject ret = new JSONObject();
        ret.put("result", GATAAgent.getAppId());
        return ret;
    }

    //SDK是否初始化完成
    public JSONObject IsInitialized(JSONObject param) throws Exception{
        JSONObject ret = new JSONObject();
        ret.put("result", GATAAgent.isInitialized());
        return ret;
    }

    //获取设备信息
    public JSONObject GetDeviceInfo(JSONObject param) throws Exception{
        JSONObject ret = new JSONObject();
        ret.put("deviceId", GATADevice.getDeviceId(activity));
        // deviceId1 is the MAC address only when country equals the text of
        // GATACountry.GATA_CHINA; any other value repeats deviceId. A missing country key throws,
        // and the caller gets "{}".
        if(GATAConstant.GATACountry.GATA_CHINA.toString().equals(param.getString("country"))){
            ret.put("deviceId1", GATADevice.getMac(activity));
        }else{
            ret.put("deviceId1", GATADevice.getDeviceId(activity));
        }
        // adId is a static field read at call time, so whatever value it holds then is returned.
        ret.put("deviceId2", GATADevice.adId);
        return ret;
    }
}
