package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Session start or end (19). */
public class CycleBean extends BaseBean {
}
