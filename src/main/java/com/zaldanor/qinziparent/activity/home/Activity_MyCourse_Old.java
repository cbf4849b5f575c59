/*
 * Shows a user's courses in three swipeable tabs: recent, all and finished, each an expandable
 * list inside a pull-to-refresh container. Each tab keeps its own page number, accumulated groups,
 * last parsed response, adapter and footer. Pull-down resets the tab to page 1 and load-more moves
 * to the next page, and RequestService posts results to the shared handler. The handler merges
 * pages, rebuilds or notifies the adapter, puts counts in the tab titles and picks the current
 * tab. Launch extras can open an evaluation screen first, or a comment dialog for a pushed student
 * whose id then drives every list request.
 */
package com.zaldanor.qinziparent.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshView.SimpleXRefreshListener;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_MyCourse_Expandable;
import com.zaldanor.qinziparent.adapter.Adapter_MyCourse_Finish;
import com.zaldanor.qinziparent.adapter.MyPagerAdapter;
import com.zaldanor.qinziparent.data.ParseMyCourse;
import com.zaldanor.qinziparent.dialog.Dialog_Comment_Push;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CourseFinishStruct;
import com.zaldanor.qinziparent.struct.CourseFinishStruct.ListBean;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.struct.ZDStruct.Coursetitle;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity owning the three course pages and acting as click listener for the back button.
 */
@SuppressLint("InflateParams")
public class Activity_MyCourse_Old extends BaseActivity implements OnClickListener {

	private Context mContext;
	private BaseActivity activity;
	private ViewPager mViewPager;
	private List<View> listViews;
	private ViewPagerIndicator indicator;
	private List<String> titles = new ArrayList<String>();

	/**
	 * Recent tab state: last parsed response, the groups the adapter shows, a 1-based page
	 * counter, page size 20, a footer added once everything is loaded, and the refresh container.
	 */
	private ParseMyCourse parseMyCourseRecent;
	private ArrayList<Coursetitle> coursetitlesRecent;
	private Adapter_MyCourse_Expandable adapter_MyCourse_Expandable_Recent;
	private ExpandableListView eListviewRecent;
	private int pageNoRecent = 1;
	private int pageSizeRecent = 20;
	private View footerViewRecent;
	private XRefreshView refreshViewRecent;

	/**
	 * All-courses tab state, laid out like the recent tab's fields.
	 */
	private ParseMyCourse parseMyCourse;
	private ArrayList<Coursetitle> coursetitlesAll;
	private Adapter_MyCourse_Expandable adapter_MyCourse_Expandable;
	private ExpandableListView eListviewAll;
	private int pageNoAll = 1;
	private int pageSizeAll = 20;
	private View footerViewAll;
	private XRefreshView refreshViewAll;

	/**
	 * Finished tab state: groups are ListBean items whose rows come from getDateList(), and the
	 * total comes from getSumCount().
	 */
	private CourseFinishStruct parseMyCourseFinish;
	private List<ListBean> coursetitlesFinish;
	private Adapter_MyCourse_Finish adapter_MyCourse_Expandable_Finish;
	private ExpandableListView eListviewFinish;
	private int pageNoFinish = 1;
	private int pageSizeFinish = 20;
	private View footerViewFinish;
	private XRefreshView refreshViewFinish;

	private Intent intent;
	private PushStruct pushStruct;
	/**
	 * When true, the evaluation screen is opened on launch and, together with a push, the finished
	 * tab is the one selected.
	 */
	private boolean forceEvaluate;
	/**
	 * Student id sent with every list request; defaults to the logged-in user's id and is replaced
	 * by the push's student id.
	 */
	private String bbId;

	/**
	 * Created lazily on first use and reused afterwards.
	 */
	private Dialog_Comment_Push dialog_Comment;

