/*
 * Tests of the parent's home tab, plus static helpers that MainScreenTest also uses. The helpers
 * find the home fragment, count its lesson rows, add a child through the app's own add request,
 * pull the visible list down with synthetic touches, and pick a child from the name popup. The
 * tests check a member child's page first. They then add a child without a school, refetch by
 * pulling, and switch between the two children, checking which page the home tab shows for each.
 */
package com.zaldanor.qinziparent.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    /**
     * The first Fragment_Home among the activity's fragments is returned. When there is none, an
     * AssertionError fails the test with a plain message.
     */
    public static Fragment_Home home(MainFragment main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Home) return (Fragment_Home) f;
        }
        throw new AssertionError("no home page");
    }

    /**
     * The tests wait for lessons by polling this count until it is above zero.
     */
    public static int lessonRows(MainFragment main) {
        return ((ViewGroup) main.findViewById(R.id.ll_course)).getChildCount();
    }

    /** Adds a child without a school to the logged-in parent, through the app's own request. */
    public static void addChild(MainFragment main, String name) {
        BabyStruct baby = new BabyStruct();
        baby.setName(name);
        baby.setSex("2");
        baby.setAffiliationRelation("1");
        baby.setBirthdayDate("2021-03-12");
        // The parent id of the logged-in user ties the new child to that parent.
        baby.setParentsId(UserUtil.getUserId());
        // A one-element array lets the handler lambda set the flag, since a local boolean captured
        // by a lambda cannot be reassigned.
        boolean[] added = new boolean[1];
        // The reply is handled on the main looper. Only what == 100 sets the flag, so any other
        // reply leaves the wait running.
        RequestService.addbaby(main, main, baby, new Handler(Looper.getMainLooper(), msg -> added[0] = msg.what == 100));
        waitFor(() -> added[0]);
    }

    /** Pulls the visible page of the home tab down, as a finger does, and lets the refresh run. */
    public static void pull(MainFragment main) {
        View member = main.findViewById(R.id.xrefreshview);
        // A member child shows xrefreshview; otherwise the no-relation list is the one on screen
        // and the one pulled.
        View page = member.getVisibility() == View.VISIBLE ? member : main.findViewById(R.id.xrv_norelation);
        long t = SystemClock.uptimeMillis();
        // The step is 40 dp in pixels. At density 1.5 it is 60 px, so the four moves end 240 px
        // below the starting y of 20, at 260.
        float step = 40 * page.getResources().getDisplayMetrics().density;
        // All events share one timestamp. The gesture is judged only by its positions: down, four
        // moves, then up.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int i = 1; i <= 4; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 20 + i * step, 0));
        }
        // Lifting the finger at the last position releases the pull, which starts the refresh.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 20 + 4 * step, 0));
    }

    /** Opens the popup under the child's name and taps the row of the given child. */
    public static void switchTo(MainFragment main, String name) {
        main.findViewById(R.id.ll_choosebaby).performClick();
        // The popup is the home fragment's private field popWnd, read by reflection. A rename of
        // that field makes getField throw.
        PopupWindow popup = ReflectionHelpers.getField(home(main), "popWnd");
        assertTrue(popup.isShowing());
        LinearLayout rows = popup.getContentView().findViewById(R.id.ll_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by the name they show. The tap goes to the head image inside the
            // matching row.
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.findViewById(R.id.iv_head).performClick();
                return;
            }
        }
        // No row showed the given name.
        throw new AssertionError("no row for " + name);
    }

    private static String text(MainFragment main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void memberChildPageShowsBannerNoticesLessonsAndPackages() {
        MainFragment main = loginAsParent();
        waitFor(() -> lessonRows(main) > 0);
        assertEquals("小明", text(main, R.id.tv_baby));
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is its ViewPager, and its adapter count is the number of banner
        // pictures.
        assertEquals(2, banner.getAdapter().getCount());
        ViewGroup notices = main.findViewById(R.id.tv_pao);
        assertEquals(3, notices.getChildCount());
        assertEquals("关于五一假期课程安排的通知", ((TextView) notices.getChildAt(0)).getText().toString());
        // the week from today: 彩虹班 daily (创意美术, 15:00) and 小海豚班 on Monday and Wednesday
        assertEquals(9, lessonRows(main));
        // Index 8 is the last of the nine rows, the latest lesson in the week.
        View lastLesson = ((ViewGroup) main.findViewById(R.id.ll_course)).getChildAt(8);
        assertEquals("创意美术", ((TextView) lastLesson.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("1个课时包", text(main, R.id.tv_count_course));
        // The discovery tab is shown for a member child.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_discovery).getVisibility());
    }

    @Test
    public void addedChildComesInPullRefetchesThePageAndPopupSwitchesChildren() {
        MainFragment main = loginAsParent();
        waitFor(() -> lessonRows(main) > 0);
        addChild(main, "小红");
        // The broadcast makes the home tab reload its children. The arrow of the child popup shows
        // once the list holds the second child.
        Utils.sendbroadcast(main, "addBabySuccess"); // as the add-baby screen does
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
        ((ViewGroup) main.findViewById(R.id.ll_course)).removeAllViews();
        pull(main);
        waitFor(() -> lessonRows(main) > 0);

        switchTo(main, "小红");
        // A child without a school hides the discovery tab and swaps the member list for the
        // no-relation page.
        waitFor(() -> main.findViewById(R.id.tv_discovery).getVisibility() == View.GONE);
        assertEquals("小红", text(main, R.id.tv_baby));
        assertEquals(View.VISIBLE, main.findViewById(R.id.xrv_norelation).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.xrefreshview).getVisibility());

        ((ViewGroup) main.findViewById(R.id.ll_course)).removeAllViews();
        switchTo(main, "小明");
        waitFor(() -> lessonRows(main) > 0);
        assertEquals("小明", text(main, R.id.tv_baby));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_discovery).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.xrv_norelation).getVisibility());
    }
}
