package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Role login or create (1), role logout or level (6); "action" tells which. */
public class LoginBean extends BaseBean {
}
