/*
 * Shows a paged, filterable course list. A pull-down refresh loads page 1, and a pull-up loads the
 * next page until the list size equals the sum count the server reported. Two header tabs open one
 * shared popup grid. Its backing list `filters` is refilled with either the course-system entries
 * (from message 200) plus an unfiltered entry, or the fixed age entries. A grid choice arrives as
 * message 300, which sets the filter fields, resets paging and reloads. Server replies reach the
 * activity through CommonHandler, and only while the activity can still be reached.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_Dis_Course;
import com.zaldanor.qinziparent.adapter.CourseFiltersAdapter;
import com.zaldanor.qinziparent.dialog.CommonPopupWindow;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CourseSystemStruct;
import com.zaldanor.qinziparent.struct.JpCourseStruct;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Activity_MoreCourse extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context mContext;
	private TextView text1,text2;
	private LinearLayout ll_line_left,ll_line_right;
	private ImageView iv_arrow1,iv_arrow2;
	private XRefreshView refreshView;
	private ListView listview;
	private View footerView;
	private Adapter_Dis_Course adapterDisCourse;
	private PopupWindow pw;
	private View view_line;

	/**
	 * pageNo is 1-based. It is raised before a load-more request and lowered again when the
	 * request cannot be sent or fails, so a retry asks for the same page.
	 */
	private int pageNo,pageSize;
	/**
	 * An empty string means no filter on that field. The values are passed straight to
	 * RequestService.courselist.
	 */
	private String courseSystemId,trialAgeBegin,trialAgeEnd;//筛选的选项
	private List<JpCourseStruct.DataBean.ListBean> courselist;//精品课程列表
	private JpCourseStruct.DataBean courseBean;//精品课程数据实体类
	/**
	 * filters is the one list given to the grid adapter. Each tab tap clears and refills it, so
	 * the grid shows the entries of the tab opened last.
	 */
	private List<CourseSystemStruct.DataBean> systemFilters,ageFilters,filters;
	/**
	 * Has an empty id and is appended after the server systems, so choosing it resets
	 * courseSystemId to "".
	 */
	private CourseSystemStruct.DataBean systemFilter;//全部课程体系筛选项
	private CourseFiltersAdapter gridadapter;
	/**
	 * handleMessage parses these labels by splitting on "-". The last label has no dash and clears
	 * both age bounds.
	 */
	private String[] title_age={"0-1岁","1-2岁","2-3岁","3-4岁","4-5岁","5-6岁","不限岁"};
	private Handler handler=new CommonHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		mContext=this;
		setContentView(R.layout.activity_morecourse);
		initview();
		initInfo();
		// Course systems are requested once. Until that reply arrives, the first tab offers only
		// the unfiltered entry.
		RequestService.mycoursesystem(this,mContext,handler);//课程体系
		refreshView.startRefresh();
	}

	private void initview(){
		// Inflated once, then added or removed to mark that every course has been loaded.
		footerView= LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);
		refreshView= (XRefreshView) findViewById(R.id.xrefreshview);
		refreshView.setPullLoadEnable(true);
		refreshView.setPinnedTime(1000);
		refreshView.enableEmptyView(false);
		refreshView.setEmptyView(R.layout.view_empty);
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				Utils.LogLock("qinziyuan","onRefresh");
				// Clears the load-complete state and the footer so that paging works again after
				// the list was fully loaded.
				refreshView.setLoadComplete(false);
				listview.removeFooterView(footerView);
				pageNo=1;loadData();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				Utils.LogLock("qinziyuan","onLoadMore");
				// Example: sumCount 45 with pageSize 20 fills 20, 40, then 45 rows, so the next
				// pull shows the footer instead of asking for page 4. While courseBean is still
				// null, a request is sent.
				if (courseBean!=null&&courselist.size()==courseBean.getSumCount()) {
					refreshView.setLoadComplete(true);
					listview.addFooterView(footerView);
				}else {
					pageNo++;loadData();
				}
			}
		});

		((TextView)findViewById(R.id.tv_title)).setText("课程");
		findViewById(R.id.iv_back).setOnClickListener(this);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		ll_line_left = (LinearLayout) findViewById(R.id.ll_line_left);
		ll_line_right = (LinearLayout) findViewById(R.id.ll_line_right);
		iv_arrow1= (ImageView) findViewById(R.id.iv_arrow1);
		iv_arrow2= (ImageView) findViewById(R.id.iv_arrow2);
		listview= (ListView) findViewById(R.id.listview);
		view_line=findViewById(R.id.view_line);

		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		iv_arrow1.setOnClickListener(this);
		iv_arrow2.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	private void initInfo(){
		pageNo=1;
		pageSize=20;
		courseSystemId="";trialAgeBegin="";trialAgeEnd="";

		courselist=new ArrayList<>();
		adapterDisCourse=new Adapter_Dis_Course(this,courselist);
		listview.setAdapter(adapterDisCourse);
		// Must run after initview because it needs listview's context. It creates filters and
		// gridadapter, which onClick and handleMessage use.
		showpop();

		ageFilters=new ArrayList<>();
		//年龄筛选项
		for (int i = 0; i <= title_age.length-1; i++) {
			CourseSystemStruct.DataBean filter = new CourseSystemStruct.DataBean();
			filter.setName(title_age[i]);
			ageFilters.add(filter);
		}
		//课程体系项
		systemFilter= new CourseSystemStruct.DataBean();
		systemFilter.setId("");
		systemFilter.setName("不限");
	}

    /**
     * Without a network, this undoes the page increment from onLoadMore and stops both indicators
     * so they do not keep spinning.
     */
    private void loadData(){
		if (checkNetwork()) {
			RequestService.courselist(this,mContext,handler,courseSystemId,trialAgeBegin,trialAgeEnd,pageNo,pageSize);//精品课程列表
		}else {
			if (pageNo > 1) pageNo--;
			refreshView.stopRefresh();
			refreshView.stopLoadMore();
		}
    }

	/**
	 * Builds the popup once and reuses it for both tabs. The grid adapter receives the handler,
	 * and the 300 case of handleMessage treats msg.obj as the chosen entry.
	 */
	private void showpop() {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.active_popup, null, true);
		MyGridView xfl_type = (MyGridView) convertView.findViewById(R.id.xfl_type);

		pw = new CommonPopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setContentView(convertView);
		pw.setOutsideTouchable(false);
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pw.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.update();
		// A tap anywhere on the popup's root view closes it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Resets the arrows, colours and underlines of both tabs, whichever tab opened the popup.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_arrow1.setImageResource(R.mipmap.active_down);
				iv_arrow2.setImageResource(R.mipmap.active_down);
				text1.setTextColor(getResources().getColor(R.color.black_272727));
				text2.setTextColor(getResources().getColor(R.color.black_272727));
				ll_line_left.setVisibility(View.GONE);
				ll_line_right.setVisibility(View.GONE);
			}
		});
		filters=new ArrayList<>();
		gridadapter = new CourseFiltersAdapter(mContext,filters,handler);
		xfl_type.setAdapter(gridadapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.text1:
			case R.id.iv_arrow1:
				// Server systems come first and the unfiltered entry comes last.
				filters.clear();
				//添加课程系统
				if(systemFilters!=null){
					filters.addAll(systemFilters);
				}
				filters.add(systemFilter);
				gridadapter.notifyDataSetChanged();
				pw.showAsDropDown(view_line);
				iv_arrow1.setImageResource(R.mipmap.active_up);
				text1.setTextColor(getResources().getColor(R.color.red_f88866));
				ll_line_left.setVisibility(View.VISIBLE);
				break;
			case R.id.text2:
			case R.id.iv_arrow2:
				filters.clear();
				filters.addAll(ageFilters);
				gridadapter.notifyDataSetChanged();
				pw.showAsDropDown(view_line);
				iv_arrow2.setImageResource(R.mipmap.active_up);
				text2.setTextColor(getResources().getColor(R.color.red_f88866));
				ll_line_right.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the main thread through CommonHandler and dispatches on msg.what.
	 */
	private void handleMessage(Message msg){
		switch (msg.what) {
			case 200://获取课程体系
				systemFilters= (List<CourseSystemStruct.DataBean>) msg.obj;
				break;
			case 300://筛选
				CourseSystemStruct.DataBean filter= (CourseSystemStruct.DataBean) msg.obj;
				// The age suffix character decides the branch: any entry whose name contains it is
				// treated as an age filter, and every other entry as a course system.
				if(filter.getName().contains("岁")){
					String age = filter.getName();
					if(!TextUtils.isEmpty(age)){
						if(age.contains("-")){
							// Example: "2-3岁" splits into "2" and "3岁", and the suffix is
							// stripped, giving begin "2" and end "3".
							String [] ages=age.split("-");
							trialAgeBegin=ages[0];
							trialAgeEnd=ages[1].replace("岁","");
						}else if(age.contains("不限")){
							trialAgeBegin="";
							trialAgeEnd="";
						}
					}
					// The catch-all age label is shown in shortened form on the tab.
					text2.setText((age.equals("不限岁"))?"不限":age);
					MobclickAgent.onEvent(mContext, "discovery_essenceCourse_applyAge");
				}else {
					String system = filter.getName();
					courseSystemId=filter.getId();
					text1.setText(system);
					MobclickAgent.onEvent(mContext, "discovery_essenceCourse_system");
				}
				gridadapter.notifyDataSetChanged();
				//选中后刷新课程
				refreshView.setLoadComplete(false);
				listview.removeFooterView(footerView);
				pageNo=1;
				// Waits 200 ms, then loads page 1 with the new filters and closes the popup.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData();
						pw.dismiss();
					}
				},200);
				break;
			case 401:
				// Message 401 carries a page result. Page 1 replaces the list and later pages
				// append to it.
				refreshView.stopLoadMore();
				if(pageNo==1){
					refreshView.stopRefresh();
					courselist.clear();
				}
				// Kept for the sumCount check in onLoadMore.
				courseBean= (JpCourseStruct.DataBean) msg.obj;
				if(courseBean!=null){
					List<JpCourseStruct.DataBean.ListBean> list=courseBean.getList();
					if(list!=null){
						courselist.addAll(list);
					}
				}
				adapterDisCourse.notifyDataSetChanged();
				// The empty view appears only when page 1 returns no rows. An empty later page
				// keeps the rows already shown.
				if(pageNo==1&&(courseBean==null||courseBean.getList()==null||courseBean.getList().size()==0)){
					refreshView.enableEmptyView(true);
				}else{
					refreshView.enableEmptyView(false);
				}
				break;
			case 402:
				// Message 401 carries a failed request. Rolling the page back makes the next pull
				// ask for the same page.
				pageNo--;
				refreshView.stopRefresh();
				refreshView.stopLoadMore(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to courselist.size() is the footer row, and it is ignored.
		if(position<=courselist.size()-1){
			Intent intent=new Intent(mContext,Activity_CourseDetail.class);
			intent.putExtra("courseId",courselist.get(position).getId());
			mContext.startActivity(intent);
			MobclickAgent.onEvent(mContext, "discovery_essenceCourse_list");
		}
	}

	/**
	 * Static, and holds the activity only weakly. Messages that arrive after the activity has been
	 * collected are dropped.
	 */
	static class CommonHandler extends Handler {

		WeakReference<Activity_MoreCourse> activityReference;

		public CommonHandler(Activity_MoreCourse activity) {
			activityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity_MoreCourse act = activityReference.get();
			if (act != null) {
				act.handleMessage(msg);
			}
		}
	}

}
