/*
 * Helpers run after a login. They map the server's data JSON to a GaeaUserEntityRq, save an
 * account row through the shared GaeaGameDBDao, and show a toast near the top or an alert with
 * only an OK button. Saving uses GaeaGame.CONTEXT, so that must be set before it is called.
 */
package com.welbetec.gaeagame.base.gaeagameaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;

import org.json.JSONObject;

/**
 * 登录成功后的帐号处理: 解析, 本机保存, 提示
 */
public class GaeaGameAccountManager {
    /**
     * 登录接口的 data 转成帐号 (guid, loginAccount, account_type)
     */
    public static GaeaUserEntityRq dataToUser(JSONObject data) {
        GaeaUserEntityRq user = new GaeaUserEntityRq();
        // optString returns "" for a missing key, so name and type are never null. Only these two
        // fields are filled; the rest stay null.
        user.setName(data.optString("loginAccount"));
        user.setType(data.optString("account_type"));
        return user;
    }

    public static void saveDataToSql(String type, String account, String name, String pwd, String accountType, String interfaceName) {
        // Follows the key rule of saveGaeaAccount: a second save with the same type and name
        // replaces the first.
        GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).saveGaeaAccount(type, account, name, pwd, accountType, interfaceName);
    }

    /**
     * 登录提示, 显示在屏幕上方, 偏移 xOffset, yOffset
     */
    public static void showLoginToast(Context context, String text, int xOffset, int yOffset) {
        // With a null context no toast is made.
        if (context == null) return;
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Anchored at the top and centred horizontally; the offsets, in pixels, move it from
        // there.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }

    /**
     * 设备 id 无效, 不能快速登录
     */
    public static void accountShowAlert(Context context) {
        if (context == null) return;
        // A null click listener means OK only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(GaeaGameStringUtil.resIdtoString(context, "account_alert"))
                .setPositiveButton(GaeaGameStringUtil.resIdtoString(context, "dialog_ok"), null)
                .show();
    }
}
