package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Task begun (4) or completed (5). */
public class TaskBean extends BaseBean {
}
