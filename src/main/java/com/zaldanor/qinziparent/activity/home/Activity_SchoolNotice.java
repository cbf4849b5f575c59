/*
 * Shows a paged list of notices with pull-down refresh and pull-up load-more. A refresh resets
 * pageNo to 1, and load-more increments it unless every item counted by the last response is
 * already listed. loadData sends the request through RequestService, which replies to the handler
 * with 100 and a parsed page or with 101 on failure. pageNo is shared by the listener, loadData
 * and the handler, so each must adjust it consistently. Page 1 replaces the list and later pages
 * append to it. Tapping a row opens the detail screen with that notice's id.
 */
package com.zaldanor.qinziparent.activity.home;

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
import com.zaldanor.qinziparent.adapter.Adapter_SchoolNotice;
import com.zaldanor.qinziparent.data.Parase_schoolnotice;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity_SchoolNotice extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context mContext;
	private ListView lv_schoolnotice;
	/**
	 * pageNo is the 1-based page currently requested; pageSize is fixed at 20 by initInfo.
	 */
	private int pageNo,pageSize;
	public List<ZDStruct.SchoolNotice> noticelist;
	private Adapter_SchoolNotice adapter;
	private XRefreshView refreshView;
	private View  footerView;
	/**
	 * Last parsed response; onLoadMore compares its sumCount with the list size to decide whether
	 * more pages exist.
	 */
	private Parase_schoolnotice schoolNotice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		this.mContext = this;
		setContentView(R.layout.activity_schoolnotice);
		initview();
		initInfo();
		// Must run after initview and initInfo, because the refresh listener uses the list view,
		// the footer and pageNo.
		refreshView.startRefresh();
	}

	

	private void initview() {
		// Inflated once, so that the same instance can later be removed from the list on refresh.
		footerView= LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);
		refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
		refreshView.setPullLoadEnable(true);
		refreshView.setPinnedTime(1000);
		// The empty layout is registered but stays hidden until page 1 comes back with no items.
		refreshView.enableEmptyView(false);
		refreshView.setEmptyView(R.layout.view_empty);
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean handlePullDown) {
				Utils.LogLock("qinziyuan", "onRefresh");
				// Clears the finished state and footer so that load-more works again after a
				// refresh.
				refreshView.setLoadComplete(false);
				lv_schoolnotice.removeFooterView(footerView);
				pageNo=1;
				loadData();
			}

			@Override
			public void onLoadMore(boolean handleLoadMore) {
				Utils.LogLock("qinziyuan", "onLoadMore");
				// Example: with sumCount 45, after three pages of 20, 20 and 5 the list holds 45
				// items, so no request is sent and the footer appears. Before the first response,
				// schoolNotice is null and the next page is always requested.
				if(schoolNotice!=null&&noticelist.size()==schoolNotice.sumCount){
					refreshView.setLoadComplete(true);
					lv_schoolnotice.addFooterView(footerView);
				}else{
					pageNo++;
					loadData();
				}

			}
		});

		((TextView)findViewById(R.id.tv_title)).setText("公告");
		lv_schoolnotice=(ListView)findViewById(R.id.lv_schoolnotice);
		noticelist=new ArrayList<ZDStruct.SchoolNotice>();
		adapter=new Adapter_SchoolNotice(mContext, noticelist);
		lv_schoolnotice.setAdapter(adapter);
		lv_schoolnotice.setOnItemClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	// 100: page loaded, 101: request failed
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				refreshView.stopLoadMore();
				// Old rows are cleared only when page 1 arrives, so they stay visible while the
				// refresh is running.
				if(pageNo==1){
					refreshView.stopRefresh();
					noticelist.clear();
				}
				schoolNotice=(Parase_schoolnotice) msg.obj;
				if (schoolNotice!=null&&schoolNotice.babylist!=null) {
					noticelist.addAll(schoolNotice.babylist);
				}
				adapter.notifyDataSetChanged();
				// The empty view is shown only for an empty first page; an empty later page keeps
				// the existing rows.
				if(pageNo==1&&(schoolNotice==null||schoolNotice.babylist == null||schoolNotice.babylist.size()==0)){
					refreshView.enableEmptyView(true);
				}else {
					refreshView.enableEmptyView(false);
				}

				break;
			case 101:
				// Undoes the increment from onLoadMore so that the next attempt asks for the same
				// page again.
				pageNo--;
				refreshView.stopRefresh();
				refreshView.stopLoadMore(false);
				break;
			default:
				break;
			}
		};
	};

	private void initInfo() {
		pageNo=1;
		pageSize=20;
	}
	private void loadData() {
		if (checkNetwork()) {
			RequestService.schoolnotice(Activity_SchoolNotice.this, mContext, handler, pageNo, pageSize);
		}else {
			// Offline: rolls back the load-more increment, and page 1 is never lowered. No request
			// is made, so both spinners are stopped here.
			if(pageNo>1){
				pageNo--;
			}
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

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_schoolnotice:
			// Positions past the data, such as the footer row added after the last item, are
			// ignored.
			if(position>noticelist.size()-1){
				return;
			} 
			ZDStruct.SchoolNotice noticebean = noticelist.get(position);
			Intent intent=new Intent(mContext, Activity_SchoolNoticeDetails.class);
			intent.putExtra("schoolNoticeId", noticebean.id);
			startActivity(intent);
            MobclickAgent.onEvent(mContext, "notice_list");
			break;

		default:
			break;
		}
	}

}
