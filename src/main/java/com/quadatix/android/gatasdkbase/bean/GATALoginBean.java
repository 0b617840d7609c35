package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Gaea account login (21). */
public class GATALoginBean extends BaseBean {
}
