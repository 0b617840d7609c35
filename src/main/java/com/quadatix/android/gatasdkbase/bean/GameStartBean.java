package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** App launch (0). */
public class GameStartBean extends BaseBean {
}
