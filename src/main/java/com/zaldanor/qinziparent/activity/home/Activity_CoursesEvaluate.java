/*
 * Lists courses for evaluation and shows sumCount minus removeCount as the count still open; the
 * activity closes once that count reaches zero. Praise and bad-review label lists come from
 * SharedPerUtil when cached and from RequestService.sysDictionary otherwise. Those replies (121
 * and 122) are cached and then passed to the adapter. The list is loaded through
 * RequestService.coursesEvaluate with the handler, which the adapter also receives. Message 300
 * rebuilds or extends courseList, 301 rolls the page back, 110 reloads and 103 scrolls to the end.
 * On leaving, a broadcast and the activity result report whether every evaluation is done.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_CoursesEvaluate;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CommentLabelStruct;
import com.zaldanor.qinziparent.struct.CoursesEvaluateStruct;
import com.zaldanor.qinziparent.util.JsonUtil;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评价
 */
public class Activity_CoursesEvaluate extends BaseActivity {

    private Context mContext;
    private TextView unread_count_tv;
    private ImageView iv_close;
    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place, never
     * reassigned.
     */
    public List<CoursesEvaluateStruct.DataBean.ListBean> courseList;
    private Adapter_CoursesEvaluate adapter;
    private int pageNo;
    private int pageSize;
    /**
     * Subtracted from sumCount for the open count and for the load-more check; it is reset to 0 on
     * each first-page load.
     */
    private int removeCount;
    /**
     * Server total taken from the last first-page response; it keeps its previous value when that
     * response is null.
     */
    private int sumCount;
    private CoursesEvaluateStruct.DataBean coursesEvaluateStruct;
    private List<CommentLabelStruct.DataBean> praiseComments;
    private List<CommentLabelStruct.DataBean> badComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_courseevaluate);
        initview();
        initInfo();

        // Cached label JSON skips the dictionary request; an empty cache triggers a request, and
        // its reply fills the cache for later launches.
        String praiseJson = SharedPerUtil.getInstanse().getCommentPraise();
        String badJson = SharedPerUtil.getInstanse().getCommentBad();

        if (!TextUtils.isEmpty(praiseJson)){
            // A cached string that fails to parse leaves the labels unset and makes no request.
            CommentLabelStruct labelStruct = JsonUtil.ToEntity(praiseJson, CommentLabelStruct.class);
            if(labelStruct != null){
                praiseComments = labelStruct.getData();
                adapter.setPraiseLabels(praiseComments);
            }
        }else {
            RequestService.sysDictionary(this, mContext, handler, "praise");
        }

        if (!TextUtils.isEmpty(badJson)){
            CommentLabelStruct labelStruct = JsonUtil.ToEntity(badJson, CommentLabelStruct.class);
            if(labelStruct != null){
                badComments = labelStruct.getData();
                adapter.setBadLabels(badComments);
            }
        }else {
            RequestService.sysDictionary(this, mContext, handler, "badReview");
        }

        // Starts the refresh indicator, whose listener resets pageNo to 1 and loads the list.
        refreshView.startRefresh();
    }
    private void initview(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("课程评价");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        unread_count_tv = (TextView) findViewById(R.id.unread_count_tv);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        // Load-more is off here; with pageSize 1000, one page carries up to 1000 records.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(1000);
        refreshView.enableEmptyView(false);
        refreshView.setEmptyView(R.layout.view_empty);  // 设置空数据的View
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshView.setLoadComplete(false);
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Everything is loaded when listed items plus removeCount equal sumCount, for
                // example 12 listed + 3 removed = 15.
                if (courseList.size() + removeCount == sumCount){
                    refreshView.setLoadComplete(true);
                    adapter.addFooterView();
                }else {
                    pageNo++;
                    loadData();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        courseList = new ArrayList<>();
        adapter = new Adapter_CoursesEvaluate(mContext, courseList, handler);
        recyclerView.setAdapter(adapter);

    }

    private void initInfo() {
        pageNo = 1;
        pageSize = 1000;
    }

    private void loadData() {

        if (checkNetwork()) {
            RequestService.coursesEvaluate(this, mContext, handler, pageNo, pageSize);
        } else {
            // When offline, steps back any load-more increment and stops both indicators so
            // neither stays spinning.
            if (pageNo > 1) pageNo--;
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String praiseJson = "", badJson = "";
            switch (msg.what) {
                // evaluate list loaded
                case 300:
                    coursesEvaluateStruct = (CoursesEvaluateStruct.DataBean) msg.obj;
                    // Load-more is stopped on every result, but refresh is stopped only for page
                    // 1.
                    refreshView.stopLoadMore();
                    if (pageNo == 1){
                        // A new first page restarts the count before setUnreadCount, which closes
                        // the activity right here if nothing is open. With a null response at
                        // start, sumCount is still 0, so the activity closes.
                        removeCount = 0;
                        if (coursesEvaluateStruct != null){
                            sumCount = coursesEvaluateStruct.getSumCount();
                        }
                        refreshView.stopRefresh();
                        courseList.clear();
                        setUnreadCount();
                    }
                    if (coursesEvaluateStruct != null && coursesEvaluateStruct.getList() != null)
                        courseList.addAll(coursesEvaluateStruct.getList());
                    adapter.notifyDataSetChanged();
                    // The footer is added after every load, not only when all records are in.
                    adapter.addFooterView();
                    // The empty view shows only for an empty or missing first page.
                    if (pageNo == 1 && (coursesEvaluateStruct == null || coursesEvaluateStruct.getList() == null || coursesEvaluateStruct.getList().size() == 0)) {
                        refreshView.enableEmptyView(true);
                    } else {
                        refreshView.enableEmptyView(false);
                    }

                    break;
                // evaluate list failed
                case 301:
                    // A failed request rolls pageNo back so the same page is asked for again. A
                    // failed first page leaves pageNo at 0, so the next load-more asks for page 1.
                    pageNo--;
                    refreshView.stopRefresh();
                    refreshView.stopLoadMore(false);
                    break;

                // reload the list
                case 110:
                    refreshView.startRefresh();
                    break;
                // praise labels loaded
                case 121:
                    // The raw reply is stored before parsing, so the next launch reads the labels
                    // from SharedPerUtil without a request.
                    praiseJson = msg.obj.toString();
                    SharedPerUtil.getInstanse().setCommentPraise(praiseJson);
                    CommentLabelStruct praiseStruct = JsonUtil.ToEntity(praiseJson, CommentLabelStruct.class);

                    if (praiseStruct != null){
                        praiseComments = praiseStruct.getData();
                        adapter.setPraiseLabels(praiseComments);
                    }
                    break;

                // bad review labels loaded
                case 122:
                    badJson = msg.obj.toString();
                    SharedPerUtil.getInstanse().setCommentBad(badJson);
                    CommentLabelStruct badStruct = JsonUtil.ToEntity(badJson, CommentLabelStruct.class);

                    if (badStruct != null){
                        badComments = badStruct.getData();
                        adapter.setBadLabels(badComments);
                    }
                    break;

                // scroll to the last item
                case 103:
                    recyclerView.scrollToPosition(adapter.getItemCount()-1);
                    break;

            }
        }
    };

    private void setUnreadCount() {
        // For example, sumCount 5 and removeCount 2 show "3". At 0, the same broadcast as on back
        // is sent with the flag true, the result is set to OK and the activity finishes.
        unread_count_tv.setText((sumCount - removeCount) + "");
        if (sumCount - removeCount == 0) {
            Intent intent = new Intent();
            intent.setAction("com.zaldanor.qinziparent");
            intent.putExtra("action", "evaluateFinish");
            intent.putExtra("evaluateFinish", true);
            sendBroadcast(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK. The evaluateFinish extra is true only when nothing
        // remains, so sumCount 4 with removeCount 1 sends false. super.onBackPressed is not
        // called; finish closes the activity instead.
        boolean finish = (sumCount - removeCount == 0);
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent");
        intent.putExtra("action", "evaluateFinish");
        intent.putExtra("evaluateFinish", finish);
        sendBroadcast(intent);
        setResult(RESULT_OK, intent);
        finish();
    }
}
