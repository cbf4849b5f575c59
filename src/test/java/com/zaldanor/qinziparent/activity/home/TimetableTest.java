/*
 * Tests the weekly timetable: it is opened from the home page, its three tabs show the lesson
 * counts of last, this and next week, and choosing a tab changes the date caption. Today's last
 * lesson is then checked in through a Dialog_Sure confirmation, first cancelled and then
 * confirmed. A fresh timetable is built afterwards to show that the server kept the attendance.
 * todaysRow scans every attached page's group headers for one starting with today's ISO date and
 * returns that group's last row.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimetableTest extends AppTestBase {

    /** Opens the timetable from the home page's "课程" entry. */
    private static Activity_MyCourse_New openTimetable() {
        MainFragment main = loginAsParent();
        main.findViewById(R.id.ll_icon1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_MyCourse_New.class.getName(), next.getComponent().getClassName());
        Activity_MyCourse_New timetable = Robolectric.buildActivity(Activity_MyCourse_New.class, next).setup().get();
        ViewGroup tabs = timetable.findViewById(R.id.indicator);
        // tab() gives "" for a missing tab, so the wait holds until all three tabs exist and show
        // a bracketed count, instead of failing on a missing child.
        waitFor(() -> tab(tabs, 0).contains("(") && tab(tabs, 1).contains("(") && tab(tabs, 2).contains("("));
        return timetable;
    }

    private static String tab(ViewGroup tabs, int i) {
        return tabs.getChildCount() > i ? ((TextView) tabs.getChildAt(i)).getText().toString() : "";
    }

    /** The row of today's lesson (in this week's page), as the list shows it. */
    private static View todaysRow(Activity_MyCourse_New timetable) {
        ViewPager pager = timetable.findViewById(R.id.pvr_user_pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ExpandableListView list = pager.getChildAt(p).findViewById(R.id.expandablelistview);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                TextView title = adapter.getGroupView(g, true, null, list).findViewById(R.id.tv_title);
                // Group titles are expected to start with the yyyy-MM-dd form that
                // LocalDate.toString gives.
                if (title.getText().toString().startsWith(LocalDate.now().toString())) {
                    // the last lesson of the day is 彩虹班's, which meets every day at 15:00
                    return adapter.getChildView(g, adapter.getChildrenCount(g) - 1, true, null, list);
                }
            }
        }
        // Thrown when no attached page has a group for today.
        throw new AssertionError("no group for today");
    }

    @Test
    public void weeksShowTheirCountsAndTodaysLessonIsCheckedIn() {
        Activity_MyCourse_New timetable = openTimetable();
        ViewGroup tabs = timetable.findViewById(R.id.indicator);
        // 小明 attends 彩虹班 every day and 小海豚班 on Mondays and Wednesdays: 9 lessons a week.
        assertEquals("上周(9)", tab(tabs, 0));
        assertEquals("本周(9)", tab(tabs, 1));
        assertEquals("下周(9)", tab(tabs, 2));
        // The home page opens this week's tab, with this week's dates.
        assertEquals(1, ((ViewPager) timetable.findViewById(R.id.pvr_user_pager)).getCurrentItem());
        assertEquals(TimeUtils.getCurrentWeek(), ((TextView) timetable.findViewById(R.id.tv_date)).getText().toString());
        tabs.getChildAt(0).performClick();
        assertEquals(TimeUtils.getLastWeek(), ((TextView) timetable.findViewById(R.id.tv_date)).getText().toString());

        // todaysRow scans every attached page, so it still finds today's row while last week's tab
        // is selected.
        View row = todaysRow(timetable);
        View checkIn = row.findViewById(R.id.tv_check_in);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        // Cancelling the confirmation sends nothing.
        checkIn.performClick();
        // The cast requires the confirmation to be the latest dialog.
        Dialog_Sure sure = (Dialog_Sure) ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.btn_cancle).performClick();
        assertFalse(sure.isShowing());
        // A rebuilt row still shows the button, so cancelling changed nothing.
        assertEquals(View.VISIBLE, todaysRow(timetable).findViewById(R.id.tv_check_in).getVisibility());

        // The old row view still carries its click handler, so it opens the confirmation again.
        checkIn.performClick();
        ((Dialog_Sure) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "出勤".equals(((TextView) todaysRow(timetable).findViewById(R.id.tv_atte_status)).getText().toString()));
        assertEquals(View.GONE, todaysRow(timetable).findViewById(R.id.tv_check_in).getVisibility());

        // The server has it: the timetable opened again shows the lesson attended.
        Activity_MyCourse_New again = Robolectric.buildActivity(Activity_MyCourse_New.class,
                new Intent().putExtra("currentWeek", 1)).setup().get();
        ViewGroup againTabs = again.findViewById(R.id.indicator);
        waitFor(() -> tab(againTabs, 1).contains("("));
        View row2 = todaysRow(again);
        assertEquals("出勤", ((TextView) row2.findViewById(R.id.tv_atte_status)).getText().toString());
        // The check passes whether the button is GONE or INVISIBLE.
        assertTrue(row2.findViewById(R.id.tv_check_in).getVisibility() != View.VISIBLE);
    }
}
