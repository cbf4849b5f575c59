/*
 * Helpers shared by the family-extension screens: login identities for gateway requests, request
 * signing, account ownership of local records, starting downloads, network checks, path and query
 * parsing, dates and file checks. genSignFamily combines UserUtil's login fields, SequenceUtil's
 * tokens and SignUtil's hash into one RequestParams. tongbu rewrites a record's account list
 * through ZhuDouDB and broadcasts a refresh. getNetPath and getLinkPath share resolveFamily. Every
 * emptiness test goes through isempty, which also treats the text "null" as empty.
 */
package com.zaldanor.qinziparent.familyExtension.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestParams;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.DownLoaderManagerMy;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.views.DownRequestCallBackStory;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.util.UserUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 家庭延伸的工具类
 */
public class Utils {

    /**
     * 网络类型：无网络、WIFI（及其它非移动网络）、2G、3G、4G及以上
     */
    private static final int NETWORK_NONE = 200;
    private static final int NETWORK_WIFI = 201;
    private static final int NETWORK_2G = 202;
    private static final int NETWORK_3G = 203;
    private static final int NETWORK_4G = 204;

    /**
     * 点赞、激活、是否点赞时的授权身份：当前登录用户的ID
     */
    public static String getAuthId() {
        return UserUtil.getUserId();
    }

    /**
     * 查询分类和素材时的授权身份：当前登录用户的ID，有当前宝贝时再加上宝贝的ID，用","分隔
     */
    public static String getAuthIds() {
        String ids = UserUtil.getUserId();
        String bbId = UserUtil.getBBId();
        // isempty also rejects the text "null", so a baby id stored as that string is left out.
        // User 12 with baby 34 gives "12,34"; with no baby it gives just "12".
        if (!isempty(bbId)) {
            ids = ids + "," + bbId;
        }
        return ids;
    }

    /**
     * 家庭延伸网关请求的参数和签名。与util.Utils.genSign一样加入登录信息（loginUserIdNew、loginType、platformType、
     * 有值时的loginToken和webType），再加上timestamp、signToken（SequenceUtil.getUUID）、
     * randomStr（SequenceUtil.getUpperCaseUUID），签名放在gatewaySign里，算法见SignUtil
     * （signToken与其它参数一起排序参与签名）。
     */
    public static RequestParams genSignFamily(Map<String, Object> content) {
        // A null map yields empty, unsigned params with no login fields.
        if (content == null) {
            return new RequestParams();
        }
        // These are written into the caller's own map, so the caller sees the added login fields
        // afterwards and a reused map keeps them.
        content.put("loginUserIdNew", UserUtil.getUserId());
        content.put("loginType", 2);
        content.put("platformType", 1);
        if (!TextUtils.isEmpty(UserUtil.getLoginToken())) {
            content.put("loginToken", UserUtil.getLoginToken());
        }
        if (!TextUtils.isEmpty(UserUtil.getWebType())) {
            content.put("webType", UserUtil.getWebType());
        }

        long timestamp = System.currentTimeMillis();
        // signToken goes both into the signed map and into the request. randomStr and timestamp go
        // into the request and frame the signed string instead.
        String signToken = SequenceUtil.getUUID();
        String randomStr = SequenceUtil.getUpperCaseUUID();

        RequestParams params = new RequestParams();
        Map<String, String> signParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : content.entrySet()) {
            // Every value is turned into a string and null becomes "", because the server must
            // receive exactly the text that was signed; for example, loginType 2 becomes "2".
            String value = (entry.getValue() != null ? entry.getValue() : "") + "";
            signParams.put(entry.getKey(), value);
            params.put(entry.getKey(), value);
        }
        signParams.put("signToken", signToken);

