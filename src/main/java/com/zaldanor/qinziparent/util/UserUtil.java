/*
 * Reads and writes the logged-in user's session values through the single SharedPerUtil instance:
 * user id, login token, web type, the current child's id, status and school, and the user JSON.
 * getUserInfo maps the stored JSON onto ParentStruct and never returns null. logout blanks the
 * session and current-child values in one pass.
 */
package com.zaldanor.qinziparent.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaldanor.qinziparent.struct.ParentStruct;

/**
 * 登录用户信息工具类。所有值都存放在SharedPerUtil的同一个文件里（qinzi_parent_info），
 * 所以UserUtil.setBBId与SharedPerUtil.getBbId读写的是同一个值。
 */
public class UserUtil {

    /*******用户ID*****************************************************************************************/
    public static String getUserId() {
        return SharedPerUtil.getInstanse().getUserId();
    }

    public static void setUserId(String userId) {
        SharedPerUtil.getInstanse().setUserId(userId);
    }

    /*******登录token*****************************************************************************************/
    public static String getLoginToken() {
        return SharedPerUtil.getInstanse().getLoginToken();
    }

    public static void setLoginToken(String loginToken) {
        SharedPerUtil.getInstanse().setLoginToken(loginToken);
    }

    /*******webType*****************************************************************************************/
    public static String getWebType() {
        return SharedPerUtil.getInstanse().getWebType();
    }

    public static void setWebType(String webType) {
        SharedPerUtil.getInstanse().setWebType(webType);
    }

    /*******当前宝贝的ID*****************************************************************************************/
    public static String getBBId() {
        return SharedPerUtil.getInstanse().getBbId();
    }

    public static void setBBId(String bbId) {
        SharedPerUtil.getInstanse().setBbId(bbId);
    }

    /*******当前宝贝的状态（6为历史会员）*****************************************************************************************/
    public static int getStuStatus() {
        return SharedPerUtil.getInstanse().getStuStatus();
    }

    public static void setStuStatus(int stuStatus) {
        SharedPerUtil.getInstanse().setStuStatus(stuStatus);
    }

    /*******当前宝贝所在的园所ID*****************************************************************************************/
    public static void setSchoolId(String schoolId) {
        SharedPerUtil.getInstanse().setSchoolId(schoolId);
    }

    /*******登录用户的信息（服务器返回的用户JSON）*****************************************************************************************/
    public static void setUserInfo(String userInfoJson) {
        SharedPerUtil.getInstanse().setUserInfo(userInfoJson);
    }

    /**
     * 读取保存的用户JSON。没有保存过（未登录或已退出）时返回一个空的ParentStruct。
     */
    public static ParentStruct getUserInfo() {
        String json = SharedPerUtil.getInstanse().getUserInfo();
        ParentStruct struct = null;
        // Nothing is parsed when no JSON is stored, for example after logout has blanked it.
        if (!TextUtils.isEmpty(json)) {
            // ToEntity returns null for malformed JSON as well, and the fallback below covers that
            // case too.
            struct = JsonUtil.ToEntity(json, ParentStruct.class);
        }
        if (struct == null) {
            // Callers get an object with unset fields instead of null, so getters can be called
            // without a null check, but their values may be empty.
            struct = new ParentStruct();
        }
        return struct;
    }

    /**
     * 退出登录：清除登录用户和当前宝贝的信息。账号和密码（登录页回填用）保留。
     */
    public static void logout(Context context) {
        SharedPerUtil sp = SharedPerUtil.getInstanse();
        // Values are overwritten with "" or 0 rather than removed, so readers afterwards see empty
        // values and not missing keys.
        sp.setUserId("");
        sp.setLoginToken("");
        sp.setWebType("");
        sp.setUserInfo("");
        sp.setBbId("");
        sp.setStuStatus(0);
        sp.setSchoolId("");
        // Child name, head image and quick mark are cleared directly through SharedPerUtil,
        // because UserUtil has no setters for them.
        sp.setBbName("");
        sp.setBbHead("");
        sp.setQuickMark("");
    }
}
