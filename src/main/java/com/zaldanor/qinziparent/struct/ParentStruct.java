package com.zaldanor.qinziparent.struct;

import java.util.List;

/**
 * The logged-in parent. UserUtil keeps the "data" text of the login replies (login,
 * verifyCodeLogin, authorizeLogin, register's login) and of usermessage, and maps it with Gson.
 * Activity_MyData also fills one in code for updateusermessage, with a local image path as avatar
 * and the area codes picked.
 */
public class ParentStruct {

    private String id;
    private String loginToken;
    private String webType;
    private String phoneNum;
    private String nickName;
    private String name;
    /** "1" male, "2" female */
    private String sex;
    private String birthdayDate;
    private String avatar;
    private String province;
    private String city;
    private String region;
    private String provinceCode;
    private String cityCode;
    private String regionCode;
    /** the bound third-party (WeChat) identities; empty when none */
    private List<AuthorizationsBean> authorizations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getWebType() {
        return webType;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public List<AuthorizationsBean> getAuthorizations() {
        return authorizations;
    }

    public static class AuthorizationsBean {

        /** the binding's id, which unbindAuth sends */
        private String bindId;

        public String getBindId() {
            return bindId;
        }
    }
}