	/**
	 * One flag per tab, each cleared by its tab's first non-empty response in the handler; while
	 * set, that response picks the launch tab instead of its own.
	 */
	private boolean isFinishFirst;
	private boolean isRecentFirst;
	private boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);

		mContext = this;
		activity = this;
		setContentView(R.layout.activity_mycourse_old);

		intent = getIntent();
		forceEvaluate = intent.getBooleanExtra("forceEvaluate", false);

		if (forceEvaluate) {
			Intent pushIntent = new Intent(mContext,
					Activity_CoursesEvaluate.class);
			// Request code 1 is the one onActivityResult checks for the evaluation result.
			startActivityForResult(pushIntent, 1);
		}

		bbId = UserUtil.getBBId();

		// Null unless launched from a push; if present, the student id and the comment dialog are
		// set up before initview builds the pages.
		pushStruct = (PushStruct) intent.getSerializableExtra("pushBean");
		if (pushStruct != null) {
			bbId = pushStruct.getStudentId();
            showEnrollDialog();
		}

		initview();
		// Set after the pages are built; the handler reads them when responses arrive.
		isFirst = true;
		isFinishFirst = true;
		isRecentFirst = true;

		// Tag dictionaries are fetched only if not cached; results come back as messages 121 and
		// 122 and are stored by the handler.
		String commentPraise = SharedPerUtil.getInstanse().getCommentPraise();
		String commentBad = SharedPerUtil.getInstanse().getCommentBad();

		if (TextUtils.isEmpty(commentPraise)) {
			RequestService.sysDictionary(this, mContext, handler,
					"praise");
		}

		if (TextUtils.isEmpty(commentBad)) {
			RequestService.sysDictionary(this, mContext, handler,
					"badReview");
		}

	}

	private void initview() {
		// Three separate footer views, because a single View can be attached to only one list.
		footerViewRecent = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_finish, null);
		footerViewAll = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_finish, null);
		footerViewFinish = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_finish, null);
		((TextView) findViewById(R.id.tv_title)).setText("课程");
		indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
		// Title order matches page order, 0 recent, 1 all, 2 finished; the handler replaces
		// entries by these indexes to add counts.
		titles.add("近期课程");
		titles.add("全部课程");
		titles.add("已结课程");
		listViews = new ArrayList<View>();

		// Call order fixes page indexes, so it must match the titles list.
		initpage1();
		initpage2();
		initpage3();

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(listViews);
		mViewPager.setAdapter(myPagerAdapter);
		// A limit of 4 is more than the 3 pages, so every page stays attached and keeps its list
		// state while swiping.
		mViewPager.setOffscreenPageLimit(4);
		indicator.setViewPager(mViewPager);
		indicator.setItemTextSize(15, 16);
		indicator.setItemTextColor(getResources()
				.getColor(R.color.black_272727), getResources().getColor(
				R.color.red_f88866));
		indicator.setItemCount(3);
		indicator.setTabItemTitles(titles);

		// Launch tab: finished when both a push and forceEvaluate are present, otherwise recent.
		if (pushStruct != null && forceEvaluate) {
			indicator.setCurrentItem(2);
		} else {
			indicator.setCurrentItem(0);
		}

		findViewById(R.id.iv_back).setOnClickListener(this);

	}

	private void initpage1() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mycourse_viewpage, null);

		refreshViewRecent = (XRefreshView) view
				.findViewById(R.id.xrefreshview);
		refreshViewRecent.setPullLoadEnable(true);
		refreshViewRecent.setPinnedTime(1000);
		refreshViewRecent.enableEmptyView(false);
		refreshViewRecent.setEmptyView(R.layout.view_empty);
		refreshViewRecent.startRefresh();
		refreshViewRecent.setXRefreshViewListener(new SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// Pull-down starts over: clears the load-complete state, removes the end footer
				// and requests page 1, which the handler treats as a replacement.
				refreshViewRecent.setLoadComplete(false);
				eListviewRecent.removeFooterView(footerViewRecent);
				pageNoRecent = 1;
				loadDataRecent();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// Counts the course rows already loaded across all groups, e.g. groups of 20, 20
				// and 5 give 45.
				int pageSize = 0;
				for (int i = 0; i <= coursetitlesRecent.size() - 1; i++) {
					Coursetitle coursetitle = coursetitlesRecent.get(i);
					if (coursetitle != null && coursetitle.courselist != null) {
						pageSize = pageSize + coursetitle.courselist.size();
					}
				}

				// The first group's count is taken as the total; if 45 loaded rows equal a count
				// of 45, load-more stops and the footer shows, otherwise the next page is
				// requested.
				if (parseMyCourseRecent != null && parseMyCourseRecent.list != null
						&& parseMyCourseRecent.list.size()>0
						&& pageSize == parseMyCourseRecent.list.get(0).count) {
					refreshViewRecent.setLoadComplete(true);
					eListviewRecent.addFooterView(footerViewRecent);
				} else {
					pageNoRecent = pageNoRecent + 1;
					loadDataRecent();
				}

			}
		});

		eListviewRecent = (ExpandableListView) view
				.findViewById(R.id.expandablelistview);
		// The adapter shares this list instance, so the handler's clear and addAll change what it
		// displays.
		coursetitlesRecent = new ArrayList<Coursetitle>();
		adapter_MyCourse_Expandable_Recent = new Adapter_MyCourse_Expandable(mContext,
				coursetitlesRecent);
		eListviewRecent.setAdapter(adapter_MyCourse_Expandable_Recent);
		eListviewRecent.setGroupIndicator(null);

		// 拦截分组点击，分组保持展开
		eListviewRecent.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		listViews.add(view);

	}

	/**
	 * Builds the all-courses page the same way as the recent page, with its own counters, footer
	 * and adapter.
	 */
	private void initpage2() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mycourse_viewpage, null);

		refreshViewAll = (XRefreshView) view
				.findViewById(R.id.xrefreshview);
		refreshViewAll.setPullLoadEnable(true);
		refreshViewAll.setPinnedTime(1000);
		refreshViewAll.enableEmptyView(false);
		refreshViewAll.setEmptyView(R.layout.view_empty);
		refreshViewAll.startRefresh();
		refreshViewAll.setXRefreshViewListener(new SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				refreshViewAll.setLoadComplete(false);
				eListviewAll.removeFooterView(footerViewAll);
				pageNoAll = 1;
				loadDataAll();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				int pageSize = 0;
				for (int i = 0; i <= coursetitlesAll.size() - 1; i++) {
					Coursetitle coursetitle = coursetitlesAll.get(i);
					if (coursetitle != null && coursetitle.courselist != null) {
						pageSize = pageSize + coursetitle.courselist.size();
					}
				}
				// Same end-of-data test as the recent tab, using the last all-courses response.
				if (parseMyCourse != null && parseMyCourse.list != null
						&& parseMyCourse.list.size()>0
						&& pageSize == parseMyCourse.list.get(0).count) {
					refreshViewAll.setLoadComplete(true);
					eListviewAll.addFooterView(footerViewAll);
				} else {
					pageNoAll = pageNoAll + 1;
					loadDataAll();
				}
			}
		});

		eListviewAll = (ExpandableListView) view
				.findViewById(R.id.expandablelistview);
		coursetitlesAll = new ArrayList<Coursetitle>();
		adapter_MyCourse_Expandable = new Adapter_MyCourse_Expandable(mContext,
				coursetitlesAll);
		eListviewAll.setAdapter(adapter_MyCourse_Expandable);
		eListviewAll.setGroupIndicator(null);

		// 拦截分组点击，分组保持展开
		eListviewAll.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		listViews.add(view);
	}

	/**
	 * Builds the finished page; its adapter type differs and its total comes from getSumCount()
	 * rather than a group's count.
	 */
	private void initpage3() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_mycourse_viewpage, null);

		refreshViewFinish = (XRefreshView) view
				.findViewById(R.id.xrefreshview);
		refreshViewFinish.setPullLoadEnable(true);
		refreshViewFinish.setPinnedTime(1000);
		refreshViewFinish.enableEmptyView(false);
		refreshViewFinish.setEmptyView(R.layout.view_empty);
		refreshViewFinish.startRefresh();
		refreshViewFinish.setXRefreshViewListener(new SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				refreshViewFinish.setLoadComplete(false);
				eListviewFinish.removeFooterView(footerViewFinish);
				pageNoFinish = 1;
				loadDataFinish();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				int pageSize = 0;
				for (int i = 0; i <= coursetitlesFinish.size() - 1; i++) {
					ListBean coursetitle = coursetitlesFinish.get(i);
					if (coursetitle != null
							&& coursetitle.getDateList() != null) {
						pageSize = pageSize + coursetitle.getDateList().size();
					}
				}
				// A null last response never counts as complete, so load-more keeps requesting
				// pages.
				if (parseMyCourseFinish != null
						&& pageSize == parseMyCourseFinish.getSumCount()) {
					refreshViewFinish.setLoadComplete(true);
					eListviewFinish.addFooterView(footerViewFinish);
				} else {
					pageNoFinish = pageNoFinish + 1;
					loadDataFinish();
				}

			}
		});

		eListviewFinish = (ExpandableListView) view
				.findViewById(R.id.expandablelistview);
		coursetitlesFinish = new ArrayList<ListBean>();
		// Unlike the other tabs, this adapter gets the activity, the handler and the value 3, so
		// it can post messages such as 110 back here.
		adapter_MyCourse_Expandable_Finish = new Adapter_MyCourse_Finish(this, mContext,
				coursetitlesFinish, 3, handler);
		eListviewFinish.setAdapter(adapter_MyCourse_Expandable_Finish);
		eListviewFinish.setGroupIndicator(null);

		// 拦截分组点击，分组保持展开
		eListviewFinish.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		listViews.add(view);

	}

	/**
	 * Receives results from RequestService and messages from the finished adapter and the comment
	 * dialog; it is created with the activity, so it runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取全部课程
			case 100:
				// Every page ends load-more. A first page also ends the pull refresh and drops old
				// groups; later pages are appended.
				refreshViewAll.stopLoadMore();
				if (pageNoAll == 1) {
					refreshViewAll.stopRefresh();
					coursetitlesAll.clear();
				}
				parseMyCourse = (ParseMyCourse) msg.obj;
				if (parseMyCourse != null && parseMyCourse.list != null) {
					coursetitlesAll.addAll(parseMyCourse.list);
				}

				// First page gets a fresh adapter over the same list; later pages only notify the
				// existing one.
				if (pageNoAll == 1) {
					adapter_MyCourse_Expandable = new Adapter_MyCourse_Expandable(
							mContext, coursetitlesAll);
					eListviewAll.setAdapter(adapter_MyCourse_Expandable);
				}
				notifydata(eListviewAll, adapter_MyCourse_Expandable);

				// The empty view shows only when page 1 returns nothing; an empty later page keeps
				// the rows already shown.
				if (pageNoAll == 1
						&& (parseMyCourse == null || parseMyCourse.list == null || parseMyCourse.list
								.size() == 0)) {
					refreshViewAll.enableEmptyView(true);
				} else {
					refreshViewAll.enableEmptyView(false);
				}

				if (parseMyCourse != null && parseMyCourse.list != null
						&& parseMyCourse.list.size()>0) {
					// The first group's count becomes the tab title number, e.g. 12 gives
					// "全部课程(12)" at index 1.
					int allCourses = parseMyCourse.list.get(0).count;
					titles.remove(1);
					titles.add(1, "全部课程(" + allCourses + ")");
					indicator.setTabItemTitles(titles);

					// The first response picks the launch tab; later responses switch the pager to
					// this tab.
					if (isFirst) {
						isFirst = false;
						if (pushStruct != null && forceEvaluate) {
							indicator.setCurrentItem(2);
						} else {
							indicator.setCurrentItem(0);
						}
					} else {
						indicator.setCurrentItem(1);
					}

				}

				break;
			case 101:
				// Undoes the page step and stops both indicators, stopLoadMore(false) marking the
				// load as unsuccessful.
				pageNoAll--;
				refreshViewAll.stopRefresh();
				refreshViewAll.stopLoadMore(false);
				break;
			//获取已结课程
			case 300:
				// Finished-tab results follow the same page-1 clear, append, adapter and
				// empty-view steps as the all-courses tab.
				refreshViewFinish.stopLoadMore();
				if (pageNoFinish == 1) {
					refreshViewFinish.stopRefresh();
					coursetitlesFinish.clear();
				}
				parseMyCourseFinish = (CourseFinishStruct) msg.obj;
				if (parseMyCourseFinish != null && parseMyCourseFinish.getList() != null) {
					coursetitlesFinish.addAll(parseMyCourseFinish.getList());
				}
				if (pageNoFinish == 1) {
					adapter_MyCourse_Expandable_Finish = new Adapter_MyCourse_Finish(
							Activity_MyCourse_Old.this, mContext, coursetitlesFinish,
							3, handler);
					eListviewFinish
							.setAdapter(adapter_MyCourse_Expandable_Finish);
				}
				notifydata(eListviewFinish, adapter_MyCourse_Expandable_Finish);

				if (pageNoFinish == 1
						&& (parseMyCourseFinish == null
								|| parseMyCourseFinish.getList() == null || parseMyCourseFinish
								.getList().size() == 0)) {
					refreshViewFinish.enableEmptyView(true);
				} else {
					refreshViewFinish.enableEmptyView(false);
				}

				if (parseMyCourseFinish != null) {
					// The count appears only when positive: 0 gives "已结课程", 7 gives "已结课程(7)".
					int finishedCount = parseMyCourseFinish.getSumCount();
					titles.remove(2);
					titles.add(2, "已结课程"
							+ (finishedCount > 0 ? "(" + finishedCount + ")"
									: ""));
					indicator.setTabItemTitles(titles);

					if (isFinishFirst) {
						isFinishFirst = false;
						if (pushStruct != null && forceEvaluate) {
							indicator.setCurrentItem(2);
						} else {
							indicator.setCurrentItem(0);
						}
					} else {
						// Later finished responses switch the pager to tab 2.
						indicator.setCurrentItem(2);
					}
				}

				break;
			case 301:
				pageNoFinish--;
				refreshViewFinish.stopRefresh();
				refreshViewFinish.stopLoadMore(false);
				break;
			
			//获取近期课程
			case 200:
				// Recent-tab results follow the same flow; its later responses keep tab 0.
				refreshViewRecent.stopLoadMore();
				if (pageNoRecent == 1) {
					refreshViewRecent.stopRefresh();
					coursetitlesRecent.clear();
				}
				parseMyCourseRecent = (ParseMyCourse) msg.obj;
				if (parseMyCourseRecent != null && parseMyCourseRecent.list != null) {
					coursetitlesRecent.addAll(parseMyCourseRecent.list);
				}

				if (pageNoRecent == 1) {
					adapter_MyCourse_Expandable_Recent = new Adapter_MyCourse_Expandable(
							mContext, coursetitlesRecent);
					eListviewRecent.setAdapter(adapter_MyCourse_Expandable_Recent);
				}
				notifydata(eListviewRecent, adapter_MyCourse_Expandable_Recent);

				if (pageNoRecent == 1
						&& (parseMyCourseRecent == null || parseMyCourseRecent.list == null || parseMyCourseRecent.list
								.size() == 0)) {
					refreshViewRecent.enableEmptyView(true);
				} else {
					refreshViewRecent.enableEmptyView(false);
				}

				if (parseMyCourseRecent != null && parseMyCourseRecent.list != null
						&& parseMyCourseRecent.list.size()>0) {
					int allCourses = parseMyCourseRecent.list.get(0).count;
					titles.remove(0);
					titles.add(0, "近期课程" + "(" + allCourses + ")");
					indicator.setTabItemTitles(titles);

					if (isRecentFirst) {
						isRecentFirst = false;
						if (pushStruct != null && forceEvaluate) {
							indicator.setCurrentItem(2);
						} else {
							indicator.setCurrentItem(0);
						}
					} else {
						indicator.setCurrentItem(0);
					}

				}
				
	    		break;
	    	case 201:
	    		pageNoRecent--;
	    		refreshViewRecent.stopRefresh();
				refreshViewRecent.stopLoadMore(false);
	    		break;
	    		
			// 好评标签
			case 121:
				// Each tag dictionary is cached as the message object's string form, so onCreate
				// skips the request next time.
				String obj = msg.obj.toString();
				SharedPerUtil.getInstanse().setCommentPraise(obj);
				break;
			// 差评标签
			case 122:
				String obj2 = msg.obj.toString();
				SharedPerUtil.getInstanse().setCommentBad(obj2);
				break;
			// 评价完成后刷新已结课程
			case 110:
				// Starting a refresh on the finished tab reloads it from page 1 through its
				// onRefresh.
				refreshViewFinish.startRefresh();
				break;
			}
		}
	};

	/**
	 * Without a network the page step is undone only above page 1, so a failed refresh stays on
	 * page 1, and both indicators stop.
	 */
	private void loadDataRecent() {
		if (checkNetwork()) {
			RequestService.mycourserecentlist(this, mContext, handler, pageNoRecent,
					pageSizeRecent, bbId);
		} else {
			if (pageNoRecent > 1) pageNoRecent--;
			refreshViewRecent.stopRefresh();
			refreshViewRecent.stopLoadMore();
		}
	}

	private void loadDataAll() {
		if (checkNetwork()) {
			// Same network check and rollback as loadDataRecent, with a fixed extra argument
			// passed to the request.
			RequestService.mycoursealllist(this, mContext, handler, pageNoAll,
					pageSizeAll, bbId,"7");
		} else {
			if (pageNoAll > 1) pageNoAll--;
			refreshViewAll.stopRefresh();
			refreshViewAll.stopLoadMore();
		}
	}

	private void loadDataFinish() {
		if (checkNetwork()) {
			// Same pattern for finished courses, again with its own fixed extra argument.
			RequestService.mycourseFinishlist(this, mContext, handler, pageNoFinish,
					pageSizeFinish, bbId,"-2");
		} else {
			if (pageNoFinish > 1) pageNoFinish--;
			refreshViewFinish.stopRefresh();
			refreshViewFinish.stopLoadMore();
		}
	}

	/**
	 * Notifies the adapter, then expands every group, because new groups start collapsed and the
	 * click listener blocks expanding them by hand.
	 */
	private void notifydata(ExpandableListView listview,
			Adapter_MyCourse_Expandable adapter_MyCourse_Expandable) {
		adapter_MyCourse_Expandable.notifyDataSetChanged();
		for (int i = 0; i < adapter_MyCourse_Expandable.getGroupCount(); i++) {
			listview.expandGroup(i);
		}
	}

	/**
	 * Same steps for the finished adapter, which needs its own overload because its type differs.
	 */
	private void notifydata(ExpandableListView listview,
			Adapter_MyCourse_Finish adapter_MyCourse_Finish) {
		adapter_MyCourse_Finish.notifyDataSetChanged();
		for (int i = 0; i < adapter_MyCourse_Finish.getGroupCount(); i++) {
			listview.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, and it closes the activity.
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	/**
	 * Skips showing while the activity is finishing; the dialog shows the pushed student's data
	 * and can post to the handler.
	 */
	private void showEnrollDialog() {
		if (dialog_Comment == null) {
			dialog_Comment = new Dialog_Comment_Push(mContext, handler);
		}

		if (!isFinishing()) {
			dialog_Comment.setData(pushStruct);
			dialog_Comment.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with request code 1 is handled: a finished evaluation refreshes the
		// finished tab, otherwise the activity closes, and other results leave it open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				boolean evaluateFinish = data.getBooleanExtra("evaluateFinish",
						false);
				if (evaluateFinish) {

					refreshViewFinish.startRefresh();

				} else {
					finish();
				}
			}
		}
	}

}
