package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Item purchased (16), got (17) or consumed (18). */
public class ItemBean extends BaseBean {
}
