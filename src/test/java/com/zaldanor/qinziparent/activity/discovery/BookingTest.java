/*
 * Books a school visit from the Discovery tab of the main screen through the Dialog_Dis_Order
 * popup. The test first checks the phone validation toasts, then picks an age by tapping the wheel
 * twice. It reads the server's bookings list by reflection to see the fields that were sent, and
 * finally resubmits the same booking to see the server refuse a duplicate while the popup stays
 * open.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a school visit from the Discovery tab's banner through Dialog_Dis_Order. */
public class BookingTest extends AppTestBase {

    @Test
    public void schoolVisitBookingChecksThePhoneTakesTheAgeAndIsRecordedOnce() {
        MainFragment main = loginAsParent();
        main.findViewById(R.id.tv_discovery).performClick();
        // Idling lets the tab switch finish before the school name is awaited.
        ShadowLooper.idleMainLooper();
        TextView school = main.findViewById(R.id.tv_school);
        waitFor(() -> school.getText().length() > 0);
        main.findViewById(R.id.tv_order).performClick();
        PopupWindow order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(order.isShowing());
        View v = order.getContentView();
        // The name field comes pre-filled with the logged-in child's name.
        assertEquals("小明", ((EditText) v.findViewById(R.id.edt_name)).getText().toString());

        v.findViewById(R.id.btn_submit).performClick();
        // An empty phone is caught before any request is sent.
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.edt_phone)).setText("1380000");
        v.findViewById(R.id.btn_submit).performClick();
        // A seven-digit number is rejected as malformed.
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());

        ((EditText) v.findViewById(R.id.edt_phone)).setText("13912345678");
        v.findViewById(R.id.edt_age).performClick();
        // The wheel gets time to lay out first, since tapBottomRow reads its width and height.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View wheel = v.findViewById(R.id.wheelview);
        tapBottomRow(wheel);
        tapBottomRow(wheel);
        v.findViewById(R.id.btn_suresure).performClick();
        // Each tap moves one row down from the first entry, "0-1岁", so two taps land on the third
        // entry, "2-3岁".
        assertEquals("2-3岁", ((TextView) v.findViewById(R.id.edt_age)).getText().toString());
        int before = bookings().size();
        v.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !order.isShowing());
        assertEquals("预约成功，园所老师会尽快与您联系", ShadowToast.getTextOfLatestToast());
        JsonObject booked = bookings().get(before);
        assertEquals("3", booked.get("type").getAsString());
        assertEquals("1", booked.get("beanId").getAsString());
        assertEquals("小明", booked.get("name").getAsString());
        assertEquals("13912345678", booked.get("contractPhone").getAsString());
        assertEquals("2-3岁", booked.get("age").getAsString());
        // The studentId sent is the current child's id as held by UserUtil.
        assertEquals(UserUtil.getBBId(), booked.get("studentId").getAsString());

        // The server takes one booking per child and school: the second one gets its message.
        main.findViewById(R.id.tv_order).performClick();
        // The popup still holds the earlier entries, so this resends the same booking.
        v.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "您已预约过亲子园·望京校区".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(order.isShowing());
        // The refused booking adds nothing to the list, which holds only the one new entry.
        assertEquals(before + 1, bookings().size());
    }

    /** Taps the row under the wheel's centre row, which the wheel then glides to. */
    private static void tapBottomRow(View wheel) {
        long t = SystemClock.uptimeMillis();
        // The x value is the horizontal centre, and five sixths of the height falls on the row
        // below the centre row.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 5 / 6f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of looper time lets the glide settle before the next tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> bookings() {
        return (List<JsonObject>) ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "bookings");
    }
}
