/*
 * Immutable value for one login option: three ints set in the constructor and read through
 * getters. It does no resource lookup itself.
 */
package com.welbetec.gaeagame.base.android.model;

/**
 * 登录中心的一个登录方式: 类型, 图标和文字资源 id
 */
public class GaeaLogoImage {
    private final int logoName;
    private final int resourceId;
    private final int textResId;

    public GaeaLogoImage(int logoName, int resourceId, int textResId) {
        this.logoName = logoName;
        this.resourceId = resourceId;
        this.textResId = textResId;
    }

    public int getLogoName() {
        return logoName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getTextResId() {
        return textResId;
    }
}
