package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** A game event (10), with a value (301), or with parameters, begun or ended (22). */
public class MyEventBean extends BaseBean {
}
