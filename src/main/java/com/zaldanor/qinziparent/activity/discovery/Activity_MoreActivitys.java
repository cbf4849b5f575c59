/*
 * Lists activities 20 per page with pull-down refresh and load-more. A refresh resets pageNo to 1
 * and clears the list when the reply arrives; load-more asks for the next page unless the list
 * already holds sumCount items. Replies pass through a weak-reference handler into handleMessage,
 * which fills the list the adapter shares and switches the empty view. pageNo is moved forward
 * before each request and moved back when no request is sent or message 103 arrives, so it always
 * names the last page actually loaded. Tapping a row opens that activity's detail screen.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_childActivitys;
import com.zaldanor.qinziparent.data.Parase_activitylist;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 更多活动界面
 */
public class Activity_MoreActivitys extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView pulltorefreshlistview;
    private View footerView;
    /**
     * 1-based page number sent with each request.
     */
    private int pageNo;
    private int pageSize;
    private Parase_activitylist activityList;
    /**
     * The same list instance is given to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<ZDStruct.Activitys> babylist;
    private Adapter_childActivitys adapter;
    private XRefreshView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_moreactivitys);
        initview();
        initInfo();
        refreshView.startRefresh();
    }
    private void initview() {
        // Inflated once; it is added when everything is loaded and removed on each refresh.
        footerView=LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish,null);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(1000);
        // The empty view is off at first; handleMessage turns it on only when page 1 comes back
        // empty.
        refreshView.enableEmptyView(false);
        refreshView.setEmptyView(R.layout.view_empty);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Clears the loaded-everything state and the footer, so a fresh list can page
                // again.
                refreshView.setLoadComplete(false);
                pulltorefreshlistview.removeFooterView(footerView);
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // With sumCount 45, pages of 20, 20 and 5 fill the list to 45, so the next
                // load-more ends paging and shows the footer. Before any reply, activityList is
                // null and the next page is always requested.
                if (activityList != null && babylist.size() == activityList.sumCount) {
                    refreshView.setLoadComplete(true);
                    pulltorefreshlistview.addFooterView(footerView);
                } else {
                    pageNo++;
                    loadData();
                }
            }
        });
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("亲子活动");
        findViewById(R.id.iv_back).setOnClickListener(this);
        pulltorefreshlistview = (ListView) findViewById(R.id.pulltorefreshlistview);
        pulltorefreshlistview.setOnItemClickListener(this);
    }
    //初始化
    private void initInfo() {
        pageNo = 1;
        pageSize = 20;
        babylist = new ArrayList<ZDStruct.Activitys>();
        adapter = new Adapter_childActivitys(mContext, babylist);
        pulltorefreshlistview.setAdapter(adapter);
    }
    //加载数据
    private void loadData() {
        if (checkNetwork()) {
            //亲子活动列表
            RequestService.activityslist(this, mContext, handler, "", pageNo, pageSize);
        } else {
            // No request was sent, so the increment from onLoadMore is undone; page 1 stays at 1.
            if (pageNo > 1) pageNo--;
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
        }
    }

    Handler handler = new CommonHandler(this);

    /**
     * Holds the activity only weakly, so a message that arrives after the activity has been
     * collected is dropped.
     */
    static class CommonHandler extends Handler{
        WeakReference<Activity_MoreActivitys> activityReference;
        CommonHandler(Activity_MoreActivitys activity){
            activityReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity_MoreActivitys activity = activityReference.get();
            if (activity != null){
                activity.handleMessage(msg);
            }
        }
    }
    private void handleMessage(Message msg) {
        switch (msg.what){
            case 100: {
                refreshView.stopLoadMore();
                // Page 1 replaces the list contents; later pages are appended to it.
                if (pageNo == 1) {//刷新
                    refreshView.stopRefresh();
                    babylist.clear();
                }
                activityList = (Parase_activitylist) msg.obj;
                if (activityList != null) {
                    if (activityList.babylist != null) babylist.addAll(activityList.babylist);
                }
                adapter.notifyDataSetChanged();
                if (pageNo == 1) {//刷新
                    // The empty view is shown only when a first-page reply has no items; later
                    // pages never turn it on.
                    if (activityList == null || activityList.babylist == null || activityList.babylist.size() == 0) {
                        refreshView.enableEmptyView(true);
                    } else {
                        refreshView.enableEmptyView(false);
                    }
                } else {
                    refreshView.enableEmptyView(false);
                }
                break;
            }
            case 103:
                // Undoes the page step for a request that brought no data; after a failed
                // load-more of page 3, pageNo goes back to 2 and the next load-more asks for page
                // 3 again.
                pageNo--;
                refreshView.stopRefresh();
                refreshView.stopLoadMore(false);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows past the data, such as the footer at index babylist.size(), are ignored.
        if (position <= babylist.size() - 1) {
            ZDStruct.Activitys activitys = babylist.get(position);
            if (activitys != null) {
                Intent intent = new Intent(mContext, Activity_ActivityDetail.class);
                intent.putExtra("activityId", activitys.id);
                mContext.startActivity(intent);
                MobclickAgent.onEvent(mContext, "discovery_parentOffActivity_list");
            }
        }
    }
}
