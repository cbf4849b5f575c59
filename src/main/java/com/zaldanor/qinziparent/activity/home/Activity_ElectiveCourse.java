/*
 * Shows the elective classes that can be enrolled in, grouped into one ViewPager page per weekday.
 * Class-list requests go through RequestService and come back to the handler as message 100, which
 * carries a ClassListStruct in obj. The first non-empty reply builds the pages (setViews, then
 * initPages, then setData for each page), and later replies go to notifyData, which refills the
 * pages in place when the weekday tabs are unchanged and otherwise rebuilds them. The per-page
 * lists of refresh views, day lists and adapters are filled in page order by setData, so one index
 * refers to the same page in each. Tapping a class opens its details screen with request code 10,
 * and an OK result from it reloads the list.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_ElectiveCourse;
import com.zaldanor.qinziparent.adapter.MyPagerAdapter;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ClassListStruct;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Activity_ElectiveCourse extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ViewPager mViewPager;
    private List<View> listViews;
    private List<String> titles;
    private XRefreshView refreshView;
    private ViewPagerIndicator indicator;
    private View layout_empty;
    /**
     * Inner pull-to-refresh views, one per weekday page, in page order; message 100 stops all of
     * them when a reply arrives.
     */
    private List<XRefreshView> xRefreshViews = new ArrayList<>();
    private List<Adapter_ElectiveCourse> adapter_ElectiveCourses = new ArrayList<>();

    private List<ClassListStruct.DataBean.ListBean> classList;//全部班课
    /**
     * Holds the same list objects that each page's adapter and ListView tag were given, so
     * notifyData can refill them in place.
     */
    private List<List<ClassListStruct.DataBean.ListBean>> classListdays = new ArrayList<>();//每一天的班课

    /**
     * Set from the item click listener just before the details screen opens.
     */
    private ClassListStruct.DataBean.ListBean classStruct;//当前点击的班课

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(Activity_ElectiveCourse.this);
        mContext = this;
        setContentView(R.layout.activity_electivecourse);
        initview();
        // The reply is handled by handler; when offline no request is sent and the screen stays
        // empty with no dialog.
        if (checkNetwork()) {
            showNetDialog();
            RequestService.classList(Activity_ElectiveCourse.this, mContext, "1", UserUtil.getBBId(), 1, 1000, handler);
        }
    }

    private void initview() {
        ((TextView) findViewById(R.id.tv_title)).setText("报班");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_records).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_records).setOnClickListener(this);

        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
        layout_empty = findViewById(R.id.layout_empty);
        refreshView = ((XRefreshView) findViewById(R.id.xrefreshview));
        // This outer refresh view serves as the pull-down retry area for the empty state; message
        // 102 decides whether it is visible and whether its empty view is enabled.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(1000);
        refreshView.enableEmptyView(false);
        refreshView.setEmptyView(R.layout.view_empty);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Resets the load-complete state before a new request is sent, so a finished
                // earlier refresh does not carry over.
                refreshView.setLoadComplete(false);
                if (checkNetwork()) {
                    RequestService.classList(Activity_ElectiveCourse.this, mContext, "1", UserUtil.getBBId(), 1, 1000, handler);
                } else {
                    refreshView.stopRefresh();
                }
            }
        });
    }


    private void setViews() {

        initPages();
        // Titles can be empty even with a non-empty classList, for example when every entry has a
        // null weekday; the pager is then left without an adapter.
        if (titles.size() == 0) return;
        mViewPager.setAdapter(new MyPagerAdapter(listViews));
        // Keeps up to four pages on each side of the current one alive, so a full week of tabs is
        // rarely re-created while swiping.
        mViewPager.setOffscreenPageLimit(4);
        indicator.setViewPager(mViewPager);
        // Font sizes shrink as tabs are added: two or fewer tabs use 15/17, three use 14/16, and
        // four or more use 13/15.
        if (titles.size() <= 2) {
            indicator.setItemTextSize(15, 17);
        } else if (titles.size() == 3) {
            indicator.setItemTextSize(14, 16);
        } else {
            indicator.setItemTextSize(13, 15);
        }
        indicator.setItemTextColor(0xff515151, getResources().getColor(R.color.red_f88866));
        indicator.setItemCount(titles.size());
        indicator.setTabItemTitles(titles);
        indicator.setCurrentItem(0);
    }

    /**
     * 初始化各个分类页面listview
     */
    private void initPages() {
        // Clears the per-page lists together so their indexes match the pages built below.
        titles = new ArrayList<>();
        xRefreshViews.clear();
        classListdays.clear();
        adapter_ElectiveCourses.clear();

        List<String> weekDays = new ArrayList();
        for (int i = 0; i <= classList.size() - 1; i++)
            if (classList.get(i).getWeekDay() != null)
                weekDays.add(classList.get(i).getWeekDay());
        // A LinkedHashSet removes duplicate weekdays but keeps first-seen order, so server order
        // "3","1","3","5" becomes the tabs "3","1","5".
        Set<String> hs = new LinkedHashSet<>();
        hs.addAll(weekDays);
        weekDays.clear();
        weekDays.addAll(hs);

        listViews = new ArrayList<>();
        for (String weekDay : weekDays) {
            List<ClassListStruct.DataBean.ListBean> firstList = new ArrayList<>();
            for (int i = 0; i <= classList.size() - 1; i++) {
                ClassListStruct.DataBean.ListBean classStruct = classList.get(i);
                if ((classStruct != null && !TextUtils.isEmpty(classStruct.getWeekDay())) && classStruct.getWeekDay().equals(weekDay))
                    firstList.add(classStruct);
            }
            // Each weekday gets its own inflated list layout, registered by setData in the same
            // order as listViews.
            View view0 = LayoutInflater.from(mContext).inflate(R.layout.activity_listview, null);
            setData(view0, firstList);
            listViews.add(view0);
        }

        // Titles are added in the same order as listViews, so tab i labels page i.
        for (String weekDay : weekDays)
            titles.add(getWeek(weekDay));
    }

    /**
     * 刷新数据
     */
    private void notifyData() {
        // Rebuilds the distinct weekday order the same way as initPages, so it can be compared
        // with the current tab titles.
        List<String> weekDays = new ArrayList();
        for (int i = 0; i <= classList.size() - 1; i++)
            if (classList.get(i).getWeekDay() != null)
                weekDays.add(classList.get(i).getWeekDay());
        Set<String> hs = new LinkedHashSet<>();
        hs.addAll(weekDays);
        weekDays.clear();
        weekDays.addAll(hs);
        boolean notAdded = true;
        // In-place refresh only when the tab count and every label match by position: existing
        // titles 周一, 周三 with new days "1","3" refresh in place; new days "1","3","5" cause a full
        // rebuild.
        if (titles.size() == weekDays.size()) {
            for (String weekDay : weekDays) {
                // weekDays has no duplicates at this point, so indexOf returns this weekday's own
                // position.
                if (!getWeek(weekDay).equals(titles.get(weekDays.indexOf(weekDay)))) {
                    notAdded = false;
                    break;
                }
            }
        } else
            notAdded = false;
        if (notAdded) {
            for (int i = 0; i <= weekDays.size() - 1; i++) {
                String weekDay = weekDays.get(i);
                // The existing list object is reused because it was passed to this page's adapter
                // and set as the ListView tag; clearing and refilling it lets notifyDataSetChanged
                // show the new rows without replacing either.
                List<ClassListStruct.DataBean.ListBean> firstList = classListdays.get(i);
                firstList.clear();
                List<ClassListStruct.DataBean.ListBean> firstListNew = new ArrayList<>();
                for (ClassListStruct.DataBean.ListBean classStruct : classList) {
                    if ((classStruct != null && !TextUtils.isEmpty(classStruct.getWeekDay())) && classStruct.getWeekDay().equals(weekDay))
                        firstListNew.add(classStruct);
                }
                firstList.addAll(firstListNew);
            }
            for (Adapter_ElectiveCourse adapter_electiveCourse : adapter_ElectiveCourses)
                adapter_electiveCourse.notifyDataSetChanged();
        } else
            setViews();
    }

    /**
     * 设置每天的数据
     */
    private void setData(View view0, List<ClassListStruct.DataBean.ListBean> firstList) {
        ListView listview = (ListView) view0.findViewById(R.id.listview);
        final XRefreshView refreshView0 = ((XRefreshView) view0.findViewById(R.id.xrefreshview));
        refreshView0.setPullLoadEnable(false);
        refreshView0.setPinnedTime(1000);
        // Pulling down on any single page reloads the whole class list, not just that day's list.
        refreshView0.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (checkNetwork()) {
                    RequestService.classList(Activity_ElectiveCourse.this, mContext, "1", UserUtil.getBBId(), 1, 1000, handler);
                } else {
                    refreshView0.stopRefresh();
                }
            }
        });
        xRefreshViews.add(refreshView0);
        // The adapter, day list and refresh view are appended together, keeping the per-page lists
        // aligned by page index.
        Adapter_ElectiveCourse adapter_electiveCourse = new Adapter_ElectiveCourse(mContext, firstList, handler);
        classListdays.add(firstList);
        adapter_ElectiveCourses.add(adapter_electiveCourse);
        listview.setAdapter(adapter_electiveCourse);
        //tag设置为数据源
        listview.setTag(firstList);
        //设置空白布局
        View view = new View(mContext);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dp2px(mContext, 8)));
        // The 8dp spacer footer takes the position right after the last item, so with three items
        // a tap on the footer arrives as position 3.
        listview.addFooterView(view);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<ClassListStruct.DataBean.ListBean> firstList0 = (List<ClassListStruct.DataBean.ListBean>) parent.getTag();
                // The bounds check ignores the footer: with three items, position 3 is rejected.
                if (position >= 0 && position <= firstList0.size() - 1) {
                    ClassListStruct.DataBean.ListBean classStruct = firstList0.get(position);
                    if (classStruct != null) {
                        ((Activity_ElectiveCourse) mContext).setClassStruct(classStruct);
                        Intent intent = new Intent(mContext, Activity_ElectiveDetails.class);
                        intent.putExtra("classId", classStruct.getId());
                        intent.putExtra("isEnroll", true);
                        ((Activity_ElectiveCourse) mContext).startActivityForResult(intent, 10);
                    }
                }
            }
        });

    }

    /**
     * Maps "1" to "7" to Monday through Sunday labels; any other value, including an empty string,
     * returns the bare prefix "周".
     */
    private String getWeek(String weekDay) {
        String week = "周";
        switch (weekDay) {
            case "1":
                week = "周一";
                break;
            case "2":
                week = "周二";
                break;
            case "3":
                week = "周三";
                break;
            case "4":
                week = "周四";
                break;
            case "5":
                week = "周五";
                break;
            case "6":
                week = "周六";
                break;
            case "7":
                week = "周日";
                break;
        }
        return week;
    }

    /**
     * Decides whether a successful reply builds the pages or refreshes them; it only turns false
     * on the first reply with a non-empty list.
     */
    private boolean isFirst = true;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 班课列表返回
                case 100:
                    // Stops every inner page spinner before the reply is inspected, whatever its
                    // outcome.
                    for (XRefreshView xRefreshView : xRefreshViews)
                        xRefreshView.stopRefresh();
                    ClassListStruct classListChild = (ClassListStruct) msg.obj;
                    if (classListChild != null) {
                        if (classListChild.getResCode() == 200) {
                            if (classListChild.getData() != null && classListChild.getData().getList() != null && classListChild.getData().getList().size() > 0) {
                                layout_empty.setVisibility(View.GONE);
                                classList = classListChild.getData().getList();
                                // An empty or failed reply leaves isFirst true, so the first later
                                // non-empty reply still builds the pages.
                                if (isFirst) {
                                    isFirst = false;
                                    setViews();
                                } else
                                    notifyData();
                            } else
                                layout_empty.setVisibility(View.VISIBLE);
                        } else
                            Utils.ShowToast(classListChild.getResMsg());
                    }
                    // Message 102 is posted 600 ms later from a background thread whether or not
                    // the reply was usable, so the dialog is closed even when obj is null.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(600);
                                handler.sendEmptyMessage(102);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                // 网络错误
                case 101:
                    // A network error stops every spinner and closes the dialog but leaves the
                    // empty layout and the current pages as they were.
                    refreshView.stopRefresh();
                    dismissNetDialog();
                    for (XRefreshView xRefreshView : xRefreshViews)
                        xRefreshView.stopRefresh();
                    break;
                // 重新请求
                case 110:
                    // Sends the same class-list request again, showing the dialog only when
                    // online.
                    if (checkNetwork()) {
                        showNetDialog();
                        RequestService.classList(Activity_ElectiveCourse.this, mContext, "1", UserUtil.getBBId(), 1, 1000, handler);
                    }
                    break;
                // 关闭加载框
                case 102:
                    refreshView.stopRefresh();
                    dismissNetDialog();
                    // With the empty layout showing, the outer refresh view is made visible with
                    // its empty view so the user can pull down to retry; otherwise it is hidden so
                    // the pager shows.
                    if (layout_empty.getVisibility() == View.VISIBLE) {
                        refreshView.enableEmptyView(true);
                        refreshView.setVisibility(View.VISIBLE);
                    } else {
                        refreshView.enableEmptyView(false);
                        refreshView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_records:
                startActivity(new Intent(mContext, Activity_EnrollRecord.class));
                // Logs an analytics event for opening the enrollment record screen.
                MobclickAgent.onEvent(mContext,"home_selectClass_applyClassRecord");
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 10 reloads; once the pages exist the reply goes
        // through notifyData rather than a rebuild.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (checkNetwork()) {
                        showNetDialog();
                        RequestService.classList(Activity_ElectiveCourse.this, mContext, "1", UserUtil.getBBId(), 1, 1000, handler);
                    }
                    break;
            }
        }
    }

    /**
     * Called from the item click listener through mContext before the details screen is opened.
     */
    public void setClassStruct(ClassListStruct.DataBean.ListBean classStruct) {
        this.classStruct = classStruct;
    }
}
