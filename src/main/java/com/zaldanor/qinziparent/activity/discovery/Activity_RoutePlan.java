/*
 * Reads destination extras, shows the joined address and, when both coordinates parse as numbers,
 * the coordinates too. The navigate button then builds a geo: URI and hands it to any app that
 * handles ACTION_VIEW. onCreate fixes place, latitude, longitude and hasLocation once, and
 * navigate uses them to choose a coordinate query, an address-only query or a toast.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.util.Utils;

/**
 * 路线：显示目的地（省、市、区、详细地址和经纬度），点导航后用 geo: 交给手机上的地图应用规划路线
 */
public class Activity_RoutePlan extends BaseActivity implements View.OnClickListener {

    private String place;      //完整地址
    private String latitude;   //纬度
    private String longitude;  //经度
    private boolean hasLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.activity_route_plan);

        // The parts are joined with no separator and a missing part adds an empty string, so a
        // province and address alone end up back to back.
        place = extra("province") + extra("city") + extra("region") + extra("address");
        latitude = extra("latitude");
        longitude = extra("longitude");
        // Both values must parse; an empty string or "abc" makes Double.parseDouble throw, which
        // hides the location line and switches navigation to address-only.
        hasLocation = isNumber(latitude) && isNumber(longitude);

        ((TextView) findViewById(R.id.route_address)).setText(place);
        TextView tv_location = (TextView) findViewById(R.id.route_location);
        if (hasLocation) {
            tv_location.setText("经度 " + longitude + "，纬度 " + latitude);
        } else {
            tv_location.setVisibility(View.GONE);
        }
        findViewById(R.id.route_back).setOnClickListener(this);
        findViewById(R.id.route_navigate).setOnClickListener(this);
    }

    /**
     * 取传入的值，经纬度可能是字符串也可能是数字；没有时为空串
     */
    private String extra(String key) {
        Bundle extras = getIntent().getExtras();
        // Bundle.get returns the raw object, so a Double extra 31.2 becomes "31.2" through
        // String.valueOf, just like a String extra.
        Object value = extras == null ? null : extras.get(key);
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value).trim();
        return Utils.isempty(text) ? "" : text;
    }

    private boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_back:
                finish();
                break;
            case R.id.route_navigate:
                navigate();
                break;
        }
    }

    private void navigate() {
        Uri uri;
        if (hasLocation) {
            // With latitude 31.2 and longitude 121.5 this gives
            // geo:31.2,121.5?q=31.2,121.5(address), with the encoded address as the label in
            // parentheses.
            uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(place) + ")");
        } else if (!place.isEmpty()) {
            // Without usable coordinates, 0,0 plus a q query asks the map app to search by the
            // address text.
            uri = Uri.parse("geo:0,0?q=" + Uri.encode(place));
        } else {
            Utils.ShowToast(this, "未获取到地址");
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Utils.ShowToast(this, "没有找到可以导航的地图应用");
        }
    }
}
