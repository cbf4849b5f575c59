/*
 * Turns a JSON array of baby objects into BabyStruct entries in babylist, one per array element,
 * in array order.
 */
package com.zaldanor.qinziparent.data;

import android.content.Context;

import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝列表
 */
public class Parase_Babylist {
    public List<BabyStruct> babylist;
    BabyStruct baby;

    public void parse(Context context, String data) {
        // The list is reset on every call, even for null or empty input, so callers always get a
        // list, possibly empty, and never stale entries.
        babylist=new ArrayList<>();
        if (data != null && !Utils.isempty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject= jsonArray
                            .getJSONObject(i);
                    // A new BabyStruct is made for each element, so entries are not shared; the
                    // baby field just ends up pointing at the last one.
                    baby=new BabyStruct();
                    baby.setId(jsonObject.optString("id"));
                    baby.setStuStatus(jsonObject.optInt("stuStatus"));
                    baby.setName(jsonObject.optString("name"));
                    // In this array form the profile image comes from "headPortrait", not
                    // "avatar".
                    baby.setAvatar(jsonObject.optString("headPortrait"));
                    baby.setQuickMark(jsonObject.optString("quickMark"));
                    baby.setParentsId(jsonObject.optString("parentsId"));
                    baby.setAffiliationRelation(jsonObject.optString("affiliationRelation"));
                    baby.setSchoolName(jsonObject.optString("schoolName"));
                    baby.setSchoolId(jsonObject.optString("schoolId"));
                    baby.setBirthdayDate(jsonObject.optString("birthdayDate"));
                    baby.setCreateTime(jsonObject.optString("createTime"));
                    baby.setUpdateTime(jsonObject.optString("updateTime"));
                    baby.setVersion(jsonObject.optInt("version"));
                    baby.setSex(jsonObject.optString("sex"));
                    // isMember falls back to false when the key is missing or is not boolean-like.
                    baby.setMember(jsonObject.optBoolean("isMember"));
                    babylist.add(baby);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
