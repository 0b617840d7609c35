package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** The installed apps (30). */
public class AppListBean extends BaseBean {
}
