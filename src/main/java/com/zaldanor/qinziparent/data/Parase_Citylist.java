/*
 * Builds a province, city and county tree from a JSON object whose "data" array holds provinces.
 * Each province holds a "list" of cities, and each city holds a "list" of counties, each with "id"
 * and "name". Unlike the other parsers, it uses getString and getJSONArray, so any missing key
 * throws and stops the whole parse. Provinces already added are kept.
 */
package com.zaldanor.qinziparent.data;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表
 */
public class Parase_Citylist {

    public ArrayList<Province> provinces;

    public void parse(String data) {
        if (data != null && !Utils.isempty(data)) {
            try {
                // The list is only created for non-empty input, so after null or empty data
                // provinces stays null or keeps an earlier result.
                provinces = new ArrayList<>();
                JSONObject pb = new JSONObject(data);
                JSONArray json_list = pb.getJSONArray("data");
                // i <= length - 1 is the same as i < length; an empty array gives no provinces and
                // no error.
                for (int i = 0; i <= json_list.length() - 1; i++) {

                    JSONObject json_key = json_list.getJSONObject(i);

                    Province province = new Province(json_key.getString("id"), json_key.getString("name"));

                    // A province whose name equals this literal gets one made-up city and county
                    // with id "D900000" and the same name, and its "list" key is never read, so it
                    // may be absent.
                    if (json_key.getString("name").equals("钓鱼岛")) {
                        List<County> cc = new ArrayList<County>();
                        cc.add(new County("D900000", "钓鱼岛"));
                        City city = new City("D900000", "钓鱼岛");
                        city.setCounties(cc);
                        List<City> c = new ArrayList<City>();
                        c.add(city);
                        province.setCities(c);
                        provinces.add(province);
                    } else {
                        // Every other province must carry a "list" array, and each of its cities
                        // its own "list"; a missing one throws and ends parsing.
                        JSONArray jsonArray = json_key.getJSONArray("list");
                        List<City> list = new ArrayList<>();
                        for (int j = 0; j <= jsonArray.length() - 1; j++) {
                            JSONObject json_Key_Name = jsonArray.getJSONObject(j);
                            City city = new City(json_Key_Name.getString("id"), json_Key_Name.getString("name"));
                            JSONArray jsonArrays = json_Key_Name.getJSONArray("list");
                            List<County> counties = new ArrayList<>();
                            for (int k = 0; k <= jsonArrays.length() - 1; k++) {
                                JSONObject json_Key_Nam = jsonArrays.getJSONObject(k);
                                counties.add(new County(json_Key_Nam.getString("id"), json_Key_Nam.getString("name")));
                            }
                            city.setCounties(counties);
                            list.add(city);
                        }
                        province.setCities(list);
                        // A province is appended only after all its cities and counties are built,
                        // so a failure inside it leaves that province out entirely.
                        provinces.add(province);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
