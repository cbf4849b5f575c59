/*
 * Tests the course-package list and the monthly consumption records behind a package. Expected
 * counts are computed from the calendar relative to today: attendedLessons counts the lessons of
 * the 14 days before today. pickMonth drives the year-month dialog by walking its view tree for
 * the two NumberPickers and the 确定 button. The last test taps the spacer row with raw touch events
 * and expects nothing to open.
 */
package com.zaldanor.qinziparent.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PackageTest extends AppTestBase {

    /** 小明's lessons of the last 14 days, all attended: 彩虹班 daily, 小海豚班 on Mondays and Wednesdays. */
    private static int attendedLessons() {
        int n = 0;
        // The window runs from 14 days ago up to yesterday and leaves out today. Any 14
        // consecutive days hold exactly two Mondays and two Wednesdays, so n is always 10*1 + 4*2
        // = 18.
        for (LocalDate d = LocalDate.now().minusDays(14); d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
            n += d.getDayOfWeek() == DayOfWeek.MONDAY || d.getDayOfWeek() == DayOfWeek.WEDNESDAY ? 2 : 1;
        }
        return n;
    }

    /** Opens the course packages from the home page's "课时包" entry and waits for them. */
    private static Activity_ClassPackage openPackages() {
        MainFragment main = loginAsParent();
        main.findViewById(R.id.ll_icon2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity_ClassPackage packages = Robolectric.buildActivity(Activity_ClassPackage.class, next).setup().get();
        ListView list = packages.findViewById(R.id.lv_coursepackage);
        // More than one row is needed because the list holds the package and a spacer row after
        // it.
        waitFor(() -> list.getAdapter().getCount() > 1);
        return packages;
    }

    /**
     * A depth-first walk adds each view before its children, so views come out in tree order.
     */
    private static List<View> all(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /** Picks a month in the open year-month picker and confirms it. */
    private static void pickMonth(LocalDate month) {
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        View sure = null;
        // Wheels are collected in tree order, and if several TextViews read 确定, the last one found
        // is clicked.
        for (View v : all(picker.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) sure = v;
        }
        // The first wheel takes the year and the second the 1-based month value, so March is set
        // as 3.
        assertEquals(2, wheels.size());
        wheels.get(0).setValue(month.getYear());
        wheels.get(1).setValue(month.getMonthValue());
        sure.performClick();
    }

    @Test
    public void packageShowsItsHoursAndItsConsumptionByMonth() {
        Activity_ClassPackage packages = openPackages();
        ListView list = packages.findViewById(R.id.lv_coursepackage);
        assertEquals(2, list.getAdapter().getCount()); // 常规课时包 and the spacer below it
        View row = list.getAdapter().getView(0, null, list);
        int used = attendedLessons();
        assertEquals("常规课时包", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("总课时: 120+10", ((TextView) row.findViewById(R.id.tv_allclasshours)).getText().toString());
        // With 18 attended lessons this reads "已消耗: 18+0".
        assertEquals("已消耗: " + used + "+0", ((TextView) row.findViewById(R.id.tv_yixiaohaohours)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(packages).getNextStartedActivity();
        Activity_Class_Consume consume = Robolectric.buildActivity(Activity_Class_Consume.class, next).setup().get();
        ListView records = consume.findViewById(R.id.listview);
        waitFor(() -> records.getAdapter().getCount() > 0);
        // One record is expected per attended lesson, so 18 rows for the default range.
        assertEquals(used, records.getAdapter().getCount());
        View first = records.getAdapter().getView(0, null, records);
        // The first record is yesterday's, so the records are expected newest first.
        assertEquals(LocalDate.now().minusDays(1).toString(), ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("扣课原因:   出勤扣课", ((TextView) first.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals("课时变化:   -1", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());

        // A month without lessons shows the empty page.
        consume.findViewById(R.id.iv_records).performClick();
        // Two months back lies wholly outside the 14-day window, so that month has no records.
        pickMonth(LocalDate.now().minusMonths(2));
        waitFor(() -> records.getAdapter().getCount() == 0);
        // With no records the list itself is hidden in favour of the empty page.
        assertEquals(View.GONE, records.getVisibility());

        // This month shows only this month's records.
        consume.findViewById(R.id.iv_records).performClick();
        pickMonth(LocalDate.now());
        waitFor(() -> records.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, records.getVisibility());
        // The first seven characters of an ISO date are its year and month, which each record date
        // in this month starts with.
        String month = LocalDate.now().toString().substring(0, 7);
        int expected = 0;
        // This is the same count as attendedLessons, limited to days of the current month. If
        // today is the 5th, only days 1 to 4 count, so expected is below 18 whenever the window
        // crosses into the previous month.
        for (LocalDate d = LocalDate.now().minusDays(14); d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
            if (d.toString().startsWith(month)) expected += d.getDayOfWeek() == DayOfWeek.MONDAY || d.getDayOfWeek() == DayOfWeek.WEDNESDAY ? 2 : 1;
        }
        assertEquals(expected, records.getAdapter().getCount());
    }

    @Test
    public void tapOnTheSpaceBelowTheLastPackageOpensNothing() {
        Activity_ClassPackage packages = openPackages();
        ListView list = packages.findViewById(R.id.lv_coursepackage);
        // The last attached child of the list is the spacer row below the package.
        View spacer = list.getChildAt(list.getChildCount() - 1);
        // The touch point is the spacer's centre, half the list's width across and halfway down
        // the spacer.
        float x = list.getWidth() / 2f, y = spacer.getTop() + spacer.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a tap, not a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper for 500 ms lets any click posted by the tap run before the test
        // checks that no activity started.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(packages).getNextStartedActivity());
    }
}
