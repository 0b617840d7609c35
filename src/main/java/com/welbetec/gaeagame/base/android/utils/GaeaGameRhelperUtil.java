package com.welbetec.gaeagame.base.android.utils;

import com.facebook.FaceBookRhelperUtil;

/**
 * 按名字取资源 id; 查找本身用 FaceBookRhelperUtil 的 (getDrawableResIDByName, getStringResIDByName ...)
 */
public class GaeaGameRhelperUtil extends FaceBookRhelperUtil {
}
