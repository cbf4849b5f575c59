/*
 * Runs a discovery screen: a course list whose header shows the first school's banner and booking
 * buttons, plus a horizontal strip of activities. A pull-down requests the school list, the
 * activity list and course page 1, while load-more requests only the next course page. Each
 * response arrives as a message on a handler that holds the fragment weakly. Three finish flags
 * decide when the refresh indicator stops. A baby selected or deleted broadcast restarts the
 * refresh, and dialing the school passes through a confirm dialog and then a permission check.
 */
package com.zaldanor.qinziparent.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.discovery.Activity_ActivityDetail;
import com.zaldanor.qinziparent.activity.discovery.Activity_CourseDetail;
import com.zaldanor.qinziparent.activity.discovery.Activity_MoreActivitys;
import com.zaldanor.qinziparent.activity.discovery.Activity_MoreCourse;
import com.zaldanor.qinziparent.activity.discovery.Activity_OrderSchool;
import com.zaldanor.qinziparent.adapter.Adapter_Dis_Course;
import com.zaldanor.qinziparent.data.Parase_activitylist;
import com.zaldanor.qinziparent.dialog.Dialog_Dis_Order;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.JpCourseStruct;
import com.zaldanor.qinziparent.struct.SchoolAddressStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.MLImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Fragment_discovery extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Every RequestService call and the confirm dialog post to this handler, so all response
     * handling runs in handleMessage on the handler's thread.
     */
    private Handler handler = new CommonHandler(this);
    /**
     * Holds the fragment only through a WeakReference, so a pending message does not keep it
     * alive; once the fragment has been collected, messages are dropped.
     */
    static class CommonHandler extends Handler {
        WeakReference<Fragment_discovery> activityReference;

        CommonHandler(Fragment_discovery instance) {
            activityReference = new WeakReference<Fragment_discovery>(instance);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment_discovery instance = activityReference.get();
            if (instance != null) {
                instance.handleMessage(msg);
            }
        }
    }

    private TextView tv_school;

    private ImageView iv_school;// 当前孩子学校图片背景

    private LinearLayout llActivities;

    private HorizontalScrollView hscrollview_activities;

    private LinearLayout ll_activities_empty;

    private LinearLayout ll_course_empty;

    private Adapter_Dis_Course adapter;

    private List<JpCourseStruct.DataBean.ListBean> courselist;

    private View footerView;

    private ListView lv_course;

    private ImageView iv_discovery_totop;// 推荐首页 列表 回到顶部

    private XRefreshView refreshView;

    /**
     * Each of these three flags becomes true once its request has answered, with success or
     * failure. loadData presets them, and handleMessage stops the refresh indicator only when all
     * three are true.
     */
    private boolean courseListFinish;

    private boolean schoolListFinish;

    private boolean activitysListFinish;

    private RelativeLayout rl;

    /**
     * One-based course page. Load-more increments it before requesting, and a failure or a missing
     * network decrements it again, so it stays on the last page that loaded.
     */
    private int pageNo;
    private int pageSize;
    private Dialog_Dis_Order dialog_Dis_Order;

    /**
     * Static, so every instance shares it. newInstance sets it, and onCreateView overwrites it
     * with the hosting activity, which onRequestPermissionsResult later casts to Activity.
     */
    private static Context mContext;

    /**
     * onActivityResult dials when a result with this request code comes back and CALL_PHONE is
     * granted.
     */
    private final int REQUEST_CODE_CALL = 0x65;

    /**
     * The context stored here is replaced in onCreateView, so it only matters until the view is
     * created.
     */
    static Fragment_discovery newInstance(Context context) {
        Fragment_discovery fragment = new Fragment_discovery();
        mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        initview(view);
        initInfo();
        // This is null on the first view. On later views the old receiver is still registered, and
        // without this step one broadcast would reach two receivers.
        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldanor.qinziparent");
        // Registered on every view creation, replacing the one from an earlier view; the last one
        // is unregistered in onDestroy.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Utils.BROADCAST_PERMISSION, null);
        // Triggers the listener's onRefresh, so the first load takes the same path as a pull-down.
        refreshView.startRefresh();
        return view;
    }

    /**
     * With refresh true, all three lists are requested. With false, only the next course page is
     * requested, using the pageNo the caller already advanced.
     */
    private void loadData(boolean refresh) {
        if (Utils.isNetworkAvailable(mContext)) {
            // These are the defaults for a load-more. The refresh branch clears the school and
            // course flags so the indicator waits for all three answers.
            schoolListFinish = true;
            courseListFinish = true;
            activitysListFinish = false;
            if (refresh) {
                schoolListFinish = false;
                courseListFinish = false;
                RequestService.schoollist(getActivity(), mContext, handler);
                RequestService.activityslist(getActivity(), mContext, handler, "2", 1, 6);
            }
            // Runs for both refresh and load-more, with empty filter arguments and the current
            // pageNo and pageSize.
            RequestService.courselist(getActivity(), mContext, handler, "", "", "", pageNo, pageSize);
        } else {
            Utils.ShowToast("没有可用网络");
            // A load-more has already incremented pageNo, so it is rolled back here. A refresh set
            // it to 1 and needs no undo. Both indicators stop because no response will arrive.
            if (!refresh) {
                pageNo--;
            }
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    private void initview(View view) {
        // Inflated once. The listener adds it under the list when every course is loaded and
        // removes it on a pull-down.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);

        refreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Clears the load-complete state and removes the footer so load-more works again.
                // Resetting pageNo to 1 makes the 401 response replace the list.
                refreshView.setLoadComplete(false);
                lv_course.removeFooterView(footerView);
                pageNo = 1;
                loadData(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Compares the loaded count with the server's total. For example, with sumCount 45
                // and pageSize 20, pages 1 to 3 give 20+20+5=45, so the next load-more shows the
                // footer instead of requesting. Before any course response, courseBean is null and
                // a request is always made.
                if (courseBean != null && courselist.size() == courseBean.getSumCount()) {
                    refreshView.setLoadComplete(true);
                    lv_course.addFooterView(footerView);
                } else {
                    pageNo++;
                    loadData(false);
                }
            }
        });
        iv_discovery_totop = (ImageView) view.findViewById(R.id.iv_discovery_totop);
        iv_discovery_totop.setOnClickListener(this);

        lv_course = (ListView) view.findViewById(R.id.lv_course);
        lv_course.setOnItemClickListener(this);
        refreshView.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 回到顶部按钮
                System.out.println("firstVisibleItem "+(firstVisibleItem+visibleItemCount));
                // The counts include the header row. With the header at the top and six rows
                // visible, 0+6=6 shows the button, and scrolling back so fewer rows are counted
                // hides it.
                if ((firstVisibleItem + visibleItemCount) >= 6) {
                    iv_discovery_totop.setVisibility(View.VISIBLE);
                } else {
                    iv_discovery_totop.setVisibility(View.GONE);
                }
            }
        });

        rl = (RelativeLayout) view.findViewById(R.id.rl);

        // Inflated without a parent and added as the list's header. It holds the school banner,
        // the booking buttons, the activity strip and both empty views, and onItemClick skips it
        // by header count.
        View listviewHeader = LayoutInflater.from(mContext).inflate(R.layout.fragment_discovery_listviewheader, null);

        llActivities = (LinearLayout) listviewHeader.findViewById(R.id.ll_activities);

        hscrollview_activities = (HorizontalScrollView) listviewHeader.findViewById(R.id.hscrollview_activities);

        ll_activities_empty = (LinearLayout) listviewHeader.findViewById(R.id.ll_activities_empty);

        ll_course_empty = (LinearLayout) listviewHeader.findViewById(R.id.ll_course_empty);

        listviewHeader.findViewById(R.id.tv_order).setOnClickListener(this);

        listviewHeader.findViewById(R.id.tv_phoneorder).setOnClickListener(this);

        listviewHeader.findViewById(R.id.tv_activity_more).setOnClickListener(this);

        listviewHeader.findViewById(R.id.tv_more_course).setOnClickListener(this);

        tv_school = (TextView) listviewHeader.findViewById(R.id.tv_school);
        iv_school = (ImageView) listviewHeader.findViewById(R.id.iv_school);
        iv_school.setOnClickListener(this);
        lv_course.addHeaderView(listviewHeader);

        // Built once and reused by the booking button. The broadcast receiver refreshes it.
        dialog_Dis_Order = new Dialog_Dis_Order(mContext);
    }

    /**
     * The adapter is bound to this list object. handleMessage clears and fills the same list and
     * then notifies the adapter, so the list must not be replaced by a new instance.
     */
    private void initInfo() {
        pageNo = 1;
        pageSize = 20;
        courselist = new ArrayList<>();
        adapter = new Adapter_Dis_Course(mContext, courselist);
        lv_course.setAdapter(adapter);
    }

    @Override
    public void onClick(View arg0) {
        // The school buttons depend on listBean from the school response and show a toast while no
        // school has been loaded.
        switch (arg0.getId()) {
            case R.id.iv_discovery_totop://推荐首页 回到顶部
                lv_course.setSelection(0);
                break;
            case R.id.tv_phoneorder:// 电话预约
                if (listBean == null || TextUtils.isEmpty(listBean.getContractPhone())) {
                    Utils.ShowToast(mContext, "暂无内容");
                } else {
                    // The confirm dialog receives the handler. Case 500 in handleMessage, labelled
                    // as dialing, starts the permission check.
                    new Dialog_Sure(mContext, "拨打电话？", handler).show();
                }
                break;
            case R.id.tv_more_course://精品课程 更多
                Utils.intent2Class(mContext, Activity_MoreCourse.class);
                MobclickAgent.onEvent(mContext, "discovery_essenceCourseMore");
                break;
            case R.id.tv_order:// 马上预约
                if (listBean == null || TextUtils.isEmpty(listBean.getId())) {
                    Utils.ShowToast(mContext, "暂无内容");
                } else {
                    dialog_Dis_Order.setInfo(listBean.getId(), 3);
                    dialog_Dis_Order.showAtLocation(rl, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.tv_activity_more://更多ACTIVITY
                Utils.intent2Class(mContext, Activity_MoreActivitys.class);
                MobclickAgent.onEvent(mContext, "discovery_parentOffActivityMore");
                break;
            case R.id.iv_school:// 学校banner 图
                if (listBean == null || TextUtils.isEmpty(listBean.getId())) {
                    Utils.ShowToast(mContext, "暂无内容");
                } else {
                    Intent intent = new Intent(mContext, Activity_OrderSchool.class);
                    intent.putExtra("schoolAddressId", listBean.getId());
                    mContext.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private SchoolAddressStruct.ListBean listBean;// 第一学校信息

    private JpCourseStruct.DataBean courseBean;

    /**
     * Codes 401 and 402 are the course success and failure, 200 and 201 the school pair, 100 and
     * 103 the activity pair, and 500 dialing. After any code, the refresh stops once all three
     * flags are true.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 401:// 课程列表成功
                // Page 1 replaces the list, both on refresh and on first load. Later pages are
                // appended. Every page ends the load-more state.
                refreshView.stopLoadMore();
                if (pageNo == 1) {
                    courselist.clear();
                }
                courseListFinish = true;
                // Keeps the latest page's response, whose sumCount onLoadMore compares with the
                // accumulated list size.
                courseBean = (JpCourseStruct.DataBean) msg.obj;

                if (courseBean != null) {
                    List<JpCourseStruct.DataBean.ListBean> mlist = courseBean.getList();
                    if (mlist != null) {
                        courselist.addAll(mlist);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty view follows the accumulated list, so a later page with no items does
                // not show it while earlier items remain.
                if (courselist.size() == 0) {
                    ll_course_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_course_empty.setVisibility(View.GONE);
                }
                break;
            case 402:// 课程列表失败
                // After a failed refresh pageNo becomes 0, so the next load-more asks for page 1
                // and its response replaces the list.
                pageNo--;
                courseListFinish = true;
                // Stops the refresh at once without waiting for the school and activity flags.
                refreshView.stopRefresh();
                refreshView.stopLoadMore(false);
                break;
            case 201:// 学校列表失败
                schoolListFinish = true;
                break;
            case 103:// 活动列表失败
                activitysListFinish = true;
                break;
            case 500://拨打电话
                requestCallPermisson();
                break;
            case 200:// 第一次 学校信息 显示banner 图
                schoolListFinish = true;
                // The banner and listBean are reset before parsing. A response with no schools
                // then leaves the header at its default image, and the school buttons show the
                // toast.
                tv_school.setText("");
                iv_school.setImageResource(R.mipmap.bg_ryb);
                listBean = null;
                SchoolAddressStruct schoolListInfo = (SchoolAddressStruct) msg.obj;
                if (schoolListInfo != null && schoolListInfo.getList() != null && schoolListInfo.getList().size() > 0) {
                    // Only the first school in the list is used for the banner, phone and booking.
                    listBean = schoolListInfo.getList().get(0);
                }
                if (listBean != null) {
                    tv_school.setText(listBean.getAddress());
                    // The default image stays until the loader replaces it, and only when
                    // publicityImage is present.
                    iv_school.setImageResource(R.mipmap.bg_ryb);
                    if (!TextUtils.isEmpty(listBean.getPublicityImage())) {
                        ImageLoader.getInstance().displayImage(StringUtils.getPicPath(listBean.getPublicityImage()), iv_school,
                                Utils.displayImageOptions(0), null);
                    }
                }
                break;
            case 100://活动 课程
                activitysListFinish = true;
                Parase_activitylist activitysinfo = (Parase_activitylist) msg.obj;
                // The strip is rebuilt from scratch on each response, so a refresh does not
                // duplicate items.
                llActivities.removeAllViews();
                if (activitysinfo != null && activitysinfo.babylist != null
                        && activitysinfo.babylist.size() > 0) {
                    hscrollview_activities.setVisibility(View.VISIBLE);
                    ll_activities_empty.setVisibility(View.GONE);

                    // The condition i <= size-1 equals i < size. At most 20 items are added, and
                    // null entries are skipped without counting toward anything but the index.
                    for (int i = 0; i <= activitysinfo.babylist.size() - 1 && i < 20; i++) {
                        ZDStruct.Activitys activitys = activitysinfo.babylist
                                .get(i);
                        if (activitys == null) {
                            continue;
                        }
                        View viewActivity = LayoutInflater.from(mContext).inflate(R.layout.fragment_dis_horlistview_item, null);
                        MLImageView imageView = (MLImageView) viewActivity.findViewById(R.id.img_list_item);
                        imageView.setImageResource(R.mipmap.bg_ryb);
                        if (!StringUtils.cleanNull(activitys.publicityImage).equals("")) {
                            ImageLoader.getInstance().displayImage(StringUtils.getPicPath(activitys.publicityImage), imageView,
                                    Utils.displayImageOptions(0), null);
                        }
                        TextView textView = (TextView) viewActivity.findViewById(R.id.text_list_item);
                        textView.setText(activitys.name);
                        // The click listener reads the activity id back from this tag to open the
                        // detail screen.
                        viewActivity.setTag(activitys.id);
                        viewActivity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, Activity_ActivityDetail.class);
                                intent.putExtra("activityId", v.getTag().toString());
                                mContext.startActivity(intent);
                            }
                        });
                        llActivities.addView(viewActivity);
                    }
                } else {
                    hscrollview_activities.setVisibility(View.GONE);
                    ll_activities_empty.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // This check runs after every message, including 500 and unknown codes.
        if (schoolListFinish && courseListFinish && activitysListFinish) {
            refreshView.stopRefresh();
        }
    }

    /**
     * 拨打电话
     */
    private void requestCallPermisson() {
        // phone() is reached from the grant callback here or from onActivityResult when CALL_PHONE
        // is granted.
        PermitionDialogUtil.initPermitionCallPhoneContacts(mContext, new PermitionDialogUtil.onPermitionDialogCallPhoneListener() {
            @Override
            public void onPermissionCallPhoneGranted() {
                phone();
            }
        });
    }

    private void phone() {
        Utils.phone(mContext, listBean.getContractPhone());
        MobclickAgent.onEvent(mContext, "discovery_schoolMoblie");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CALL:
                // Dials only if CALL_PHONE is granted at the moment the result arrives.
                if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    phone();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The cast requires mContext to be an Activity, which onCreateView ensures by assigning
        // getActivity().
        PermissionUtils.onRequestPermissionsResult((Activity) mContext, requestCode, permissions, grantResults);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, position 0 is the header and is ignored, while position 1 maps to
        // course index 0.
        if (position <= lv_course.getHeaderViewsCount() - 1)
            return;
        int realPosition = position - lv_course.getHeaderViewsCount();
        // Rejects positions past the data, such as the footer row, whose realPosition equals
        // courselist.size().
        if (realPosition > courselist.size() - 1)
            return;
        Intent intent = new Intent(mContext, Activity_CourseDetail.class);
        intent.putExtra("courseId", courselist.get(realPosition).getId());
        mContext.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the last receiver registered in onCreateView.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    private MyBroadcastReceiver broadcastReceiver;

    /**
     * As an inner class it uses the fragment's refreshView and dialog directly.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiverAction = intent.getStringExtra("action");// 广播传来的指令
            // The && binds tighter than ||, so selectedBaby always refreshes, while deleteBaby
            // refreshes only when needUpdate is true.
            if ("selectedBaby".equals(receiverAction) ||
                    "deleteBaby".equals(receiverAction) && intent.getBooleanExtra("needUpdate", false)) {
                refreshView.startRefresh();// as a pull-down: page 1 again, footer and load-more reset
                dialog_Dis_Order.refreshInfo();
            }
        }
    }

}
