/*
 * Eager singleton holding a public reference to the agreement dialog; the field stays null until
 * some caller assigns it.
 */
package com.welbetec.gaeagame.login;

import android.app.Dialog;

/**
 * 用户协议与隐私政策弹窗; GaeaGameLogin 销毁时关闭它
 */
public class GaeaGameUserAgreementPolicyDialog {
    private static final GaeaGameUserAgreementPolicyDialog INSTANCE = new GaeaGameUserAgreementPolicyDialog();
    public Dialog userAgreementDialog;

    private GaeaGameUserAgreementPolicyDialog() {
    }

    public static GaeaGameUserAgreementPolicyDialog getInstance() {
        return INSTANCE;
    }
}
