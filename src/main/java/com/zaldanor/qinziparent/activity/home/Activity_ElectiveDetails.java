/*
 * Loads the details of one elective class for one child and shows them. It decides whether the
 * enroll button and the per-lesson panel appear. onCreate takes the class and child ids from the
 * intent, the logged-in user or a push payload, and calls RequestService.courseDetails with the
 * shared handler. The handler fills the views through setViews. Pull-down refresh sends the same
 * request again through loadData. The enroll dialog gets the same handler. On message 110 the
 * handler marks the button as pending, returns RESULT_OK and closes the screen.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Enroll;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ClassCourseDtailsStruct;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

/**
 * 选修课详情
 */

public class Activity_ElectiveDetails extends BaseActivity implements View.OnClickListener{
    /**
     * Holds this activity; requests, the network check and the enroll dialog use it.
     */
    private Context mContext;
    private Intent intent;
    /**
     * Allows the enroll button to become visible at all. It comes from the "isEnroll" extra and is
     * forced true when a push payload is present.
     */
    private boolean isEnroll;
    /**
     * True only when the screen was opened from a push payload. It changes the label shown for
     * approval status "2".
     */
    private boolean isPush;
    /**
     * Together with bbId, this identifies the request. loadData and the enroll dialog reuse both
     * values, so a refresh asks for the same class and child, including ids that came from a push.
     */
    private String classId;
    private String bbId;
    //下拉刷新
    private XRefreshView refreshView;
    //报班对话框
    private Dialog_Enroll dialog_Enroll;

    //报班可用课结数
    private String kejieCount;
    //报班消耗课时
    private String keshiCount;
    //报班按钮
    private Button enroll_record_button;
    private TextView courseName_tv;//课程名称
    private TextView expendHour_tv;//单节消耗
    private TextView trialAge_tv;//适用年龄
    private TextView classTime_tv;//上课时间
    private TextView weekDay_tv;//周几上课
    private TextView teacherName_tv;//上课老师
    private TextView surplusQuota_tv;//剩余名额
    private TextView date_tv;//课程日期
    private LinearLayout courses_details_ll;//点击单节上课时间布局
    private LinearLayout courses_ll;//单节上课时间布局
    private LayoutInflater inflater;
    private TextView courseCount_tv;//课节数量

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Utils.setactivitytitle(this);

        inflater=LayoutInflater.from(this);

        mContext = this;
        setContentView(R.layout.activity_electivedetails);
        initview();

        intent = getIntent();
        classId = intent.getStringExtra("classId");
        isEnroll = intent.getBooleanExtra("isEnroll", false);

        bbId = UserUtil.getBBId();

        // A push payload overrides the class id from the extras and the child id from UserUtil.
        PushStruct pushBean = (PushStruct) intent.getSerializableExtra("pushBean");
        if (pushBean != null) {
            classId = pushBean.getId();
            bbId = pushBean.getStudentId();

            isEnroll = true;
            isPush = true;
        }

