/*
 * Shows a child's course schedule for last week, this week and next week as three pages of a
 * ViewPager, each holding a pull-to-refresh expandable list. Each page has its own page counter,
 * list of course groups, last parsed response and adapter. Its refresh listener resets or advances
 * the counter and calls a loader that requests the course list with a week offset; the shared
 * handler then merges the reply by message code, updates the empty view and puts a course count
 * into the tab title. Launch extras pick the starting tab, can open a rating screen first, and can
 * carry a push that switches the student id and opens a comment dialog. Praise and bad-review
 * dictionaries are requested only when nothing is cached yet, and the handler stores what comes
 * back.
 */
package com.zaldanor.qinziparent.activity.home;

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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_MyCourse_Expandable_New;
import com.zaldanor.qinziparent.adapter.Adapter_MyCourse_Finish;
import com.zaldanor.qinziparent.adapter.MyPagerAdapter;
import com.zaldanor.qinziparent.data.ParseMyCourse;
import com.zaldanor.qinziparent.dialog.Dialog_Comment_Push;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.TimeUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity_MyCourse_New extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private Intent intent;
    private String bbId;
    /**
     * Tab titles by position: 0 is last week, 1 this week, 2 next week. The handler replaces one
     * entry at a time to add counts, so the list must always hold exactly three items.
     */
    private List<String> titles = new ArrayList<String>();

    private ViewPagerIndicator indicator;
    private ViewPager mViewPager; // 声明viewpage
    /**
     * Page views in tab order, filled by initpage1, initpage2 and initpage3 before the pager
     * adapter is built.
     */
    private List<View> listViews;

    private XRefreshView refreshViewLast;
    private XRefreshView refreshViewCurrent;
    private XRefreshView refreshViewNext;

    //课程表
    private ExpandableListView eListviewLast;
    private ExpandableListView eListviewCurrent;
    private ExpandableListView eListviewNext;
    private Adapter_MyCourse_Expandable_New adapter_MyCourse_Expandable_Last;
    private Adapter_MyCourse_Expandable_New adapter_MyCourse_Expandable_Current;
    private Adapter_MyCourse_Expandable_New adapter_MyCourse_Expandable_Next;

    /**
     * One "finished" footer per list, inflated once. It is added when load-more finds every course
     * already shown and removed again on refresh.
     */
    private View footerViewLast;
    private View footerViewCurrent;
    private View footerViewNext;

    //全部课程
    private ArrayList<ZDStruct.Coursetitle> coursetitlesLast;
    /**
     * Groups shown in each list. Every adapter holds the same list instance, so page 1 clears and
     * refills it in place instead of replacing it.
     */
    private ArrayList<ZDStruct.Coursetitle> coursetitlesCurrent;
    private ArrayList<ZDStruct.Coursetitle> coursetitlesNext;

    /**
     * Latest response for each week. Load-more reads the total course count from the first group
     * of this response.
     */
    private ParseMyCourse parseMyCourseLast;
    private ParseMyCourse parseMyCourseCurrent;
    private ParseMyCourse parseMyCourseNext;

    /**
     * Page counters start at 1. Load-more increments one before its request, and a failure or
     * offline check rolls it back.
     */
    private int pageNoLast = 1;
    private int pageSizeLast = 20;
    private int pageNoCurrent = 1;
    private int pageSizeCurrent = 20;
    private int pageNoNext = 1;
    private int pageSizeNext = 20;

    private ImageView iv_records;
    private TextView tv_date;

    /**
     * Tab to select at start, read from the "currentWeek" extra; 0 when the extra is absent.
     */
    private int intentPage;
    private boolean forceEvaluate = false;
    /**
     * True until the first non-empty reply for that week arrives. That first reply re-selects the
     * starting tab; later replies select their own tab instead.
     */
    private boolean isLastFirst;
    private boolean isCurrentFirst;
    private boolean isNextFirst;
    private Dialog_Comment_Push dialog_Comment;
    private PushStruct pushStruct;
    /**
     * Receives the replies for all three weeks on the main thread. 100/101 are this week, 200/201
     * last week and 300/301 next week, where the first code of each pair carries a ParseMyCourse
     * and the second marks a failed load.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msgs) {
            super.handleMessage(msgs);
            switch (msgs.what) {
                case 100:
                    refreshViewCurrent.stopLoadMore();
                    // Page 1 means a refresh, so the spinner stops and old groups are dropped
                    // before the new ones go in. Later pages append.
                    if (pageNoCurrent == 1) {
                        refreshViewCurrent.stopRefresh();
                        coursetitlesCurrent.clear();
                    }
                    parseMyCourseCurrent = (ParseMyCourse) msgs.obj;

                    if (parseMyCourseCurrent != null && parseMyCourseCurrent.list != null)
                        coursetitlesCurrent.addAll(parseMyCourseCurrent.list);

                    // On a refresh a new adapter is set over the same list, which resets the
                    // ExpandableListView before notifydata expands every group.
                    if (pageNoCurrent == 1) {
                        adapter_MyCourse_Expandable_Current = new Adapter_MyCourse_Expandable_New(Activity_MyCourse_New.this, mContext, coursetitlesCurrent);
                        eListviewCurrent.setAdapter(adapter_MyCourse_Expandable_Current);
                    }

                    notifydata(eListviewCurrent, adapter_MyCourse_Expandable_Current);

                    // The empty view is shown only when the first page has no groups. An empty
                    // later page keeps the rows that are already loaded.
                    if (pageNoCurrent == 1 && (parseMyCourseCurrent == null || parseMyCourseCurrent.list == null || parseMyCourseCurrent.list.size() == 0)) {
                        refreshViewCurrent.enableEmptyView(true);
                    } else {
                        refreshViewCurrent.enableEmptyView(false);
                    }
                    //刷新标题
                    if (parseMyCourseCurrent != null && parseMyCourseCurrent.list != null && parseMyCourseCurrent.list.size() > 0) {//刷新头部
                        // Every group is assumed to carry the week's total course count, so the
                        // first group's count is used. For example, count 3 makes the title 本周(3).
                        int count = parseMyCourseCurrent.list.get(0).count;
                        titles.remove(1);
                        titles.add(1, "本周" + "(" + count + ")");
                        indicator.setTabItemTitles(titles);

                        // The three weeks load at the same time, so whichever non-empty reply
                        // comes first for each week selects the starting tab again. That tab is
                        // next week (2) when the screen came from a push with forceEvaluate set,
                        // otherwise intentPage.
                        if (isCurrentFirst) {
                            isCurrentFirst = false;
                            if (pushStruct != null && forceEvaluate) {
                                indicator.setCurrentItem(2);
                            } else {
                                indicator.setCurrentItem(intentPage);
                            }

                        } else {
                            indicator.setCurrentItem(1);
                        }
                    }
                    break;
                case 101:
                    // Undoes the increment made by load-more so the same page is asked for next
                    // time. The spinners stop and load-more is marked as failed.
                    pageNoCurrent--;
                    refreshViewCurrent.stopRefresh();
                    refreshViewCurrent.stopLoadMore(false);

                    break;
                case 300:

                    refreshViewNext.stopLoadMore();
                    if (pageNoNext == 1) {
                        refreshViewNext.stopRefresh();
                        coursetitlesNext.clear();
                    }
                    parseMyCourseNext = (ParseMyCourse) msgs.obj;

                    if (parseMyCourseNext != null && parseMyCourseNext.list != null)
                        coursetitlesNext.addAll(parseMyCourseNext.list);

                    if (pageNoNext == 1) {
                        adapter_MyCourse_Expandable_Next = new Adapter_MyCourse_Expandable_New(Activity_MyCourse_New.this, mContext, coursetitlesNext);
                        eListviewNext.setAdapter(adapter_MyCourse_Expandable_Next);
                    }

                    notifydata(eListviewNext, adapter_MyCourse_Expandable_Next);

                    if (pageNoNext == 1 && (parseMyCourseNext == null || parseMyCourseNext.list == null || parseMyCourseNext.list.size() == 0)) {
                        refreshViewNext.enableEmptyView(true);
                    } else {
                        refreshViewNext.enableEmptyView(false);
                    }
                    //刷新标题
                    if (parseMyCourseNext != null && parseMyCourseNext.list != null && parseMyCourseNext.list.size() > 0) {//刷新头部
                        int count = parseMyCourseNext.list.get(0).count;
                        titles.remove(2);
                        // Unlike the other two tabs, next week shows its count only when it is
                        // above zero. A count of 0 leaves the title as 下周.
                        titles.add(2, "下周" + (count > 0 ? "(" + count + ")" : ""));
                        indicator.setTabItemTitles(titles);

                        if (isNextFirst) {
                            isNextFirst = false;
                            if (pushStruct != null && forceEvaluate) {
                                indicator.setCurrentItem(2);
                            } else {
                                indicator.setCurrentItem(intentPage);
                            }
                        } else {
                            indicator.setCurrentItem(2);
                        }
                    }
                    break;
                case 301:
                    pageNoNext--;
                    refreshViewNext.stopRefresh();
                    refreshViewNext.stopLoadMore(false);
                    break;
                // Last-week reply, handled the same way as the other two weeks, but its title
                // always includes the count and it selects tab 0.
                case 200:
                    refreshViewLast.stopLoadMore();
                    if (pageNoLast == 1) {
                        refreshViewLast.stopRefresh();
                        coursetitlesLast.clear();
                    }
                    parseMyCourseLast = (ParseMyCourse) msgs.obj;

                    if (parseMyCourseLast != null && parseMyCourseLast.list != null)
                        coursetitlesLast.addAll(parseMyCourseLast.list);

                    if (pageNoLast == 1) {
                        adapter_MyCourse_Expandable_Last = new Adapter_MyCourse_Expandable_New(Activity_MyCourse_New.this, mContext, coursetitlesLast);
                        eListviewLast.setAdapter(adapter_MyCourse_Expandable_Last);
                    }

                    notifydata(eListviewLast, adapter_MyCourse_Expandable_Last);

                    if (pageNoLast == 1 && (parseMyCourseLast == null || parseMyCourseLast.list == null || parseMyCourseLast.list.size() == 0)) {
                        refreshViewLast.enableEmptyView(true);
                    } else {
                        refreshViewLast.enableEmptyView(false);
                    }
                    //刷新标题
                    if (parseMyCourseLast != null && parseMyCourseLast.list != null && parseMyCourseLast.list.size() > 0) {//刷新头部
                        int count = parseMyCourseLast.list.get(0).count;
                        titles.remove(0);
                        titles.add(0, "上周" + "(" + count + ")");
                        indicator.setTabItemTitles(titles);
                        if (isLastFirst) {
                            isLastFirst = false;
                            if (pushStruct != null && forceEvaluate) {
                                indicator.setCurrentItem(2);
                            } else {
                                indicator.setCurrentItem(intentPage);
                            }
                        } else {
                            indicator.setCurrentItem(0);
                        }
                    }
                    break;
                case 201:
                    pageNoLast--;
                    refreshViewLast.stopRefresh();
                    refreshViewLast.stopLoadMore(false);
                    break;
                // Starts a pull refresh of the next-week list, which reloads it from page 1.
                case 110:
                    refreshViewNext.startRefresh();
                    break;
                // Caches the bad-review dictionary requested in onCreate, so later launches skip
                // that request.
                case 122:
                    SharedPerUtil.getInstanse().setCommentBad(msgs.obj.toString());
                    break;
                // Caches the praise dictionary, the counterpart of code 122.
                case 121:
                    SharedPerUtil.getInstanse().setCommentPraise(msgs.obj.toString());
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_mycourse_new);
        intent = getIntent();
        intentPage = intent.getIntExtra("currentWeek", 0);
        // The home page's rating prompt opens the rating screen first; onActivityResult takes its answer.
        forceEvaluate = intent.getBooleanExtra("forceEvaluate", false);
        if (forceEvaluate) {
            startActivityForResult(new Intent(mContext, Activity_CoursesEvaluate.class), 1);
        }
        bbId = UserUtil.getBBId();
        // A push payload makes this screen show that student's courses instead of the logged-in
        // user's, and it opens the comment dialog right away.
        pushStruct = (PushStruct) intent.getSerializableExtra("pushBean");
        if (pushStruct != null) {
            bbId = pushStruct.getStudentId();
            showEnrollDialog();
        }
        initview();
        isCurrentFirst = true;
        isNextFirst = true;
        isLastFirst = true;

        // Each dictionary is requested only when its cached string is empty. Handler codes 121 and
        // 122 store the replies.
        String praise = SharedPerUtil.getInstanse().getCommentPraise();
        String badCommit = SharedPerUtil.getInstanse().getCommentBad();
        if (TextUtils.isEmpty(praise))
            RequestService.sysDictionary(this, mContext, handler, "praise");
        if (TextUtils.isEmpty(badCommit))
            RequestService.sysDictionary(this, mContext, handler, "badReview");
    }

    private void initview() {

        footerViewLast = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);
        footerViewCurrent = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);
        footerViewNext = LayoutInflater.from(mContext).inflate(R.layout.view_footer_finish, null);

        ((TextView) findViewById(R.id.tv_title)).setText("课程");
        iv_records = (ImageView) findViewById(R.id.iv_records);
        tv_date = (TextView) findViewById(R.id.tv_date);
        iv_records.setVisibility(View.VISIBLE);
        iv_records.setImageResource(R.mipmap.icon_liebiao);
        iv_records.setOnClickListener(this);
        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
        // Initial titles without counts. initview runs in onCreate, so these are in place before
        // any reply can replace an entry by index.
        titles.add("上周");
        titles.add("本周");
        titles.add("下周");
        listViews = new ArrayList<>();

        // These calls fill listViews in this order, which is what ties pages 0, 1 and 2 to last,
        // current and next week.
        initpage1();
        initpage2();
        initpage3();

        MyPagerAdapter adapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(adapter);
        // A limit of 4 is more than the three pages, so the pager never destroys a page and each
        // list keeps its loaded rows and scroll position.
        mViewPager.setOffscreenPageLimit(4);

        indicator.setViewPager(mViewPager);
        indicator.setItemTextSize(15, 16);
        indicator.setItemTextColor(getResources().getColor(R.color.black_272727), getResources().getColor(R.color.red_f88866));
        indicator.setItemCount(3);
        indicator.setTabItemTitles(titles);
        // Same choice of starting tab as the handler makes: next week for a push with
        // forceEvaluate, otherwise intentPage. tv_date maps 1 to this week, 2 to next week, and
        // any other value, 0 included, to last week.
        if (pushStruct != null && forceEvaluate) {
            indicator.setCurrentItem(2);
            tv_date.setText(TimeUtils.getNextWeek());
        } else {
            indicator.setCurrentItem(intentPage);
            tv_date.setText(intentPage == 1 ? TimeUtils.getCurrentWeek() : intentPage == 2 ? TimeUtils.getNextWeek() : TimeUtils.getLastWeek());
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Keeps the date line in step with the selected tab, using the same 0/1/2 order as titles.
        indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tv_date.setText(TimeUtils.getLastWeek());
                } else if (position == 1) {
                    tv_date.setText(TimeUtils.getCurrentWeek());
                } else if (position == 2) {
                    tv_date.setText(TimeUtils.getNextWeek());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    /**
     * Builds the last-week page: a refresh view with an empty-state layout, a load-more listener
     * and an always-expanded list. initpage2 and initpage3 do the same for this week and next
     * week.
     */
    private void initpage1() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage, null);
        refreshViewLast = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshViewLast.setPullLoadEnable(true);
        refreshViewLast.setPinnedTime(1000);
        refreshViewLast.enableEmptyView(false);
        refreshViewLast.setEmptyView(R.layout.view_empty);
        refreshViewLast.startRefresh();
        refreshViewLast.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Refresh clears the finished state and removes the footer first, so load-more
                // works again for the newly loaded data.
                refreshViewLast.setLoadComplete(false);
                eListviewLast.removeFooterView(footerViewLast);
                pageNoLast = 1;
                loadDataRecent();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Counts the child courses across all loaded groups. For example, groups holding 3
                // and 2 courses give 5; if the latest reply's first group reports count 5, loading
                // stops and the footer is shown, otherwise the next page is requested.
                int totals = 0;
                for (int i = 0; i <= coursetitlesLast.size() - 1; i++) {
                    ZDStruct.Coursetitle coursetitle = coursetitlesLast.get(i);
                    if (coursetitle != null && coursetitle.courselist != null)
                        totals += coursetitle.courselist.size();
                }
                // This also requests another page when the last reply was null or empty, because
                // the totals check needs a non-empty reply.
                if (parseMyCourseLast != null && parseMyCourseLast.list != null && parseMyCourseLast.list.size() > 0 && totals == parseMyCourseLast.list.get(0).count) {
                    refreshViewLast.setLoadComplete(true);
                    eListviewLast.addFooterView(footerViewLast);
                } else {
                    pageNoLast++;
                    loadDataRecent();
                }
            }
        });

        eListviewLast = (ExpandableListView) view.findViewById(R.id.expandablelistview);
        coursetitlesLast = new ArrayList<>();
        adapter_MyCourse_Expandable_Last = new Adapter_MyCourse_Expandable_New(Activity_MyCourse_New.this, mContext, coursetitlesLast);
        eListviewLast.setAdapter(adapter_MyCourse_Expandable_Last);
        // With no group indicator and group clicks consumed by returning true, groups cannot be
        // collapsed. They stay open as notifydata expands them.
        eListviewLast.setGroupIndicator(null);
        eListviewLast.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView p, View v, int arg2, long arg3) {
                return true;
            }
        });
        listViews.add(view);
    }

    private void initpage2() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage, null);
        refreshViewCurrent = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshViewCurrent.setPullLoadEnable(true);
        refreshViewCurrent.setPinnedTime(1000);
        refreshViewCurrent.enableEmptyView(false);
        refreshViewCurrent.setEmptyView(R.layout.view_empty);
        refreshViewCurrent.startRefresh();
        refreshViewCurrent.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshViewCurrent.setLoadComplete(false);
                eListviewCurrent.removeFooterView(footerViewCurrent);
                pageNoCurrent = 1;
                // The current-week page loads through loadDataAll, which passes offset "0".
                loadDataAll();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                int totals = 0;
                for (int i = 0; i <= coursetitlesCurrent.size() - 1; i++) {
                    ZDStruct.Coursetitle coursetitle = coursetitlesCurrent.get(i);
                    if (coursetitle != null && coursetitle.courselist != null)
                        totals += coursetitle.courselist.size();
                }
                if (parseMyCourseCurrent != null && parseMyCourseCurrent.list != null && parseMyCourseCurrent.list.size() > 0 && totals == parseMyCourseCurrent.list.get(0).count) {
                    refreshViewCurrent.setLoadComplete(true);
                    eListviewCurrent.addFooterView(footerViewCurrent);
                } else {
                    pageNoCurrent++;
                    loadDataAll();
                }
            }
        });
        eListviewCurrent = (ExpandableListView) view.findViewById(R.id.expandablelistview);
        coursetitlesCurrent = new ArrayList<>();

        adapter_MyCourse_Expandable_Current = new Adapter_MyCourse_Expandable_New(Activity_MyCourse_New.this, mContext, coursetitlesCurrent);
        eListviewCurrent.setAdapter(adapter_MyCourse_Expandable_Current);
        eListviewCurrent.setGroupIndicator(null);
        eListviewCurrent.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView p, View v, int arg2, long arg3) {
                return true;
            }
        });
        listViews.add(view);
    }

    private void initpage3() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage, null);
        refreshViewNext = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshViewNext.setPullLoadEnable(true);
        refreshViewNext.setPinnedTime(1000);
        refreshViewNext.enableEmptyView(false);
        refreshViewNext.setEmptyView(R.layout.view_empty);
        refreshViewNext.startRefresh();
        refreshViewNext.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshViewNext.setLoadComplete(false);
                eListviewNext.removeFooterView(footerViewNext);
                pageNoNext = 1;
                // The next-week page loads through loadDataFinish, which passes offset "7".
                loadDataFinish();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                int totals = 0;
                for (int i = 0; i <= coursetitlesNext.size() - 1; i++) {
                    ZDStruct.Coursetitle coursetitle = coursetitlesNext.get(i);
                    if (coursetitle != null && coursetitle.courselist != null)
                        totals += coursetitle.courselist.size();
                }
                if (parseMyCourseNext != null && parseMyCourseNext.list != null && parseMyCourseNext.list.size() > 0 && totals == parseMyCourseNext.list.get(0).count) {
                    refreshViewNext.setLoadComplete(true);
                    eListviewNext.addFooterView(footerViewNext);
                } else {
                    pageNoNext++;
                    loadDataFinish();
                }
            }
        });
        eListviewNext = (ExpandableListView) view.findViewById(R.id.expandablelistview);
        coursetitlesNext = new ArrayList<>();

        adapter_MyCourse_Expandable_Next = new Adapter_MyCourse_Expandable_New(Activity_MyCourse_New.this, mContext, coursetitlesNext);
        eListviewNext.setAdapter(adapter_MyCourse_Expandable_Next);
        eListviewNext.setGroupIndicator(null);
        eListviewNext.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView p, View v, int arg2, long arg3) {
                return true;
            }
        });
        listViews.add(view);
    }

    /**
     * Requests one page of last-week courses with offset "-7". The reply comes back to the handler
     * as code 200 or 201.
     */
    private void loadDataRecent() {

        if (checkNetwork()) {
            RequestService.mycoursealllist(Activity_MyCourse_New.this, mContext, handler, pageNoLast, pageSizeLast, bbId, "-7");
        } else {
            // Offline: undo a load-more increment but keep page 1 at 1, then stop both spinners so
            // the list is not left waiting for a reply.
            if (pageNoLast > 1) pageNoLast--;
            refreshViewLast.stopRefresh();
            refreshViewLast.stopLoadMore();
        }
    }

    /**
     * Current-week loader with offset "0", replying as code 100 or 101. It handles offline the
     * same way as loadDataRecent.
     */
    private void loadDataAll() {

        if (checkNetwork()) {
            RequestService.mycoursealllist(Activity_MyCourse_New.this, mContext, handler, pageNoCurrent, pageSizeCurrent, bbId, "0");
        } else {
            if (pageNoCurrent > 1) pageNoCurrent--;
            refreshViewCurrent.stopRefresh();
            refreshViewCurrent.stopLoadMore();
        }
    }

    /**
     * Next-week loader with offset "7", replying as code 300 or 301. It handles offline the same
     * way.
     */
    private void loadDataFinish() {

        if (checkNetwork()) {
            RequestService.mycoursealllist(Activity_MyCourse_New.this, mContext, handler, pageNoNext, pageSizeNext, bbId, "7");
        } else {
            if (pageNoNext > 1) pageNoNext--;
            refreshViewNext.stopRefresh();
            refreshViewNext.stopLoadMore();
        }
    }

    /**
     * Redraws the adapter, then expands every group so all courses show without taps. This must
     * run after the adapter is set, because a new adapter starts with its groups collapsed.
     */
    private void notifydata(ExpandableListView eListview, Adapter_MyCourse_Expandable_New adapter_MyCourse_Expandable) {
        adapter_MyCourse_Expandable.notifyDataSetChanged();
        for (int i = 0; i < adapter_MyCourse_Expandable.getGroupCount(); i++) {
            eListview.expandGroup(i);
        }
    }

    private void notifydata(ExpandableListView eListview, Adapter_MyCourse_Finish adapter_MyCourse_Finish) {
        adapter_MyCourse_Finish.notifyDataSetChanged();
        for (int i = 0; i < adapter_MyCourse_Finish.getGroupCount(); i++) {
            eListview.expandGroup(i);
        }
    }

    /**
     * Back closes the screen. The list icon opens the course record screen and logs the
     * "home_course_record" analytics event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_records:
                Utils.intent2Class(mContext, Activity_MyCourse_Record.class);
                MobclickAgent.onEvent(mContext, "home_course_record");
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is created once and reused, and it gets this activity's handler. It is skipped
     * when the activity is already finishing, since showing it then would fail.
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
        // Request code 1 is the rating screen opened from onCreate. Any other result code, such as
        // the user backing out, leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            boolean evaluateFinish = data.getBooleanExtra("evaluateFinish", false);
            // A finished rating reloads next week's list. Otherwise the whole course screen closes
            // along with the rating screen.
            if (evaluateFinish) {
                refreshViewNext.startRefresh();
            } else {
                finish();
            }
        }
    }
}
