/*
 * Tests linking a newly added child to a school with a member code, once read from a QR code and
 * once typed into the code-entry page. Both start from linkPageOfNewChild, which uses HomeTest
 * helpers to add 小红, refresh and switch to her. Then openScannerAsMother goes through the relation
 * dialog and captures the scanner's Intent-for-result. Success is judged by the toast and by
 * waitForMemberPageOfHong, which expects her page to show the member layout with her course
 * packages.
 */
package com.zaldanor.qinziparent.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.myself.Activity_Capture;
import com.zaldanor.qinziparent.fragment.HomeTest;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindSchoolTest extends AppTestBase {

    /** The parent adds 小红, who has no school yet, and opens her "link a school" page. */
    private static MainFragment linkPageOfNewChild() {
        MainFragment main = loginAsParent();
        // The first child's lessons must be loaded before another child is added.
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        HomeTest.addChild(main, "小红");
        HomeTest.pull(main);
        // The arrow becomes visible once the refreshed page is in, and only then is the new child
        // switched to.
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
        HomeTest.switchTo(main, "小红");
        // The no-relation view shows the selected child has no school yet.
        waitFor(() -> main.findViewById(R.id.xrv_norelation).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Picks the relation to the child, which opens the scanner for the member code. */
    private static ShadowActivity.IntentForResult openScannerAsMother(MainFragment main) {
        main.findViewById(R.id.ll_guanlianschool).performClick();
        Dialog relation = ShadowDialog.getLatestDialog();
        // Confirming before any relation is chosen only gives a toast, and the dialog stays open.
        relation.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择与宝宝的关系", ShadowToast.getTextOfLatestToast());
        relation.findViewById(R.id.rl_check).performClick();
        relation.findViewById(R.id.btn_suresure).performClick();
        relation.findViewById(R.id.btn_sure).performClick();
        // The scanner is started asynchronously after confirming, so it is peeked at until present
        // and only then consumed.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        // This scanner gets code 1, while the home page's scan button sends 4 (see CheckInTest).
        assertEquals(1, scanner.intent.getIntExtra("code", 0));
        return scanner;
    }

    private static void waitForMemberPageOfHong(MainFragment main) {
        // This exact package count text shows the child's member data has loaded.
        waitFor(() -> "2个课时包".equals(((TextView) main.findViewById(R.id.tv_count_course)).getText().toString()));
        assertEquals("小红", ((TextView) main.findViewById(R.id.tv_baby)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.xrefreshview).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_discovery).getVisibility());
    }

    @Test
    public void scannedMemberCodeLinksTheChildWhosePageBecomesTheMemberPage() throws Exception {
        MainFragment main = linkPageOfNewChild();
        ShadowActivity.IntentForResult scanner = openScannerAsMother(main);
        // scan() grants the camera, builds the scanner from this Intent and shows it one QR frame.
        Activity_Capture capture = CheckInTest.scan(scanner.intent, "QZ1002");
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The scanner's result is handed to main with the request's Intent, so it reaches the
        // pending request.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        waitFor(() -> "关联园所成功!".equals(ShadowToast.getTextOfLatestToast()));
        waitForMemberPageOfHong(main);
    }

    @Test
    public void typedMemberCodeLinksTheChild() {
        MainFragment main = linkPageOfNewChild();
        ShadowActivity.IntentForResult scanner = openScannerAsMother(main);
        Activity_Capture capture = Robolectric.buildActivity(Activity_Capture.class, scanner.intent).setup().get();
        // The typing button finishes the scanner at once and starts the code-entry page.
        capture.findViewById(R.id.capture_input).performClick();
        assertTrue(capture.isFinishing());
        Activity_BindSchool typing = Robolectric.buildActivity(Activity_BindSchool.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();

        EditText code = typing.findViewById(R.id.edt_code);
        // An empty code is refused locally with a toast.
        typing.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入园所提供的会员码", ShadowToast.getTextOfLatestToast());
        code.setText("QZ9999");
        typing.findViewById(R.id.tv_sure).performClick();
        // An unknown code goes to the server, whose refusal is awaited as a toast.
        waitFor(() -> "无效的会员码".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("QZ1002");
        typing.findViewById(R.id.tv_sure).performClick();
        // A valid code finishes the entry page, and the member page is then expected on main.
        waitFor(typing::isFinishing);
        assertEquals("关联园所成功!", ShadowToast.getTextOfLatestToast());
        waitForMemberPageOfHong(main);
    }
}
