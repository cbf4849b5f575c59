/*
 * Shows one student's enrollment records in two swipeable tabs, pending review and reviewed, and
 * each tab is a paged list with pull-to-refresh and load-more. onCreate picks the student id and
 * calls initview, which builds both pages; each page's XRefreshView listener sets or advances that
 * tab's page counter and calls its load method. Both load methods send requests through
 * RequestService and share one handler, which tells the tabs apart by message code: 100/101 for
 * pending and 200/201 for reviewed. A page-1 result replaces the list and later pages append to
 * it; when a load fails or there is no network, the page counter is stepped back.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_EnrollRecord;
import com.zaldanor.qinziparent.adapter.MyPagerAdapter;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.EnrollRecordListStruct;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class Activity_EnrollRecord extends BaseActivity implements View.OnClickListener{

    private Context mContext;
    private Intent intent;
    /**
     * Set only when the activity is opened with a "pushBean" extra; it then replaces the student
     * id and makes the reviewed tab open first.
     */
    private PushStruct pushStruct;//推送消息

    private ViewPagerIndicator indicator;
    private ViewPager mViewPager;
    private List<View> listViews;
    private List<String> titles = new ArrayList<>();

    /**
     * Student whose records are requested; every request from both tabs sends it.
     */
    private String bbId;

    //待审核
    private View footerViewWait;
    private ListView listViewWait;
    private XRefreshView refreshViewWait;
    private List<EnrollRecordListStruct.DataBean.ListBean> recordDatasWait;
    private Adapter_EnrollRecord adapterWait;
    /**
     * Latest pending-tab response; onLoadMore reads its isLastPageNo to decide whether another
     * page exists, so the handler overwrites it on every success.
     */
    private EnrollRecordListStruct enrollRecordListStructWait;//记录
    /**
     * 1-based page number of the current pending request; the handler treats 1 as a fresh load
     * that clears the list before adding rows.
     */
    private int pageNoWait = 1;
    private int pageSizeWait = 20;

    //已审核
    private View footerViewAlready;
    private ListView listViewAlready;
    private XRefreshView refreshViewAlready;
    private List<EnrollRecordListStruct.DataBean.ListBean> recordDatasAlready;
    private Adapter_EnrollRecord adapterAlready;
    private EnrollRecordListStruct enrollRecordListStructAlready;//记录
    private int pageNoAlready = 1;
    private int pageSizeAlready = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_enrollrecord);

        intent = getIntent();
        // Defaults to the logged-in user's id, and a push message overrides it below.
        bbId = UserUtil.getBBId();
        pushStruct  = (PushStruct) intent.getSerializableExtra("pushBean");
        if(pushStruct != null){
            bbId = pushStruct.getStudentId();
        }

        initview();

    }

    private void initview(){
        // Each list needs its own footer instance, because one View can only have one parent.
        footerViewWait = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish ,null);
        footerViewAlready = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish ,null);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("记录");
        findViewById(R.id.iv_back).setOnClickListener(this);

        //头部tab相关
        indicator = (ViewPagerIndicator)findViewById(R.id.indicator);
        //下面内容相关
        mViewPager = (ViewPager)findViewById(R.id.pvr_user_pager);

        titles.add("待审核");
        titles.add("已审核");

        listViews = new ArrayList<>();
        // Call order fixes page order: the pending page becomes index 0, matching titles index 0,
        // and the reviewed page index 1.
        initpage1();
        initpage2();

        MyPagerAdapter adapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(adapter);
        // With only two pages, any limit of 1 or more keeps both list pages alive while the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(4);
        indicator.setViewPager(mViewPager);
        indicator.setItemTextSize(15, 17);
        indicator.setItemTextColor(getResources().getColor(R.color.black_272727),getResources().getColor(R.color.red_f88866));
        indicator.setItemCount(2);
        indicator.setTabItemTitles(titles);
        // Opened from a push message, the reviewed tab (index 1) is shown first; otherwise the
        // pending tab is.
        if (pushStruct == null) {
            indicator.setCurrentItem(0);
        }else {
            indicator.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    /***
     * 初始化tab1分页
     */
    private void initpage1(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_enroll_record, null);
        refreshViewWait = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshViewWait.setPullLoadEnable(true);
        refreshViewWait.setPinnedTime(1000);
        refreshViewWait.enableEmptyView(false);
        refreshViewWait.setEmptyView(R.layout.view_empty);
        // The listener below uses listViewWait, which is only assigned after the listener is set.
        refreshViewWait.startRefresh();
        refreshViewWait.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){

            @Override
            public void onRefresh(boolean isPullDown) {
                // Clears the finished state and footer from an earlier last page, so paging works
                // again on the fresh list.
                refreshViewWait.setLoadComplete(false);
                listViewWait.removeFooterView(footerViewWait);

                // Resetting to 1 makes the handler clear old rows before adding the new first
                // page.
                pageNoWait  = 1;
                loadDataWait();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // If the last response was the final page, no request is sent; load-more is marked
                // complete and the footer is shown. For example, once page 3 reports isLastPageNo,
                // the next pull-up only adds the footer and leaves pageNoWait at 3.
                if(enrollRecordListStructWait != null && enrollRecordListStructWait.getData() != null && enrollRecordListStructWait.getData().isLastPageNo()){
                    refreshViewWait.setLoadComplete(true);
                    listViewWait.addFooterView(footerViewWait);
                }else {
                    pageNoWait++;
                    loadDataWait();
                }
            }
        });

        listViewWait = (ListView)view.findViewById(R.id.listview);

        recordDatasWait = new ArrayList<EnrollRecordListStruct.DataBean.ListBean>();
        // The third argument is 0 here and 1 for the reviewed tab; otherwise both adapters are
        // built the same way.
        adapterWait = new Adapter_EnrollRecord(mContext, recordDatasWait,0);
        listViewWait.setAdapter(adapterWait);

        listViews.add(view);
    }

    /***
     * 初始化tab2分页
     */
    private void initpage2(){
        // Same setup as initpage1 but wired to the reviewed-tab fields, so the two tabs page and
        // refresh independently.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_enroll_record, null);
        refreshViewAlready = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshViewAlready.setPullLoadEnable(true);
        refreshViewAlready.setPinnedTime(1000);
        refreshViewAlready.enableEmptyView(false);
        refreshViewAlready.setEmptyView(R.layout.view_empty);
        refreshViewAlready.startRefresh();
        refreshViewAlready.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){

            @Override
            public void onRefresh(boolean isPullDown) {
                refreshViewAlready.setLoadComplete(false);
                listViewAlready.removeFooterView(footerViewAlready);

                pageNoAlready  = 1;
                loadDataAlready();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Same last-page check as the pending tab, using the reviewed tab's latest
                // response.
                if(enrollRecordListStructAlready != null && enrollRecordListStructAlready.getData() != null && enrollRecordListStructAlready.getData().isLastPageNo()){
                    refreshViewAlready.setLoadComplete(true);
                    listViewAlready.addFooterView(footerViewAlready);
                }else {
                    pageNoAlready++;
                    loadDataAlready();
                }
            }
        });

        listViewAlready = (ListView)view.findViewById(R.id.listview);

        recordDatasAlready = new ArrayList<EnrollRecordListStruct.DataBean.ListBean>();
        adapterAlready = new Adapter_EnrollRecord(mContext, recordDatasAlready,1);
        listViewAlready.setAdapter(adapterAlready);

        listViews.add(view);
    }



    //加载待审核
    private void loadDataWait(){
        if(checkNetwork()){
            // The fourth string argument is "1" here and "2" in loadDataAlready, and the other
            // arguments line up. The reply comes back to handler as code 100 or 101.
            RequestService.enrollRecord(Activity_EnrollRecord.this, mContext,"1",bbId,"1",pageNoWait,pageSizeWait,handler);
        }else {
            // Without network, this undoes the increment from onLoadMore so the same page is asked
            // for next time; for example, 3 falls back to 2, while page 1 stays at 1. The spinners
            // are stopped because no reply will arrive.
            if (pageNoWait > 1) pageNoWait--;
            refreshViewWait.stopRefresh();
            refreshViewWait.stopLoadMore();
        }
    }

    //加载已审核
    private void loadDataAlready(){
        if(checkNetwork()){
            // Reviewed-tab request; replies come back to handler as code 200 or 201.
            RequestService.enrollRecord(Activity_EnrollRecord.this, mContext,"1",bbId,"2",pageNoAlready,pageSizeAlready,handler);
        }else {
            if (pageNoAlready > 1) pageNoAlready--;
            refreshViewAlready.stopRefresh();
            refreshViewAlready.stopLoadMore();
        }
    }

    /**
     * Created on the activity's thread, so handleMessage runs there and can touch the views
     * directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    //待审核记录加载成功
                    EnrollRecordListStruct enrollRecordListStruct1 = (EnrollRecordListStruct)msg.obj;
                    // Kept so the next onLoadMore can check whether this was the last page.
                    enrollRecordListStructWait = enrollRecordListStruct1;

                    refreshViewWait.stopLoadMore();
                    // A page-1 result comes from a refresh, so the pull-down spinner stops and old
                    // rows are dropped before adding.
                    if(pageNoWait == 1){
                        refreshViewWait.stopRefresh();
                        recordDatasWait.clear();

                    }
                    // A null response, data or list adds nothing, but the adapter is still
                    // notified.
                    if(enrollRecordListStruct1 != null && enrollRecordListStruct1.getData() != null && enrollRecordListStruct1.getData().getList() != null){
                        recordDatasWait.addAll(enrollRecordListStruct1.getData().getList());
                    }

                    adapterWait.notifyDataSetChanged();

                    // The empty view shows only when the first page has no rows; an empty later
                    // page keeps the rows already loaded visible.
                    if (pageNoWait == 1 && (enrollRecordListStruct1 == null || enrollRecordListStruct1.getData() == null || enrollRecordListStruct1.getData().getList() == null || enrollRecordListStruct1.getData().getList().size() == 0)) {
                        refreshViewWait.enableEmptyView(true);
                    }else {
                        refreshViewWait.enableEmptyView(false);
                    }
                    break;
                case 101:
                    //待审核记录加载失败
                    pageNoWait--;
                    refreshViewWait.stopRefresh();
                    refreshViewWait.stopLoadMore(false);
                    break;
                case 200:
                    //已审核记录加载成功
                    EnrollRecordListStruct enrollRecordListStruct2 = (EnrollRecordListStruct)msg.obj;
                    // Saved for the reviewed tab's last-page check in onLoadMore.
                    enrollRecordListStructAlready = enrollRecordListStruct2;

                    refreshViewAlready.stopLoadMore();
                    // Same rule as the pending tab: page 1 replaces the list and later pages
                    // append.
                    if(pageNoAlready == 1){
                        refreshViewAlready.stopRefresh();
                        recordDatasAlready.clear();

                    }
                    if(enrollRecordListStruct2 != null && enrollRecordListStruct2.getData() != null && enrollRecordListStruct2.getData().getList() != null){
                        recordDatasAlready.addAll(enrollRecordListStruct2.getData().getList());
                    }

                    adapterAlready.notifyDataSetChanged();

                    // Empty view only for an empty first page of the reviewed tab.
                    if (pageNoAlready == 1 && (enrollRecordListStruct2 == null || enrollRecordListStruct2.getData() == null || enrollRecordListStruct2.getData().getList() == null  || enrollRecordListStruct2.getData().getList().size() == 0)) {
                        refreshViewAlready.enableEmptyView(true);
                    }else {
                        refreshViewAlready.enableEmptyView(false);
                    }
                    break;
                case 201:
                    //已审核记录加载失败
                    pageNoAlready--;
                    refreshViewAlready.stopRefresh();
                    refreshViewAlready.stopLoadMore(false);
                    break;
                default:
                    break;
            }

        }
    };
}
