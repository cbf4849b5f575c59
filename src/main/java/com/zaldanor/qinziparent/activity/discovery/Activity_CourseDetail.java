/*
 * Shows one course's details, fetched by id and refreshed by pulling down. onCreate reads the
 * course id, and optionally a student id, from the launching intent, then starts the refresh; its
 * listener calls loadData, and RequestService sends the result back through the handler. The
 * handler stores the result in jpCourse and renders it with setInfo. The share, sign-up, call and
 * route actions each check jpCourse first and show a toast when it is not loaded. A call goes
 * through a confirm dialog, then handler message 500, then a permission request, then phone().
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Dis_Order;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.JpCourseStruct;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.HtmlImageGetter;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/***
 * 精品课详情页
 */
public class Activity_CourseDetail extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView ivCourse;
    private TextView tvName;//课程名字
    private TextView tvAge;//适用年龄
    private TextView tvAddress;//地址
    private TextView tv_details;//课程详情
    private RelativeLayout rl;
    private XRefreshView refreshView;
    //请求
    private String courseId;
    private String bbId;
    //精品课程详情
    private JpCourseStruct.DataBean.ListBean jpCourse;
    //报名Dialog
    private Dialog_Dis_Order dialog_Dis_Order;
    /**
     * Checked in onActivityResult: if a result with this code arrives and CALL_PHONE is then
     * granted, the number is dialled.
     */
    private final int REQUEST_CODE_CALL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_coursedetail);
        initview();
        // Must run before the refresh starts, because loadData needs courseId, which is set here.
        initInfo();
        // Starts the refresh configured in initview; its onRefresh calls loadData, so the first
        // load takes the same path as a pull-down.
        refreshView.startRefresh();
    }
    //初始化
    private void initview() {
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("课程详情");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_order).setOnClickListener(this);
        findViewById(R.id.rll).setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        ivCourse = (ImageView) findViewById(R.id.iv_course);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tv_details = (TextView) findViewById(R.id.tv_details);
    }
    //初始化信息
    private void initInfo() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        // A push payload takes precedence over the plain "courseId" extra and also supplies bbId;
        // without one, bbId stays null and is passed to the sign-up dialog as null.
        PushStruct pushBean = (PushStruct) intent.getSerializableExtra("pushBean");
        if (pushBean != null) {
            courseId = pushBean.getId();
            bbId = pushBean.getStudentId();
        }
        // Created once here and reused for every sign-up click.
        dialog_Dis_Order = new Dialog_Dis_Order(mContext, 2);
    }
    //加载数据
    private void loadData() {
        // With a null or empty id no request is made; the spinner is stopped so the page does not
        // stay in the refreshing state.
        if (!TextUtils.isEmpty(courseId)) {
            if (checkNetwork()) {
                //精品课程详情
                RequestService.courseDetail(Activity_CourseDetail.this, mContext, courseId, handler);
            } else {
                // Without a network only the spinner is stopped; already shown content stays as it
                // was.
                refreshView.stopRefresh();
            }
        } else {
            Utils.ShowToast("获取精品课程id失败");
            refreshView.stopRefresh();
        }
    }
    //设置信息
    private void setInfo() {
       // Hidden first so a response without details does not leave earlier details on screen.
       tv_details.setVisibility(View.GONE);
        if (jpCourse != null) {
            if (jpCourse.getSysCourseSystem() != null) tvName.setText(jpCourse.getSysCourseSystem().getName());
            tvAge.setText("适用年龄:   " + StringUtils.cleanNull(jpCourse.getTrialAge()));
            // Province, city, region and street address are joined with no separator between them.
            tvAddress.setText(StringUtils.cleanNull(jpCourse.getProvince()) + StringUtils.cleanNull(jpCourse.getCity()) + StringUtils.cleanNull(jpCourse.getRegion()) + StringUtils.cleanNull(jpCourse.getAddress()));
            if (!TextUtils.isEmpty(jpCourse.getActivityDetails())) {//课程详情
                tv_details.setVisibility(View.VISIBLE);
                String ed = StringUtils.cleanP(jpCourse.getActivityDetails());
                // Details that embed images get no padding. Text-only details get 10dp on the
                // sides and 8.6dp top and bottom, converted to pixels.
                if (ed.contains("<img src")) {
                    tv_details.setPadding(0, 0, 0, 0);
                } else {
                    tv_details.setPadding(Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 8.6f), Utils.dp2px(mContext, 10), Utils.dp2px(mContext, 8.6f));
                }
                // The HtmlImageGetter resolves <img> tags in the details and draws the images into
                // tv_details.
                tv_details.setText(Html.fromHtml(ed, new HtmlImageGetter(mContext, tv_details, null, null), null));
            }
            // The default picture is set before loading, so it stays if there is no publicity
            // image or while the remote one is still loading.
            ivCourse.setImageResource(R.mipmap.bg_ryb);
            if (!TextUtils.isEmpty(jpCourse.getPublicityImage()))
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(jpCourse.getPublicityImage()), ivCourse, Utils.displayImageOptions(0), null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_share:{//分享
                // Sharing needs a loaded course with a non-empty id; without a course system the
                // title falls back to a fixed text.
                if (jpCourse != null && !TextUtils.isEmpty(jpCourse.getId())) {
                    String title=jpCourse.getSysCourseSystem()!=null?jpCourse.getSysCourseSystem().getName():"课程";
                    String imageUrl = StringUtils.getPicPath(jpCourse.getPublicityImage());
                    // The query string is the two literal numbers followed by the course id, so
                    // the id "abc" gives "?2,2,abc".
                    String shareUrl = SvrInfo.SHARE_URL_ACTIVITY_COURSE + "?" + 2 + "," + 2 + "," + jpCourse.getId();
                    Utils.LogLock("imgUrl-----"+imageUrl);
                    Utils.share(mContext,title,getMsg(R.string.share_content_course),shareUrl,imageUrl);
                    MobclickAgent.onEvent(mContext, "discovery_essenceCourse_share");
                }else{
                    Utils.ShowToast("未获取到课程");
                }
            }
            break;
            case R.id.ll_order://报名
                // Both the course id and bbId go to the reused sign-up dialog, which then pops up
                // centred over rl.
                if (jpCourse != null && !TextUtils.isEmpty(jpCourse.getId())) {
                    dialog_Dis_Order.setInfo(jpCourse.getId(), 1, bbId);
                    dialog_Dis_Order.showAtLocation(rl, Gravity.CENTER, 0, 0);
                }else{
                    Utils.ShowToast("未获取到课程");
                }
                break;
            case R.id.ll_phone://电话
                if (jpCourse != null && !TextUtils.isEmpty(jpCourse.getContractPhone())) {
                    // The confirm dialog is given this activity's handler; the handler answers
                    // message 500 by asking for call permission, so nothing is dialled from here.
                    new Dialog_Sure(mContext, "拨打电话？", handler).show();
                } else {
                    Utils.ShowToast(mContext, "未获取到联系电话");
                }
                break;
            case R.id.rll:{//导航
                if (jpCourse != null &&!TextUtils.isEmpty(jpCourse.getId())) {
                    // Route planning receives the raw address parts and coordinates; this screen
                    // does no geocoding.
                    Intent intent = new Intent(mContext, Activity_RoutePlan.class);
                    intent.putExtra("province", jpCourse.getProvince());
                    intent.putExtra("city", jpCourse.getCity());
                    intent.putExtra("region", jpCourse.getRegion());
                    intent.putExtra("address", jpCourse.getAddress());
                    intent.putExtra("longitude", jpCourse.getLongitude());
                    intent.putExtra("latitude", jpCourse.getLatitude());
                    startActivity(intent);
                    MobclickAgent.onEvent(mContext, "discovery_essenceCourse_location");
                }else{
                    Utils.ShowToast("未获取到课程");
                }
                }
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so the request results and dialog messages are
     * handled on the UI thread, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    //停止刷新
                    refreshView.stopRefresh();
                    jpCourse = (JpCourseStruct.DataBean.ListBean) msg.obj;
                    // If msg.obj is null, jpCourse becomes null and setInfo only hides the
                    // details, so later clicks show the not-loaded toasts.
                    setInfo();
                    break;
                case 103:
                    // Message 103 only ends the refresh; the data already shown stays.
                    refreshView.stopRefresh();
                    break;
                case 500://拨打电话
                    requestCallPermisson();
                    break;
            }
        }
    };
    // 请求拨打电话权限
    private void requestCallPermisson() {
        // The listener runs phone() only after the helper reports that CALL_PHONE is granted.
        PermitionDialogUtil.initPermitionCallPhoneContacts(mContext,new PermitionDialogUtil.onPermitionDialogCallPhoneListener() {
            @Override
            public void onPermissionCallPhoneGranted() {
                phone();
            }
        });
    }

    private void phone() {
        // Reads the phone number from jpCourse. The phone click shows the confirm dialog only
        // after checking that this number is non-empty.
        String Phone = jpCourse.getContractPhone();
        Utils.phone(mContext, Phone);
        MobclickAgent.onEvent(mContext, "discovery_essenceCourse_moblie");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调方法
        UMShareAPI.get(Activity_CourseDetail.this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CALL && PermissionUtils.onCheckPermission(Activity_CourseDetail.this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            phone();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionUtils handle grant results after the framework's default handling.
        PermissionUtils.onRequestPermissionsResult(Activity_CourseDetail.this, requestCode, permissions, grantResults);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }
}
