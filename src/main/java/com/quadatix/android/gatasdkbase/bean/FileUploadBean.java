package com.quadatix.android.gatasdkbase.bean;

import com.quadatix.android.gatasdkbase.bean.base.BaseBean;

/** A file report (401). */
public class FileUploadBean extends BaseBean {
}
