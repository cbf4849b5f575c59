/*
 * Shows a course-record screen with two swipeable pages, each an expandable list inside an
 * XRefreshView that supports pull-to-refresh and paged load-more: page 0 lists finished courses
 * and page 1 unfinished ones. Each page's listener sets its page counter and calls its loader,
 * which sends a RequestService request carrying the shared handler, the page, the page size and
 * the student id. The handler applies replies: success messages 300 and 200 replace or extend the
 * list, expand all groups and rewrite the tab title with the total count, while 301 and 302 roll
 * the page back. Other messages cache the comment dictionaries (121, 122) or restart refreshes
 * (110, and 111 after a check-in). Intent extras can open the evaluation screen first, swap the
 * student id for the pushed one and make the unfinished tab the one selected.
 */
package com.zaldanor.qinziparent.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_MyCourse_Finish;
import com.zaldanor.qinziparent.adapter.MyPagerAdapter;
import com.zaldanor.qinziparent.dialog.Dialog_Comment_Push;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CourseFinishStruct;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/** 课程记录 */
public class Activity_MyCourse_Record extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ViewPager mViewPager;
	private ViewPagerIndicator indicator;
	private List<View> listViews;
	private List<String> titles = new ArrayList<String>();

	private View footerViewFinish;
	private View footerViewNotFinish;

	private List<CourseFinishStruct.ListBean> coursetitlesFinish;
	private List<CourseFinishStruct.ListBean> coursetitlesNotFinish;

	private Adapter_MyCourse_Finish adapter_MyCourse_Expandable_Finish;
	private Adapter_MyCourse_Finish adapter_MyCourse_Expandable_NotFinish;

	private ExpandableListView eListviewFinish;
	private ExpandableListView eListviewNotFinish;

	private XRefreshView refreshViewFinish;
	private XRefreshView refreshViewNotFinish;

	/**
	 * One-based page counters; load-more increments one before its request, and a failure or
	 * missing network decrements it again so the next load-more retries the same page.
	 */
	private int pageFinish = 1;
	private int pageSizeFinish = 20;
	private int pageNotFinish = 1;
	private int pageSizeNotFinish = 20;

	/**
	 * Latest parsed reply for each list; its sum count is compared with the loaded entries to
	 * decide whether load-more has reached the end.
	 */
	private CourseFinishStruct parseMyCourseFinish;
	private CourseFinishStruct parseMyCourseNotFinish;

	private ImageView iv_records;
	/**
	 * Student id sent with every list request; starts as the logged-in user's id and is replaced
	 * by the push's student id when a push is present.
	 */
	private String bbId;

	/**
	 * Set by message 111 and consumed by the next finished-list reply, which then selects the
	 * unfinished tab instead of the finished one.
	 */
	private boolean isCheckInSuccess = false; // 签到成功

	//评课
	private Dialog_Comment_Push dialog_Comment;
	/**
	 * Each stays true until its list's first reply with a non-null body, which picks the initial
	 * tab from the push and force flags.
	 */
	private boolean isFinishFirst; // 判断是否是首次加载
	private boolean isNotFinishFirst; // 判断是否是首次加载
	private Intent intent;
	private TextView tv_date;
	//强制评课开关
	private boolean forceEvaluate;
	//评课推送消息
	private PushStruct pushStruct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		mContext = this;
		setContentView(R.layout.activity_mycourse_new);

		bbId = UserUtil.getBBId();

		intent = getIntent();
		//强制评课开关
		forceEvaluate = intent.getBooleanExtra("forceEvaluate", false);
		//强制评课
		if(forceEvaluate){
			// Opens the evaluation screen with request code 1 before this screen's own lists are
			// built.
			startActivityForResult(new Intent(mContext,Activity_CoursesEvaluate.class), 1);
		}
		//评课推送的消息
		pushStruct = (PushStruct) (intent.getSerializableExtra("pushBean"));

		if (pushStruct != null) {
			bbId = pushStruct.getStudentId();
		}
		// Must run after pushStruct and forceEvaluate are read, because initview uses both to
		// choose the starting tab.
		initview();

		isFinishFirst = true;
		isNotFinishFirst = true;
		// The praise and bad-review dictionaries are requested only when not yet cached; their
		// replies arrive as messages 121 and 122 and are stored.
		String commentPraise = SharedPerUtil.getInstanse().getCommentPraise();
		String commentBad = SharedPerUtil.getInstanse().getCommentBad();
		if(TextUtils.isEmpty(commentPraise)){
			RequestService.sysDictionary(this, mContext, handler, "praise");
		}
		if(TextUtils.isEmpty(commentBad)){
			RequestService.sysDictionary(this, mContext, handler, "badReview");
		}
	}

	private void initview() {
		// Each list gets its own footer, added once load-more finds everything loaded and removed
		// again on refresh, so one view is never attached to two lists.
		footerViewFinish = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_finish, null);
		footerViewNotFinish = LayoutInflater.from(mContext)
				.inflate(R.layout.view_footer_finish, null);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tvTitle.setText("课程记录");
		tv_date.setVisibility(View.GONE);
		indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);

		// 初始化titles
		titles.add("已结课程");
		titles.add("未结课程");

		// 初始化ViewPager的布局
		listViews = new ArrayList<View>();
		initpage1();
		initpage2();
		MyPagerAdapter mAdapter = new MyPagerAdapter(listViews);
		mViewPager.setAdapter(mAdapter);
		// A limit of 2 keeps both pages built while swiping, so neither list or its refresh state
		// is torn down.
		mViewPager.setOffscreenPageLimit(2);

		indicator.setViewPager(mViewPager);
		indicator.setItemTextSize(15, 16);
		indicator
				.setItemTextColor(
						getResources().getColor(R.color.black_272727),
						getResources().getColor(R.color.red_f88866));
		indicator.setItemCount(2);
		indicator.setTabItemTitles(titles);
		// The unfinished tab opens first only when a push and the force flag are both present.
		if(pushStruct != null && forceEvaluate){
			indicator.setCurrentItem(1);
		}else {
			indicator.setCurrentItem(0);
		}

		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	private void initpage1() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mycourse_viewpage, null);

		refreshViewFinish = (XRefreshView) v.findViewById(R.id.xrefreshview);
		refreshViewFinish.setPullLoadEnable(true);
		refreshViewFinish.setPinnedTime(1000);
		refreshViewFinish.enableEmptyView(false);
		refreshViewFinish.setEmptyView(R.layout.view_empty);
		refreshViewFinish.startRefresh();
		refreshViewFinish.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onRefresh(boolean isPullDown) {
				// Refresh clears the complete state, drops the end footer and resets to page 1,
				// which makes the 300 handler clear the list before adding.
				refreshViewFinish.setLoadComplete(false);
				eListviewFinish.removeFooterView(footerViewFinish);
				pageFinish = 1;
				loadDataFinish();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onLoadMore(boolean isSilence) {
				// Counts date entries across all groups, not groups: groups holding 3 and 2 dates
				// give 5, and with a sum count of 5 the list is marked complete instead of asking
				// for another page.
				int loadedCount = 0;
				for (int i = 0; i <= coursetitlesFinish.size() - 1; i++) {
					CourseFinishStruct.ListBean courseBean = coursetitlesFinish.get(i);
					if (courseBean != null && courseBean.getDateList() != null)
						loadedCount += courseBean.getDateList().size();
				}

				if (parseMyCourseFinish != null
						&& loadedCount == parseMyCourseFinish.getSumCount()) {
					refreshViewFinish.setLoadComplete(true);

					eListviewFinish.addFooterView(footerViewFinish);
				} else {
					pageFinish++;
					loadDataFinish();
				}
			}
		});
		eListviewFinish = (ExpandableListView) v
				.findViewById(R.id.expandablelistview);
		// The adapter shares this list instance, so the handler's clear and addAll change what it
		// shows; mode 1 marks the finished list.
		coursetitlesFinish = new ArrayList<CourseFinishStruct.ListBean>();
		adapter_MyCourse_Expandable_Finish = new Adapter_MyCourse_Finish(
				this, mContext, coursetitlesFinish, 1, handler);
		eListviewFinish.setAdapter(adapter_MyCourse_Expandable_Finish);
		eListviewFinish.setGroupIndicator(null);
		eListviewFinish.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click keeps groups from collapsing, since notifyFinishData
				// expands them all.
				return true;
			}
		});
		listViews.add(v);
	}

	@SuppressLint("InflateParams")
	private void initpage2() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mycourse_viewpage, null);

		refreshViewNotFinish = (XRefreshView) v.findViewById(R.id.xrefreshview);
		refreshViewNotFinish.setPullLoadEnable(true);
		refreshViewNotFinish.setPinnedTime(1000);
		refreshViewNotFinish.enableEmptyView(false);
		refreshViewNotFinish.setEmptyView(R.layout.view_empty);
		refreshViewNotFinish.startRefresh();
		refreshViewNotFinish
				.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onRefresh(boolean isPullDown) {
						refreshViewNotFinish.setLoadComplete(false);
						eListviewNotFinish.removeFooterView(footerViewNotFinish);
						pageNotFinish = 1;
						loadDataNotFinish();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadMore(boolean isSilence) {
						int loadedCount = 0;
						// Same end-of-list check as the finished page, against the unfinished
						// reply's sum count.
						for (int i = 0; i <= coursetitlesNotFinish.size() - 1; i++) {
							CourseFinishStruct.ListBean courseBean = coursetitlesNotFinish.get(i);
							if (courseBean != null
									&& courseBean.getDateList() != null)
								loadedCount += courseBean.getDateList().size();
						}

						if (parseMyCourseNotFinish != null
								&& loadedCount == parseMyCourseNotFinish.getSumCount()) {
							refreshViewNotFinish.setLoadComplete(true);

							eListviewNotFinish.addFooterView(footerViewNotFinish);
						} else {
							pageNotFinish++;
							loadDataNotFinish();
						}
					}
				});

		eListviewNotFinish = (ExpandableListView) v
				.findViewById(R.id.expandablelistview);
		coursetitlesNotFinish = new ArrayList<CourseFinishStruct.ListBean>();
		// Mode 2 marks the unfinished list; otherwise built like page one.
		adapter_MyCourse_Expandable_NotFinish = new Adapter_MyCourse_Finish(
				this, mContext, coursetitlesNotFinish, 2, handler);
		eListviewNotFinish.setAdapter(adapter_MyCourse_Expandable_NotFinish);
		eListviewNotFinish.setGroupIndicator(null);
		eListviewNotFinish.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		listViews.add(v);
	}

	// 加载未结课程列表数据
	private void loadDataNotFinish() {
		// Without a network the increment made by load-more is undone, never going below 1, and
		// both indicators are stopped so the view does not keep spinning.
		if (checkNetwork())
			RequestService.mycourseFinishlist(this, mContext, handler,
					pageNotFinish, pageSizeNotFinish, bbId, "0");
		else {
			if (pageNotFinish > 1) pageNotFinish--;
			refreshViewNotFinish.stopRefresh();
			refreshViewNotFinish.stopLoadMore();
		}
	}

	// 加载已结课程列表数据
	private void loadDataFinish() {
		// Same request as the unfinished loader, differing only in page state and the status
		// argument.
		if (checkNetwork())
			RequestService.mycourseFinishlist(this, mContext, handler,
					pageFinish, pageSizeFinish, bbId, "-2");
		else {
			if (pageFinish > 1) pageFinish--;
			refreshViewFinish.stopRefresh();
			refreshViewFinish.stopLoadMore();
		}
	}

	/**
	 * Shared by both loaders, both adapters and the dictionary requests, all of which send their
	 * results here as numbered messages.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings({ "deprecation", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Lets an adapter ask for the finished list to be reloaded from page 1.
				case 110:// 刷新已结课程
					refreshViewFinish.startRefresh();
					break;
				case 121:
					//点赞
					SharedPerUtil.getInstanse().setCommentPraise(msg.obj.toString());
					break;
				case 122:
					//差评
					SharedPerUtil.getInstanse().setCommentBad(msg.obj.toString());
					break;
				case 200:// 未结课程列表
					// Every page ends the load-more. Page 1 means a refresh: the old list is cleared
					// and the pull indicator stopped.
					refreshViewNotFinish.stopLoadMore();
					if (pageNotFinish == 1) {
						refreshViewNotFinish.stopRefresh();
						coursetitlesNotFinish.clear();
					}
					// A null reply still stops the indicators and leaves the list cleared on page
					// 1; rows are added only from a non-null list.
					parseMyCourseNotFinish = (CourseFinishStruct) msg.obj;
					if (parseMyCourseNotFinish != null
							&& parseMyCourseNotFinish.getList() != null) {
						coursetitlesNotFinish.addAll(parseMyCourseNotFinish
								.getList());
					}
					if (pageNotFinish == 1) {
						// Page 1 installs a fresh adapter over the same list; later pages only
						// notify the existing adapter.
						adapter_MyCourse_Expandable_NotFinish = new Adapter_MyCourse_Finish(Activity_MyCourse_Record.this, mContext, coursetitlesNotFinish, 2, handler);
						eListviewNotFinish.setAdapter(adapter_MyCourse_Expandable_NotFinish);
					}
					notifyFinishData(eListviewNotFinish, adapter_MyCourse_Expandable_NotFinish);

					// The empty view appears only when the first page brings nothing; an empty
					// later page keeps the rows already shown.
					if (pageNotFinish == 1
							&& (parseMyCourseNotFinish == null
							|| parseMyCourseNotFinish.getList() == null || parseMyCourseNotFinish
							.getList().size() == 0)) {
						refreshViewNotFinish.enableEmptyView(true);
					} else {
						refreshViewNotFinish.enableEmptyView(false);
					}
					if (parseMyCourseNotFinish != null) {
						int sumCount = parseMyCourseNotFinish.getSumCount();
						titles.remove(1);
						// A sum count of 7 gives the title with "(7)" appended; zero or less
						// leaves the bare title.
						titles.add(1, "未结课程" + ((sumCount > 0) ? ("(" + sumCount + ")")	: ""));
						indicator.setTabItemTitles(titles);
						// The first reply keeps the tab chosen from the push flags; any later
						// reply, such as after a check-in, switches to the unfinished tab.
						if (isNotFinishFirst) {
							isNotFinishFirst = false;
                            //判断是否有强制评课的推送消息
							if(pushStruct != null && forceEvaluate){
								indicator.setCurrentItem(1);
							}else {
								indicator.setCurrentItem(0);
							}
						} else {
							indicator.setCurrentItem(1);
						}
					}
					break;
				case 300:// 已结课程列表
					// Same handling as message 200, applied to the finished list.
					refreshViewFinish.stopLoadMore();
					if (pageFinish == 1) {
						refreshViewFinish.stopRefresh();
						coursetitlesFinish.clear();
					}
					parseMyCourseFinish = (CourseFinishStruct) msg.obj;
					if (parseMyCourseFinish != null
							&& parseMyCourseFinish.getList() != null) {
						coursetitlesFinish.addAll(parseMyCourseFinish.getList());
					}
					if (pageFinish == 1) {
						adapter_MyCourse_Expandable_Finish = new Adapter_MyCourse_Finish(Activity_MyCourse_Record.this, mContext, coursetitlesFinish, 1, handler);
						eListviewFinish.setAdapter(adapter_MyCourse_Expandable_Finish);
					}
					notifyFinishData(eListviewFinish, adapter_MyCourse_Expandable_Finish);

					if (pageFinish == 1
							&& (parseMyCourseFinish == null
							|| parseMyCourseFinish.getList() == null || parseMyCourseFinish
							.getList().size() == 0)) {
						refreshViewFinish.enableEmptyView(true);
					} else {
						refreshViewFinish.enableEmptyView(false);
					}

					if (parseMyCourseFinish != null) {
						int sumCount = parseMyCourseFinish.getSumCount();
						titles.remove(0);
						titles.add(0, "已结课程" + ((sumCount > 0) ? ("(" + sumCount + ")") : ""));
						indicator.setTabItemTitles(titles);
						// After the first load, a reload triggered by check-in moves to the
						// unfinished tab once; any other reload shows the finished tab.
						if (isFinishFirst) {
							isFinishFirst = false;
							if (pushStruct == null || !forceEvaluate) {
								indicator.setCurrentItem(0);
							} else {
								indicator.setCurrentItem(1);
							}
						} else {
							if (isCheckInSuccess) {
								isCheckInSuccess = false;
								indicator.setCurrentItem(1);
							} else {
								indicator.setCurrentItem(0);
							}
						}
					}

					break;
				case 111:// 签到成功
					Utils.LogLock("签到成功，刷新列表--------------------");
					// The flag is set before the refreshes so the finished-list reply can see it.
					isCheckInSuccess = true;
					refreshViewFinish.startRefresh();
					refreshViewNotFinish.startRefresh();
					break;
				case 301:// 已结课程加载失败
					// Undoes the page increment of the failed request and stops both indicators on
					// the finished list.
					pageFinish--;
					refreshViewFinish.stopRefresh();
					refreshViewFinish.stopLoadMore(false);
					break;
				case 302:// 未结课程加载失败
					// Same rollback for the unfinished list.
					pageNotFinish--;
					refreshViewNotFinish.stopRefresh();
					refreshViewNotFinish.stopLoadMore(false);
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
		}
	}

	/**
	 * Notifies the adapter, then expands every group, so all rows are visible after each load.
	 */
	private void notifyFinishData(ExpandableListView eListview, Adapter_MyCourse_Finish adapter) {
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			eListview.expandGroup(i);
		}
	}

}
