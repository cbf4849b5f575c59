/*
 * Turns a JSON array of course packages into ZDStruct.CoursePackage entries in babylist, one per
 * element and in order. packageStatus is the only field read as a number. Every class-hour count,
 * attendance-day count, date and time stays as text, so callers must convert values before doing
 * arithmetic. A missing key yields "" for text fields and 0 for packageStatus instead of failing.
 */
package com.zaldanor.qinziparent.data;

import android.content.Context;

import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程包列表
 */
public class Parase_classpackage {
    public List<ZDStruct.CoursePackage> babylist;
    ZDStruct.CoursePackage courase;

    public void parse(Context context, String data) {
        // Reset on every call, so null or empty data gives an empty list rather than null or stale
        // packages.
        babylist=new ArrayList<>();
        if (data != null && !Utils.isempty(data)) {
            try {
                // The top level must be an array; an object here throws at once and the list stays
                // empty.
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A fresh CoursePackage per element keeps entries independent; courase only
                    // ends up holding the last one.
                    courase = new ZDStruct.CoursePackage();
                    courase.id = jsonObject.optString("id");
                    courase.type = jsonObject.optString("type");
                    courase.name = jsonObject.optString("name");
                    courase.surplusValidDate = jsonObject.optString("surplusValidDate");
                    // optInt also converts numeric text, so "2" becomes 2, while a missing or
                    // non-numeric value becomes 0.
                    courase.packageStatus = jsonObject.optInt("packageStatus");
                    // Counts read with optString keep numeric JSON as text, so 12 becomes "12" and
                    // a missing key becomes "".
                    courase.totalClassHour = jsonObject.optString("totalClassHour");
                    courase.presentClassHour = jsonObject.optString("presentClassHour");
                    courase.positiveConsumptionClassHour = jsonObject.optString("positiveConsumptionClassHour");
                    courase.giftConsumptionClassHour = jsonObject.optString("giftConsumptionClassHour");
                    courase.remediationClassHour = jsonObject.optString("remediationClassHour");
                    courase.surplusPresentClassHour = jsonObject.optString("surplusPresentClassHour");
                    courase.unusedClassHour = jsonObject.optString("unusedClassHour");
                    courase.surplusClassHour = jsonObject.optString("surplusClassHour");
                    courase.surplusFormalClassHour = jsonObject.optString("surplusFormalClassHour");
                    // The attendance-day fields read their matching keys, in the same way as the
                    // class-hour fields above.
                    courase.attendanceDay = jsonObject.optString("attendanceDay");
                    courase.giftAttendanceDay = jsonObject.optString("giftAttendanceDay");
                    courase.positiveConsumptionAttendanceDay = jsonObject.optString("positiveConsumptionAttendanceDay");
                    courase.giftConsumptionAttendanceDay = jsonObject.optString("giftConsumptionAttendanceDay");
                    courase.surplusPresentAttendanceDay = jsonObject.optString("surplusPresentAttendanceDay");
                    courase.unusedAttendanceDay = jsonObject.optString("unusedAttendanceDay");
                    courase.surplusAttendanceDay = jsonObject.optString("surplusAttendanceDay");
                    courase.surplusFormalAttendanceDay = jsonObject.optString("surplusFormalAttendanceDay");
                    courase.packageValidDate = jsonObject.optString("packageValidDate");
                    courase.presentMonth = jsonObject.optString("presentMonth");
                    // The effective start and end times are copied as raw strings with no format
                    // checks, so callers must parse them before comparing them.
                    courase.ueffectiveStartTime = jsonObject.optString("ueffectiveStartTime");
                    courase.ueffectiveEndTime = jsonObject.optString("ueffectiveEndTime");
                    babylist.add(courase);
                }
            } catch (JSONException e) {
                // A non-object element throws from getJSONObject; packages before it stay in
                // babylist and later ones are dropped.
                e.printStackTrace();
            }
        }

    }
}
