/*
 * Turns one activity JSON object into a ZDStruct.Activitys kept in the public baby field. It
 * copies more fields than the list parser, including both charges, the class-hour deduction, the
 * contact phone and the coordinates.
 */
package com.zaldanor.qinziparent.data;

import android.content.Context;

import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class Parase_activityDetail {

   public ZDStruct.Activitys baby;
    public void parse(Context context, String data) {
        // Null or empty input leaves baby unchanged.
        if(data!=null && !Utils.isempty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Every field is read with optString, so numbers arrive as their text (12 becomes
                // "12") and missing keys as "".
                baby = new ZDStruct.Activitys();
                baby.id=jsonObject.optString("id");
                baby.name=jsonObject.optString("name");
                baby.pushPlace=jsonObject.optString("pushPlace");
                // The key text must match the server's key exactly, spelling included, or the
                // field silently becomes "".
                baby.participationObjecct=jsonObject.optString("participationObjecct");
                baby.deductionClassHour=jsonObject.optString("deductionClassHour");
                baby.vipCharge=jsonObject.optString("vipCharge");
                baby.nonMemberCharge=jsonObject.optString("nonMemberCharge");
                baby.publicityImage=jsonObject.optString("publicityImage");
                baby.activityBeginDate=jsonObject.optString("activityBeginDate");
                baby.activityEndDate=jsonObject.optString("activityEndDate");
                baby.isApply=jsonObject.optString("isApply");
                baby.province=jsonObject.optString("province");
                baby.city=jsonObject.optString("city");
                baby.region=jsonObject.optString("region");
                baby.address=jsonObject.optString("address");
                baby.activityDetails=jsonObject.optString("activityDetails");
                baby.issue=jsonObject.optString("issue");
                baby.adminUserId=jsonObject.optString("adminUserId");
                baby.createTime=jsonObject.optString("createTime");
                baby.updateTime=jsonObject.optString("updateTime");
                baby.versionid=jsonObject.optString("versionid");
                baby.status=jsonObject.optString("status");
                baby.contractPhone=jsonObject.optString("contractPhone");
                // Longitude and latitude are kept as strings; callers must parse them before any
                // map or distance use.
                baby.longitude=jsonObject.optString("longitude");
                baby.latitude=jsonObject.optString("latitude");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
