/*
 * Starts GaeaGameGoogleAuthReciveResponseActivity from the given context.
 */
package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.content.Context;
import android.content.Intent;

import com.welbetec.gaeagame.login.authorization.googleplus.GaeaGameGoogleAuthReciveResponseActivity;

/**
 * Google 登录: 打开 GaeaGameGoogleAuthReciveResponseActivity, 它发起 Google 登录并用返回的帐号快速登录
 */
public class GaeaGameBtnGooglePlus {

    public static void googleAuthLogin(Context context) {
        // No new-task flag is set, so the context is expected to be an Activity.
        context.startActivity(new Intent(context, GaeaGameGoogleAuthReciveResponseActivity.class));
    }
}
