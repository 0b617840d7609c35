package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Currency gained (13), lost (14) or set (15). */
public class CoinBean extends BaseBean {
}
