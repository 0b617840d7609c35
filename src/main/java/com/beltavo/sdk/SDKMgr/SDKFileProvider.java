package com.beltavo.sdk.SDKMgr;

import android.support.v4.content.FileProvider;

//用于通过FileProvider共享本地文件
public class SDKFileProvider extends FileProvider {
}
