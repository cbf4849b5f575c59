/*
 * Shows one event's details, fetched by id, and lets the user sign up, call the organiser, share
 * the event or open route planning to its address. onCreate builds the views, reads the id from
 * the launching intent (a push payload takes precedence), then starts a refresh whose listener
 * calls loadData. RequestService reports back through the shared handler; message 100 stores the
 * parsed event in activityStruct and setInfo fills every view from it. Each click action checks
 * that activityStruct is loaded and shows a toast otherwise. Calling goes through a confirm dialog
 * that receives the same handler, a call-permission request, and finally phone().
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.data.Parase_activityDetail;
import com.zaldanor.qinziparent.dialog.Dialog_Dis_Order;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.HtmlImageGetter;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * A single onClick switch serves back, share, route, phone and sign-up, but sign-up only receives
 * clicks once setInfo has attached the listener.
 */
public class Activity_ActivityDetail extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_order;
    private LinearLayout ll_phone;
    private Context mContext;
    private ImageView iv_phone;
    private TextView tv_phone;
    private String activityId;
    /**
     * Stays null until the handler gets a non-null parse result with what 100; the click branches
     * and phone() all read it.
     */
    private ZDStruct.Activitys activityStruct;
    private ImageView iv_activity;
    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_date;
    private TextView tv_address;
    private TextView tv_details;
    private Dialog_Dis_Order dialog_Dis_Order;
    /**
     * Only set when the screen is opened from a push payload; otherwise it stays null and is
     * passed as null to the order dialog.
     */
    private String bbId;
    private Intent intent;
    private RelativeLayout rl;
    private XRefreshView refreshView;
    /**
     * onActivityResult compares against this code and retries phone() if the call permission has
     * since been granted.
     */
    private final int REQUEST_CODE_CALL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_activitydetail);
        // initview must run before startRefresh, because it assigns refreshView and installs the
        // listener that triggers loading.
        initview();
        initInfo();
        // Starts the refresh; the listener installed in initview answers with loadData, so the
        // first load takes the same path as a pull-down refresh.
        refreshView.startRefresh();
    }

    private void initview() {
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadData();
            }

            // Load-more is left empty, so only pull-down refresh fetches data.
            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("活动详情");
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        ll_phone.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.rll).setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        iv_activity = (ImageView) findViewById(R.id.iv_activity);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_details = (TextView) findViewById(R.id.tv_details);
    }

    private void initInfo() {
        intent = getIntent();
        // May be null when the intent has no such extra; loadData then shows a toast instead of
        // requesting.
        activityId = intent.getStringExtra("activityId");

        PushStruct pushStruct = (PushStruct) intent.getSerializableExtra("pushBean");// 判断推送是否有内容
        // A push payload overrides the plain extra and also supplies the student id used for
        // sign-up.
        if (pushStruct != null) {
            activityId = pushStruct.getId();
            bbId = pushStruct.getStudentId();
        }
        // Created once and reused; onClick passes it fresh values on each sign-up tap.
        dialog_Dis_Order = new Dialog_Dis_Order(mContext, 1);
    }

    private void loadData() {
        // Every branch that sends no request calls stopRefresh, otherwise the refresh header would
        // stay in its loading state.
        if (!TextUtils.isEmpty(activityId)) {
            // 加载数据
            if (checkNetwork())
                RequestService.activityDetail(this,mContext, activityId, handler);
            else
                refreshView.stopRefresh();
        } else {
            Utils.ShowToast("获取活动id失败");
            refreshView.stopRefresh();
        }
    }

    private void setInfo() {
        // Hidden first so a reload whose details are empty does not keep showing the previous
        // text.
        tv_details.setVisibility(View.GONE);
        if (activityStruct != null) {
            // A value other than "true" or "false" skips both branches and leaves the order and
            // phone styling as they were.
            if (activityStruct.isApply.equals("true")) {
                ll_order.setVisibility(View.VISIBLE);
                ll_phone.setBackgroundColor(getResources().getColor(R.color.white));
                iv_phone.setImageResource(R.mipmap.icon_phone);
                tv_phone.setTextColor(getResources().getColor(R.color.black_272727));
                String status = activityStruct.status;
                if (status == null)
                    status = "";
                int activityStatus = -1;
                // Maps the server status "1", "2", "3" to 0, 1, 2; any other value, including the
                // empty string used for null, gives -1.
                switch (status) {
                    case "1":
                        activityStatus = 0;
                        break;
                    case "2":
                        activityStatus = 1;
                        break;
                    case "3":
                        activityStatus = 2;
                        break;
                }
                switch (activityStatus) {
                    case 0:
                    case 1:
                        // This is the only place the sign-up listener is attached, so taps reach
                        // onClick's ll_order case only for status "1" or "2"; for example "3" maps
                        // to 2 and the button is greyed.
                        ll_order.setOnClickListener(this);
                        break;
                    case 2:
                        ll_order.setBackgroundColor(Color.parseColor("#bcbcbc"));
                        break;
                    default:
                        ll_order.setBackgroundColor(Color.parseColor("#bcbcbc"));
                        break;
                }
            } else if (activityStruct.isApply.equals("false")) {
                ll_order.setVisibility(View.GONE);
                ll_phone.setBackgroundColor(getResources().getColor(R.color.red_f88866));
                iv_phone.setImageResource(R.mipmap.icon_phone_white);
                tv_phone.setTextColor(getResources().getColor(R.color.white));
            }
            // The placeholder is set before loading so an event without a picture does not keep an
            // older image.
            iv_activity.setImageResource(R.mipmap.bg_ryb);
            if (!StringUtils.cleanNull(activityStruct.publicityImage).equals(""))
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(activityStruct.publicityImage), iv_activity, Utils.displayImageOptions(0), null);
            tv_name.setText(StringUtils.cleanNull(activityStruct.name));
            String participationMsg = "";
            if (!StringUtils.cleanNull(activityStruct.participationObjecct).equals("")) {
                int age = -1;
                // "1" gives member pricing, "2" non-member pricing, "3" both joined by two spaces;
                // any other value leaves the text empty. For example, with deductionClassHour "2"
                // and vipCharge "50", case "1" yields "会员,消耗:2课时,¥50".
                switch (activityStruct.participationObjecct) {
                    case "1":
                        // 会员
                        age = 0;
                        break;
                    case "2":
                        // 非会员
                        age = 1;
                        break;
                    case "3":
                        // 会员与非会员混合
                        age = 2;
                        break;
                }
                if (age == 0) {
                    participationMsg = "会员,消耗:" + StringUtils.cleanNull(activityStruct.deductionClassHour) + "课时,¥" + StringUtils.cleanNull(activityStruct.vipCharge);
                } else if (age == 1) {
                    participationMsg = "非会员,¥" + StringUtils.cleanNull(activityStruct.nonMemberCharge);
                } else if (age == 2) {
                    participationMsg = "会员,消耗:" + StringUtils.cleanNull(activityStruct.deductionClassHour) + "课时,¥" + StringUtils.cleanNull(activityStruct.vipCharge) + "  " + "非会员,¥" + StringUtils.cleanNull(activityStruct.nonMemberCharge);
                }
            }
            tv_age.setText("参与对象:   " + participationMsg);
            String date = "";
            // The date range is shown only when both ends are present; otherwise the label is
            // followed by nothing.
            if ((!StringUtils.cleanNull(activityStruct.activityBeginDate).equals("")) && (!StringUtils.cleanNull(activityStruct.activityEndDate).equals(""))) {
                date = StringUtils.cleanTime(activityStruct.activityBeginDate) + "至" + StringUtils.cleanTime(activityStruct.activityEndDate);
            }
            tv_date.setText("活动日期:   " + date);
            // Province, city, region and street are joined with no separator.
            tv_address.setText(StringUtils.cleanNull(activityStruct.province) + StringUtils.cleanNull(activityStruct.city) + StringUtils.cleanNull(activityStruct.region) + StringUtils.cleanNull(activityStruct.address));

            if (!StringUtils.cleanNull(activityStruct.activityDetails).equals("")) {
                tv_details.setVisibility(View.VISIBLE);
                String details = StringUtils.cleanP(activityStruct.activityDetails);
                // The padding is chosen from the cleaned HTML, so the image check sees the same
                // markup that is rendered.
                if (details.contains("<img src")) {// 含图片时不留内边距
                    tv_details.setPadding(0, 0, 0, 0);
                } else {
                    tv_details.setPadding(Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 8.6f), Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 8.6f));
                }
                // HtmlImageGetter receives tv_details, so images in the details HTML are loaded
                // for this view.
                tv_details.setText(Html.fromHtml(details, new HtmlImageGetter(mContext, tv_details, null, null), null));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_order:// 立即报名
                if (activityStruct != null && !TextUtils.isEmpty(activityStruct.id)) {
                    // The 2 and bbId are passed through unchanged to the dialog along with the
                    // event id.
                    dialog_Dis_Order.setInfo(activityStruct.id, 2, bbId);
                    dialog_Dis_Order.showAtLocation(rl, Gravity.CENTER, 0, 0);

                } else {
                    Utils.ShowToast("未获取到活动");
                }
                break;
            case R.id.ll_phone:// 拨打电话
                if (activityStruct != null && !StringUtils.cleanNull(activityStruct.contractPhone).equals("")) {
                    // The dialog is handed the activity's handler; message 500 on that handler
                    // leads to the permission request and the call.
                    new Dialog_Sure(mContext, "拨打电话？", handler).show();

                } else {
                    Utils.ShowToast(mContext, "未获取到联系电话");
                }
                break;
            case R.id.iv_back:// 返回按钮
                finish();
                break;
            case R.id.iv_share:// 分享
                if (activityStruct != null && !TextUtils.isEmpty(activityStruct.id)) {
                    String title = activityStruct.name;
                    String content = getMsg(R.string.share_content_activity);
                    // The share link is the fixed share base plus the literal "?2,1," and the
                    // event id.
                    String url = SvrInfo.SHARE_URL_ACTIVITY_COURSE + "?2,1," + activityStruct.id;
                    String iconImg = StringUtils.getPicPath(activityStruct.publicityImage);
                    Utils.share(mContext, title, content, url, iconImg);
                    MobclickAgent.onEvent(mContext, "discovery_parentOffActivity_share");
                } else {
                    Utils.ShowToast("未获取到活动");
                }
                break;
            case R.id.rll:// 前往
                if (activityStruct != null && !TextUtils.isEmpty(activityStruct.id)) {
                    // This local intent shadows the field holding the launching intent.
                    Intent intent = new Intent(mContext, Activity_RoutePlan.class);
                    intent.putExtra("province", activityStruct.province);
                    intent.putExtra("city", activityStruct.city);
                    intent.putExtra("region", activityStruct.region);
                    // The region and coordinates are passed as the raw event fields, without the
                    // null cleaning used for display.
                    intent.putExtra("address", activityStruct.address);
                    intent.putExtra("longitude", activityStruct.longitude);
                    intent.putExtra("latitude", activityStruct.latitude);
                    startActivity(intent);
                    MobclickAgent.onEvent(mContext, "discovery_parentOffActivity_location");
                } else {
                    Utils.ShowToast("未获取到活动");
                }
                break;
        }

    }

    /**
     * Receives request results and dialog messages: 100 carries the parsed detail, 103 only stops
     * the refresh, 400 is ignored, and 500 starts the call-permission flow.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    refreshView.stopRefresh();
                    Parase_activityDetail detail = (Parase_activityDetail) msg.obj;
                    // A null result keeps any previously shown event, while the refresh has
                    // already been stopped.
                    if (detail != null) {
                        activityStruct = detail.baby;
                        setInfo();
                    }
                    break;
                case 400:
                    break;
                case 103:
                    refreshView.stopRefresh();
                    break;
                case 500:
                    requestCallPermisson();
                    break;
            }
        }
    };

    //申请拨打电话权限
    private void requestCallPermisson() {
        // phone() runs only from the granted callback; a denial leads to no call here.
        PermitionDialogUtil.initPermitionCallPhoneContacts(mContext, new PermitionDialogUtil.onPermitionDialogCallPhoneListener() {
            @Override
            public void onPermissionCallPhoneGranted() {
                phone();
            }
        });
    }

    private void phone() {
        // Reads the phone number from the loaded event; this is reached from the confirm flow
        // after the phone branch has checked the number, or from onActivityResult.
        String phoneNum = activityStruct.contractPhone;
        Utils.phone(mContext, phoneNum);
        MobclickAgent.onEvent(mContext, "discovery_parentOffActivity_moblie");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share SDK so that share flows started by Utils.share can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CALL) {
            // Re-checks the permission on return rather than trusting the result code, and calls
            // only if it is now granted.
            if (PermissionUtils.onCheckPermission(Activity_ActivityDetail.this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                phone();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the share SDK's hold on this activity.
        super.onDestroy();
        /**  友盟 */
        UMShareAPI.get(this).release();
    }

    /**
     * 6.0以上运行时权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionUtils handle the runtime permission result.
        PermissionUtils.onRequestPermissionsResult(Activity_ActivityDetail.this, requestCode, permissions, grantResults);
    }

}
