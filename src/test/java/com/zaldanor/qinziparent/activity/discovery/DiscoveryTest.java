/*
 * Robolectric tests that log in as a parent, switch MainFragment to the Discovery tab and drive
 * its views. They first wait for the server's data to fill the school line, the activities row and
 * the course list. Then they click each entry and check which screen the started Intent names,
 * pull the refresh view to page the courses, and go through calling the school and its own page.
 * Helpers find the tab's own view among the fragments, count data rows without headers or footers,
 * and play a finger drag as a timed series of MotionEvents. The paging test writes extra courses
 * into the server's state by reflection before the tab opens, because the first page is loaded
 * when it does.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.Fragment_discovery;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discovery tab of MainFragment: school banner, activities, paged courses, the school's page, calling the school. */
public class DiscoveryTest extends AppTestBase {

    @Test
    public void tabShowsSchoolActivitiesAndCoursesAndOpensThem() {
        MainFragment main = openDiscovery();
        View tab = tab(main);
        ListView list = tab.findViewById(R.id.lv_course);
        LinearLayout activities = tab.findViewById(R.id.ll_activities);
        // The school line, the activities and the courses arrive asynchronously and separately, so
        // all three are awaited before any assertion reads them.
        waitFor(() -> rows(list) > 0 && activities.getChildCount() > 0 && ((TextView) tab.findViewById(R.id.tv_school)).length() > 0);
        assertEquals("望京街10号望京中心2层", ((TextView) tab.findViewById(R.id.tv_school)).getText().toString());
        assertEquals(4, activities.getChildCount());
        assertEquals("亲子手工嘉年华", ((TextView) activities.getChildAt(0).findViewById(R.id.text_list_item)).getText().toString());
        // rows() leaves out header and footer views, so this 5 counts only course rows.
        assertEquals(5, rows(list));

        ShadowActivity shadow = shadowOf(main);
        activities.getChildAt(0).performClick();
        // Each click starts one activity and assertStarted consumes it with
        // getNextStartedActivity, so the checks must follow the clicks in the same order.
        assertStarted(shadow, Activity_ActivityDetail.class, "activityId", "3");
        // A ListView counts header views in its positions, so the header count is the position of
        // the first course row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertStarted(shadow, Activity_CourseDetail.class, "courseId", "1");
        tab.findViewById(R.id.iv_school).performClick();
        assertStarted(shadow, Activity_OrderSchool.class, "schoolAddressId", "1");
        tab.findViewById(R.id.tv_activity_more).performClick();
        // A null extra name makes assertStarted check only the target class.
        assertStarted(shadow, Activity_MoreActivitys.class, null, null);
        tab.findViewById(R.id.tv_more_course).performClick();
        assertStarted(shadow, Activity_MoreCourse.class, null, null);

        // All five courses are on page 1: a pull-up at the end shows the end-of-list footer.
        View refresh = tab.findViewById(R.id.xrefreshview);
        pullUpAtEnd(list, refresh);
        // One footer view here is the end-of-list marker.
        assertEquals(1, list.getFooterViewsCount());
        // A pull-down loads page 1 again in place of the rows and drops the footer.
        pull(list, refresh, 400);
        // The refresh view's private refreshing flag is read by reflection: the footer can go
        // before the reload ends, so both are awaited before the rows are counted.
        waitFor(() -> list.getFooterViewsCount() == 0 && !(Boolean) ReflectionHelpers.getField(refresh, "refreshing"));
        assertEquals(5, rows(list));
    }

    @Test
    public void changingTheChildStartsTheCoursesAgainFromPageOne() {
        // 21 more courses at the child's school for this test, so the list has two pages (20 + 6).
        @SuppressWarnings("unchecked")
        Map<String, JsonObject> courses = (Map<String, JsonObject>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(server, "state"), "courses");
        // Copies of course "1" get ids p1 to p21; deepCopy keeps the copies separate from course
        // 1's own object. With the five existing courses that is 26.
        for (int i = 1; i <= 21; i++) {
            JsonObject c = courses.get("1").deepCopy();
            c.addProperty("id", "p" + i);
            courses.put("p" + i, c);
        }
        MainFragment main = openDiscovery();
        ListView list = tab(main).findViewById(R.id.lv_course);
        View refresh = tab(main).findViewById(R.id.xrefreshview);
        // The first page holds 20 rows.
        waitFor(() -> rows(list) == 20);
        pullUpAtEnd(list, refresh);
        waitFor(() -> rows(list) == 26);
        // A third pull-up after page 2 finds no more courses and shows the footer.
        pullUpAtEnd(list, refresh);
        assertEquals(1, list.getFooterViewsCount());

        // What the Home tab sends when the parent picks another child.
        Utils.sendbroadcast(main, "selectedBaby");
        // The broadcast makes the tab load page 1 again: 20 rows and no footer, with the refresh
        // flag awaited as in the first test.
        waitFor(() -> rows(list) == 20 && !(Boolean) ReflectionHelpers.getField(refresh, "refreshing"));
        assertEquals(0, list.getFooterViewsCount());
        // Reaching 26 again shows the page counter went back to 1, so this pull-up asks for page
        // 2.
        pullUpAtEnd(list, refresh);
        waitFor(() -> rows(list) == 26);
    }

