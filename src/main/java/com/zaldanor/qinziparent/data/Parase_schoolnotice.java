/*
 * Parses one page of school notices from a JSON text: parse copies the paging counters into the
 * public fields and turns each element of the "list" array into a SchoolNotice added to babylist.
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

public class Parase_schoolnotice {

	public int pageNo;
	public int prevPageNo;
	public int nextPageNo;
	public int pageSize;
	public int sumCount;
	public int totalPage;

	public List<ZDStruct.SchoolNotice> babylist;
	ZDStruct.SchoolNotice baby;
	
	public Parase_schoolnotice() {
	}
	public void parse(Context mContext, String str) {
		// babylist is replaced on every call, so a null or empty input gives an empty list and
		// leaves the paging fields at their earlier values.
		babylist = new ArrayList<ZDStruct.SchoolNotice>();
		if(str!=null&&Utils.isempty(str)==false){
		try {
			JSONObject obj = new JSONObject(str);
			// optInt gives 0 when a key is missing or its value is not a number.
			pageNo=obj.optInt("pageNo");
			prevPageNo=obj.optInt("prevPageNo");
			nextPageNo=obj.optInt("nextPageNo");
			pageSize=obj.optInt("pageSize");
			sumCount=obj.optInt("sumCount");
			totalPage=obj.optInt("totalPage");
			// A missing "list" gives "" from optString, which JSONArray rejects; the catch below
			// then leaves the list empty, but the paging fields already read keep their new
			// values.
			JSONArray jsonarray = new JSONArray(obj.optString("list"));
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jb = jsonarray.getJSONObject(i);
				baby = new ZDStruct.SchoolNotice();
				baby.id= jb.optString("id");
				baby.title= jb.optString("title");
				baby.content= jb.optString("content");
				baby.createTime= jb.optString("createTime");
				baby.updateTime= jb.optString("updateTime");
				baby.issue= jb.optString("issue");
				baby.adminUserId= jb.optString("adminUserId");
				baby.acceptObject= jb.optString("acceptObject");
				baby.version= jb.optString("version");
				babylist.add(baby);
			}
		} catch (JSONException e) {
			// A failure at one element ends the loop, and the notices added before it stay in
			// babylist.
			e.printStackTrace();
		}
		}

	}

}
