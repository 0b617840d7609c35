/*
 * Receives which button of GaeaGameUtil.showTipsDialog was tapped.
 */
package com.welbetec.gaeagame.base.android;

/**
 * 提示框按钮回调
 */
public interface IGaeaDialogListener {
    void clickPositiveCallback();

    void clickNegativeCallback();
}
