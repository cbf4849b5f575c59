/*
 * Gives each caller a fresh empty HashMap for POST parameters, so entries can be added freely;
 * mContext is not read.
 */
package com.zaldanor.qinziparent.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProcessHttpPostParams {
    /**
     * 处理Http Post 请求参数
     */
    public static Map<String, Object> ProcessParams(Context mContext) {
        return new HashMap<String, Object>();
    }
}
