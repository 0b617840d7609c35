package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** The push device token (100). */
public class DeviceTokenBean extends BaseBean {
}
