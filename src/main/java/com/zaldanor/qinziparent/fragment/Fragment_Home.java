/*
 * Shows the home screen for the family's currently selected child and keeps that choice in sync
 * across the app. Loading starts with a child-list request through RequestService. The reply
 * reaches handleMessage through CommonHandler, which picks a child, writes it to SharedPerUtil and
 * UserUtil, and calls showInfo. showInfo switches between the member layout (banner plus content,
 * with a home-page request) and the no-relation layout. A broadcast receiver, the child chooser
 * popup and the school-binding scan flow all feed back into the same loadData/showInfo path,
 * steered by the shared needUpdate flag. newInstance must run first, because every view, request
 * and broadcast uses the static mContext it sets.
 */
package com.zaldanor.qinziparent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.QinziApplication;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.discovery.Activity_ActivityDetail;
import com.zaldanor.qinziparent.activity.home.Activity_MyCourse_New;
import com.zaldanor.qinziparent.activity.home.Activity_MyCourse_Record;
import com.zaldanor.qinziparent.activity.login.Activity_AddBaby;
import com.zaldanor.qinziparent.activity.myself.Activity_Capture;
import com.zaldanor.qinziparent.adapter.View_Fragment_Home;
import com.zaldanor.qinziparent.data.Parase_Babylist;
import com.zaldanor.qinziparent.dialog.CommonPopupWindow;
import com.zaldanor.qinziparent.dialog.Dialog_SelectRelationship;
import com.zaldanor.qinziparent.dialog.Dialog_ToEvaluate;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.struct.CoursesEvaluateStruct;
import com.zaldanor.qinziparent.struct.HomePageStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.BannerLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Home extends Fragment implements View.OnClickListener {


    /**
     * Request code for the scan started in case 2000; onActivityResult uses it to finish binding a
     * school.
     */
    private static final int SCAN_CODE = 1;

    /**
     * Every RequestService call and dialog here gets this handler, so all their replies end up in
     * handleMessage on the main thread.
     */
    private Handler handler = new CommonHandler(this);

    private View_Fragment_Home rl_content;
    private ImageView iv_banner,iv_banner_norelation,ivarrow;
    private LinearLayout ll_choosebaby, ll_saoma,ll_babys;
    private LinearLayout ll_content;
    private BannerLayout banner;
    private XRefreshView refreshView, xrv_norelation;
    private PopupWindow popWnd;
    private Parase_Babylist paresebaby;
    private TextView tv_baby;
    private ZDStruct.RelationShip relationship;

    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call.
     * onActivityResult casts it to MainFragment, so it must be that activity.
     */
    private static Context mContext;

    private HomePageStruct homePageStruct;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * When true, the next showInfo for a member child requests the home page. showInfo sets it
     * back to true after each use.
     */
    private boolean needUpdate = true;
    private Dialog_ToEvaluate dialog_toEvaluate;
    /**
     * Written by the popup-building loop and copied into each row's tag; after the loop it holds
     * the last row's position.
     */
    int index;
    public Fragment_Home() {
    }

    /**
     * Sets the static context before the fragment is used; onCreateView and initViews dereference
     * it right away.
     */
    static Fragment_Home newInstance(Context context) {
        Fragment_Home fragment = new Fragment_Home();
        Fragment_Home.mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);

        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldanor.qinziparent");
        // This is registered on the static context and unregistered in onDestroy. A second
        // onCreateView before onDestroy first unregisters the earlier receiver.
        mContext.registerReceiver(broadcastReceiver, filter, Utils.BROADCAST_PERMISSION, null);
        // Puts the member refresh view into its refreshing state. Its listener from initViews
        // routes refreshes to loadData, and the stopRefresh calls in handleMessage and showInfo
        // end it.
        refreshView.startRefresh();
        return view;
    }

    /**
     * Dispatches on the "action" string extra. Each reload branch first sets needUpdate to decide
     * whether showInfo refetches the home page.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("bindSchool".equals(action)) {
                // The linked child now has a member page, which has to be fetched.
                needUpdate = true;
                loadData();
            } else if ("addBabySuccess".equals(action) || "updateBabyInfo".equals(action)) {
                needUpdate = false;
                loadData();
            } else if ("deleteBaby".equals(action)) {
                // The sender decides whether the home page is refetched after a deletion; a
                // missing extra means no refetch.
                needUpdate = intent.getBooleanExtra("needUpdate", false);
                loadData();
            } else if ("selectedBaby".equals(action)) {
                // This local shadows the field, which is why the field is written through
                // Fragment_Home.this below.
                boolean needUpdate = intent.getBooleanExtra("needUpdate", false);

                if (needUpdate) {
                    Fragment_Home.this.needUpdate = true;
                    String bbid = SharedPerUtil.getInstanse().getBbId();
                    // With no cached list or no stored child id there is nothing to match, so the
                    // broadcast is ignored.
                    if (paresebaby == null || TextUtils.isEmpty(bbid)) {
                        return;
                    }
                    // Uses the cached list instead of refetching. Only a child whose id equals the
                    // stored id updates the title, cache and layout; with no match nothing
                    // changes.
                    for (int i = 0; i <= paresebaby.babylist.size() - 1; i++) {
                        BabyStruct struct = paresebaby.babylist.get(i);
                        if (struct.getId().equals(bbid)) {
                            SharedPerUtil.getInstanse().setBbName(struct.getName());
                            SharedPerUtil.getInstanse().setBbHead(struct.getAvatar());
                            SharedPerUtil.getInstanse().setQuickMark(struct.getQuickMark());
                            tv_baby.setText(struct.getName());
                            showInfo(struct.isMember());
                            if (Utils.isNetworkAvailable(mContext)) {
                                RequestService.useLog(getActivity(),mContext, UserUtil.getUserId(), UserUtil.getBBId());
                            }
                            return;
                        }
                    }
                }
            }else if ("evaluateFinish".equals(action)){
                // A finished evaluation closes the forced-evaluation dialog, if it was ever
                // created.
                boolean evaluateFinish = intent.getBooleanExtra("evaluateFinish", false);
                if (evaluateFinish && dialog_toEvaluate != null){
                    dialog_toEvaluate.dismiss();
                }
            }
        }
    }

    private void initViews(View view) {
        refreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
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

        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

        // Second refresh view for the no-relation layout. Both views reload through loadData, and
        // showInfo keeps only one of them visible.
        xrv_norelation = (XRefreshView) view.findViewById(R.id.xrv_norelation);
        xrv_norelation.setPinnedTime(1000);
        xrv_norelation.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        iv_banner_norelation = (ImageView) view.findViewById(R.id.iv_banner_norelation);


        tv_baby = (TextView) view.findViewById(R.id.tv_baby);
        ivarrow = (ImageView) view.findViewById(R.id.ivarrow);

        tv_baby.setText(SharedPerUtil.getInstanse().getBbName());
        ll_choosebaby = (LinearLayout) view.findViewById(R.id.ll_choosebaby);
        ll_saoma = (LinearLayout) view.findViewById(R.id.ll_saoma);
        ll_choosebaby.setOnClickListener(this);
        ll_saoma.setOnClickListener(this);
        view.findViewById(R.id.ll_guanlianschool).setOnClickListener(this);
        view.findViewById(R.id.ll_family).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.intent2Class(mContext, Activity_QinziClass.class);
            }
        });
        // The banner header is inflated on its own and added to ll_content above the home content
        // view.
        View bannerview = LayoutInflater.from(mContext).inflate(R.layout.header_banner, null);
        banner = (BannerLayout) bannerview.findViewById(R.id.banner);
        iv_banner = (ImageView) bannerview.findViewById(R.id.iv_banner);

        // The banner height is the screen width divided by 2.14, truncated; for example, 1080 px
        // wide gives 1080 / 2.14 = 504.67, so 504 px. The banner and its placeholder share these
        // params.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (QinziApplication.screenWidth / 2.14));
        banner.setLayoutParams(lp);
        iv_banner.setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (QinziApplication.screenWidth / 2.14));
        // The no-relation banner gets the same height, but through separate LinearLayout params.
        iv_banner_norelation.setLayoutParams(lp1);
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the latest homePageStruct at click time and uses the clicked position to
                // pick the activity whose id is passed to the detail screen.
                List<HomePageStruct.ListForActivityBean> listForActivity = homePageStruct.getListForActivity();
                HomePageStruct.ListForActivityBean listForActivityBean = listForActivity.get(position);
                Intent intent = new Intent(mContext, Activity_ActivityDetail.class);
                intent.putExtra("activityId", listForActivityBean.getId());
                mContext.startActivity(intent);
                MobclickAgent.onEvent(mContext, "home_banner");
            }
        });
        rl_content = new View_Fragment_Home(mContext);
        ll_content.addView(bannerview);
        ll_content.addView(rl_content);
        ivarrow.setVisibility(View.GONE);
    }


    /**
     * Online, this requests the child list, and the reply is handled in case 500; cases 501 and
     * 101 only stop the spinners.
     */
    private void loadData() {
        if (Utils.isNetworkAvailable(mContext)) {
            RequestService.babylist(getActivity(), mContext, UserUtil.getUserId(), handler);
        } else {
            // No request is made, so no handler message will stop the spinners; both views are
            // stopped here.
            Utils.ShowToast("没有可用网络");
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
            xrv_norelation.stopRefresh();
            xrv_norelation.stopLoadMore();
        }
    }

    /**
     * Builds the banner image URLs in list order, skipping null entries. A null page or a null
     * activity list gives an empty list.
     */
    private void setBanner(HomePageStruct data) {
        List<String> urls = new ArrayList<String>();
        if (data != null) {
            List<HomePageStruct.ListForActivityBean> listForActivity = data.getListForActivity();
            if (listForActivity != null) {
                for (int i = 0; i <= listForActivity.size() - 1; i++) {
                    HomePageStruct.ListForActivityBean listForActivityBean = listForActivity.get(i);
                    if (listForActivityBean != null) {
                        urls.add(StringUtils.getPicPath(listForActivityBean.getPublicityImage()));
                    }
                }
            }
        }

        // Called even with an empty list, so banner images from an earlier load are replaced.
        banner.setViewUrls(urls);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choosebaby:
                // The chooser only toggles when more than one child is cached and the popup
                // exists; handleMessage builds it under the same size rule.
                if (paresebaby != null && paresebaby.babylist != null&&paresebaby.babylist.size()>1)
                    if (popWnd != null) {
                        if (popWnd.isShowing()) {
                            popWnd.dismiss();
                        } else {
                            popWnd.showAsDropDown(tv_baby);
                            // The arrow shows up while the popup is open; the popup's dismiss
                            // listener turns it back down.
                            ivarrow.setImageResource(R.mipmap.active_up);
                        }

                    }


                break;
            case R.id.ll_saoma:
                MobclickAgent.onEvent(mContext, "sccode_checkin");
                Intent in = new Intent(mContext, Activity_Capture.class);
                // Starts the scanner with code 4 and without a result callback, unlike the binding
                // scan in case 2000, which uses code 1 and SCAN_CODE.
                in.putExtra("code", 4);
                startActivity(in);
                break;
            case R.id.ll_guanlianschool:
                // The dialog receives the handler; case 2000 expects a ZDStruct.RelationShip in
                // msg.obj to continue binding.
                Dialog_SelectRelationship dialog = new Dialog_SelectRelationship(mContext, handler);
                dialog.show();
                MobclickAgent.onEvent(mContext, "home_relevanceBabySchool");
                break;

            default:
                break;
        }

    }


    /**
     * Central dispatch for replies posted to the handler, keyed by msg.what.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                // Case 500 receives the child list. The arrow is hidden until the list is known to
                // hold more than one child.
                paresebaby = ((Parase_Babylist) msg.obj);
                ivarrow.setVisibility(View.GONE);
                if (paresebaby != null && paresebaby.babylist != null && paresebaby.babylist.size() != 0) {
                    String bbId = SharedPerUtil.getInstanse().getBbId();
                    boolean isMember = false;
                    // flag defaults to 0, so the first child is chosen when the stored id is not
                    // in the list. For example, with the list [A, B] a stored id of B gives flag
                    // 1, and an unknown id gives flag 0.
                    int flag = 0;
                    for (int i = 0; i <= paresebaby.babylist.size() - 1; i++) {
                        if (bbId.equals(paresebaby.babylist.get(i).getId())) {
                            flag = i;
                            break;
                        }
                    }
                    isMember = paresebaby.babylist.get(flag).isMember();
                    tv_baby.setText(paresebaby.babylist.get(flag).getName());
                    SharedPerUtil.getInstanse().setBbName(paresebaby.babylist.get(flag).getName());
                    SharedPerUtil.getInstanse().setBbHead(paresebaby.babylist.get(flag).getAvatar());
                    SharedPerUtil.getInstanse().setQuickMark(paresebaby.babylist.get(flag).getQuickMark());
                    // UserUtil must hold the chosen child before showInfo, because showInfo's
                    // home-page request reads UserUtil.getBBId().
                    UserUtil.setBBId(paresebaby.babylist.get(flag).getId());
                    UserUtil.setStuStatus(paresebaby.babylist.get(flag).getStuStatus());
                    UserUtil.setSchoolId(paresebaby.babylist.get(flag).getSchoolId());
                    showInfo(isMember);
                    // The popup is rebuilt on every list reply so its rows match the latest list.
                    if (paresebaby.babylist.size() > 1) {
                        initpopupwindow();
                        ivarrow.setVisibility(View.VISIBLE);
                    }

                } else {
                    // With no children, the cached identity is reset to defaults and the
                    // no-relation layout is shown.
                    tv_baby.setText("亲子园");
                    SharedPerUtil.getInstanse().setBbName("亲子园");
                    SharedPerUtil.getInstanse().setBbHead("");
                    SharedPerUtil.getInstanse().setQuickMark("");
                    UserUtil.setBBId("");
                    UserUtil.setStuStatus(0);
                    UserUtil.setSchoolId("");
                    showInfo(false);
                }
                break;
            case 1000:
                Utils.ShowToast(mContext, "关联园所成功!");

                // Announces "bindSchool"; the receiver's matching branch reloads with needUpdate
                // set, so the newly linked child's home page is fetched.
                Utils.sendbroadcast(mContext,"bindSchool");
                break;
            case 2000:
                // Kept in a field because onActivityResult reads relationship.id when the scan
                // returns.
                relationship = (ZDStruct.RelationShip) msg.obj;
                Intent in2 = new Intent(mContext, Activity_Capture.class);
                in2.putExtra("code", 1);
                in2.putExtra("relation", relationship.id+"");
                startActivityForResult(in2, SCAN_CODE);
                break;
            // Cases 101 and 501 only end the refresh spinners on both views.
            case 101:
                refreshView.stopRefresh();
                xrv_norelation.stopRefresh();
                break;
            case 100:
                refreshView.stopRefresh();
                xrv_norelation.stopRefresh();
                // The page may be null. setBanner and the placeholder check below both handle that
                // case.
                homePageStruct = (HomePageStruct) msg.obj;
                setBanner(homePageStruct);
                rl_content.setHomePage(homePageStruct);
                if (homePageStruct == null || homePageStruct.getListForActivity() == null || homePageStruct.getListForActivity().size() == 0) {
                    // The placeholder image covers an empty banner. INVISIBLE still keeps its
                    // layout space when activities exist.
                    iv_banner.setVisibility(View.VISIBLE);
                } else iv_banner.setVisibility(View.INVISIBLE);
                if (homePageStruct!=null && homePageStruct.isForceEvaluation()){
                    // Only pages flagged for forced evaluation trigger this request. Case 300
                    // shows the dialog only if the returned list is non-empty.
                    RequestService.coursesEvaluate(getActivity(),mContext,handler,1,10);
                }
                break;
            case 300:// 请求课程评价
                CoursesEvaluateStruct.DataBean evaluateStruct = (CoursesEvaluateStruct.DataBean) msg.obj;
                if (null != evaluateStruct && evaluateStruct.getList() != null && evaluateStruct.getList().size() > 0) {
                    showForceDialog();
                }

                break;
            case 303:
                // Cases 303 and 304 open the course screens with forceEvaluate set; they differ
                // only in the target activity.
                Intent intent = new Intent(mContext, Activity_MyCourse_New.class);
                intent.putExtra("forceEvaluate",true);
                startActivity(intent);
                break;
            case 304:
                Intent intent1 = new Intent(mContext, Activity_MyCourse_Record.class);
                intent1.putExtra("forceEvaluate",true);
                startActivity(intent1);

                break;
            case 501:
                refreshView.stopRefresh();
                xrv_norelation.stopRefresh();
                break;
        }
    }
    /**
     * A single dialog instance is created once and reused, so the evaluateFinish branch of the
     * receiver can dismiss it.
     */
    private void showForceDialog(){
        if (dialog_toEvaluate == null) {
            dialog_toEvaluate = new Dialog_ToEvaluate(mContext, handler);
        }
        dialog_toEvaluate.show();
    }
    /**
     * Switches the visible layout for the current child and tells listeners whether that child is
     * a member.
     */
    private void showInfo(boolean isMember) {
        if (isMember) {
            xrv_norelation.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            // When needUpdate is false, the home page is not fetched again on this reload. The
            // views only switch between the member and no-relation layouts.
            if (needUpdate)
                RequestService.homePage(getActivity(),mContext, UserUtil.getBBId(), handler);
        } else {
            xrv_norelation.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
        // This reduces to not-member or not-needUpdate, which is exactly the case where no
        // home-page request was sent. For example, a member with needUpdate true waits for case
        // 100 or 101 to stop the spinners.
        if (!isMember || (isMember && !needUpdate)) {
            refreshView.stopRefresh();
            xrv_norelation.stopRefresh();
        }
        // Skipping the home page holds for this one reload; later ones (a pull) fetch it again.
        needUpdate = true;
        // Sent with the same action this fragment's receiver listens for. The receiver has no
        // branch for "discoveryShow", so it ignores this broadcast.
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent");
        intent.putExtra("action", "discoveryShow");
        intent.putExtra("haveBabies", isMember);
        mContext.sendBroadcast(intent);

    }

    /**
     * The popup and its container are built only once. The child rows are rebuilt on every call.
     */
    private void initpopupwindow() {
        if (popWnd == null) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_popupwindow, null);
            popWnd = new CommonPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWnd.setContentView(contentView);
            popWnd.setBackgroundDrawable(new ColorDrawable());
            popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popWnd.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popWnd.setFocusable(true);
            // The content view must be focusable in touch mode to receive keys. The menu key then
            // goes through onMenuKeyDown, which clicks the chooser and, while the popup is
            // showing, dismisses it.
            contentView.setFocusableInTouchMode(true);
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        onMenuKeyDown();
                    }
                    return false;
                }
            });
            // A tap on the popup background outside any row closes it.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWnd.dismiss();
                }
            });
            popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ivarrow.setImageResource(R.mipmap.active_down);

                }
            });
            ll_babys = ((LinearLayout) popWnd.getContentView().findViewById(R.id.ll_container));
        }
        // Clearing first keeps repeated calls from adding duplicate rows.
        ll_babys.removeAllViews();
        int childNums = 1;
        if (paresebaby != null && paresebaby.babylist != null && paresebaby.babylist.size() != 0) {
            childNums = paresebaby.babylist.size() + 1;
        }
        // Caps the list at 100 children by removing entries from the end of the shared
        // paresebaby.babylist. For example, 120 children give childNums 121, indices 119 down to
        // 100 are removed, and childNums becomes 101.
        if (childNums > 100) {
            for (int i = childNums - 2; i >= 100; i--) {
                paresebaby.babylist.remove(i);
            }
            childNums = paresebaby.babylist.size() + 1;
        }
        // len is the child count, the same for every row; the add-child branch of the click
        // listener compares against it.
        int len = childNums - 1;
        ImageView headimg;
        TextView name;
        String sex;
        // Runs once per child (childNums - 1 equals the list size).
        for (int i = 0; i < childNums - 1; i++) {
            index = i;
            View view = LayoutInflater.from(mContext).inflate(R.layout.baby_item, null);
            headimg  = (ImageView) view.findViewById(R.id.iv_head);
            name  = (TextView) view.findViewById(R.id.tv_name);
            ll_babys.addView(view);
            name.setText(paresebaby.babylist.get(i).getName());
            sex = paresebaby.babylist.get(i).getSex();
            // A sex of "1" gets the boy placeholder and display options 2, and anything else gets
            // the girl placeholder and options 1. A non-empty avatar is then loaded over the
            // placeholder.
            if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
                headimg.setImageResource(R.mipmap.bg_baby_boy);
                if (!StringUtils.cleanNull(paresebaby.babylist.get(i).getAvatar()).equals(""))
                    ImageLoader.getInstance().displayImage(StringUtils.getPicPath(paresebaby.babylist.get(i).getAvatar()), headimg, Utils.displayImageOptions(2), null);
            } else {
                headimg.setImageResource(R.mipmap.bg_baby_girl);
                if (!StringUtils.cleanNull(paresebaby.babylist.get(i).getAvatar()).equals(""))
                    ImageLoader.getInstance().displayImage(StringUtils.getPicPath(paresebaby.babylist.get(i).getAvatar()), headimg, Utils.displayImageOptions(1), null);
            }
            // Position and total are stored as tags, so the shared listener reads them from the
            // tapped view.
            headimg.setTag(R.id.home_tag_0,index);
            headimg.setTag(R.id.home_tag_1,len);
            headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagIndex = (int) v.getTag(R.id.home_tag_0);
                    int tagLen = (int) v.getTag(R.id.home_tag_1);
                    // A total of one, or a position equal to the list size, opens the add-child
                    // screen; any other position selects that child.
                    if (tagLen == 1 || tagIndex == paresebaby.babylist.size()) {
                        Intent intent = new Intent(mContext, Activity_AddBaby.class);
                        intent.putExtra("fromregister", false);
                        startActivity(intent);
                    } else {
                        BabyStruct struct = paresebaby.babylist.get(tagIndex);
                        if (struct != null) {
                            // Switching to a different child while MusicService's player is
                            // playing sends a control broadcast carrying the current track
                            // position.
                            if (!TextUtils.isEmpty(UserUtil.getBBId()) && !TextUtils.isEmpty(struct.getId()) &&
                                    !UserUtil.getBBId().equals(struct.getId()) && MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {
                                Intent intent = new Intent();
                                intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                                intent.putExtra("control", 292);
                                intent.putExtra("position", MusicService.current);
                                mContext.sendBroadcast(intent);
                            }
                            // Forces a home-page fetch for the new child. UserUtil is written
                            // before showInfo because that request reads UserUtil.getBBId().
                            needUpdate = true;
                            UserUtil.setBBId(struct.getId());
                            UserUtil.setStuStatus(struct.getStuStatus());
                            UserUtil.setSchoolId(struct.getSchoolId());
                            tv_baby.setText(struct.getName());
                            SharedPerUtil.getInstanse().setBbName(struct.getName());

                            SharedPerUtil.getInstanse().setBbHead(struct.getAvatar());
                            SharedPerUtil.getInstanse().setQuickMark(struct.getQuickMark());
                            showInfo(struct.isMember());
                            if (Utils.isNetworkAvailable(mContext)) {
                                RequestService.useLog(getActivity(),mContext, UserUtil.getUserId(), UserUtil.getBBId());
                            }
                            // Only member children trigger the "selectedBaby" broadcast to other
                            // listeners.
                            if(struct.isMember())
                            Utils.sendbroadcast(mContext,"selectedBaby");
                        }
                    }
                    // Closes the popup for both the add-child and the select branches.
                    popWnd.dismiss();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled scans are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case SCAN_CODE:
                    // The scanned text is sent together with the relationship stored in case 2000,
                    // so that case must have run first.
                    String result = data.getStringExtra("result");
                    Utils.LogLock("添加宝宝扫码返回result=" + result);
                    if (checkNetwork()) {
                        ((MainFragment) mContext).showNetDialog();
                        RequestService.rcodebindschool(getActivity(),mContext, relationship.id + "", result, UserUtil.getUserId(), handler);
                    }

                    break;
            }

        }
    }

    /**
     * Returns false and shows a toast when offline, so callers skip the request.
     */
    protected boolean checkNetwork() {
        boolean ischecked = true;
        if (!Utils.isNetworkAvailable(mContext)) {
            ischecked = false;
            Utils.ShowToast("没有可用网络");
        }
        return ischecked;
    }

    /**
     * Holds the fragment weakly, so queued replies do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    static class CommonHandler extends Handler {
        WeakReference<Fragment_Home> activityReference;

        CommonHandler(Fragment_Home activity) {
            activityReference = new WeakReference<Fragment_Home>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment_Home outerClass = activityReference.get();
            if (outerClass != null) {
                outerClass.handleMessage(msg);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView on the same static context.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Simulates a tap on the child chooser, so the menu key toggles the popup under the same
     * conditions as a tap.
     */
    public void onMenuKeyDown() {
        ll_choosebaby.performClick();

    }

}
