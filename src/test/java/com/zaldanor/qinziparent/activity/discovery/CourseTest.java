/*
 * Exercises the course list's two filter popups and a course's page against the test server's
 * fixture. Each filter button opens a popup whose GridView holds the chips. chips reads the chip
 * names from freshly built adapter views, and chip taps one and advances the looper so the delayed
 * reload runs. After each choice the list is awaited by its adapter count. The page test then
 * books without an age, declines the call, and checks the route and share actions.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All featured courses with their filters (Activity_MoreCourse) and a course's page (Activity_CourseDetail). */
public class CourseTest extends AppTestBase {

    @Test
    public void filtersNarrowTheCoursesAndARowOpensItsPage() {
        loginAsParent();
        Activity_MoreCourse all = Robolectric.buildActivity(Activity_MoreCourse.class).setup().get();
        ListView list = all.findViewById(R.id.listview);
        // The reflected systemFilters field is also waited on, so the filter buttons are tapped
        // only after it is set.
        waitFor(() -> list.getAdapter().getCount() == 5 && ReflectionHelpers.getField(all, "systemFilters") != null);

        all.findViewById(R.id.text1).performClick();
        assertEquals("艺术 运动 语言 早教 不限", chips());
        // Chip 1 is "运动", which leaves two courses.
        chip(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("运动", ((TextView) all.findViewById(R.id.text1)).getText().toString());
        // Picking a chip closes the popup and shows the choice on the button.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // No sports course at the child's school takes babies under one: the empty view shows.
        all.findViewById(R.id.text2).performClick();
        assertEquals("0-1岁 1-2岁 2-3岁 3-4岁 4-5岁 5-6岁 不限", chips());
        // Chip 0 is "0-1岁".
        chip(0);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // With no rows, the list view itself is hidden.
        assertEquals(View.GONE, list.getVisibility());

        all.findViewById(R.id.text2).performClick();
        // Chip 6, "不限", lifts the age filter, so the two sports courses return.
        chip(6);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("不限", ((TextView) all.findViewById(R.id.text2)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 0, 0);
        // The first sports row is course "3", the same course the next test opens.
        assertEquals("3", shadowOf(all).getNextStartedActivity().getStringExtra("courseId"));
    }

    @Test
    public void coursePageShowsTheCourseAndTakesABooking() {
        loginAsParent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CourseDetail.class).putExtra("courseId", "3");
        Activity_CourseDetail page = Robolectric.buildActivity(Activity_CourseDetail.class, intent).setup().get();
        waitFor(() -> text(page, R.id.tv_name).length() > 0);
        assertEquals("运动", text(page, R.id.tv_name));
        assertEquals("适用年龄:   2-5岁", text(page, R.id.tv_age));
        assertEquals("北京市北京市朝阳区望京街10号望京中心2层", text(page, R.id.tv_address));
        assertTrue(text(page, R.id.tv_details).contains("锻炼大肌肉和协调性"));

        // A booking without an age picked sends none.
        page.findViewById(R.id.ll_order).performClick();
        PopupWindow order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = order.getContentView();
        ((EditText) v.findViewById(R.id.edt_phone)).setText("13700000000");
        int before = bookings().size();
        v.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !order.isShowing());
        JsonObject booked = bookings().get(before);
        assertEquals("1", booked.get("type").getAsString());
        assertEquals("3", booked.get("beanId").getAsString());
        // With no age picked, the booking carries an empty age string rather than leaving the
        // field out.
        assertEquals("", booked.get("age").getAsString());

        // Calling: the parent declines the call permission, so nothing is dialled.
        page.findViewById(R.id.ll_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        // Declining the app's own prompt stops before any system permission request, so none is
        // recorded and no dial intent is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertNull(shadowOf(page).getLastRequestedPermission());
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.rll).performClick();
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_RoutePlan.class.getName(), route.getComponent().getClassName());
        // The route screen receives the location as strings, here a longitude of "116.4703".
        assertEquals("116.4703", route.getStringExtra("longitude"));

        page.findViewById(R.id.iv_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** The names on the filter popup's chips. */
    private static String chips() {
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.xfl_type);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each index, so the names are
            // read without the grid being laid out.
            names.append(i > 0 ? " " : "").append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText());
        }
        return names.toString();
    }

    /** Taps a chip; the screen reloads after the chip has shown the choice for a moment. */
    private static void chip(int index) {
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.xfl_type);
        // The click goes to a freshly built row's name view rather than to one on screen.
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.tv_name).performClick();
        // 250 ms of looper time covers the pause before the list reloads.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> bookings() {
        return (List<JsonObject>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "bookings");
    }
}
