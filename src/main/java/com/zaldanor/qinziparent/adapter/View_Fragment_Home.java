/*
 * Builds the parent home-screen header as a RelativeLayout with three parts: a scrolling notice
 * strip, a list of course package cards and a list of upcoming lessons. Taps on its shortcut
 * entries open other screens or web pages. The owner calls setHomePage with fresh data, which
 * clears both lists and rebuilds notices, packages and lessons from it, in that order. A lesson
 * row's check-in button opens a confirm dialog and sends an attendance request, and the handler
 * field receives the reply and updates that row's badge. The fields tvCheckIn, tvAtteStatus and
 * courseStruct are shared between row building, the dialog and the reply handler, so they must
 * point at the tapped row while a request is pending.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.home.Activity_CheckIn_Code;
import com.zaldanor.qinziparent.activity.home.Activity_ClassPackage;
import com.zaldanor.qinziparent.activity.home.Activity_ElectiveCourse;
import com.zaldanor.qinziparent.activity.home.Activity_MyCourse_New;
import com.zaldanor.qinziparent.activity.home.Activity_SchoolNotice;
import com.zaldanor.qinziparent.dialog.AutoDimissDialog;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.HomePageStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.MarqueeView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The context is cast to MainFragment in the check-in flow to show and hide the network dialog, so
 * check-in works only when this view is created with such a context.
 */
