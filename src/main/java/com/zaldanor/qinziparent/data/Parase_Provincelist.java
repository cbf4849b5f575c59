/*
 * Reads the "list" array of a JSON object into ZDStruct.Province entries holding id and name.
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

public class Parase_Provincelist {

   public List<ZDStruct.Province> provincelist;
    ZDStruct.Province province;
    public void parse(Context context, String data) {
        if(data!=null && !Utils.isempty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The list is created only after the outer object parses; malformed input leaves
                // provincelist null or earlier.
                provincelist=new ArrayList<>();
                // The array is read as text and parsed again; if "list" is missing, optString
                // gives "" and the JSONArray constructor throws, so provincelist stays empty.
                JSONArray jsonArray=new JSONArray(jsonObject.optString("list"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                    province=new ZDStruct.Province();
                    province.id=jsonObject1.optString("id");
                    province.name=jsonObject1.optString("name");
                    provincelist.add(province);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
