/*
 * Lists the course packages for one child, with pull-to-refresh. The child id comes from
 * UserUtil.getBBId, unless the activity was opened with a "pushBean" extra, in which case the push
 * payload's student id is used instead. onCreate starts a refresh; its listener calls loadData,
 * which asks RequestService.classPackage for the data and passes myhandler for the reply.
 * CommonHandler forwards each reply to handleMessage: code 100 replaces the list and switches the
 * empty view on or off, and code 101 only stops the refresh. Tapping a package opens
 * Activity_Class_Consume with that package's id.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_CoursePackage;
import com.zaldanor.qinziparent.data.Parase_classpackage;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * descriptions：课时包
 */
public class Activity_ClassPackage extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ListView lv_coursepackage;
    private XRefreshView refreshView;

    private Adapter_CoursePackage adapter;
    private List<ZDStruct.CoursePackage> coursePackageList;

    private String bbId;

    private PushStruct pushStruct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_classpackage);

        bbId = UserUtil.getBBId();
        Intent intent = getIntent();
        pushStruct = (PushStruct) intent.getSerializableExtra("pushBean");
        // A push payload takes precedence over the stored child id.
        if (pushStruct != null) {
            bbId = pushStruct.getStudentId();
        }

        initview();

        // The first load goes through the refresh listener, so this call must come after initview
        // has installed that listener.
        refreshView.startRefresh();
    }

    private void initview() {
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);

        // The empty view starts off so it does not flash before any data arrives; handleMessage
        // decides when to show it.
        refreshView.enableEmptyView(false);
        refreshView.setEmptyView(R.layout.view_empty);


        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                loadData();
            }

            // Load-more does nothing, because each request returns the whole list.
            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("课时包");
        findViewById(R.id.iv_back).setOnClickListener(this);

        lv_coursepackage = (ListView) findViewById(R.id.lv_coursepackage);
        coursePackageList = new ArrayList<ZDStruct.CoursePackage>();
        adapter = new Adapter_CoursePackage(mContext, coursePackageList);
        lv_coursepackage.setAdapter(adapter);
        //由于ListView的Item之间没有间距，所以在listview添加一个“透明”的foot，以形成间距
        View footNode_view = new View(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Utils.dp2px(mContext, 12));
        footNode_view.setLayoutParams(params);
        // Passing false for isSelectable keeps the spacer footer from being clickable. Since there
        // is no header either, an item's position indexes coursePackageList directly.
        lv_coursepackage.addFooterView(footNode_view, null, false);
        lv_coursepackage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, Activity_Class_Consume.class);
                intent.putExtra("memberPackageId", coursePackageList.get(position).id);
                startActivity(intent);
            }
        });
    }


    private void loadData() {
        if (checkNetwork()) {
            // Without a network, both indicators are stopped so the refresh spinner does not keep
            // running.
            RequestService.classPackage(this, mContext, bbId, "", myhandler);
        } else {
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Because the class is static and holds only a WeakReference, a pending reply does not keep a
     * finished activity in memory. A reply that arrives after the activity has been collected is
     * dropped.
     */
    static class CommonHandler extends Handler {
        WeakReference<Activity_ClassPackage> activityReference;

        CommonHandler(Activity_ClassPackage activity) {
            activityReference = new WeakReference<Activity_ClassPackage>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity_ClassPackage activity = activityReference.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }


    private Handler myhandler = new CommonHandler(this);

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                refreshView.stopRefresh();
                // For example, a babylist of 3 items replaces the old rows and hides the empty
                // view. An empty babylist clears the rows and shows the empty view. A null result
                // or a null babylist keeps the old rows but still shows the empty view.
                Parase_classpackage parase = (Parase_classpackage) msg.obj;
                //获取加载到的数据
                if (parase != null && parase.babylist != null) {
                    coursePackageList.clear();
                    coursePackageList.addAll(parase.babylist);
                    adapter.notifyDataSetChanged();
                }
                //显示是否有数据
                if (parase != null && parase.babylist != null && parase.babylist.size() != 0) {
                    refreshView.enableEmptyView(false);
                } else {
                    refreshView.enableEmptyView(true);
                }
                break;
            // On code 101 the refresh is stopped, while the current rows and the empty-view state
            // are left as they were.
            case 101:
                refreshView.stopRefresh();
                break;
        }
    }


}
