/*
 * Checks the activity list and an activity's page against the test server's fixture, logged in as
 * a parent. A list row opens a page through the activityId extra, and open builds the page from
 * such an intent and waits for the name to load. The first test runs sign-up, call, route and
 * share from one page, and reads the server's stored bookings by reflection to see what the
 * sign-up sent. The second test compares the price text and the sign-up button across activities
 * "2", "3" and "4".
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All activities (Activity_MoreActivitys) and an activity's page (Activity_ActivityDetail). */
public class ActivityDetailTest extends AppTestBase {

    @Test
    public void activityFromTheListShowsItsPageAndTakesASignUp() {
        loginAsParent();
        Activity_MoreActivitys all = Robolectric.buildActivity(Activity_MoreActivitys.class).setup().get();
        ListView list = all.findViewById(R.id.pulltorefreshlistview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("activityId"));

        Activity_ActivityDetail page = open(open);
        assertEquals("春季亲子运动会", text(page, R.id.tv_name));
        // The line joins the member price, lessons used plus money, with the non-member price;
        // activities "2" and "3" show only one side.
        assertEquals("参与对象:   会员,消耗:1课时,¥0  非会员,¥50", text(page, R.id.tv_age));
        // The expected dates come from LocalDate.now: five days ahead, with the same start and end
        // day, rather than a fixed date.
        String day = LocalDate.now().plusDays(5).toString();
        assertEquals("活动日期:   " + day + "至" + day, text(page, R.id.tv_date));
        assertEquals("北京市北京市朝阳区望京街10号望京中心2层", text(page, R.id.tv_address));
        assertTrue(text(page, R.id.tv_details).contains("请穿运动鞋"));

        // Sign-up: the age wheel is confirmed as it stands, on its first age.
        page.findViewById(R.id.ll_order).performClick();
        PopupWindow order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = order.getContentView();
        ((EditText) v.findViewById(R.id.edt_phone)).setText("13812345678");
        v.findViewById(R.id.edt_age).performClick();
        // Confirming without scrolling keeps the wheel's first entry, "0-1岁".
        v.findViewById(R.id.btn_suresure).performClick();
        assertEquals("0-1岁", ((TextView) v.findViewById(R.id.edt_age)).getText().toString());
        // The list size is taken first, so the new booking is read at that index whatever the list
        // already held.
        int before = bookings().size();
        v.findViewById(R.id.btn_submit).performClick();
        // The popup closes after the server answers, so the bookings are read only once the new
        // one is stored.
        waitFor(() -> !order.isShowing());
        JsonObject booked = bookings().get(before);
        // Type "2" marks an activity sign-up; school visits and courses send "3" and "1" in the
        // other tests.
        assertEquals("2", booked.get("type").getAsString());
        assertEquals("1", booked.get("beanId").getAsString());
        assertEquals("0-1岁", booked.get("age").getAsString());

        // With CALL_PHONE granted up front, the confirmed call goes straight to dialling;
        // CourseTest covers the declined case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.ll_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Idling runs the posted work, so the dial intent is recorded before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("tel:01064701001", shadowOf(page).getNextStartedActivity().getDataString());

        page.findViewById(R.id.rll).performClick();
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_RoutePlan.class.getName(), route.getComponent().getClassName());
        // The route screen gets only the street part of the address, without the province and city
        // prefix shown on the page.
        assertEquals("望京街10号望京中心2层", route.getStringExtra("address"));

        page.findViewById(R.id.iv_share).performClick();
        // The chooser's first item is picked, and the success toast appears once the looper runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceAndSignUpFollowTheActivityKindAndState() {
        loginAsParent();
        // Members only.
        Activity_ActivityDetail members = open(detail("2"));
        assertEquals("参与对象:   会员,消耗:0.5课时,¥0", text(members, R.id.tv_age));
        // Non-members, no sign-up in the app: only the call button is offered.
        Activity_ActivityDetail noSignUp = open(detail("3"));
        assertEquals("参与对象:   非会员,¥30", text(noSignUp, R.id.tv_age));
        assertEquals(View.GONE, noSignUp.findViewById(R.id.ll_order).getVisibility());
        assertEquals("北京市北京市朝阳区朝阳公园南门广场", text(noSignUp, R.id.tv_address));
        // Over already: the sign-up button stays, greyed, and a tap opens nothing.
        Activity_ActivityDetail over = open(detail("4"));
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        over.findViewById(R.id.ll_order).performClick();
        // The latest popup is unchanged, which shows that the tap on the finished activity opened
        // no sign-up window.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static Intent detail(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), Activity_ActivityDetail.class).putExtra("activityId", id);
    }

    private static Activity_ActivityDetail open(Intent intent) {
        Activity_ActivityDetail page = Robolectric.buildActivity(Activity_ActivityDetail.class, intent).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_name)).length() > 0);
        return page;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> bookings() {
        // Reads the bookings list held in the server's state field; a successful submit adds one
        // entry to it.
        return (List<JsonObject>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "bookings");
    }
}