        // timestamp is passed as a long, and its decimal form must equal the one SignUtil puts
        // into the signed string.
        params.put("timestamp", timestamp);
        params.put("signToken", signToken);
        params.put("randomStr", randomStr);
        params.put("gatewaySign", SignUtil.sign(timestamp, signParams, randomStr));
        return params;
    }

    /**
     * 下载记录、播放记录所属的账号：当前登录用户的ID，未登录时为"public"
     */
    public static String getUserAccount(Context context) {
        String userId = UserUtil.getUserId();
        // Records made while logged out are owned by "public", so they stay separate from every
        // user's records.
        return isempty(userId) ? "public" : userId;
    }

    /**
     * 把别的账号下载的记录同步给当前账号：当前账号加到记录的账号前面（"#"分隔），并通知列表刷新
     */
    public static void tongbu(Context context, ZhuDouDB db, ZDStruct.DownloadStruct struct) {
        String account = getUserAccount(context);
        // The new owner goes first: account 12 added to "public" gives "12#public". The account
        // list is not checked for repeats, so calling this twice for the same account adds it
        // twice.
        struct.userAccount = isempty(struct.userAccount) ? account : account + "#" + struct.userAccount;
        db.UpdateDownloadColumnsListInfoData(struct, context);
        Intent intent = new Intent();
        // Receivers listening on this action refresh when the "action" extra is "updateview".
        // Constant's animation broadcasts use the same action.
        intent.setAction("com.zaldanor.qinziparent");
        intent.putExtra("action", "updateview");
        context.sendBroadcast(intent);
    }

    /**
     * 下载一个音频：有网络时交给DownLoaderManagerMy下载，callBack接收进度，再刷新列表；没有网络时提示。
     */
    public static void showAddPopMusic(Context context, ZDStruct.ParentCCStruct struct,
                                       DownRequestCallBackStory callBack, BaseAdapter adapter) {
        // The network is checked before the download manager is called, so nothing is started and
        // no callback runs while offline.
        if (!isNetworkAvailable(context)) {
            com.zaldanor.qinziparent.util.Utils.ShowToast(context, "没有可用网络！");
            return;
        }
        DownLoaderManagerMy.getInstance().startdownnormal(context, struct, callBack);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 当前网络：200无网络，201WIFI（及其它非移动网络），202为2G，203为3G，204为4G及以上
     */
    public static int GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as none here, while isNetworkAvailable counts
        // it as available.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any transport that is not mobile, such as Wi-Fi or Ethernet, is reported as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            // LTE, 5G, unknown and any unlisted subtype end up here, so the result is 4G unless
            // the subtype appears above.
            default:
                return NETWORK_4G;
        }
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * 网关返回的资源路径（图片、音频、歌词）转成地址：带协议的原样返回，相对路径按SvrInfo.SERVER_API_PATH_FAMILY解析；
     * 空格和非ASCII字符（如中文文件名）按UTF-8转义。空路径返回""。
     */
    public static String getNetPath(String path) {
        String url = resolveFamily(path);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII other than space (0x21–0x7E) passes through unchanged, including
            // '%', '?' and '#', so text that is already escaped is not escaped twice.
            if (c > 0x20 && c < 0x7f) {
                builder.append(c);
            } else {
                int end = i + 1;
                // When c starts a surrogate pair, the next character is taken too, so an emoji
                // becomes its four UTF-8 bytes.
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    // For example, a space becomes %20 and '中' becomes %E4%B8%AD. The b & 0xff
                    // keeps bytes above 0x7F from printing as negative numbers.
                    builder.append('%').append(String.format("%02X", b & 0xff));
                }
                // The loop's i++ then moves past the encoded character or pair.
                i = end - 1;
            }
        }
        return builder.toString();
    }

    /**
     * 网关返回的页面链接（素材页、分享页）转成地址：带协议的原样返回，相对路径按SvrInfo.SERVER_API_PATH_FAMILY解析。
     * 空链接返回""。
     */
    public static String getLinkPath(String link) {
        return resolveFamily(link);
    }

    private static String resolveFamily(String path) {
        if (isempty(path)) {
            return "";
        }
        path = path.trim();
        // Any string containing "://" counts as absolute and is returned after trimming.
        if (path.contains("://")) {
            return path;
        }
        try {
            return new URL(new URL(SvrInfo.SERVER_API_PATH_FAMILY), path).toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * 地址里"?"后面（没有"?"时整串）的参数：a=1&b=2 得到 {a=1, b=2}，值按UTF-8解码
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new HashMap<>();
        if (url == null) {
            return map;
        }
        int index = url.indexOf('?');
        String query = index >= 0 ? url.substring(index + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty name ("=x") are skipped; "a=" keeps an empty
            // value.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            try {
                // URLDecoder also turns '+' into a space. A malformed escape such as "%G1" leaves
                // the raw value in place.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // 保留原值
            }
            // When a name repeats, its last value wins.
            map.put(key, value);
        }
        return map;
    }

    /**
     * 日期，"yyyy-MM-dd"
     */
    public static String getcTimedate(long time) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe. The
        // device's time zone decides which day is returned.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 两个ID是否相同（都为null也算相同）
     */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 应用是否在后台（进程不在前台）
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package is checked. If it isn't in the list, or the
            // list is unavailable, the app is treated as being in the foreground.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 文件是否存在
     */
    public static boolean getFilesExist(String path) {
        return new File(path).exists();
    }

    /**
     * 目录dir下的文件name是否存在
     */
    public static boolean getFilesExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * 删除文件
     */
    public static void deleteFileFromSDcard(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * null、""和"null"都算空
     */
    public static boolean isempty(String str) {
        // The check is case-sensitive: "NULL" and strings of only whitespace are not treated as
        // empty.
        return str == null || str.equals("") || str.equals("null");
    }
}
