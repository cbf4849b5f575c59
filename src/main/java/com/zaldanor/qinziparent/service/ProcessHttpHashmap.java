/*
 * Returns a new, empty, mutable HashMap on every call; the context argument is never read.
 */
package com.zaldanor.qinziparent.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProcessHttpHashmap {
	/**
	 * 处理所有的http 请求参数
	 */
	public static Map<String, Object> ProcessParams(Context context){
		 return new HashMap<String, Object>();
	}
}
