/*
 * Models one baby's profile as a Serializable bean and keeps a single shared instance in a static
 * field. getLoginStatus lazily creates that instance and hands the same object to every caller, so
 * setter calls made anywhere are seen everywhere. setBaby swaps in a different object. The two
 * static fields are not serialized with an instance.
 */
package com.zaldanor.qinziparent.struct;

import android.content.Context;

import java.io.Serializable;

public class BabyStruct implements Serializable {

    /**
     * Holds the application context rather than the one passed in, so the static reference does
     * not pin a shorter-lived context such as an Activity. It is overwritten on every
     * getLoginStatus call.
     */
    private static Context mContext;
    private static BabyStruct mBabyStruct;

    private String id;
    private String name;
    private String avatar;
    private String parentsId;
    private String affiliationRelation;
    private String schoolId;
    private String schoolName;
    private String birthdayDate;
    private String createTime;
    private String updateTime;
    private int version;
    private String sex;
    /**
     * Defaults to false until setMember is called; its accessors are isMember and setMember rather
     * than get/set.
     */
    private boolean isMember;
    private int stuStatus;
    private String quickMark;

    /**
     * Overwrites the stored context first, even with null, and then creates an empty instance only
     * when none is held. The new instance's fields start at null, 0 or false.
     */
    public static BabyStruct getLoginStatus(Context mContext) {
        BabyStruct.mContext = mContext == null ? null : mContext.getApplicationContext();
        if (mBabyStruct == null) {
            mBabyStruct = new BabyStruct();
        }
        return mBabyStruct;
    }

    /**
     * Replaces the shared instance, but references that callers already obtained keep pointing at
     * the old object. Passing null makes the next getLoginStatus call create a fresh empty
     * instance.
     */
    public static void setBaby(BabyStruct mBaby) {
        BabyStruct.mBabyStruct = mBaby;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getParentsId() {
        return parentsId;
    }

    public String getAffiliationRelation() {
        return affiliationRelation;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getVersion() {
        return version;
    }

    public String getSex() {
        return sex;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public void setAffiliationRelation(String affiliationRelation) {
        this.affiliationRelation = affiliationRelation;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public int getStuStatus() {
        return stuStatus;
    }

    public void setStuStatus(int stuStatus) {
        this.stuStatus = stuStatus;
    }

    public String getQuickMark() {
        return quickMark;
    }

    public void setQuickMark(String quickMark) {
        this.quickMark = quickMark;
    }
}
