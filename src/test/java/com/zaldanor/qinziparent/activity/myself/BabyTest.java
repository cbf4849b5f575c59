/*
 * Tests the children screens of the Me tab: the list of 我的宝贝, adding a child, linking a child to a
 * school by a scanned or typed member code, deleting a child and editing a child's details.
 * Expected results are read from the server state: babies lists the starter parent's children
 * through its babiesOf method, and baby finds one of them by name. Many of the steps are real
 * touch sequences: taps and swipes on the list rows and taps on the relationship wheel, each
 * followed by idling the main looper for layout and animation. The helpers open, pickInWheels,
 * pickPhoto, pullDown, started, starter, state, text, upload and withText are imported from
 * ProfileTest.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.home.Activity_BindSchool;
import com.zaldanor.qinziparent.activity.login.Activity_AddBaby;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.zaldanor.qinziparent.activity.myself.ProfileTest.open;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.openMeTab;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.pickInWheels;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.pickPhoto;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.pullDown;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.started;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.starter;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.state;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.text;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.upload;
import static com.zaldanor.qinziparent.activity.myself.ProfileTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My children: the list, linking to a school, deleting, a child's details, adding a child. */
public class BabyTest extends AppTestBase {

    // The server is shared by every test of the run: only the starter's own child stays.
    @Test
    public void addedChildShowsInListsAndHome() throws Exception {
        // Every test starts from a fresh login, so the current-child setting from earlier steps
        // does not carry over.
        MainFragment main = loginAsParent();
        Activity_MyBaby myBaby = openMyBaby(main);
        Activity_AddBaby add = open(myBaby, R.id.ll_yaoqing_add_info, Activity_AddBaby.class);

        // The name is checked first, then the relationship, before anything is sent.
        add.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入宝宝姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_name)).setText("豆豆");
        add.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择与宝宝的关系", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.tv_relationship).performClick();
        // One row below the default middle row of the wheel; the next line confirms that this is
        // 爸爸.
        chooseRelation(1);   // the row below 妈妈
        assertEquals("爸爸", text(add, R.id.tv_relationship));
        // ll_check_g sets the sex stored below as "2".
        add.findViewById(R.id.ll_check_g).performClick();
        add.findViewById(R.id.tv_birthday).performClick();
        // The month is passed as 6 for June, as the stored "2021-06-01" shows.
        pickInWheels(2021, 6, 1);
        // pickPhoto returns the bytes chosen, so they can be compared with what the server
        // received.
        byte[] photo = pickPhoto(add);
        add.findViewById(R.id.btn_sure).performClick();
        // The screen finishes only after the server has added the child.
        waitFor(add::isFinishing);

        // The list keeps the server's order: the existing child first, the new one after it.
        waitFor(() -> names(myBaby).equals(Arrays.asList("小明", "豆豆")));
        Object doudou = baby("豆豆");
        // 爸爸 is stored as relation "2".
        assertEquals("2", ReflectionHelpers.getField(doudou, "relation"));
        assertEquals("2", ReflectionHelpers.getField(doudou, "sex"));
        assertEquals("2021-06-01", ReflectionHelpers.getField(doudou, "birthdayDate"));
        // The avatar field names an upload; upload returns its bytes, which must match the chosen
        // photo.
        assertArrayEquals(photo, upload(ReflectionHelpers.getField(doudou, "avatar")));
        // the home page offers both children
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("小明", "豆豆"), ProfileTest.names(homeChooser(main)));
    }

    @Test
    public void childIsLinkedToSchoolByScannedCode() {
        MainFragment main = loginAsParent();
        Activity_MyBaby myBaby = openMyBaby(main);

        // An unknown code is refused with a toast, and the list is left unchanged.
        scanMemberCode(myBaby, "QZ9999");
        waitFor(() -> "无效的会员码".equals(ShadowToast.getTextOfLatestToast()));
        // QZ2002 is a member code on the server that brings in 朵朵 from school 2.
        scanMemberCode(myBaby, "QZ2002");
        waitFor(() -> names(myBaby).equals(Arrays.asList("小明", "朵朵")));
        // The success toast follows the list reload.
        assertEquals("关联园所成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ReflectionHelpers.getField(baby("朵朵"), "schoolId"));
        // the home page heard of it too
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void childIsLinkedToSchoolByTypedCode() {
        MainFragment main = loginAsParent();
        Activity_MyBaby myBaby = openMyBaby(main);
        // The scanner is built from the intent that startScan checked, so it receives the code and
        // relation extras.
        Activity_Capture capture = Robolectric.buildActivity(Activity_Capture.class, startScan(myBaby)).setup().get();
        // capture_input switches from scanning to typing the code by hand.
        Activity_BindSchool bind = open(capture, R.id.capture_input, Activity_BindSchool.class);
        ((EditText) bind.findViewById(R.id.edt_code)).setText("QZ2002");
        bind.findViewById(R.id.tv_sure).performClick();
        // Binding finishes the typing screen; the list reload below shows that the link reached
        // the children list.
        waitFor(bind::isFinishing);
        waitFor(() -> names(myBaby).equals(Arrays.asList("小明", "朵朵")));
    }

    @Test
    public void deletingTheCurrentChildMakesTheFirstOneCurrent() {
        MainFragment main = loginAsParent();
        // The link goes through the request directly, adding 小刚 without opening the scanner.
        link(main, "QZ2001");
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
        // choose 小刚 on the home page
        homeChooser(main).getChildAt(1).findViewById(R.id.iv_head).performClick();
        String xiaogang = ReflectionHelpers.getField(baby("小刚"), "id");
        assertEquals(xiaogang, SharedPerUtil.getInstanse().getBbId());

        Activity_MyBaby myBaby = openMyBaby(main);
        assertEquals(Arrays.asList("小明", "小刚"), names(myBaby));
        ListView list = myBaby.findViewById(R.id.babylist_listview);
        // Lets the list lay out, so getChildAt returns rows with real positions.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);   // laid out
        // Child 1 is the second visible row; the list is short enough that none is scrolled away.
        View row = list.getChildAt(1);
        // The swipe opens the row's hidden menu, which holds the 删除 button.
        swipeLeft(list, row);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);   // the menu slides open
        withText(row, "删除").performClick();

        // The list reloads from the server after the deletion.
        waitFor(() -> names(myBaby).equals(Arrays.asList("小明")));
        // The server no longer has 小刚.
        assertNull(baby("小刚"));
        String xiaoming = ReflectionHelpers.getField(baby("小明"), "id");
        // The deleted child was the current one, so the first remaining child, 小明, becomes
        // current.
        assertEquals(xiaoming, SharedPerUtil.getInstanse().getBbId());
        assertEquals("小明", SharedPerUtil.getInstanse().getBbName());
        // The home page shows 小明 and hides the arrow, since only one child is left.
        waitFor(() -> text(main, R.id.tv_baby).equals("小明") && main.findViewById(R.id.ivarrow).getVisibility() != View.VISIBLE);
    }

    @Test
    public void childDetailsSetOnlyWhatIsMissingAndSaveOnBack() throws Exception {
        MainFragment main = loginAsParent();
        Activity_MyBaby myBaby = openMyBaby(main);
        // a child added without sex and birthday, then a pull on the list
        BabyStruct doudou = new BabyStruct();
        // Sex "0" and an empty birthday are the unset values that the detail screen lets the user
        // fill in.
        doudou.setName("豆豆");
        doudou.setParentsId(UserUtil.getUserId());
        doudou.setAffiliationRelation("2");
        doudou.setSex("0");
        doudou.setBirthdayDate("");
        boolean[] added = new boolean[1];
        // The request reports success with what 100; the flag is set from the handler callback.
        RequestService.addbaby(main, main, doudou, new Handler(msg -> added[0] = msg.what == 100));
        waitFor(() -> added[0]);
        // The new child was added behind the list's back, so a pull reloads it.
        pullDown(myBaby.findViewById(R.id.xrefreshview));
        waitFor(() -> names(myBaby).equals(Arrays.asList("小明", "豆豆")));

        // a tap on 豆豆's avatar and name makes 豆豆 the current child, and opens nothing
        tapRow(myBaby, 1, false);
        assertEquals(ReflectionHelpers.getField(baby("豆豆"), "id"), SharedPerUtil.getInstanse().getBbId());
        // A tap on the avatar changes the current child but starts no screen.
        assertNull(Shadows.shadowOf(myBaby).getNextStartedActivity());

        // everything of 小明 is set: nothing can change, and back just closes
        Activity_BabyDetail detail = openRow(myBaby, 0);
        assertEquals("小明", ((TextView) detail.findViewById(R.id.edt_nickname)).getText().toString());
        assertEquals("妈妈", text(detail, R.id.tv_relation));
        // Each field that already has a value is disabled, so 小明 cannot be edited.
        assertFalse(detail.findViewById(R.id.edt_nickname).isEnabled());
        assertFalse(detail.findViewById(R.id.tv_relation).isEnabled());
        assertFalse(detail.findViewById(R.id.tv_birthday).isEnabled());
        assertFalse(detail.findViewById(R.id.ll_check_b).isEnabled());
        // The latest dialog is recorded so that the back press can be shown to add none.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
        // No save dialog appeared, because nothing could have changed.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // 豆豆 still lacks sex and birthday
        detail = openRow(myBaby, 1);
        // The relation is set ("2") and stays locked; only the missing sex and birthday are
        // editable.
        assertFalse(detail.findViewById(R.id.tv_relation).isEnabled());
        assertTrue(detail.findViewById(R.id.ll_check_g).isEnabled());
        assertTrue(detail.findViewById(R.id.tv_birthday).isEnabled());
        detail.findViewById(R.id.ll_check_g).performClick();
        detail.findViewById(R.id.tv_birthday).performClick();
        // Stored below as "2022-02-03".
        pickInWheels(2022, 2, 3);
        byte[] photo = pickPhoto(detail);
        // With changes made, back asks to save instead of closing.
        detail.findViewById(R.id.iv_back).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("是否保存修改的宝宝信息?", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
        sure.findViewById(R.id.btn_sure).performClick();
        Activity_BabyDetail saving = detail;
        // Saving finishes the screen after the server accepts it.
        waitFor(saving::isFinishing);

        Object saved = baby("豆豆");
        assertEquals("2", ReflectionHelpers.getField(saved, "sex"));
        assertEquals("2022-02-03", ReflectionHelpers.getField(saved, "birthdayDate"));
        // The relation set at creation is unchanged.
        assertEquals("2", ReflectionHelpers.getField(saved, "relation"));
        assertArrayEquals(photo, upload(ReflectionHelpers.getField(saved, "avatar")));
    }

    // ------------------------------------------------------------ helpers

    private static List<Object> babies() {
        // The starter parent's id selects whose children the server returns.
        String me = ReflectionHelpers.getField(starter(), "id");
        // A copy, so the result does not change when the server's own list does.
        return new ArrayList<>(ReflectionHelpers.<List<Object>>callInstanceMethod(state(), "babiesOf",
                ClassParameter.from(String.class, me)));
    }

    private static Object baby(String name) {
        // Returns null when no child has the name, which the deletion test relies on.
        for (Object b : babies()) if (name.equals(ReflectionHelpers.getField(b, "name"))) return b;
        return null;
    }

    /** Me tab, 我的宝贝: the children list once loaded. */
    private static Activity_MyBaby openMyBaby(MainFragment main) {
        openMeTab(main);
        Activity_MyBaby myBaby = open(main, R.id.rl_mybaby, Activity_MyBaby.class);
        // The list is ready when its row count matches the server's count of children.
        waitFor(() -> names(myBaby).size() == babies().size());
        return myBaby;
    }

    /** The names of the rows of the children list. */
    private static List<String> names(Activity_MyBaby myBaby) {
        ListView list = myBaby.findViewById(R.id.babylist_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for each position, so names are
            // read even from rows that are not on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** A tap on the row beside the child's avatar and name opens the details. */
    private static Activity_BabyDetail openRow(Activity_MyBaby myBaby, int position) {
        tapRow(myBaby, position, true);
        return Robolectric.buildActivity(Activity_BabyDetail.class, started(myBaby, Activity_BabyDetail.class)).setup().get();
    }

    /** A finger taps the row on its avatar, or at its right end beside the name. */
    private static void tapRow(Activity_MyBaby myBaby, int position, boolean besideName) {
        ListView list = myBaby.findViewById(R.id.babylist_listview);
        // Layout must be done before the row's top and height mean anything.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);   // laid out
        View row = list.getChildAt(position);
        // The right end, 20 pixels from the list's edge, hits the row beside the name; x 40 hits
        // the avatar at the left.
        float x = besideName ? list.getWidth() - 20 : 40;
        // The vertical middle of the row, so the touch stays inside it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and any screen it starts go through.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Opens the home page's child chooser and returns its rows. */
    private static ViewGroup homeChooser(MainFragment main) {
        main.findViewById(R.id.ll_choosebaby).performClick();
        // The chooser is a PopupWindow, found through the application's shadow as the latest one
        // shown.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.ll_container);
    }

    /** In the relationship dialog: opens the wheel, taps the row steps below the middle, confirms. */
    private static void chooseRelation(int steps) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // rl_check opens the wheel inside the dialog.
        dialog.findViewById(R.id.rl_check).performClick();
        // Gives the wheel time to lay out, so its height is known.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View wheel = dialog.findViewById(R.id.wheelview);
        if (steps > 0) {
            float rowHeight = wheel.getHeight() / 3f;   // offset 1: a row above and below the middle
            // The wheel shows three rows, so for one step a view of height 300 gives rowHeight 100
            // and y = 100 × 2 + 50 = 250, the middle of the bottom row.
            float y = rowHeight * (1 + steps) + rowHeight / 2;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
            // The wheel scrolls the tapped row to the middle; a second of idling lets that scroll
            // end.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        // btn_suresure confirms the wheel; btn_sure then confirms the dialog.
        dialog.findViewById(R.id.btn_suresure).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The scan button and a relationship (妈妈) open the scanner for a member code. */
    private static Intent startScan(Activity_MyBaby myBaby) {
        myBaby.findViewById(R.id.ll_sacn_add_info).performClick();
        // Zero steps keeps the middle row, 妈妈, which is sent as relation "1".
        chooseRelation(0);
        Intent scan = Shadows.shadowOf(myBaby).getNextStartedActivityForResult().intent;
        assertEquals(Activity_Capture.class.getName(), scan.getComponent().getClassName());
        // code 1 tells the scanner that it was opened to read a member code.
        assertEquals(1, scan.getIntExtra("code", 0));
        assertEquals("1", scan.getStringExtra("relation"));
        return scan;
    }

    /** The code the scanner read comes back. */
    private static void scanMemberCode(Activity_MyBaby myBaby, String code) {
        // The scanner's result is handed back with the code in its "result" extra, as if the code
        // had been scanned.
        Shadows.shadowOf(myBaby).receiveResult(startScan(myBaby), Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** Links a member code through the app's request, as the scan does, and tells the screens. */
    private static void link(MainFragment main, String code) {
        boolean[] done = new boolean[1];
        // Relation "1" matches the 妈妈 used by startScan; the request reports success with what
        // 1000.
        RequestService.rcodebindschool(main, main, "1", code, UserUtil.getUserId(), new Handler(msg -> done[0] = msg.what == 1000));
        waitFor(() -> done[0]);
        // The bindSchool broadcast makes the open screens reload, as they do after a scan.
        Utils.sendbroadcast(main, "bindSchool");
    }

    /** A finger drags the row to the left past half of its menu. */
    private static void swipeLeft(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts near the right end of the row.
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 pixels, 10 ms apart, carry the finger 300 pixels to the left.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        // The finger is released at the last point, 300 pixels left of the start.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
    }
}
