/*
 * Shows and manages the user's babies in a pull-to-refresh list with a swipe-to-delete menu.
 * Requests go through RequestService and come back as handler messages: 500/501 end a list load,
 * 100 confirms a deletion, 2000 carries the relationship picked before scanning, and 1000 confirms
 * that a scanned code bound a school. Deleting the currently selected baby moves the stored
 * selection in SharedPerUtil to the first remaining baby, or clears it, and a broadcast tells
 * other screens. A receiver registered for the app's broadcast action reloads the list when a baby
 * is added, bound to a school or edited.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_AddBaby;
import com.zaldanor.qinziparent.adapter.Adapter_Mybaby;
import com.zaldanor.qinziparent.data.Parase_Babylist;
import com.zaldanor.qinziparent.dialog.Dialog_SelectRelationship;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.swipemenulistview.SwipeMenu;
import com.zaldanor.qinziparent.view.swipemenulistview.SwipeMenuCreator;
import com.zaldanor.qinziparent.view.swipemenulistview.SwipeMenuItem;
import com.zaldanor.qinziparent.view.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity_MyBaby extends BaseActivity implements View.OnClickListener {
    /**
     * Serves both as the request code for the scanner activity and as its "code" extra, so
     * onActivityResult can recognise the returned scan.
     */
    private static final int SCAN_CODE = 1;
    private Context mContext;
    private SwipeMenuListView babylist_listview;
    private XRefreshView refreshView;
    private List<BabyStruct> babyList;
    private Adapter_Mybaby adapter_Mybaby;
    /**
     * Position of the row whose deletion is pending; the swipe menu sets it, and handler message
     * 100 uses it to remove that row.
     */
    private int deleteindex;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Id of the baby being deleted, compared with the stored selected baby id when the deletion
     * succeeds.
     */
    private String tempBBiD;
    /**
     * Relationship chosen in the dialog before scanning, kept so onActivityResult can send its id
     * with the scanned code.
     */
    ZDStruct.RelationShip relationship;
    /*
     * 创建一个Handler
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:// 删除宝宝
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.zaldanor.qinziparent");
                    mIntent.putExtra("action", "deleteBaby");
                    // Removes the row by the stored position rather than by id.
                    babyList.remove(deleteindex);
                    // Only deleting the currently selected baby changes the stored selection, and
                    // needUpdate tells receivers that the selection changed.
                    if (tempBBiD.equals(SharedPerUtil.getInstanse().getBbId())) {
                        mIntent.putExtra("needUpdate", true);
                        if (babyList.size() > 0) {
                            // Falls back to the first remaining baby; e.g. deleting the selected
                            // one of three babies makes the first of the remaining two the new
                            // selection.
                            SharedPerUtil.getInstanse().setBbId(babyList.get(0).getId());
                            SharedPerUtil.getInstanse().setStuStatus(babyList.get(0).getStuStatus());
                            SharedPerUtil.getInstanse().setBbName(babyList.get(0).getName());
                            SharedPerUtil.getInstanse().setBbHead(babyList.get(0).getAvatar());
                            SharedPerUtil.getInstanse().setQuickMark(babyList.get(0).getQuickMark());
                        } else {
                            // With no babies left, the selection is reset to empty values and a
                            // default name.
                            SharedPerUtil.getInstanse().setBbId("");
                            SharedPerUtil.getInstanse().setStuStatus(0);
                            SharedPerUtil.getInstanse().setBbName("亲子园");
                            SharedPerUtil.getInstanse().setBbHead("");
                            SharedPerUtil.getInstanse().setQuickMark("");
                        }
                    }
                    adapter_Mybaby.notifyDataSetChanged();
                    // Sent after the local list and selection are updated, so listeners see the
                    // new state.
                    mContext.sendBroadcast(mIntent);
                    break;
                case 2000:
                    // Kept in a field because the scanner's result arrives later in
                    // onActivityResult, which needs this relationship id.
                    relationship = (ZDStruct.RelationShip) msg.obj;
                    Intent intent = new Intent(mContext, Activity_Capture.class);
                    intent.putExtra("code", SCAN_CODE);
                    intent.putExtra("relation", relationship.id + "");
                    startActivityForResult(intent, SCAN_CODE);
                    break;
                case 1000://关联成功
                    Utils.ShowToast(mContext, "关联园所成功!");
                    Utils.sendbroadcast(mContext, "bindSchool");
                    // Reloads so the newly bound baby shows its updated data.
                    loadData();
                    MobclickAgent.onEvent(mContext, "my_myBaby_codeAddSuccess");
                    break;
                case 500:// 宝宝列表
                    refreshView.stopRefresh();
                    // A load replaces the whole list; a null result or a null list leaves it empty
                    // and turns on the empty view.
                    babyList.clear();
                    Parase_Babylist parase_Babylist = (Parase_Babylist) msg.obj;
                    if (parase_Babylist != null) {
                        if (parase_Babylist.babylist != null) {
                            babyList.addAll(parase_Babylist.babylist);
                        }
                    }
                    adapter_Mybaby.notifyDataSetChanged();
                    if (parase_Babylist == null || parase_Babylist.babylist == null || parase_Babylist.babylist.size() == 0) {
                        refreshView.enableEmptyView(true);
                    } else {
                        refreshView.enableEmptyView(false);
                    }
                    break;
                case 501:
                    // 501 only ends the refresh animation and leaves the current rows in place.
                    refreshView.stopRefresh();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_mybaby);
        initview();
        initInfo();
        // Starts the refresh indicator on entry; list data is requested by loadData, which the
        // refresh listener calls.
        refreshView.startRefresh();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldanor.qinziparent");//action与接收器相同
        // Registered with Utils.BROADCAST_PERMISSION, so only senders holding that permission
        // reach the receiver; onDestroy unregisters it.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Utils.BROADCAST_PERMISSION, null);
    }

    private void initview() {
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        // The empty view stays off until a load returns no babies.
        refreshView.enableEmptyView(false);
        refreshView.setEmptyView(R.layout.view_empty);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("宝宝管理");
        babylist_listview = (SwipeMenuListView) findViewById(R.id.babylist_listview);
        // This list backs the adapter, so the handler changes it in place and calls
        // notifyDataSetChanged instead of replacing it.
        babyList = new ArrayList<BabyStruct>();
        adapter_Mybaby = new Adapter_Mybaby(mContext, babyList);
        babylist_listview.setAdapter(adapter_Mybaby);
        deletebaby();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_sacn_add_info).setOnClickListener(this);
        findViewById(R.id.ll_yaoqing_add_info).setOnClickListener(this);
    }

    private void loadData() {
        if (checkNetwork()) {
            RequestService.babylist(this, mContext, UserUtil.getUserId(), handler);
        } else {
            // With no network no request is sent and no 500/501 message will come, so both
            // indicators are stopped here.
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_sacn_add_info:
                // The dialog reports the chosen relationship as message 2000, which then opens the
                // scanner.
                new Dialog_SelectRelationship(mContext, handler).show();
                break;
            case R.id.ll_yaoqing_add_info:
                mIntent = new Intent(mContext, Activity_AddBaby.class);
                mIntent.putExtra("fromregister", false);
                startActivity(mIntent);
                break;
        }
    }

    private void deletebaby() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF8, 0x88, 0x66)));
                // set item width
                openItem.setWidth(Utils.dp2px(mContext, 60));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(15);

                // set item title font color
                openItem.setTitleColor(mContext.getResources().getColor(R.color.white));
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        babylist_listview.setMenuCreator(creator);
        babylist_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu built above has a single item, so index 0 is the delete action.
                switch (index) {
                    case 0:
                        deleteindex = position;
                        if (checkNetwork()) {
                            showNetDialog();
                            // deleteindex and tempBBiD record which baby the pending delete refers
                            // to, so message 100 can update the list and the selection.
                            RequestService.deletebaby(Activity_MyBaby.this, mContext, babyList.get(position).getId(), handler);
                            tempBBiD = babyList.get(position).getId();
                        }
                        break;
                }
                return false;
            }
        });
        babylist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent mIntent = new Intent(mContext, Activity_BabyDetail.class);
                // The whole BabyStruct is passed to the detail screen as an extra.
                mIntent.putExtra("baby", babyList.get(position));
                mContext.startActivity(mIntent);
            }
        });
        babylist_listview.setSwipeDirection(-1);
        babylist_listview.setSwipeDirection(1);
    }//删除宝宝

    private void initInfo() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {//添加宝宝扫码
                case SCAN_CODE:
                    // "result" holds the scanned text; it is sent with the relationship id from
                    // message 2000 and the user id to bind a school, and success comes back as
                    // message 1000.
                    String result = data.getStringExtra("result");
                    Utils.LogLock("添加宝宝扫码返回result=" + result);
                    if (checkNetwork()) {
                        showNetDialog();
                        RequestService.rcodebindschool(this, this, relationship.id + "", result, UserUtil.getUserId(), handler);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives broadcasts on the app action registered in onCreate and decides what to do from the
     * "action" extra.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // These actions trigger the same reload ("bindSchool" also comes from a code typed in
            // Activity_BindSchool); any other action, including "deleteBaby", is ignored.
            String action = intent.getStringExtra("action");
            if ("addBabySuccess".equals(action) || "bindSchool".equals(action)) {
                loadData();
            } else if ("updateBabyInfo".equals(action)) {
                loadData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