public class View_Fragment_Home extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private MarqueeView marqueeView;
    private LinearLayout ll_package, ll_course;
    private TextView tv_class_date ,tv_count_course;
    private LinearLayout ll_course_empty,ll_package_empty;

    private View viewlines,viewliness;

    /**
     * Used by getValidityMonths to format and reparse a date, so the computed end date loses its
     * time of day.
     */
    private SimpleDateFormat dft;
    /**
     * Snapshot of the moment this view was constructed; every remaining-validity figure is counted
     * from it, not from the time setHomePage runs.
     */
    private Date beginDate;
    /**
     * One Calendar is reused by getValidityMonths for several calculations in a row, so its state
     * during a call depends on the last setTime or set before it.
     */
    private Calendar calendar;


    private LinearLayout ll_icon5;
    private LinearLayout ll_icon6;

    //课程
    private TextView tvCheckIn;
    /**
     * Together with tvCheckIn above, points at the check-in button and badge of the most recently
     * built lesson row. setAtteStatus writes to whatever these hold, and a tap repoints them at
     * the tapped row.
     */
    private TextView tvAtteStatus;
    private Dialog_Sure dialog_Sure;
    /**
     * Latest data passed to setHomePage; the init methods read it and are called only when it is
     * not null.
     */
    private HomePageStruct homePage;
    /**
     * Lesson whose check-in is in progress; the reply handler marks this bean attended.
     */
    private HomePageStruct.ListForCourseBean courseStruct;

    public View_Fragment_Home(Context context) {
        super(context);
        mContext = context;

        // The pattern keeps only the date, so formatting and then parsing yields midnight of that
        // day.
        dft = new SimpleDateFormat("yyyy-MM-dd");
        beginDate = new Date();

        calendar = Calendar.getInstance();

        // Inflates the header and wires its listeners at construction, so every view field is set
        // before setHomePage can be called.
        getView();
    }

    /**
     * Inflates the header layout, registers this view as the click listener for every shortcut,
     * and caches the containers and labels the init methods fill later. The inflated tree becomes
     * the single child of this layout.
     */
    private void getView()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_header, null);
        view.findViewById(R.id.ll_icon1).setOnClickListener(this);
        view.findViewById(R.id.ll_elective_course).setOnClickListener(this);
        view.findViewById(R.id.ll_icon2).setOnClickListener(this);
        view.findViewById(R.id.ll_icon3).setOnClickListener(this);
        view.findViewById(R.id.ll_icon5).setOnClickListener(this);
        view.findViewById(R.id.ll_icon6).setOnClickListener(this);
        view.findViewById(R.id.rl_notice).setOnClickListener(this);
        view.findViewById(R.id.ll_notice).setOnClickListener(this);
        view.findViewById(R.id.ll_check_in).setOnClickListener(this);
        view.findViewById(R.id.tv_morecourse).setOnClickListener(this);
        view.findViewById(R.id.rl_relayclass).setOnClickListener(this);

        tv_class_date = (TextView) view.findViewById(R.id.tv_class_date);
        viewlines = view.findViewById(R.id.viewlines);
        viewliness = view.findViewById(R.id.viewliness);
        tv_count_course = (TextView) view.findViewById(R.id.tv_count_course);

        ll_course_empty = (LinearLayout) view.findViewById(R.id.ll_course_empty);
        ll_package_empty = (LinearLayout) view.findViewById(R.id.ll_package_empty);
        marqueeView = (MarqueeView) view.findViewById(R.id.tv_pao);
        ll_package = (LinearLayout) view.findViewById(R.id.ll_package);
        ll_course = (LinearLayout) view.findViewById(R.id.ll_course);
        ll_icon5 = (LinearLayout) view.findViewById(R.id.ll_icon5);
        ll_icon6 = (LinearLayout) view.findViewById(R.id.ll_icon6);

        this.addView(view);
    }

    /**
     * Shows the notice titles among the first three entries, skipping blank ones; when none remain
     * the placeholder text is used, so the marquee never gets an empty list. For example, titles
     * "A", "", "B", "C" give only "A" and "B", because the skipped blank entry still counts
     * against the limit of three.
     */
    private void initNotice()
    {
        List<String> strings = new ArrayList<>();
        List<HomePageStruct.ListForMsgNoticeBean> list_msg = homePage.getListForMsgNotice();
        if (list_msg != null) {
            for (int i = 0; i <= list_msg.size() - 1 && i < 3; i++) {
                String title = list_msg.get(i).getTitle();
                if(!TextUtils.isEmpty(title))
                {
                    strings.add(title);
                }
            }
        }

        if(strings.size() == 0)
        {
            strings.add("暂无公告");
        }

        marqueeView.startWithList(strings);
    }

    /**
     * Adds one row per lesson for at most the first twenty entries, skipping null entries while
     * still counting them against the cap. The first entry also fills the date line above the
     * list, and the empty placeholder is shown only when no row was added.
     */
    private void initCourse()
    {
        List<HomePageStruct.ListForCourseBean> list_course = homePage.getListForCourse();
        if (list_course != null) {

            for (int i = 0; i <= list_course.size() - 1 && i < 20; i++) {
                HomePageStruct.ListForCourseBean listForCourseBean = list_course.get(i);
                if (listForCourseBean != null) {

                    // Only the first lesson's weekday and class time appear in the header date
                    // line.
                    if(i == 0)
                    {
                        viewlines.setVisibility(View.VISIBLE);
                        String day = listForCourseBean.getWeekDay() != null ?listForCourseBean.getWeekDay() : "";

                        // Weekday codes 1 to 6 map to Monday through Saturday, and both 7 and 0
                        // map to Sunday; any other code is shown as it came in.
                        switch (day)
                        {
                            case "1":
                                day = "周一";
                                break;
                            case "2":
                                day = "周二";
                                break;
                            case "3":
                                day = "周三";
                                break;
                            case "4":
                                day = "周四";
                                break;
                            case "5":
                                day = "周五";
                                break;
                            case "6":
                                day = "周六";
                                break;
                            case "7":
                            case "0":
                                day = "周日";
                                break;
                        }
                        // An empty weekday drops the separator spaces, so a missing weekday shows
                        // only the class time.
                        tv_class_date.setText((day.equals("") ? "" : day + "   ") + listForCourseBean.getClassTime());
                    }

                    View child = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_child, null);
                    ImageView iv_img = (ImageView) child.findViewById(R.id.iv_login_bg);
                    TextView tv_finished = (TextView) child.findViewById(R.id.tv_finished);
                    // Each row repoints the shared fields at its own views, so setAtteStatus below
                    // styles this row.
                    tvCheckIn = (TextView) child.findViewById(R.id.tv_check_in);
                    tvAtteStatus = (TextView) child.findViewById(R.id.tv_atte_status);
                    TextView tv_course = (TextView) child.findViewById(R.id.tv_type);
                    TextView tv_time = (TextView) child.findViewById(R.id.tv_time);
                    TextView tv_room = (TextView) child.findViewById(R.id.tv_classroom);
                    TextView tv_teacher = (TextView) child.findViewById(R.id.tv_teacher);

                    tv_course.setText(StringUtils.cleanNull(listForCourseBean.getCourseName()));

                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so a non-empty color must be a valid color string.
                    if (!TextUtils.isEmpty(listForCourseBean.getColor())) {
                        tv_course.setTextColor(Color.parseColor(listForCourseBean.getColor()));
                    }

                    String startTime = listForCourseBean.getStartTime();
                    String endTime = listForCourseBean.getEndTime();

                    String time = "";
                    // Times are expected as hour:minute:second, and only values with exactly three
                    // parts are cut to hour:minute. For example, "08:30:00" and "09:15:00" give
                    // "08:30-09:15"; if only the end time is well formed, the label starts with
                    // the dash.
                    if (!TextUtils.isEmpty(startTime) && startTime.split(":").length == 3) {
                        time = startTime.split(":")[0] + ":" + startTime.split(":")[1];
                    }
                    if (!TextUtils.isEmpty(endTime) && endTime.split(":").length == 3) {
                        time += "-" + endTime.split(":")[0] + ":" + endTime.split(":")[1];
                    }

                    tv_time.setText(time);
                    tv_room.setText("Class " + StringUtils.cleanNull(listForCourseBean.getRoomName()));
                    // When an assistant name is present, it is appended after the main teacher's
                    // name with a comma.
                    if (TextUtils.isEmpty(StringUtils.cleanNull(listForCourseBean.getAuxiliaryUserName())))
                        tv_teacher.setText(StringUtils.cleanNull(listForCourseBean.getEmpRealName()));
                    else
                        tv_teacher.setText(StringUtils.cleanNull(listForCourseBean.getEmpRealName()) + "," + StringUtils.cleanNull(listForCourseBean.getAuxiliaryUserName()));

                    // The default image is set first, so a row keeps a picture when the icon is
                    // blank or while the remote image loads.
                    iv_img.setImageResource(R.mipmap.bg_ryb);
                    if (!TextUtils.isEmpty(StringUtils.cleanNull(listForCourseBean.getIcon()))) {
                        String path = StringUtils.getPicPath(listForCourseBean.getIcon());

                        ImageLoader.getInstance().displayImage(path, iv_img, Utils.displayImageOptions(0), null);
                    }

                    tv_finished.setVisibility(View.GONE);

                    setAtteStatus(listForCourseBean);

                    // 记住本行的视图，签到结果需更新被点击的这一行
                    final TextView rowCheckIn = tvCheckIn;
                    final TextView rowAtteStatus = tvAtteStatus;
                    // The bean travels on the button's tag, so the click reads the lesson from the
                    // tapped view rather than from the loop variable.
                    tvCheckIn.setTag(listForCourseBean);
                    tvCheckIn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repointing the shared fields before the request makes the reply
                            // handler update this row instead of whichever row was built last.
                            tvCheckIn = rowCheckIn;
                            tvAtteStatus = rowAtteStatus;
                            courseStruct = (HomePageStruct.ListForCourseBean) v.getTag();
                            dialog_Sure = new Dialog_Sure(mContext, "【" + courseStruct.getStartTime() + courseStruct.getCourseName() + "】\r\n您是否确认出勤签到?", new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    super.handleMessage(message);

                                    // The confirm dialog reports 400 for cancel and 500 for
                                    // confirm.
                                    switch (message.what) {
                                        case 400:
                                            dialog_Sure.dismiss();
                                            break;
                                        case 500:
                                            if (checkNetwork()) {
                                                // Disabling the button blocks a second request while
                                                // this one is pending; the reply handler enables it
                                                // again unless the check-in succeeded.
                                                tvCheckIn.setEnabled(false);
                                                ((MainFragment)mContext).showNetDialog();
                                                // The reply arrives on the handler field below, and
                                                // courseStruct must still hold this lesson when it
                                                // does.
                                                RequestService.attendanceoperatedo(null, mContext, courseStruct.getLessionId(), courseStruct.getAttendanceId(), 1, courseStruct.getAttendenceStatus() + "", 54, handler);
                                            }
                                            break;
                                    }
                                }
                            });
                            dialog_Sure.show();

                        }
                    });

                    ll_course.addView(child);
                }
            }
        }

        // Counts the rows actually added, so a list made only of null entries still shows the
        // empty placeholder.
        if(ll_course.getChildCount() == 0)
        {
            ll_course_empty.setVisibility(View.VISIBLE);
        }else ll_course_empty.setVisibility(View.GONE);
    }


    /**
     * Styles the row that tvCheckIn and tvAtteStatus currently point at, using the lesson's
     * attendance code: each code from 0 to 6 chooses the badge image, label, width and text color.
     * Code 0 shows the check-in button only when app sign-in is allowed, and otherwise shows the
     * not-attended badge. Any other code leaves both views as they were. The status is compared
     * with equals, so it must be non-null.
     */
    private void setAtteStatus(HomePageStruct.ListForCourseBean listForCourseBean) {
        if (listForCourseBean.getAttendenceStatus().equals("0")) {

            if (listForCourseBean.isAllowAppSign) {
                tvCheckIn.setVisibility(View.VISIBLE);
                tvAtteStatus.setVisibility(View.GONE);
            } else {
                tvCheckIn.setVisibility(View.GONE);
                tvAtteStatus.setVisibility(View.VISIBLE);
            }
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_daikaoqin);
            tvAtteStatus.setText("未考勤");
            // Badge widths are given in dp per label, wider for longer labels, and converted to
            // pixels for the current screen.
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 50);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_daikaoqin));
        } else if (listForCourseBean.getAttendenceStatus().equals("1")) {
            tvAtteStatus.setVisibility(View.VISIBLE);
            tvCheckIn.setVisibility(View.GONE);
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_chuqin);
            tvAtteStatus.setText("出勤");
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 44);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_chuqin));
        } else if (listForCourseBean.getAttendenceStatus().equals("2")) {
            tvAtteStatus.setVisibility(View.VISIBLE);
            tvCheckIn.setVisibility(View.GONE);
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
            tvAtteStatus.setText("缺勤不扣课");
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 60);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinbukou));
        } else if (listForCourseBean.getAttendenceStatus().equals("3")) {
            tvAtteStatus.setVisibility(View.VISIBLE);
            tvCheckIn.setVisibility(View.GONE);
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
            tvAtteStatus.setText("缺勤补课");
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkebu));
        } else if (listForCourseBean.getAttendenceStatus().equals("4")) {
            tvAtteStatus.setVisibility(View.VISIBLE);
            tvCheckIn.setVisibility(View.GONE);
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_kaoqintuike);
            tvAtteStatus.setText("缺勤退课");
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_tuike));
        } else if (listForCourseBean.getAttendenceStatus().equals("5")) {
            tvAtteStatus.setVisibility(View.VISIBLE);
            tvCheckIn.setVisibility(View.GONE);
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_kouke);
            tvAtteStatus.setText("缺勤扣课");
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkouke));
        } else if (listForCourseBean.getAttendenceStatus().equals("6")) {
            tvAtteStatus.setVisibility(View.VISIBLE);
            tvCheckIn.setVisibility(View.GONE);
            tvAtteStatus.setBackgroundResource(R.mipmap.icon_quxiaokaoqin);
            tvAtteStatus.setText("取消考勤");
            tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
            tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_quxiaokaoqin));
        }
    }

    /**
     * Shows a toast and returns false when no network is available, so callers can skip the
     * request.
     */
    protected boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            return false;
        } else
            return true;
    }

    /**
     * Adds one card per package for at most the first twenty entries, skipping nulls, and shows
     * the empty placeholder when no card was added. The count label uses the full list size, so it
     * can be larger than the number of cards shown.
     */
    private void initPackage()
    {
        List<HomePageStruct.ListFormemberPackageBean> list = homePage.getListFormemberPackage();

        if (list != null)
        {
            tv_count_course.setText(list.size() + "个课时包");
            viewliness.setVisibility(View.VISIBLE);

            for (int i = 0; i <= list.size() - 1 && i < 20; i++) {

                HomePageStruct.ListFormemberPackageBean listFormemberPackageBean = list.get(i);
                if (listFormemberPackageBean != null) {

                    View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_coursepackage_item, null);
                    ImageView iv_img = (ImageView) view.findViewById(R.id.iv_login_bg);
                    LinearLayout nianKaLayout = (LinearLayout) view.findViewById(R.id.nianka_ll);
                    TextView tv_tite = (TextView) view.findViewById(R.id.tv_title);
                    TextView tv_shengyu_day = (TextView) view.findViewById(R.id.tv_shengyuday);
                    TextView tv_hours = (TextView) view.findViewById(R.id.tv_allclasshours);
                    TextView tv_yixiaohao = (TextView) view.findViewById(R.id.tv_yixiaohaohours);
                    TextView tv_buke = (TextView) view.findViewById(R.id.tv_buke);
                    TextView tv_zengke = (TextView) view.findViewById(R.id.tv_zengke);
                    TextView tv_weixiaohao = (TextView) view.findViewById(R.id.tv_weixiaohao);
                    TextView tv_weixuanban = (TextView) view.findViewById(R.id.tv_weixuanban);


                    // Status 1 shows the remaining validity. Status 2 shows "not activated" for
                    // types 1 and 2, or "card not opened" for type 3. Statuses 3 to 5 show fixed
                    // labels, and any other status leaves the layout's default text.
                    switch (listFormemberPackageBean.getPackageStatus()) {
                        case 1:
                            // An empty or zero remaining-day value counts as expired without
                            // calling getValidityMonths.
                            if (StringUtils.cleanNull(listFormemberPackageBean.getSurplusValidDate()).equals("") || StringUtils.cleanNull(listFormemberPackageBean.getSurplusValidDate()).equals("0")) {
                                tv_shengyu_day.setText("已到期");
                            } else {
                                try {
                                    // A non-numeric value makes parseInt throw and lands in the
                                    // catch, which shows a marker only when SvrInfo.islog is set
                                    // and a blank label otherwise.
                                    tv_shengyu_day.setText(getValidityMonths(Integer.parseInt(listFormemberPackageBean.getSurplusValidDate())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tv_shengyu_day.setText(SvrInfo.islog ? "异常" : "");
                                }
                            }
                            break;
                        case 2:
                            if (listFormemberPackageBean.getType().equals("1") || listFormemberPackageBean.getType().equals("2")) {
                                tv_shengyu_day.setText("未激活");
                            } else if (listFormemberPackageBean.getType().equals("3")) {
                                tv_shengyu_day.setText("未开卡");
                            }
                            break;

                        case 3:
                            tv_shengyu_day.setText("注销");
                            break;
                        case 4:
                            tv_shengyu_day.setText("无效");
                            break;
                        case 5:
                            tv_shengyu_day.setText("停卡");
                            break;
                    }
                    tv_tite.setText(listFormemberPackageBean.getName());
                    tv_buke.setText("补课: " + listFormemberPackageBean.getRemediationClassHour());
                    // Type 1 counts class hours and type 2 counts attendance days, both shown as
                    // paid plus gift. Type 3 is shown by validity months and hides the consumption
                    // rows. Other types keep only the title, status and make-up line.
                    String type = listFormemberPackageBean.getType();
                    if (type.equals("1"))
                    {
                        iv_img.setImageResource(R.mipmap.home_class);
                        tv_yixiaohao.setVisibility(View.VISIBLE);
                        nianKaLayout.setVisibility(View.VISIBLE);
                        tv_zengke.setVisibility(View.VISIBLE);
                        // Totals read as paid plus gift; for example, 20 paid and 2 gift hours
                        // show "总课时: 20+2".
                        tv_hours.setText("总课时: " + listFormemberPackageBean.getTotalClassHour() + "+" + listFormemberPackageBean.getPresentClassHour());
                        tv_yixiaohao.setText("已消耗: " + listFormemberPackageBean.getPositiveConsumptionClassHour() + "+" + listFormemberPackageBean.getGiftConsumptionClassHour());

                        tv_zengke.setText("赠课: " + listFormemberPackageBean.getSurplusPresentClassHour());
                        tv_weixiaohao.setText("选班未消耗: " + listFormemberPackageBean.getUnusedClassHour());
                        tv_weixuanban.setText("剩余未选班: " + listFormemberPackageBean.getSurplusClassHour());
                    } else if (type.equals("2")) {
                        iv_img.setImageResource(R.mipmap.home_class);
                        tv_yixiaohao.setVisibility(View.VISIBLE);
                        nianKaLayout.setVisibility(View.VISIBLE);
                        tv_zengke.setVisibility(View.VISIBLE);
                        tv_hours.setText("总课时: " + listFormemberPackageBean.getAttendanceDay() + "+" + listFormemberPackageBean.getGiftAttendanceDay());
                        tv_yixiaohao.setText("已消耗: " + listFormemberPackageBean.getPositiveConsumptionAttendanceDay() + "+" + listFormemberPackageBean.getGiftConsumptionAttendanceDay());
                        tv_zengke.setText("赠课: " + listFormemberPackageBean.getSurplusPresentAttendanceDay());
                        tv_weixiaohao.setText("选班未消耗: " + listFormemberPackageBean.getUnusedAttendanceDay());
                        tv_weixuanban.setText("剩余未选班: " + listFormemberPackageBean.getSurplusClassHour());
                    } else if (type.equals("3")) {
                        iv_img.setImageResource(R.mipmap.ic_package_year);
                        tv_yixiaohao.setVisibility(View.GONE);
                        nianKaLayout.setVisibility(View.GONE);
                        tv_zengke.setVisibility(View.GONE);
                        // A gift month value that is empty or "0" is omitted, so 12 months with 2
                        // gift months reads "12+2个月", and with none reads "12个月".
                        tv_hours.setText("有效期: " + listFormemberPackageBean.getPackageValidDate() + (TextUtils.isEmpty(listFormemberPackageBean.getPresentMonth()) || listFormemberPackageBean.getPresentMonth().equals("0") ? "" : "+" + listFormemberPackageBean.getPresentMonth()) + "个月");
                        // For this type the make-up line is reused for the start and end dates,
                        // with dashes turned into dots.
                        tv_buke.setText("起止日期: " + StringUtils.cleanNull(listFormemberPackageBean.getUeffectiveStartTime()).replaceAll("-", ".") + "-" + StringUtils.cleanNull(listFormemberPackageBean.getUeffectiveEndTime()).replaceAll("-", "."));
                    }
                    ll_package.addView(view);
                }
            }
        }

        if(ll_package.getChildCount() == 0)
        {
            ll_package_empty.setVisibility(View.VISIBLE);
        }else  ll_package_empty.setVisibility(View.GONE);
    }

//    利用date函数来计算两个日期之间相距的月数和天数

    private String getValidityMonths(int validityDays) {
        if (validityDays <= 0) {
            return "已到期";
        } else if (validityDays <= 90) {
            return "剩余有效期: " + validityDays + "天";
        } else {
            Date endDate = null;
            String month = "";
            String day = "";
            calendar.setTime(beginDate);
            // Calendar is lenient by default, so a day of month past the month's end rolls over
            // into the following months.
            calendar.set(calendar.DATE, calendar.get(calendar.DATE) + validityDays);

            try {
                // Formatting then parsing drops the time of day; on a parse failure endDate stays
                // null.
                endDate = dft.parse(dft.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int monthDay_beginMonth = 0;
            int beginYear = 0;

            calendar.setTime(beginDate);
            // 得到的是月份要加1才和日期中的一致
            beginYear = calendar.get(Calendar.YEAR);
            monthDay_beginMonth = calendar.get(Calendar.MONTH) + 1;
            int beginDay = calendar.get(Calendar.DAY_OF_MONTH);

            int monthDay_endMonth = 0;
            int endYear = 0;

            calendar.setTime(endDate);
            // 得到的是月份要加1才和日期中的一致
            endYear = calendar.get(Calendar.YEAR);
            monthDay_endMonth = calendar.get(Calendar.MONTH) + 1;
            int endDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Counts calendar months between the two dates; for example, month 11 of one year to
            // month 2 of the next gives 2 - 11 + 12 = 3.
            month = monthDay_endMonth - monthDay_beginMonth + 12 * (endYear - beginYear) + "";
            // When the end day falls earlier in its month than the begin day, one month is
            // borrowed, counted as the length of the begin month. For example, beginning on day 20
            // of a 31-day month and ending on day 5 three months later gives 3 - 1 = 2 months and
            // 5 + 31 - 20 = 16 days.
            if (endDay >= beginDay) {
                day = (endDay - beginDay) + "";
            } else {
                // The calendar still holds the end date here; switching its year and month to the
                // begin month lets getActualMaximum report that month's length.
                calendar.set(Calendar.YEAR, beginYear);
                calendar.set(Calendar.MONTH, monthDay_beginMonth - 1);
                int lastMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 起始月份的天数
                System.out.println(lastMonthDays);
                month = monthDay_endMonth - 1 - monthDay_beginMonth + 12 * (endYear - beginYear) + "";
                day = endDay + lastMonthDays - beginDay + "";
            }
            // A zero month or day part is left out, so 4 months and 0 days reads "剩余有效期: 4月".
            return "剩余有效期: " + (month.equals("0") ? "" : month + "月") + (day.equals("0") ? "" : day + "天");

        }
    }

    @Override
    public void onClick(View view) {
        // Each shortcut opens its target, and every case except ll_icon3 also records an analytics
        // event.
        switch (view.getId()) {
            case R.id.ll_icon1:
                intent2MyCourse();
                MobclickAgent.onEvent(mContext, "home_myCourse");
                break;
            case R.id.ll_icon2:
                Utils.intent2Class(mContext, Activity_ClassPackage.class);
                MobclickAgent.onEvent(mContext, "home_classBag");
                break;
            case R.id.ll_icon3:
                Utils.intent2Class(mContext, Activity_QinziClass.class);
                break;
            case R.id.ll_icon5:
                // Both web pages use the H5 base path with its API suffix removed, and the page
                // route is appended as a hash fragment. "tss/api/" is stripped before "api/",
                // because the reverse order would leave "tss/" behind.
                String qStr = SvrInfo.SERVER_H5_PATH;
                qStr = qStr.replace("tss/api/", "");
                qStr = qStr.replace("api/", "");
                String url = qStr + "#/parents/evaluate/list";
                Intent evaluateIntent = new Intent(mContext, Activity_WebView.class);
                evaluateIntent.putExtra("url",url);
                mContext.startActivity(evaluateIntent);
                MobclickAgent.onEvent(mContext, "evaluate");
                break;
            case R.id.ll_icon6:
                // Same path handling as the evaluation entry, but pointing at the exercise list
                // route.
                String exerciseBase = SvrInfo.SERVER_H5_PATH;
                exerciseBase = exerciseBase.replace("tss/api/", "");
                exerciseBase = exerciseBase.replace("api/", "");
                String exerciseUrl = exerciseBase + "#/parents/exercise/list";
                Intent exerciseIntent = new Intent(mContext, Activity_WebView.class);
                exerciseIntent.putExtra("url",exerciseUrl);
                mContext.startActivity(exerciseIntent);
                MobclickAgent.onEvent(mContext, "exercise");
                break;
            case R.id.ll_elective_course://选班
                Utils.intent2Class(mContext, Activity_ElectiveCourse.class);
                MobclickAgent.onEvent(mContext, "home_selectClass");
                break;
            // Both notice areas open the same notice list.
            case R.id.rl_notice:
            case R.id.ll_notice:
                Utils.intent2Class(mContext, Activity_SchoolNotice.class);
                MobclickAgent.onEvent(mContext, "home_noticeMore");
                break;
            case R.id.ll_check_in://签到码
                Utils.intent2Class(mContext, Activity_CheckIn_Code.class);
                MobclickAgent.onEvent(mContext, "home_checkin_code");
                break;
            case R.id.tv_morecourse:
                Utils.intent2Class(mContext, Activity_ClassPackage.class);
                MobclickAgent.onEvent(mContext, "home_classBagMore");
                break;
            // Opens the same target as ll_icon1 but is logged under a separate event.
            case R.id.rl_relayclass:
                intent2MyCourse();
                MobclickAgent.onEvent(mContext, "home_recentCourseMore");
                break;
        }
    }


    /**
     * Opens the course screen with currentWeek set to 1.
     */
    private void intent2MyCourse () {

        Intent intent = new Intent(mContext, Activity_MyCourse_New.class);
        intent.putExtra("currentWeek", 1);
        mContext.startActivity(intent);
    }


    /**
     * Rebuilds the header from new data. The placeholder notice is shown first and both lists are
     * cleared, so rows from earlier data never pile up and the child counts behind the empty
     * placeholders start at zero. With null data both empty placeholders are shown and the notice
     * strip keeps its placeholder.
     */
    public void setHomePage(HomePageStruct homePage) {
        this.homePage = homePage;

        List<String> strings = new ArrayList<>();
        strings.add("暂无公告");
        marqueeView.startWithList(strings);

        ll_package.removeAllViews();
        ll_course.removeAllViews();

        // Notices, packages and lessons are built in this order, and each reads homePage, so the
        // field must be assigned first.
        if(homePage  != null){
            initNotice();
            initPackage();
            initCourse();
        }else {
            ll_course_empty.setVisibility(View.VISIBLE);
            ll_package_empty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives the attendance reply for the lesson in courseStruct and updates the row that
     * tvCheckIn and tvAtteStatus point at.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Status 200 marks the row attended; any other status re-enables the button for a
            // retry. The attended status is written into the bean so that a
            // rebuild from the same data keeps the badge.
            switch (msg.what) {
                case 200:
                    ((MainFragment)mContext).dismissNetDialog();
                    new AutoDimissDialog(mContext, "签到成功！", 3);
                    courseStruct.setAttendenceStatus("1");
                    setAtteStatus(courseStruct);
                    break;
                default:
                    ((MainFragment)mContext).dismissNetDialog();
                    tvCheckIn.setEnabled(true);
                    break;
            }
        }
    };
}
