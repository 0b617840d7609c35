package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Reachability of the hosts a network check was given (32). */
public class CheckNetworkStatusBean extends BaseBean {
}
