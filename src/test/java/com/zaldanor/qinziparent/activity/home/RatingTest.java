/*
 * Tests rating finished lessons from three places: the comment dialog on the lesson records, the
 * evaluate screen that opens when rating is forced, and the home page's prompt after linking a
 * second child. stars() moves a RatingBar with D-pad key events as a user would. The records
 * helpers pick the finished-lessons page as the first page whose first row is not "未考勤", and build
 * rows through the adapter's getChildView so they read current data. The second test relies on the
 * records screen keeping data loaded before the lesson was rated elsewhere; the third rates every
 * owed lesson until the evaluate screen finishes with RESULT_OK.
 */
package com.zaldanor.qinziparent.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Comment;
import com.zaldanor.qinziparent.dialog.Dialog_ToEvaluate;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.SharedPerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingTest extends AppTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Moves the rating bar by n stars (less with n below 0) as a user does, with the arrow keys. */
    private static void stars(RatingBar bar, int n) {
        // A positive n presses right and any other n presses left, while n = 0 sends no key at
        // all.
        int key = n > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(n); i++) {
            // onKeyDown is called directly on the bar, so no focus or window is needed.
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /** Opens the lesson records as the timetable's list button does, and waits for the finished lessons. */
    private static Activity_MyCourse_Record openRecords(Intent intent) {
        Activity_MyCourse_Record records = Robolectric.buildActivity(Activity_MyCourse_Record.class, intent).setup().get();
        ViewPager pager = records.findViewById(R.id.pvr_user_pager);
        // Besides both pages having lessons, the wait requires the praise and complaint
        // dictionaries in SharedPerUtil to be filled, since the dialog's labels are drawn from
        // them.
        waitFor(() -> lessons(pager, 0) > 0 && lessons(pager, 1) > 0
                && !SharedPerUtil.getInstanse().getCommentBad().isEmpty() && !SharedPerUtil.getInstanse().getCommentPraise().isEmpty());
        return records;
    }

    private static int lessons(ViewPager pager, int page) {
        // The page is taken by child index, so it depends on the pager having attached that page.
        ExpandableListView list = pager.getChildAt(page).findViewById(R.id.expandablelistview);
        return list.getExpandableListAdapter().getGroupCount();
    }

    /** The list of the first tab, 已结课程: the page whose rows are settled (no "未考勤"). */
    private static ExpandableListView finishedLessons(Activity_MyCourse_Record records) {
        ViewPager pager = records.findViewById(R.id.pvr_user_pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ExpandableListView list = pager.getChildAt(p).findViewById(R.id.expandablelistview);
            ExpandableListAdapter a = list.getExpandableListAdapter();
            // Only the first child of the first group is checked: a page counts as finished when
            // that row's attendance is anything but "未考勤".
            if (a.getGroupCount() > 0 && !text(a.getChildView(0, 0, true, null, list), R.id.tv_atte_status).equals("未考勤")) {
                return list;
            }
        }
        // When no page matches, for example when every list is empty, page 0 is used.
        return pager.getChildAt(0).findViewById(R.id.expandablelistview);
    }

    /** The newest finished lesson's row: yesterday's 彩虹班 lesson. */
    private static View newestLesson(Activity_MyCourse_Record records) {
        ExpandableListView list = finishedLessons(records);
        return list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
    }

    private static int rowCount(Activity_MyCourse_Record records) {
        ExpandableListAdapter a = finishedLessons(records).getExpandableListAdapter();
        int n = 0;
        // Rows are summed over all groups, so groups of 2 and 3 lessons give 5.
        for (int g = 0; g < a.getGroupCount(); g++) n += a.getChildrenCount(g);
        return n;
    }

    private static Dialog_Comment commentDialog() {
        // Both checks are needed, so that an older Dialog_Comment that has already closed does not
        // satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Comment && ShadowDialog.getLatestDialog().isShowing());
        return (Dialog_Comment) ShadowDialog.getLatestDialog();
    }

    @Test
    public void finishedLessonIsRatedWithLabelAndRemarkThenShown() {
        loginAsParent();
        Activity_MyCourse_Record records = openRecords(new Intent());
        View row = newestLesson(records);
        assertEquals("创意美术", text(row, R.id.tv_type));
        assertEquals("出勤", text(row, R.id.tv_atte_status));
        assertEquals("评价", text(row, R.id.tv_finished));

        row.findViewById(R.id.tv_finished).performClick();
        Dialog_Comment dialog = commentDialog();
        // No star yet: the dialog asks for one.
        dialog.findViewById(R.id.enroll_button).performClick();
        assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());

        // Four stars offer the praises of the dictionary, two stars its complaints.
        stars(dialog.findViewById(R.id.ratingBar), 4);
        assertEquals("比较满意", text(dialog.getWindow().getDecorView(), R.id.tv_label));
        GridView labels = dialog.findViewById(R.id.gridview);
        // Four stars offer five praise labels, while two stars, reached by going back two, offer
        // four complaints, of which index 2 is 环境嘈杂.
        assertEquals(5, labels.getAdapter().getCount());
        assertEquals("老师很耐心", text(labels.getAdapter().getView(0, null, labels), R.id.tv_label));
        stars(dialog.findViewById(R.id.ratingBar), -2);
        assertEquals("不满意", text(dialog.getWindow().getDecorView(), R.id.tv_label));
        assertEquals(4, labels.getAdapter().getCount());
        View label = labels.getAdapter().getView(2, null, labels);
        assertEquals("环境嘈杂", text(label, R.id.tv_label));
        labels.performItemClick(label, 2, 2);
        ((EditText) dialog.findViewById(R.id.comment_et)).setText("教室外面太吵");
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.enroll_button).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The row is rebuilt from the adapter, so 已评价 shows that the list data changed after the
        // submission.
        assertEquals("已评价", text(newestLesson(records), R.id.tv_finished));

        // The rated lesson shows its rating as the server keeps it.
        newestLesson(records).findViewById(R.id.tv_finished).performClick();
        Dialog_Comment shown = commentDialog();
        View view = shown.getWindow().getDecorView();
        assertEquals("不满意", text(view, R.id.tv_label));
        // Four stars minus two leaves 2, and the cast drops any fraction from the float rating.
        assertEquals(2, (int) ((RatingBar) shown.findViewById(R.id.ratingBar)).getRating());
        assertEquals("“教室外面太吵”", text(view, R.id.comment_tv));
        GridView shownLabels = shown.findViewById(R.id.gridview);
        assertEquals(1, shownLabels.getAdapter().getCount());
        assertEquals("环境嘈杂", text(shownLabels.getAdapter().getView(0, null, shownLabels), R.id.tv_label));
        // The rated lesson opens read-only, without a submit button.
        assertEquals(View.GONE, shown.findViewById(R.id.enroll_button).getVisibility());
    }

    /** Rates the first lesson of the list of lessons still to rate. */
    private static void rateFirst(Activity_CoursesEvaluate evaluate, int starCount) {
        RecyclerView list = evaluate.findViewById(R.id.recyclerview);
        // The first attached item of the RecyclerView is the one rated, so repeated calls rate the
        // list's current head.
        waitFor(() -> list.getChildCount() > 0);
        View item = list.getChildAt(0);
        stars(item.findViewById(R.id.ratingBar), starCount);
        item.findViewById(R.id.enroll_button).performClick();
    }

    @Test
    public void lessonRatedOnTheRatingScreenIsNotRatedTwiceFromTheRecords() {
        loginAsParent();
        // With forceEvaluate set, the records screen starts Activity_CoursesEvaluate for a result,
        // which is checked next.
        Activity_MyCourse_Record records = openRecords(new Intent().putExtra("forceEvaluate", true));
        ShadowActivity.IntentForResult forRating = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(Activity_CoursesEvaluate.class.getName(), forRating.intent.getComponent().getClassName());
        Activity_CoursesEvaluate evaluate = Robolectric.buildActivity(Activity_CoursesEvaluate.class, forRating.intent).setup().get();
        TextView left = evaluate.findViewById(R.id.unread_count_tv);
        waitFor(() -> !left.getText().toString().equals("0")); // the layout's text until the list comes
        int owed = Integer.parseInt(left.getText().toString());
        rateFirst(evaluate, 5);
        // The owed count must drop by exactly one, for example from 5 to 4.
        waitFor(() -> left.getText().toString().equals(String.valueOf(owed - 1)));
        // Leaving with back sends no result, so the records screen keeps the rows it loaded before
        // the rating.
        evaluate.onBackPressed();

        // The records were loaded before: the lesson just rated still offers "评价", and the server refuses it.
        int rows = rowCount(records);
        View stale = newestLesson(records);
        assertEquals("评价", text(stale, R.id.tv_finished));
        stale.findViewById(R.id.tv_finished).performClick();
        Dialog_Comment dialog = commentDialog();
        stars(dialog.findViewById(R.id.ratingBar), 4);
        dialog.findViewById(R.id.enroll_button).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("该课程已评价", ShadowToast.getTextOfLatestToast());
        // The server says it is rated already: the stale row leaves the list.
        assertEquals(rows - 1, rowCount(records));
    }

    @Test
    public void homePageAsksToRateAndEveryOwedLessonIsRated() {
        MainFragment main = loginAsParent();
        // Link 小刚 of 中关村校区, whose school asks for ratings, by typing his member code.
        Activity_BindSchool bind = Robolectric.buildActivity(Activity_BindSchool.class,
                new Intent().putExtra("relation", "1")).setup().get();
        ((EditText) bind.findViewById(R.id.edt_code)).setText("QZ2001");
        bind.findViewById(R.id.tv_sure).performClick();
        // The link screen finishes once the member code is accepted.
        waitFor(bind::isFinishing);

        // Switch the home page to him through the name's list.
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_choosebaby).performClick();
        // The child picker is a PopupWindow, found through the application's shadow.
        PopupWindow babies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = babies.getContentView().findViewById(R.id.ll_container);
        View xiaogang = null;
        // If several rows read 小刚, the last one is chosen, and the assertion fails if there is
        // none.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tv_name).equals("小刚")) xiaogang = rows.getChildAt(i);
        }
        assertNotNull(xiaogang);
        xiaogang.findViewById(R.id.iv_head).performClick();

        // The rating prompt is expected once the home page shows a child whose school asks for
        // ratings.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_ToEvaluate);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_evaluate_course).performClick();
        // A one-element array lets the lambda keep the intent it found, because
        // getNextStartedActivity removes the intent from Robolectric's queue and a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent toTimetable = started[0];
        assertEquals(Activity_MyCourse_New.class.getName(), toTimetable.getComponent().getClassName());
        Activity_MyCourse_New timetable = Robolectric.buildActivity(Activity_MyCourse_New.class, toTimetable).setup().get();
        ShadowActivity.IntentForResult forRating = shadowOf(timetable).getNextStartedActivityForResult();
        assertEquals(Activity_CoursesEvaluate.class.getName(), forRating.intent.getComponent().getClassName());
        // Request code 1 is the one the timetable uses for the rating screen.
        assertEquals(1, forRating.requestCode);
        Activity_CoursesEvaluate evaluate = Robolectric.buildActivity(Activity_CoursesEvaluate.class, forRating.intent).setup().get();
        TextView left = evaluate.findViewById(R.id.unread_count_tv);
        waitFor(() -> !left.getText().toString().equals("0")); // the layout's text until the list comes
        int owed = Integer.parseInt(left.getText().toString());
        assertTrue(owed >= 7); // 萌芽班 every day of the last week, 书虫班 on Friday
        // Each pass rates the current first lesson with three stars. The copy in now is
        // effectively final for the lambda, and on the last pass the screen is expected to finish
        // instead of showing 0.
        for (int n = owed; n > 0; n--) {
            rateFirst(evaluate, 3);
            int now = n - 1;
            waitFor(() -> now == 0 ? evaluate.isFinishing() : left.getText().toString().equals(String.valueOf(now)));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
        assertTrue(shadowOf(evaluate).getResultIntent().getBooleanExtra("evaluateFinish", false));
        // Finishing the ratings also closes the home page's prompt.
        waitFor(() -> !prompt.isShowing());

        shadowOf(timetable).receiveResult(forRating.intent, Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
        // The timetable must stay open after receiving the finished result.
        assertFalse(timetable.isFinishing());
    }
}
