package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** An error the game reported or a crash (400). */
public class ErrBean extends BaseBean {
}
