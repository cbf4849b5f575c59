/*
 * Shows a paged list of class-consumption records for one member package, optionally filtered by a
 * year and month picked in a bottom dialog. Pull-to-refresh, load-more and a month pick each set
 * pageNo and call loadData, which asks RequestService for that page and passes it the handler. A
 * 200 message then either replaces the list for page 1 or appends to it for later pages. listBeans
 * is shared by the adapter and the handler, so it is cleared and filled in place rather than
 * replaced. onCreate runs initview before initData and initTimePicker, since both use the views it
 * looks up.
 */
package com.zaldanor.qinziparent.activity.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_CousumeClass;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ClassConsumeStruct;
import com.zaldanor.qinziparent.util.TimeUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_Class_Consume extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private ListView listView;
    private List<String> titles = new ArrayList<>();
    private XRefreshView refreshView;
    private ImageView iv_records;
    private TimePickerView pvTime;
    private Adapter_CousumeClass adapter;
    /**
     * Backing list handed to the adapter; it is changed in place so notifyDataSetChanged sees the
     * new rows.
     */
    private ArrayList<ClassConsumeStruct.DataBean.ListBean> listBeans;
    private View footerView;
    private String bbId = "";
    /**
     * 1-based page of the next or last request: reset to 1 on refresh or month pick, raised by
     * load-more, and lowered again when the device is offline.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private String memberPackageId = "";
    /**
     * Last page response; its sumCount is compared with the loaded size to tell when every record
     * is in.
     */
    private ClassConsumeStruct.DataBean dataBean;
    /**
     * Year and month filter sent with every request; both stay empty until a month is picked and
     * are kept across refreshes and pages.
     */
    String year = "";
    String month = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_class_consume);
        bbId = UserUtil.getBBId();
        // getStringExtra gives null when the extra is absent, and that null is then sent with each
        // request.
        memberPackageId = getIntent().getStringExtra("memberPackageId");

        initview();
        initData();
        initTimePicker();
    }

    private void initview() {
        // Inflated once with no parent; it is added only when all records are loaded and removed
        // on each refresh or month pick, so it never stacks.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        listView = (ListView) findViewById(R.id.listview);
        tv_title.setText("耗课记录");
        iv_records = (ImageView) findViewById(R.id.iv_records);
        iv_records.setVisibility(View.VISIBLE);
        iv_records.setImageResource(R.mipmap.icon_date);
        iv_records.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initData() {
        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(1000);
        refreshView.enableEmptyView(false);
        refreshView.setEmptyView(R.layout.view_empty);  // 设置空数据的View
        refreshView.startRefresh();
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Clears the finished state and footer left by an earlier full load before
                // starting again from page 1.
                refreshView.setLoadComplete(false);
                listView.removeFooterView(footerView);
                pageNo = 1;
                loadData(year,month);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Finished once the loaded count equals sumCount. For example, with pageSize 20
                // and sumCount 45, pages 1 to 3 give 20+20+5 = 45, so the load-more after page 3
                // adds the footer instead of asking for page 4.
                if (dataBean != null && listBeans.size() == dataBean.getSumCount()) {
                    refreshView.setLoadComplete(true);
                    listView.addFooterView(footerView);
                } else {
                    pageNo++;
                    loadData(year,month);
                }
            }
        });

        listBeans = new ArrayList<>();
        adapter = new Adapter_CousumeClass(mContext, listBeans);
        listView.setAdapter(adapter);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // consume list loaded
                case 200:
                    // Page 1 replaces the list and any later page appends to it; each path stops
                    // its own indicator.
                    if (pageNo == 1) {
                        refreshView.stopRefresh();
                        listBeans.clear();
                    } else {
                        refreshView.stopLoadMore();
                    }
                    dataBean = (ClassConsumeStruct.DataBean) msg.obj;
                    if (dataBean != null){
                        List<ClassConsumeStruct.DataBean.ListBean> classLargeConsume = dataBean.getList();
                        if (classLargeConsume != null)
                            listBeans.addAll(classLargeConsume);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view shows only when the first page has no records; an empty later
                    // page keeps what is already listed.
                    if (pageNo == 1 && (dataBean == null || dataBean.getList() == null || dataBean.getList().size() == 0)) {
                        refreshView.enableEmptyView(true);
                    } else {
                        refreshView.enableEmptyView(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_records:
                pvTime.show();
                MobclickAgent.onEvent(mContext,"home_class_consume");
                break;
        }
    }

    private void loadData(String year,String month) {
        if (checkNetwork()) {
            RequestService.getClassConsumeList(Activity_Class_Consume.this, mContext, memberPackageId, pageNo, pageSize,year,month, handler);
        } else {
            // Undoes the load-more increment so the same page is asked for next time; both
            // indicators are stopped because either may be running.
            if (pageNo > 1) pageNo--;
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    private void initTimePicker(){


        // The picker shows only year and month columns, runs as a dialog with five rows visible,
        // and ignores cancel clicks and scroll changes.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Utils.LogLock("test", TimeUtils.getNowMotnthString(date));
                // year and month are the first two '-'-separated fields of the formatted date; the
                // text must hold at least one '-', or the month lookup throws.
                String time = TimeUtils.date2String(date);
                year = time.split("-")[0];
                month = time.split("-")[1];
                // a new month starts again from the first page
                refreshView.setLoadComplete(false);
                listView.removeFooterView(footerView);
                pageNo = 1;
                loadData(year,month);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }

        }).setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();


        // getDialog returns a dialog in dialog mode; the container is stretched to full width at
        // the bottom, and the window slides in from the bottom with a 30% dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

}
