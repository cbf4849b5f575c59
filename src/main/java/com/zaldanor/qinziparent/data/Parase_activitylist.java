/*
 * Parses one page of activities. Paging numbers come from the top-level object, and each element
 * of its "list" array becomes a ZDStruct.Activitys in babylist. List entries get a subset of the
 * detail parser's fields. Charges, class-hour deduction, contact phone and coordinates are not set
 * here, so screens needing them must use the detail parse.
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
 * 活动列表
 */
public class Parase_activitylist {
    public List<ZDStruct.Activitys> babylist;
    ZDStruct.Activitys baby;

    public int pageNo;
    public int prevPageNo;
    public int nextPageNo;
    public int pageSize;
    public int sumCount;
    public int totalPage;

    public void parse(Context context, String data) {
        // Reset on every call so callers never see items from an earlier page, even when data is
        // empty.
        babylist = new ArrayList<>();
        if (data != null && !Utils.isempty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Paging values fall back to 0 when missing; they are read before the list, so
                // they survive a failure in the list part.
                pageNo = jsonObject.optInt("pageNo");
                prevPageNo = jsonObject.optInt("prevPageNo");
                nextPageNo = jsonObject.optInt("nextPageNo");
                pageSize = jsonObject.optInt("pageSize");
                sumCount = jsonObject.optInt("sumCount");
                totalPage = jsonObject.optInt("totalPage");
                // The list is read as text and parsed again; a missing "list" gives "" and throws,
                // leaving paging fields filled but babylist empty.
                JSONArray jsonArray = new JSONArray(jsonObject.optString("list"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Each element gets its own Activitys object; the baby field only ends up
                    // referring to the last one.
                    baby = new ZDStruct.Activitys();
                    baby.id = jsonObject1.optString("id");
                    baby.name = jsonObject1.optString("name");
                    baby.pushPlace = jsonObject1.optString("pushPlace");
                    baby.participationObjecct = jsonObject1.optString("participationObjecct");
                    baby.publicityImage = jsonObject1.optString("publicityImage");
                    baby.activityBeginDate = jsonObject1.optString("activityBeginDate");
                    baby.activityEndDate = jsonObject1.optString("activityEndDate");
                    baby.isApply = jsonObject1.optString("isApply");
                    baby.province = jsonObject1.optString("province");
                    baby.city = jsonObject1.optString("city");
                    baby.region = jsonObject1.optString("region");
                    baby.address = jsonObject1.optString("address");
                    baby.activityDetails = jsonObject1.optString("activityDetails");
                    baby.issue = jsonObject1.optString("issue");
                    baby.adminUserId = jsonObject1.optString("adminUserId");
                    baby.createTime = jsonObject1.optString("createTime");
                    baby.updateTime = jsonObject1.optString("updateTime");
                    baby.versionid = jsonObject1.optString("versionid");
                    baby.status = jsonObject1.optString("status");
                    // Items are appended in server order, so page content keeps the order the
                    // server sent.
                    babylist.add(baby);
                }
            } catch (JSONException e) {
                // Items parsed before a non-object element stay in babylist; the rest of the page
                // is dropped.
                e.printStackTrace();
            }
        }
    }
}
