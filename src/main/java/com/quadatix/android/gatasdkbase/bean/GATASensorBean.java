package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** A system snapshot: memory, battery, location when allowed (31). */
public class GATASensorBean extends BaseBean {
}
