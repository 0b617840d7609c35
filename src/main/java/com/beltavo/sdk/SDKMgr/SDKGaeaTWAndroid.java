/*
 * Connects the game to the GaeaGame SDK. InitSDK asks for external-storage read and write
 * permissions and starts GaeaGame.init once they are granted. The other public methods are reached
 * through CallSDK by name: each reads its arguments from the JSON param and starts a GaeaGame
 * call, then returns null. Results arrive later in SDK listeners, which wrap them as JSON and send
 * them through CallLua under a per-method name such as gaeaPayResult. A failure while building
 * that JSON goes through CatchError. The init_ok flag, set by a successful init from either path,
 * lets a later init call answer at once instead of initializing again.
 */
package com.beltavo.sdk.SDKMgr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaInitCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.IGaeaPayCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaProductCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaShareCallbackListener;
import com.welbetec.gaeagame.base.permission.PermissionListener;
import com.welbetec.gaeagame.base.permission.PermissionsUtil;

import java.io.File;

import org.json.JSONObject;

/*
SDK参数： 无
*/
public class SDKGaeaTWAndroid extends SDKBase {
    /**
     * Set to true only in a GaeaGame init success callback, started either by InitSDK or by init;
     * nothing here sets it back to false.
     */
    boolean init_ok = false;

    public SDKGaeaTWAndroid(){
    }

