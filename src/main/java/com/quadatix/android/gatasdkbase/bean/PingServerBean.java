package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** The network the device is on, when it changes (20). */
public class PingServerBean extends BaseBean {
}
