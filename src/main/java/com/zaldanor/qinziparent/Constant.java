package com.zaldanor.qinziparent;

/**
 * 常量
 */
public class Constant {

    /**
     * 升级安装包的保存目录（外部存储根目录下）
     */
    public static final String QINZI_APK_PATH = "/qinziparent/apk";
}
