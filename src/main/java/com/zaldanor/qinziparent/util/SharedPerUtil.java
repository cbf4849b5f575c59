/*
 * Keeps the parent app's login data, the selected child's details, server URLs, push settings,
 * version numbers and privacy-consent state in one private SharedPreferences file named
 * qinzi_parent_info. getInstanse creates the object lazily. Its constructor gets the preferences
 * through QinziApplication.getInstance(), so that call must already return the application the
 * first time the store is used. Each getter reads one key with a fixed default (an empty string,
 * 0, true or false). Each setter writes one key, except setHostPath, which writes four, and every
 * setter commits before it returns. The preferences handle is kept in a static field that every
 * accessor reads.
 */
package com.zaldanor.qinziparent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldanor.qinziparent.QinziApplication;

/**
 * 数据保存工具类
 */
public class SharedPerUtil {

    /**
     * Name of the preferences file that holds every key below; changing it makes the app read a
     * new, empty file, and earlier values are no longer read.
     */
    private static final String QINZI_INFO = "qinzi_parent_info";//保存用户信息的文件名
    /**
     * Kept apart from VERSION_CODE_NOTIFY so that the latest known version and the version
     * recorded for the upgrade prompt can differ.
     */
    private static final String VERSION_CODE = "version_code";//保存最新版本号
    private static final String VERSION_CODE_NOTIFY = "version_code_notify";//保存提示升级对话框的版本号
    /**
     * These key strings are the names stored on disk; renaming a constant's value makes values
     * saved under the old name unreachable.
     */
    private static final String USER_NAME = "user_name";//保存用户名
    private static final String USER_PWD = "user_pwd";//保存密码
    private static final String USER_ID = "user_id";//获取用户ID
    /**
     * Unlike most keys, loginToken and webType are camelCase; only the exact string matters, so
     * they must stay as written to find saved values.
     */
    private static final String LOGIN_TOKEN = "loginToken";//登录token
    private static final String WEB_TYPE = "webType";//web type
    private static final String BB_ID = "bb_id";//保存登录宝贝的ID
    /**
     * Stored as an int, unlike the string IDs next to it, so it must be read with getInt; reading
     * this key as a string would fail.
     */
    private static final String STU_STATUS = "stu_status";//保存登录宝贝是否已毕业
    private static final String USER_INFO = "user_info";//保存登录宝贝的详细信息
    private static final String SCHOOL_ID = "school_id";//保存登录宝贝所在的园所
    private static final String BB_NAME = "bb_name";//保存登录宝贝的姓名
    private static final String BB_HEAD = "bb_head";//保存登录宝贝的头像
    private static final String QUICKMARK = "quickMark";//保存登录宝贝的quickMark
    private static final String PUSH_ENABLE = "push_enable";//是否允许推送
    private static final String PUSH_NO_DISTURB = "push_no_disturb";//是否允许免打扰
    private static final String API_PATH = "api_path";//服务器路径
    private static final String API_PATH_FAMILY = "api_path_family";//家人app对应的地址
    private static final String SHARE_PATH = "share_path";//分享用的地址
    private static final String SERVER_H5_PATH = "server_h5_path";//H5服务器路径
    private static final String COMMENT_PRAISE = "comment_praise";//家人app点评好评返回地址
    private static final String COMMENT_BAD = "comment_bad";//家人app点评差评返回地址
    private static final String ABOUTUS = "about_us";//关于我们
    private static final String PRIVACY_STATUS = "privacy_status";//是否已同意隐私协议
    private static final String PRIVACY_VERSION = "privacy_version";//隐私协议版本号
    
    /**
     * Static, so every instance shares this one handle, and each constructor call assigns it
     * again; all the accessors below read it directly.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Public, so new SharedPerUtil() can also be called, and it rebinds the static handle to the
     * same file; it needs the application instance to exist at that moment.
     */
    public SharedPerUtil() {
        sharedPreferences = QinziApplication.getInstance().getApplicationContext().getSharedPreferences(QINZI_INFO, Context.MODE_PRIVATE);
    }

    private static SharedPerUtil instance;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance; every
     * later call returns the cached one.
     */
    public synchronized static SharedPerUtil getInstanse() {
        if (instance == null) {
            instance = new SharedPerUtil();
        }
        return instance;
    }

    /*******最新版本号*****************************************************************************************/
    public int getVersionCode() {
        // Returns 0 when no version has been saved yet.
        return sharedPreferences.getInt(VERSION_CODE, 0);
    }
    /*******最新版本号*****************************************************************************************/