    @Override
    public void InitSDK(String sdkName, JSONObject sdkConfig, final Activity a) throws Exception {
        super.InitSDK(sdkName, sdkConfig, a);

        //先请求读写SD卡权限，通过后初始化SDK
        PermissionsUtil.requestPermission(a, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                GaeaGame.init(a, new IGaeaInitCallbackListener() {
                    @Override
                    public void onSuccess(String message) {
                        init_ok = true;
                    }
                    
                    @Override
                    public void onFail(int code, String message) {
                    
                    }
                });
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // finish followed by System.exit(0) ends the whole process, not just this
                // activity, when either permission is denied.
                Toast.makeText(a, "授权失败", Toast.LENGTH_LONG).show();
                a.finish();
                System.exit(0);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Replies go to initResult: {success:true, message:"already init"} when init_ok is set;
     * otherwise GaeaGame's outcome, such as {success:false, code, message} on failure. A missing
     * language or gameId throws before any listener is registered, and CallSDK then returns "{}".
     */
    public JSONObject init(JSONObject param) throws Exception{
        if(init_ok){
            try {
                JSONObject _result = new JSONObject();
                _result.put("success", true);
                _result.put("message", "already init");
                CallLua("initResult", _result);
            } catch (Exception e) {
                CatchError("Result", e);
            }
        }else{
            GaeaGame.init(activity, param.getString("language"), param.getString("gameId"), new IGaeaInitCallbackListener() {
                @Override
                public void onSuccess(String message) {
                    try {
                        // The flag is set before the reply is built, so init_ok is true even if
                        // the JSON step throws and only CatchError is reached.
                        init_ok = true;
                        JSONObject _result = new JSONObject();
                        _result.put("success", true);
                        _result.put("message", message);
                        CallLua("initResult", _result);
                    } catch (Exception e) {
                        CatchError("Result", e);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    try {
                        JSONObject _result = new JSONObject();
                        _result.put("success", false);
                        _result.put("code", code);
                        _result.put("message", message);
                        CallLua("initResult", _result);
                    } catch (Exception e) {
                        CatchError("Result", e);
                    }
                }
            });
        }

        return null;
    }

    public JSONObject setLanguage(JSONObject param) throws Exception{
        GaeaGame.setLanguage(activity, param.getString("languageCode"));
        return null;
    }

    public JSONObject showGaeaLoginCenter(JSONObject param) throws Exception{
        // This listener has only onSuccess. The uid is sent under the message key, the login type
        // under type and the extra data under data.
        GaeaGame.showGaeaLoginCenter(activity, new IGaeaLoginCenterListener() {
            @Override
            public void onSuccess(String loginType, String uid, String data) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("type", loginType);
                    _result.put("message", uid);
                    _result.put("data", data);
                    CallLua("showGaeaLoginCenterResult", _result);
                } catch (Exception e) {
                    CatchError("showGaeaLoginCenterResult", e);
                }
            }
        });

        return null;
    }

    public JSONObject gaeaPay(JSONObject param) throws Exception{
        // All six fields must be present in param, or getString throws before the purchase starts.
        // The outcome goes to gaeaPayResult with ret naming the listener method: onSuccess carries
        // the order id, and onError adds code.
        GaeaGame.gaeaPay(activity, param.getString("serverId"), param.getString("roleId"), param.getString("roleLevel"),
                param.getString("gameOrder"), param.getString("productId"), param.getString("payExt"), new IGaeaPayCallbackListener() {
            @Override
            public void onSuccess(String orderId) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onSuccess");
                    _result.put("message", orderId);
                    CallLua("gaeaPayResult", _result);
                } catch (Exception e) {
                    CatchError("gaeaPayResult", e);
                }
            }

            @Override
            public void onCancel(String message) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onCancel");
                    _result.put("message", message);
                    CallLua("gaeaPayResult", _result);
                } catch (Exception e) {
                    CatchError("gaeaPayResult", e);
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onError");
                    _result.put("code", code);
                    _result.put("message", message);
                    CallLua("gaeaPayResult", _result);
                } catch (Exception e) {
                    CatchError("gaeaPayResult", e);
                }
            }
        });

        return null;
    }

    public JSONObject googleProductInfo(JSONObject param) throws Exception{
        // id_list must hold only strings, since JsonToArrayString casts each element; the product
        // data arrives as one string under message.
        GaeaGame.googleProductInfo(activity, JsonToArrayString(param.getJSONArray("id_list")), new IGaeaProductCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onSuccess");
                    _result.put("message", returnValue);
                    CallLua("googleProductInfoResult", _result);
                } catch (Exception e) {
                    CatchError("googleProductInfoResult", e);
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onError");
                    _result.put("code", code);
                    _result.put("message", message);
                    CallLua("googleProductInfoResult", _result);
                } catch (Exception e) {
                    CatchError("googleProductInfoResult", e);
                }
            }
        });

        return null;
    }

    public JSONObject shareFBLink(JSONObject param) throws Exception{
        // Same reply shape as the payment listener: ret names the listener method, and onError
        // adds code.
        GaeaGame.shareFBLink(activity,  param.getString("link"), new IGaeaShareCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onSuccess");
                    _result.put("message", returnValue);
                    CallLua("shareFBLinkResult", _result);
                } catch (Exception e) {
                    CatchError("shareFBLinkResult", e);
                }
            }

            @Override
            public void onCancel(String returnValue) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onCancel");
                    _result.put("message", returnValue);
                    CallLua("shareFBLinkResult", _result);
                } catch (Exception e) {
                    CatchError("shareFBLinkResult", e);
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onError");
                    _result.put("code", code);
                    _result.put("message", message);
                    CallLua("shareFBLinkResult", _result);
                } catch (Exception e) {
                    CatchError("shareFBLinkResult", e);
                }
            }
        });

        return null;
    }

    public JSONObject shareFBPhoto(JSONObject param) throws Exception{
        // decodeFile returns null when the path is missing or is not a decodable image, and that
        // value is passed to GaeaGame unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(param.getString("mediaPath"));
        GaeaGame.shareFBPhoto(activity, bitmap, new IGaeaShareCallbackListener() {
            @Override
            public void onSuccess(String returnValue) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onSuccess");
                    _result.put("message", returnValue);
                    CallLua("shareFBPhotoResult", _result);
                } catch (Exception e) {
                    CatchError("shareFBPhotoResult", e);
                }
            }

            @Override
            public void onCancel(String returnValue) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onCancel");
                    _result.put("message", returnValue);
                    CallLua("shareFBPhotoResult", _result);
                } catch (Exception e) {
                    CatchError("shareFBPhotoResult", e);
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    JSONObject _result = new JSONObject();
                    _result.put("ret", "onError");
                    _result.put("code", code);
                    _result.put("message", message);
                    CallLua("shareFBPhotoResult", _result);
                } catch (Exception e) {
                    CatchError("shareFBPhotoResult", e);
                }
            }
        });

        return null;
    }

    public JSONObject shareFBVideo(JSONObject param) throws Exception{
        File file = new File(param.getString("mediaPath"));
        // getUriForFile needs a FileProvider registered under the authority formed as package name
        // plus ".provider" (for package a.b, a.b.provider) and a file inside its configured paths.
        // Otherwise it throws IllegalArgumentException, and CallSDK returns "{}". No listener is
        // passed, so no result is sent back.
        Uri uri =  FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        GaeaGame.shareFBVideo(activity, uri);

        return null;
    }

    public JSONObject shareInsPhoto(JSONObject param) throws Exception{
        File file = new File(param.getString("mediaPath"));
        // Same content URI construction as shareFBVideo, and likewise no result callback.
        Uri uri =  FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        GaeaGame.shareInsPhoto(activity, uri);

        return null;
    }

    public JSONObject shareInsVideo(JSONObject param) throws Exception{
        File file = new File(param.getString("mediaPath"));
        // Same URI rule as shareFBVideo; only the GaeaGame target call differs.
        Uri uri =  FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        GaeaGame.shareInsVideo(activity, uri);

        return null;
    }

    public JSONObject gaeaAdPlayGame(JSONObject param) throws Exception{
        // All four values are read as strings, so a missing key throws before the SDK call;
        // nothing is reported back.
        GaeaGame.gaeaAdPlayGame(activity, param.getString("eventName"), param.getString("serverID"), param.getString("roleID"), param.getString("level"));

        return null;
    }

    public JSONObject createUserCenter(JSONObject param) throws Exception{
        // Same pattern as gaeaAdPlayGame: four string fields passed straight through, with no
        // callback.
        GaeaGame.createUserCenter(activity,  param.getString("serverId"), param.getString("serverName"), param.getString("roleID"), param.getString("roleName"));

        return null;
    }

    /* activity interface */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result on to GaeaGame with the stored activity, without filtering
        // by request code.
        GaeaGame.gaeaOnActivityResult(activity, requestCode, resultCode, data);
    }
}
