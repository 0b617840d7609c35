/*
 * Plain Dialog subclass that only passes the context and theme id to Dialog.
 */
package com.welbetec.gaeagame.base.android.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 登录界面的对话框 (主题如 Translucent_NoTitle)
 */
public class MainDialog extends Dialog {
    public MainDialog(Context context, int theme) {
        super(context, theme);
    }
}
