package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** Push message received (101) or opened (102). */
public class PushMessageOpenBean extends BaseBean {
}
