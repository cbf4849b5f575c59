/*
 * Turns a JSON array of schedule groups into Coursetitle entries. Each entry holds the group's
 * time, day of week and count, plus the Course records built from the group's "data" array.
 * parseviplist builds a new public list on every call. A JSONException stops the parse, and the
 * groups added before it are kept.
 */
package com.zaldanor.qinziparent.data;

import android.content.Context;

import com.zaldanor.qinziparent.struct.ZDStruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseMyCourse {

	public ArrayList<ZDStruct.Coursetitle> list;

	public void parseviplist(Context context, String str) {
		list = new ArrayList<ZDStruct.Coursetitle>();
		try {
			// Text that is not a JSON array throws a JSONException, which is caught below, so the
			// list stays empty.
			JSONArray jsonarray2 = new JSONArray(str);
				if(jsonarray2.length() > 0){
				for (int i = 0; i < jsonarray2.length(); i++) {
					JSONObject jbjson = jsonarray2.getJSONObject(i);
					if(jbjson!=null){
						ZDStruct.Coursetitle h = new ZDStruct.Coursetitle();
						// The group's title is read from the "time" key.
						h.title = jbjson.optString("time");
						h.dayOfWeek = jbjson.optString("dayOfWeek");
						h.count = jbjson.optInt("count");
						h.courselist = new ArrayList<ZDStruct.Course>();
						JSONArray myclss = jbjson.optJSONArray("data");
						if(myclss !=null && myclss.length() > 0){
							for (int j = 0; j < myclss.length(); j++) {
								// Each element of "data" must be a JSON object, because the cast
								// is outside what the JSONException catch covers.
								JSONObject jb = (JSONObject) myclss.opt(j);
								ZDStruct.Course c = new ZDStruct.Course();
								c.id= jb.optString("id");
								c.memberId=jb.optString("memberId");
								c.memberPackageId=jb.optString("memberPackageId");
								// lessonsId is filled from the payload key "lessionId".
								c.lessonsId=jb.optString("lessionId");
								c.attendanceId=jb.optString("attendanceId");
								c.status=jb.optString("status");
								c.isAttendClass=jb.optString("isAttendClass");
								c.isReturnSection=jb.optString("isReturnSection");
								c.type= jb.optString("type");
								c.createTime= jb.optString("createTime");
								c.version= jb.optString("version");
								c.formalClass=jb.optString("formalClass");
								c.giftClass=jb.optString("giftClass");
								c.remedialClass=jb.optString("remedialClass");
								c.className=jb.optString("className");
								c.classTime=jb.optString("classTime");
								c.roomName=jb.optString("roomName");
								c.empRealName=jb.optString("empRealName");
								c.auxiliaryUserName=jb.optString("auxiliaryUserName");
								// classPic is filled from the "icon" key.
								c.classPic=jb.optString("icon");
								c.courseName=jb.optString("courseName");
								c.color=jb.optString("color");
								c.attendenceStatus=jb.optString("attendenceStatus");
								c.startTime=jb.optString("startTime");
								c.endTime=jb.optString("endTime");
								// optBoolean gives false when the key is missing or is not a
								// boolean.
								c.isAllowAppSign=jb.optBoolean("isAllowAppSign");
								h.courselist.add(c);
							}
						}
						// A group is still added when its "data" array is missing or empty, and
						// its courselist is then empty.
						list.add(h);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
