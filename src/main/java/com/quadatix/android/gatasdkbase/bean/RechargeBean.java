package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** A recharge (3). */
public class RechargeBean extends BaseBean {
}
