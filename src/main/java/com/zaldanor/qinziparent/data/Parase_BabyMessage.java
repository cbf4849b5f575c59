/*
 * Turns one JSON object string into a BabyStruct kept in the public baby field.
 */
package com.zaldanor.qinziparent.data;

import android.content.Context;

import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得宝贝信息
 */
public class Parase_BabyMessage{

   public BabyStruct baby;
    public void parse(Context context, String data) {
        // On null or empty input nothing happens and baby keeps its earlier value, or null if
        // parse never succeeded.
        if(data!=null && !Utils.isempty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Missing keys do not fail: optString gives "" and optInt gives 0. The profile
                // image is read from "avatar" here.
                baby = new BabyStruct();

                baby.setId(jsonObject.optString("id"));
                baby.setStuStatus(jsonObject.optInt("stuStatus"));
                baby.setName(jsonObject.optString("name"));
                baby.setAvatar(jsonObject.optString("avatar"));
                baby.setQuickMark(jsonObject.optString("quickMark"));
                baby.setParentsId(jsonObject.optString("parentsId"));
                baby.setAffiliationRelation(jsonObject.optString("affiliationRelation"));
                baby.setBirthdayDate(jsonObject.optString("birthdayDate"));
                baby.setCreateTime(jsonObject.optString("createTime"));
                baby.setUpdateTime(jsonObject.optString("updateTime"));
                baby.setVersion(jsonObject.optInt("version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
