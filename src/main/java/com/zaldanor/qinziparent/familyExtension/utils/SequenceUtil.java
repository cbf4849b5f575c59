/*
 * Random UUIDs with the dashes removed, in lowercase or uppercase; Utils.genSignFamily takes one
 * of each per request.
 */
package com.zaldanor.qinziparent.familyExtension.utils;

import java.util.Locale;
import java.util.UUID;

/**
 * 随机序列：去掉"-"的UUID（32位十六进制）
 */
public class SequenceUtil {

    /**
     * 小写的UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 大写的UUID
     */
    public static String getUpperCaseUUID() {
        return getUUID().toUpperCase(Locale.ROOT);
    }
}
