/*
 * Turns a parameter map into the gateway signature. genGatewaySign signs a page request from its
 * token alone, and Utils.genSignFamily calls sign directly with every request parameter.
 */
package com.zaldanor.qinziparent.familyExtension.utils;

import com.zaldanor.qinziparent.util.MD5Util;
import com.zaldanor.qinziparent.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭延伸网关的签名，与util.Utils.genSign同一算法：
 * 参数按名字排序，拼成"timestamp=时间戳&名=值&…&randomStr=随机串"，转小写再倒序，
 * 签名为MD5(时间戳 + 该串 + 随机串)，32位小写十六进制。
 */
public class SignUtil {

    /**
     * 网关页面的签名，参数只有signToken：
     * MD5(timestamp + reverse(lower("timestamp=" + timestamp + "&signToken=" + signToken + "&randomStr=" + randomStr)) + randomStr)
     */
    public static String genGatewaySign(String signToken, long timestamp, String randomStr) {
        Map<String, String> params = new HashMap<>();
        params.put("signToken", signToken);
        return sign(timestamp, params, randomStr);
    }

    /**
     * 按上面的算法给params签名（params不含timestamp、randomStr和签名本身）
     */
    static String sign(long timestamp, Map<String, String> params, String randomStr) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order is case-sensitive, so uppercase letters sort before lowercase:
        // "loginType" comes before "signToken", but a key like "Zeta" would come before "abc".
        Collections.sort(keys);
        List<String> paramList = new ArrayList<>();
        paramList.add("timestamp=" + timestamp);
        for (String key : keys) {
            paramList.add(key + "=" + params.get(key));
        }
        paramList.add("randomStr=" + randomStr);
        // Lowercasing happens before hashing, so values that differ only in letter case produce
        // the same signature.
        String s = StringUtils.reverse(StringUtils.lowerCase(StringUtils.join(paramList, "&")));
        return MD5Util.getMD5String(timestamp + s + randomStr);
    }
}