    /*******设置最新版本号*****************************************************************************************/
    public void setVersionCode(int versionCode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_CODE, versionCode);
        // commit writes to disk on the calling thread before returning, so a read made right after
        // sees the new value; every setter here uses the same edit, put, commit sequence.
        editor.commit();
    }

    /*******提示升级对话框的版本号*****************************************************************************************/
    public int getVersionCodeNotify() {
        return sharedPreferences.getInt(VERSION_CODE_NOTIFY, 0);
    }
    /*******提示升级对话框的版本号*****************************************************************************************/

    /*******设置提示升级对话框的版本号*****************************************************************************************/
    public void setVersionCodeNotify(int versionCodeNotify) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_CODE_NOTIFY, versionCodeNotify);
        editor.commit();
    }
    /*******获取用户名*****************************************************************************************/
    public String getUserName() {
        // The default is "", so a user name that was never saved comes back as an empty string
        // rather than null.
        return sharedPreferences.getString(USER_NAME, "");
    }
    /*******获取用户名*****************************************************************************************/

    /*******设置用户名*****************************************************************************************/
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_NAME, userName);
        // On Android, passing null to putString removes the key, so after setUserName(null) this
        // getter returns "" again; the same holds for every string setter here.
        editor.commit();
    }
    /*******获取密码*****************************************************************************************/
    public String getUserPwd() {
        return sharedPreferences.getString(USER_PWD, "");
    }
    /*******获取密码*****************************************************************************************/

    /*******设置密码*****************************************************************************************/
    public void setUserPwd(String userPwd) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_PWD, userPwd);
        editor.commit();
    }

    /*******获取用户ID*****************************************************************************************/
    public String getUserId() {
        return sharedPreferences.getString(USER_ID, "");
    }
    /*******获取用户ID*****************************************************************************************/

    /*******设置用户ID*****************************************************************************************/
    public void setUserId(String userId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    /*******登录的token*****************************************************************************************/
    public String getLoginToken() {
        // Returns "" when no token has been stored, the same as for every other string key.
        return sharedPreferences.getString(LOGIN_TOKEN, "");
    }
    /*******登录的token*****************************************************************************************/

    /*******设置登录的token*****************************************************************************************/
    public void setLoginToken(String loginToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOGIN_TOKEN, loginToken);
        editor.commit();
    }
    /*******获取webType*****************************************************************************************/
    public String getWebType() {
        return sharedPreferences.getString(WEB_TYPE, "");
    }
    /*******获取webType*****************************************************************************************/

    /*******设置webType*****************************************************************************************/
    public void setWebType(String webType) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(WEB_TYPE, webType);
        editor.commit();
    }

    /*******登录宝贝的的信息*****************************************************************************************/
    public String getUserInfo() {
        // The child's details are stored as one string, and any parsing of it is left to the
        // caller.
        return sharedPreferences.getString(USER_INFO, "");
    }
    /*******登录宝贝的的信息*****************************************************************************************/

    /*******设置登录宝贝的信息*****************************************************************************************/
    public void setUserInfo(String userInfo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_INFO, userInfo);
        editor.commit();
    }

    /*******登录宝贝的ID*****************************************************************************************/
    public String getBbId() {
        return sharedPreferences.getString(BB_ID, "");
    }
    /*******登录宝贝是否已毕业*****************************************************************************************/
    public int getStuStatus() {
        // Returns 0 when the status has never been set; the meaning of each stored int is decided
        // by whoever calls setStuStatus.
        return sharedPreferences.getInt(STU_STATUS,0);
    }
    /*******设置登录宝贝的ID*****************************************************************************************/
    public void setBbId(String bbId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BB_ID, bbId);
        editor.commit();
    }
    /*******设置登录宝贝是否已毕业*****************************************************************************************/
    public void setStuStatus(int statusId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(STU_STATUS, statusId);
        editor.commit();
    }
    /*******登录宝贝所在的园所的ID*****************************************************************************************/
    public String getSchoolId() {
        return sharedPreferences.getString(SCHOOL_ID, "");
    }
    /*******登录宝贝的姓名*****************************************************************************************/
    public String getBbName() {
        return sharedPreferences.getString(BB_NAME, "");
    }
    /*******登录宝贝的头像*****************************************************************************************/
    public String getBbHead() {
        return sharedPreferences.getString(BB_HEAD, "");
    }
    /*******获取QUICKMARK*****************************************************************************************/
    public String getQuickMark() {
        return sharedPreferences.getString(QUICKMARK, "");
    }

    /*******设置登录宝贝的头像*****************************************************************************************/
    public void setBbHead(String bbHead) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BB_HEAD, bbHead);
        editor.commit();
    }

    /*******设置QUICKMARK*****************************************************************************************/
    public void setQuickMark(String quickMark) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(QUICKMARK, quickMark);
        editor.commit();
    }
    /*******设置登录宝贝所在的园所的ID*****************************************************************************************/
    public void setSchoolId(String schoolId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SCHOOL_ID, schoolId);
        editor.commit();
    }

    /*******设置登录宝贝的姓名*****************************************************************************************/
    public void setBbName(String bbName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BB_NAME, bbName);
        editor.commit();
    }

    /*******是否允许推送*****************************************************************************************/
    public boolean isPushEnable() {
        // Defaults to true, so push counts as enabled until false is stored with setPushEnable.
        return sharedPreferences.getBoolean(PUSH_ENABLE, true);
    }
    /*******是否允许推送*****************************************************************************************/

    /*******设置是否允许推送*****************************************************************************************/
    public void setPushEnable(boolean bPushEnable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PUSH_ENABLE, bPushEnable);
        editor.commit();
    }
    /*******是否允许免打扰*****************************************************************************************/
    public boolean isPushNoDisturb() {
        // Also defaults to true, so on a fresh install do-not-disturb reads as on.
        return sharedPreferences.getBoolean(PUSH_NO_DISTURB, true);
    }
    /*******设置是否允许免打扰*****************************************************************************************/
    public void setPushNoDisturb(boolean bPushNoDisturb) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PUSH_NO_DISTURB, bPushNoDisturb);
        editor.commit();
    }

    /*******保存服务器路径*****************************************************************************************/
    public void setHostPath(String apiPath,String apiServerH5Path,String apiSharePath,String apiFamilyRedirect) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(API_PATH, apiPath);
        editor.putString(SERVER_H5_PATH, apiServerH5Path);
        editor.putString(SHARE_PATH, apiSharePath);
        editor.putString(API_PATH_FAMILY, apiFamilyRedirect);
        editor.commit();
    }

    /*******获取服务器路径*****************************************************************************************/
    public String getApiPath() {
        // Like the three getters below, it returns "" until setHostPath has stored this path.
        return sharedPreferences.getString(API_PATH, "");
    }

    public String getServerH5Path() {
        return sharedPreferences.getString(SERVER_H5_PATH, "");
    }

    public String getSharePath() {
        return sharedPreferences.getString(SHARE_PATH, "");
    }

    public String getApiPathFamily() {
        return sharedPreferences.getString(API_PATH_FAMILY, "");
    }

    /*******保存家人点评好评返回的路径*****************************************************************************************/
    public void setCommentPraise(String comment) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COMMENT_PRAISE, comment);
        editor.commit();
    }

    /*******获取家人点评好评返回的路径*****************************************************************************************/
    public String getCommentPraise() {
        return sharedPreferences.getString(COMMENT_PRAISE, "");
    }

    /*******保存家人点评差评返回的路径*****************************************************************************************/
    public void setCommentBad(String comment) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COMMENT_BAD, comment);
        editor.commit();
    }

    /*******获取家人点评差评返回的路径*****************************************************************************************/
    public String getCommentBad() {
        return sharedPreferences.getString(COMMENT_BAD, "");
    }

    /*******保存关于我们*****************************************************************************************/
    public void setAboutUs(String aboutus) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ABOUTUS, aboutus);
        editor.commit();
    }

    /*******获取关于我们*****************************************************************************************/
    public String getAboutUs() {
        return sharedPreferences.getString(ABOUTUS, "");
    }

    /*******是否已同意隐私协议*****************************************************************************************/
    public boolean isPrivacyStatus() {
        // Defaults to false, so consent counts as not given until setPrivacyStatus(true) has been
        // stored.
        return sharedPreferences.getBoolean(PRIVACY_STATUS, false);
    }

    public void setPrivacyStatus(boolean privacyStatus) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PRIVACY_STATUS, privacyStatus);
        editor.commit();
    }

    /*******获取隐私协议版本号*****************************************************************************************/
    public String getPrivacyVersion(){
        // The privacy version is stored as a String, unlike the int app version codes, and is ""
        // when it has never been saved.
        return sharedPreferences.getString(PRIVACY_VERSION, "");
    }

    /*******保存隐私协议版本号*****************************************************************************************/
    public void setPrivacyVersion(String privacyVersion){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PRIVACY_VERSION,privacyVersion);
        editor.commit();
    }

}
