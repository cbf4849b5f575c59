/*
 * Turns a JSON array of school bindings into ZDStruct.BindSchool entries holding id, school name
 * and student id.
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

public class Parase_bindschoollist {

   public List<ZDStruct.BindSchool> bindSchoollist;
    ZDStruct.BindSchool bindSchool;
    public void parse(Context context, String data) {
        if(data!=null && !Utils.isempty(data)) {
            try {
                // Created only for non-empty input, so null or empty data leaves bindSchoollist
                // null or earlier.
                bindSchoollist=new ArrayList<>();
                JSONArray jsonArray=new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    bindSchool=new ZDStruct.BindSchool();
                    bindSchool.id=jsonObject.optString("id");
                    bindSchool.schoolName=jsonObject.optString("schoolName");
                    bindSchool.studentId=jsonObject.optString("studentId");
                    // One new BindSchool per element, in array order; missing keys become "".
                    bindSchoollist.add(bindSchool);
                }
            } catch (JSONException e) {
                // A malformed array or non-object element stops parsing; entries added before it
                // remain.
                e.printStackTrace();
            }
        }
    }
}
