/*
 * Robolectric tests of the elective-course flow for a logged-in parent: the home page opens the
 * electives screen, which shows one tab per weekday, and a class is applied for either from its
 * details screen or from the list's own button, with a course package chosen in Dialog_Enroll. The
 * helpers find a course by scanning the list on each attached ViewPager page and building fresh
 * rows with getView, so every check reads the adapter's current data and not an old on-screen
 * child. After a submission the tests poll the rebuilt row until its button text changes, then
 * open the enrollment records to check the review mark.
 */
package com.zaldanor.qinziparent.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Enroll;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ElectiveTest extends AppTestBase {

    /** Opens the electives from the home page's "选班" entry and waits for the weekday tabs. */
    private static Activity_ElectiveCourse openElectives() {
        MainFragment main = loginAsParent();
        main.findViewById(R.id.ll_elective_course).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity_ElectiveCourse electives = Robolectric.buildActivity(Activity_ElectiveCourse.class, next).setup().get();
        ViewGroup tabs = electives.findViewById(R.id.indicator);
        // The tabs are filled only after the electives load, so the returned screen already has at
        // least one weekday tab.
        waitFor(() -> tabs.getChildCount() > 0);
        return electives;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int positionOf(ListView list, String course) {
        ListAdapter adapter = list.getAdapter();
        // A page whose list has no adapter yet counts as not holding the course. The first match
        // wins, so duplicate titles resolve to the lowest position.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows without a title_tv are skipped, because text() would fail on a missing view.
            if (row.findViewById(R.id.title_tv) != null && course.equals(text(row, R.id.title_tv))) return i;
        }
        // -1 means the course is absent, and listOf tests for a position of 0 or more.
        return -1;
    }

    /** The list, of the screen's pages (one a weekday, or one a review state), that shows the course. */
    private static ListView listOf(Activity screen, String course) {
        ViewPager pager = screen.findViewById(R.id.pvr_user_pager);
        // Only pages the pager has already attached as children are searched, so a course on a
        // page not yet created is reported as absent.
        for (int p = 0; p < pager.getChildCount(); p++) {
            ListView list = pager.getChildAt(p).findViewById(R.id.listview);
            if (positionOf(list, course) >= 0) return list;
        }
        return null;
    }

    private static View row(Activity screen, String course) {
        ListView list = listOf(screen, course);
        // This returns null when the course is on no attached page, which lets the records test
        // poll for the row's arrival.
        return list == null ? null : list.getAdapter().getView(positionOf(list, course), null, list);
    }

    private static Dialog_Enroll enrollDialog() {
        // Both conditions are needed: a Dialog_Enroll that has already closed, or some other
        // dialog that is still showing, must not satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Enroll && ShadowDialog.getLatestDialog().isShowing());
        return (Dialog_Enroll) ShadowDialog.getLatestDialog();
    }

    /** Chooses the only course package in the open Dialog_Enroll and confirms. */
    private static void choosePackageAndConfirm(Dialog dialog) {
        ListView packages = dialog.findViewById(R.id.listview);
        // Exactly one package is expected, so choosing index 0 is unambiguous, and a second
        // package fails here.
        assertEquals(1, packages.getAdapter().getCount());
        View pkg = packages.getAdapter().getView(0, null, packages);
        assertTrue(text(pkg, R.id.title_tv).startsWith("常规课时包（可用课时："));
        // Selecting the package must come before btn_sure. Confirming with nothing selected only
        // shows a toast and leaves the dialog open, as the first test shows.
        pkg.findViewById(R.id.parent_rl).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void electiveIsAppliedForFromItsDetailsAndShowsAsPassed() {
        Activity_ElectiveCourse electives = openElectives();
        ViewGroup tabs = electives.findViewById(R.id.indicator);
        // 望京校区's electives: 英语启蒙 on Tuesdays, 感统训练 on Saturdays, 小小舞蹈 on Thursdays.
        assertEquals(3, tabs.getChildCount());
        // The expected order is 周二, 周六, 周四, not calendar order, so sorting the tabs by weekday
        // would fail these assertions.
        assertEquals("周二", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("周六", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("周四", ((TextView) tabs.getChildAt(2)).getText().toString());

        View row = row(electives, "英语启蒙");
        assertEquals("报班", text(row, R.id.enroll_button));
        ListView list = listOf(electives, "英语启蒙");
        // The item click opens the details screen for a result, and request code 10 identifies it
        // when the result comes back.
        list.performItemClick(row, positionOf(list, "英语启蒙"), 0);
        ShadowActivity.IntentForResult forDetails = shadowOf(electives).getNextStartedActivityForResult();
        assertEquals(10, forDetails.requestCode);
        Activity_ElectiveDetails details = Robolectric.buildActivity(Activity_ElectiveDetails.class, forDetails.intent).setup().get();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.courseName_tv).equals("课程名称：英语启蒙"));
        assertEquals("剩余报班人数：10", text(details.getWindow().getDecorView(), R.id.surplusQuota_tv));
        View apply = details.findViewById(R.id.enroll_record_button);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();

        Dialog_Enroll dialog = enrollDialog();
        // The full-width brackets are stripped from the lesson count, so "（8）" becomes "8" and the
        // dialog must read "可报课节数8，消耗课时数8": the hours used equal the lessons.
        String lessons = text(details.getWindow().getDecorView(), R.id.courseCount_tv).replaceAll("[（）]", "");
        assertEquals("可报课节数" + lessons + "，消耗课时数" + lessons, text(dialog.getWindow().getDecorView(), R.id.tv_content));
        // No package chosen: the dialog says so and sends nothing.
        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择消耗课时", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        choosePackageAndConfirm(dialog);
        // The details screen finishes only after the submission succeeds, and only then are its
        // toast and result code checked.
        waitFor(details::isFinishing);
        assertEquals("提交成功，请等待园所老师进行审核", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Back on the list, the class (approved at once by the school) is reloaded as passed.
        shadowOf(electives).receiveResult(forDetails.intent, Activity.RESULT_OK, null);
        // row() runs on every poll, so each poll reads a newly built row rather than the one
        // captured earlier.
        waitFor(() -> "已通过".equals(text(row(electives, "英语启蒙"), R.id.enroll_button)));

        electives.findViewById(R.id.tv_records).performClick();
        Activity_EnrollRecord records = Robolectric.buildActivity(Activity_EnrollRecord.class,
                shadowOf(electives).getNextStartedActivity()).setup().get();
        waitFor(() -> row(records, "英语启蒙") != null);
        View record = row(records, "英语启蒙");
        // A visible review mark is expected for the passed application, against GONE for the
        // pending one in the next test.
        assertEquals(View.VISIBLE, record.findViewById(R.id.iv_state).getVisibility());
    }

    @Test
    public void electiveAppliedForFromTheListWaitsForReview() {
        Activity_ElectiveCourse electives = openElectives();
        // Applying from the row's button skips the details screen, so no result is passed back and
        // the list must update to 待审核 by itself.
        row(electives, "感统训练").findViewById(R.id.enroll_button).performClick();
        choosePackageAndConfirm(enrollDialog());
        waitFor(() -> "待审核".equals(text(row(electives, "感统训练"), R.id.enroll_button)));

        electives.findViewById(R.id.tv_records).performClick();
        Activity_EnrollRecord records = Robolectric.buildActivity(Activity_EnrollRecord.class,
                shadowOf(electives).getNextStartedActivity()).setup().get();
        waitFor(() -> row(records, "感统训练") != null);
        // in the first tab, 待审核, without a review mark
        assertEquals(View.GONE, row(records, "感统训练").findViewById(R.id.iv_state).getVisibility());
    }
}