    @Test
    public void callingTheSchoolAsksForThePermissionThenDials() {
        MainFragment main = openDiscovery();
        View tab = tab(main);
        waitFor(() -> ((TextView) tab.findViewById(R.id.tv_school)).length() > 0);
        tab.findViewById(R.id.tv_phoneorder).performClick();
        // The first click only shows a confirmation dialog.
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话？", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
        sure.findViewById(R.id.btn_sure).performClick();
        // Runs the work the confirm click posted, which shows the next dialog.
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        // A second, different dialog must be showing before the permission request is made.
        assertTrue(ask != sure && ask.isShowing());
        ask.findViewById(R.id.yes).performClick();
        // The permission request is recorded by the activity's shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // Clears earlier started activities so the next one taken is the call.
        shadowOf(main).clearNextStartedActivities();
        // The permission is granted first, so any permission check inside the result handler
        // passes, then the result is delivered as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the school phone shown on the school's page.
        assertEquals("tel:01064701001", call.getDataString());
    }

    @Test
    public void schoolPageShowsTheSchoolWithBookingRouteAndShare() {
        MainFragment main = openDiscovery();
        View tab = tab(main);
        waitFor(() -> ((TextView) tab.findViewById(R.id.tv_school)).length() > 0);
        tab.findViewById(R.id.iv_school).performClick();
        // The Intent the tab started is replayed into a Robolectric-built activity, so the page
        // gets the extras the tab sent.
        Activity_OrderSchool page = Robolectric.buildActivity(Activity_OrderSchool.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        // The address is loaded after setup, so it is awaited.
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_address)).length() > 0);
        assertEquals("亲子园·望京校区", title.getText().toString());
        assertEquals("北京市北京市朝阳区望京街10号望京中心2层", ((TextView) page.findViewById(R.id.tv_address)).getText().toString());
        // The label and the number are joined with three spaces.
        assertEquals("联系电话:   01064701001", ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());
        TextView details = page.findViewById(R.id.tv_details);
        assertTrue(details.isShown() && details.getText().toString().contains("营业时间：每天9:00-18:00"));

        page.findViewById(R.id.b_order).performClick();
        // Booking opens a PopupWindow, which the application's shadow tracks.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        page.findViewById(R.id.b_navigation).performClick();
        // The route screen is built from the Intent the school page started.
        Activity_RoutePlan route = Robolectric.buildActivity(Activity_RoutePlan.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("北京市北京市朝阳区望京街10号望京中心2层", ((TextView) route.findViewById(R.id.route_address)).getText().toString());
        // Longitude and latitude are shown to four decimals.
        assertEquals("经度 116.4703，纬度 39.9960", ((TextView) route.findViewById(R.id.route_location)).getText().toString());

        page.findViewById(R.id.iv_share).performClick();
        // Sharing opens an AlertDialog list, and its first item is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs the work posted after sharing, so its toast is shown.
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static MainFragment openDiscovery() {
        MainFragment main = loginAsParent();
        // The tab label's click replaces the shown fragment; idling runs that change before the
        // tab is looked up.
        main.findViewById(R.id.tv_discovery).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The tab's own view (the other tabs have views with the same ids). */
    private static View tab(MainFragment main) {
        // Each tab fragment has views with the same ids, so the Discovery fragment is picked by
        // type.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_discovery) {
                return f.getView();
            }
        }
        throw new AssertionError("no Discovery tab");
    }

    private static int rows(ListView list) {
        // Once headers or footers are added, the adapter's count includes them, so both are
        // subtracted. Example: 5 courses with one footer gives 6 - 0 - 1 = 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void assertStarted(ShadowActivity from, Class<?> screen, String extra, String value) {
        // Consumes the next started activity, so consecutive calls check consecutive starts.
        Intent intent = from.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }

    /** Scrolls the list to its last row and pulls up there. */
    private static void pullUpAtEnd(ListView list, View refresh) {
        // getCount includes headers and footers, so this selects the very last position. The list
        // must be at its end for the drag to count as a pull-up.
        list.setSelection(list.getCount() - 1);
        pull(list, refresh, -300);
    }

    /** A finger drag over the refresh view by dy pixels (down when positive), from its middle. */
    private static void pull(ListView list, View refresh, float dy) {
        // Runs work posted up to 1100 ms ahead, such as the end of an earlier pull, before a new
        // gesture starts.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // A pull-down only counts from the top of the list, so the list is scrolled there and
        // given 100 ms to settle.
        if (dy > 0) {
            list.setSelection(0);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // All events share the down time t, and their event times step by 10 ms.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each. For dy = -300 the finger goes 30 px up per step, ending 300 px
        // above the middle.
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The release comes 10 ms after the last move, at the full offset.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs what the release posted, such as starting the load.
        ShadowLooper.idleMainLooper();
    }
}