        // Only this first load shows the network dialog; later loads rely on the refresh header.
        // If checkNetwork fails, nothing is requested, and the button and lesson panel stay
        // hidden.
        if (checkNetwork()) {
            showNetDialog();
            RequestService.courseDetails(this, mContext, classId, bbId, handler);
        }
    }

    /**
     * 初始化View
     */
    private void initview() {
        ((TextView) findViewById(R.id.tv_title)).setText("课程详情");

        findViewById(R.id.iv_back).setOnClickListener(this);

        courseName_tv = (TextView) findViewById(R.id.courseName_tv);
        expendHour_tv = (TextView) findViewById(R.id.expendHour_tv);
        trialAge_tv = (TextView) findViewById(R.id.trialAge_tv);
        classTime_tv = (TextView) findViewById(R.id.classTime_tv);
        weekDay_tv = (TextView) findViewById(R.id.weekDay_tv);
        teacherName_tv = (TextView) findViewById(R.id.teacherName_tv);
        surplusQuota_tv = (TextView) findViewById(R.id.surplusQuota_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        courseCount_tv = (TextView) findViewById(R.id.courseCount_tv);
        courses_ll = (LinearLayout) findViewById(R.id.courses_ll);
        enroll_record_button = (Button) findViewById(R.id.enroll_record_button);
        // Both start hidden; only setViews can show them, so the enroll dialog can't open before
        // details have loaded.
        enroll_record_button.setVisibility(View.GONE);
        courses_details_ll = (LinearLayout) findViewById(R.id.courses_details_ll);
        courses_details_ll.setVisibility(View.GONE);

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
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Stops both indicators first so they end whatever the result. Code 200 with data
                // fills the views. Code 302 shows the message and closes with result -1, which is
                // the value of RESULT_OK. A null struct only stops the indicators.
                case 100: {
                    refreshView.stopRefresh();
                    dismissNetDialog();

                    ClassCourseDtailsStruct struct = (ClassCourseDtailsStruct) msg.obj;
                    if (struct != null) {
                        if (struct.getResCode() == 200) {
                            if (struct.getData() != null)
                                setViews(struct.getData());
                        } else if (struct.getResCode() == 302) {
                            Utils.ShowToast(struct.getResMsg());
                            setResult(-1);
                            finish();
                        } else Utils.ShowToast(struct.getResMsg());
                    }

                    break;
                }
                // The request reported no usable result; the indicators stop and nothing else
                // changes.
                case 101: {
                    refreshView.stopRefresh();
                    dismissNetDialog();

                    break;
                }
                // Marks the enrollment as pending and returns RESULT_OK to the caller.
                case 110: {
                    enroll_record_button.setText("待审核");
                    enroll_record_button.setBackgroundResource(R.drawable.btn_shape_enroll);
                    enroll_record_button.setEnabled(false);

                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    };

    private void setViews(ClassCourseDtailsStruct.DataBean dataBean) {
        // kejieCount and keshiCount are kept for showEnrollDialog. For example, 10 attendable
        // lessons at 1.5 hours each gives kejieCount "10", and the product 15.0 is passed through
        // cleanLastZero for keshiCount.
        kejieCount = dataBean.getMemberCanAttendLessons() + "";
        keshiCount = StringUtils.cleanLastZero(dataBean.getExpendClassHour() * dataBean.getMemberCanAttendLessons());

        courseName_tv.setText("课程名称：" + dataBean.getCourseName());
        expendHour_tv.setText("单节消耗：" + StringUtils.cleanLastZero(dataBean.getExpendClassHour()));
        trialAge_tv.setText("适用年龄：" + (dataBean.getTrialAge() != null ? dataBean.getTrialAge() : ""));
        classTime_tv.setText("上课时间：" + StringUtils.cleanSecond(dataBean.getStartTime()) + "-"+ StringUtils.cleanSecond(dataBean.getEndTime()));
        weekDay_tv.setText("周几上课：" + getWeek(dataBean.getWeekDay()));
        if (TextUtils.isEmpty(StringUtils.cleanNull(dataBean.getAuxiliaryUserName()))){
        	 teacherName_tv.setText("授课老师：" + dataBean.getRealName());
        }else{
        	teacherName_tv.setText("授课老师：" + dataBean.getRealName() + "," + dataBean.getAuxiliaryUserName());
        }

        //剩余名额
        int surplusQuota = dataBean.getAccommodate() - dataBean.getMaxAttendCount();
        // The remainder is accommodate minus maxAttendCount. For example, 20 − 18 shows 2, while
        // 18 − 20 = −2 shows 0. The raw value is kept for the visibility checks below.
        surplusQuota_tv.setText("剩余报班人数：" + (surplusQuota > 0 ? surplusQuota : 0));
        date_tv.setText("课程日期：" + StringUtils.cleanTime(dataBean.getStartDate()).replaceAll("-", ".") + "-" + StringUtils.cleanTime(dataBean.getEndDate()).replaceAll("-", "."));

        // A switch on a null String throws NullPointerException, so null becomes "", which falls
        // to the default branch.
        if (dataBean.getApprovalStatus() == null) {
            dataBean.setApprovalStatus("");
        }
        switch (dataBean.getApprovalStatus()) {
            case "1": {//待审核
                enroll_record_button.setText("待审核");
                enroll_record_button.setBackgroundResource(R.drawable.btn_shape_enroll);
                enroll_record_button.setEnabled(false);
                break;
            }
            // A rejected enrollment stays clickable. Opened from a push, it shows the rejection.
            // Otherwise it offers to enroll again.
            case "2": {//未通过
                if (isPush) {
                    enroll_record_button.setText("未通过");
                } else {
                    enroll_record_button.setText("报班");
                }

                enroll_record_button.setBackgroundResource(R.drawable.btn_redshape_shi);
                enroll_record_button.setEnabled(true);
                break;
            }
            case "3": {//已通过
                enroll_record_button.setText("已通过");
                enroll_record_button.setBackgroundResource(R.drawable.btn_shape_enroll_green);
                enroll_record_button.setEnabled(false);
                break;
            }
            default: {
                enroll_record_button.setText("报班");
                enroll_record_button.setBackgroundResource(R.drawable.btn_redshape_shi);
                enroll_record_button.setEnabled(true);
                break;
            }
        }

        // The lesson panel shows when the button is disabled (pending or approved), or when places
        // remain and the child can attend at least one lesson. For example, status "3" with 0
        // places shows the panel; no status with 0 places hides it.
        if (!enroll_record_button.isEnabled() || (surplusQuota > 0 && dataBean.getMemberCanAttendLessons() > 0)) {
            courses_details_ll.setVisibility(View.VISIBLE);
        } else {
            courses_details_ll.setVisibility(View.GONE);
        }

        if (isEnroll) {
            // The button follows the same rule as the panel, but only when isEnroll is true.
            if (!enroll_record_button.isEnabled() || (surplusQuota > 0 && dataBean.getMemberCanAttendLessons() > 0)) {
                enroll_record_button.setVisibility(View.VISIBLE);
            } else {
                enroll_record_button.setVisibility(View.GONE);
            }
        } else {
            enroll_record_button.setVisibility(View.GONE);
        }
        List<ClassCourseDtailsStruct.DataBean.TssClassesLessonListBean> tssClassesLessonList = dataBean.getTssClassesLessonList();
        //单节上课时间布局
        if (tssClassesLessonList != null && tssClassesLessonList.size() > 0){
            // The count includes any null entries, which the loop below skips.
            courseCount_tv.setText("（"+tssClassesLessonList.size()+"）");
            // Clearing first keeps a refresh from appending duplicate rows.
            courses_ll.removeAllViews();
            for (int i = 0; i <= tssClassesLessonList.size() - 1; i++){
                ClassCourseDtailsStruct.DataBean.TssClassesLessonListBean tssClassesLessonListBean = tssClassesLessonList.get(i);
                if (tssClassesLessonListBean != null){
                    View v = inflater.inflate(R.layout.item_course_detailed,null);
                    TextView classIndexTime_tv = (TextView) v.findViewById(R.id.classIndexTime_tv);
                    TextView classTime_tv = (TextView) v.findViewById(R.id.classTime_tv);
                    TextView weekDay_tv = (TextView) v.findViewById(R.id.weekDay_tv);

                    classIndexTime_tv.setText("第" + toChinese(tssClassesLessonListBean.getClassIndexTime() + "") + "节课");
                    classTime_tv.setText(StringUtils.cleanTime(tssClassesLessonListBean.getClassTime()));
                    // getWeek needs a String, so the value is concatenated with "".
                    weekDay_tv.setText(getWeek(tssClassesLessonListBean.getWeekDay() + ""));
                    courses_ll.addView(v);
                }
            }
        }
    }

    /**
     * Returns the index text as given, so a lesson index of 3 is shown as 第3节课.
     */
    private static String toChinese(String string){
        return string;
    }

    /**
     * Maps "1" to "7" to Monday through Sunday labels. Any other value, including "", gives the
     * bare "周". A null argument throws NullPointerException in the switch.
     */
    private String getWeek(String week) {
        String week0 = "";
        switch (week) {
            case "1": {
                week0 = "周一";
                break;
            }
            case "2": {
                week0 = "周二";
                break;
            }
            case "3": {
                week0 = "周三";
                break;
            }
            case "4": {
                week0 = "周四";
                break;
            }
            case "5": {
                week0 = "周五";
                break;
            }
            case "6": {
                week0 = "周六";
                break;
            }
            case "7": {
                week0 = "周日";
                break;
            }
            default: {
                week0 = "周";
                break;
            }
        }

        return week0;
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // Refresh checks the network itself. Without a connection it shows a toast and stops both
        // indicators here; otherwise handler messages 100 and 101 stop them.
        if (Utils.isNetworkAvailable(mContext)) {
            RequestService.courseDetails(this, mContext, classId, bbId, handler);
        } else {
            Utils.ShowToast("没有可用网络");
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.enroll_record_button://报班
                // A student status of 6 blocks enrollment with a toast instead of opening the
                // dialog.
                if (UserUtil.getStuStatus() == 6) {
                    ToastUtils.showShortSafe("宝宝为历史会员，如需报班请联系园所！");
                } else {
                    showEnrollDialog();
                }
                break;
        }
    }

    /**
     * 弹出报班对话框
     */
    private void showEnrollDialog() {
        // Created once with the shared handler and then reused.
        if (dialog_Enroll == null)
            dialog_Enroll = new Dialog_Enroll(mContext, handler);

        // setData runs before every show, so the dialog always gets the counts from the latest
        // load. The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            dialog_Enroll.setData(kejieCount, keshiCount, classId, bbId);
            dialog_Enroll.show();
        }
    }

}
