/*
 * Robolectric tests drive the logged-in parent's Me tab and profile editor through their real
 * views, then check both the screen and the fake server's records, which are read by reflection.
 * Each test starts from loginAsParent, taps its way into a screen, and then waits or idles the
 * main looper so posted work and server replies land before it asserts. The helpers state, starter
 * and upload reach into the server's account and uploads, while withText, names, pickInWheels,
 * pickPhoto and pullDown act on views as a user would. The dialog helpers read
 * ShadowDialog.getLatestDialog, so each one must be called right after the tap that shows its
 * dialog.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.fragment.Fragment_Myself;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Me tab's profile summary, WeChat binding, inviting family, and editing the profile. */
public class ProfileTest extends AppTestBase {

    @Test
    public void meTabShowsProfileFromServerAndRecentPlays() {
        MainFragment main = loginAsParent();
        ZhuDouDB db = ZhuDouDB.getInstance(main);
        // Four plays are stored for the current user, with ids "101" to "104" and titles 第1首 to
        // 第4首, so a strip that shows three of them proves both the limit and the order.
        for (int i = 1; i <= 4; i++) {
            ZDStruct.ParentCCStruct played = new ZDStruct.ParentCCStruct();
            played.materialId = "10" + i;
            played.title = "第" + i + "首";
            played.materialType = 1;
            played.userAccount = UserUtil.getUserId();
            db.AddParentListInfoData(played);
        }
        // The nickname is set on the server's account before the tab opens, so the text checked
        // below can only come from the server's reply.
        ReflectionHelpers.setField(starter(), "nickName", "豆豆妈妈");
        TextView nickname = openMeTab(main);
        waitFor(() -> nickname.getText().toString().equals("豆豆妈妈"));
        assertEquals("绑定微信", text(main, R.id.tv_bind_weixin));
        // the strip keeps the last three plays, newest first
        ViewGroup strip = main.findViewById(R.id.horizonscrollview_linearlayout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_horizontalScrollView).getVisibility());
        assertEquals(Arrays.asList("第4首", "第3首", "第2首"), names(strip));

        // The server copy changes again, and only a pull-to-refresh on the Me tab's own refresh
        // view can bring the new name onto the screen.
        ReflectionHelpers.setField(starter(), "nickName", "小豆的妈妈");
        pullDown(meTab(main).findViewById(R.id.xrefreshview));
        waitFor(() -> nickname.getText().toString().equals("小豆的妈妈"));
    }

    @Test
    public void bindAndUnbindWechat() {
        MainFragment main = loginAsParent();
        openMeTab(main);
        // The list is taken once as a live reference, so its size follows the server's later bind
        // and unbind without being fetched again.
        List<Object> auths = ReflectionHelpers.getField(starter(), "auths");
        main.findViewById(R.id.rl_bind_weixin).performClick();
        // The server change and the label change may land at different times, so both are waited
        // for together.
        waitFor(() -> auths.size() == 1 && text(main, R.id.tv_bind_weixin).equals("解绑微信"));
        assertEquals(1, auths.size());

        main.findViewById(R.id.rl_bind_weixin).performClick();
        waitFor(() -> auths.isEmpty() && text(main, R.id.tv_bind_weixin).equals("绑定微信"));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the loading dialog is gone
    }

    @Test
    public void inviteFamilyOpensShareBoard() {
        MainFragment main = loginAsParent();
        openMeTab(main);
        // The storage permission is granted before the tap so the share path does not stop at a
        // permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.rl_invitefamily).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(board);
        assertEquals("QQ", board.getListView().getAdapter().getItem(0).toString());
        // The first item of the board, already checked to be "QQ", is chosen, and idling the
        // looper lets the success toast be posted.
        Shadows.shadowOf(board).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedProfileIsSavedOnBack() throws Exception {
        MainFragment main = loginAsParent();
        TextView nickname = openMeTab(main);
        // open drains the started intents until it reaches Activity_MyData and then builds that
        // screen from the matching intent.
        Activity_MyData data = open(main, R.id.rl_mydata, Activity_MyData.class);
        ((EditText) data.findViewById(R.id.edt_nickname)).setText("豆豆妈妈");
        ((EditText) data.findViewById(R.id.tv_realname)).setText("李芳");
        // After this tap and the save, the server is expected to hold sex "1".
        data.findViewById(R.id.ll_check_b).performClick();
        data.findViewById(R.id.tv_birthday).performClick();
        // The year, month and day wheels are turned to 1990, 5 and 20, which the field shows as
        // "1990-05-20" with a zero-padded month.
        pickInWheels(1990, 5, 20);
        assertEquals("1990-05-20", text(data, R.id.tv_birthday));
        data.findViewById(R.id.tv_area).performClick();
        pickInWheels(1, null, 1);   // 上海市, its first city, its second county
        assertEquals("上海市 上海市 徐汇区", text(data, R.id.tv_area));
        // The returned bytes are kept so the uploaded avatar can be compared with them byte for
        // byte.
        byte[] photo = pickPhoto(data);

        // With unsaved edits, back asks whether to save instead of leaving at once.
        data.findViewById(R.id.iv_back).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("是否保存用户修改信息?", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
        sure.findViewById(R.id.btn_sure).performClick();
        // Saving goes through the server before the screen closes and before the tab shows the new
        // name, so both are waited for.
        waitFor(data::isFinishing);
        waitFor(() -> nickname.getText().toString().equals("豆豆妈妈"));

        Object me = starter();
        assertEquals("李芳", ReflectionHelpers.getField(me, "name"));
        assertEquals("1", ReflectionHelpers.getField(me, "sex"));
        assertEquals("1990-05-20", ReflectionHelpers.getField(me, "birthdayDate"));
        assertEquals("上海市", ReflectionHelpers.getField(me, "province"));
        assertEquals("徐汇区", ReflectionHelpers.getField(me, "region"));
        // The avatar field holds an address, and upload turns its last path segment into the
        // stored bytes.
        assertArrayEquals(photo, upload(ReflectionHelpers.getField(me, "avatar")));
    }

    @Test
    public void leavingTheProfileWithoutSavingChangesNothing() {
        MainFragment main = loginAsParent();
        openMeTab(main);
        Activity_MyData data = open(main, R.id.rl_mydata, Activity_MyData.class);
        // The latest dialog is kept so that an identity check below shows that back on an
        // unchanged profile opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        data.findViewById(R.id.iv_back).performClick();
        assertTrue(data.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // The server's nickname is read before the edit so the cancelled save can be compared with
        // it.
        Object nickname = ReflectionHelpers.getField(starter(), "nickName");
        data = open(main, R.id.rl_mydata, Activity_MyData.class);
        ((EditText) data.findViewById(R.id.edt_nickname)).setText("豆豆妈妈");
        data.findViewById(R.id.iv_back).performClick();
        // btn_cancle declines the save, and idling the looper lets the screen finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(data.isFinishing());
        assertEquals(nickname, ReflectionHelpers.getField(starter(), "nickName"));
    }

    // ------------------------------------------------------------ helpers (BabyTest uses them too)

    static Object state() {
        return ReflectionHelpers.getField(server, "state");
    }

    static Object starter() {
        // The parent account is looked up again by PARENT_PHONE on every call, so assertions see
        // its current fields.
        return ReflectionHelpers.callInstanceMethod(state(), "accountByPhone", ClassParameter.from(String.class, PARENT_PHONE));
    }

    /** The bytes the server keeps for one of its upload addresses. */
    static byte[] upload(String url) {
        java.util.Map<String, byte[]> uploads = ReflectionHelpers.getField(state(), "uploads");
        // Only the part after the last '/' is the key: ".../files/a.jpg" gives "a.jpg", and a
        // string with no '/' gives lastIndexOf -1, so the whole string is used; a key that was
        // never stored returns null.
        return uploads.get(url.substring(url.lastIndexOf('/') + 1));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the Me tab and returns its nickname view. */
    static TextView openMeTab(MainFragment main) {
        // Idling the looper lets the tab switch and its posted work finish before the nickname
        // view is looked up.
        main.findViewById(R.id.tv_myself).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.more_nickname);
    }

    /** The Me tab's view (Home has views with the same ids). */
    static View meTab(MainFragment main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Myself) return f.getView();
        }
        throw new AssertionError("no Me tab");
    }

    /** Clicks the view and opens the screen that click started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // The intent that the click started is passed to the new screen, and setup drives the
        // screen through its lifecycle until it is visible.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent next;
        // Started intents are consumed in order and the non-matching ones are dropped, so a second
        // call for the same screen needs a new start.
        while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** The texts of the name views in the rows of a list or strip. */
    static List<String> names(ViewGroup rows) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each child must contain a TextView with id tv_name; the texts are listed in child
            // order.
            list.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return list;
    }

    static View withText(View root, String text) {
        // The search is depth-first in child order, returns the first TextView whose text matches
        // exactly, and returns null when none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Turns the wheels of the picker dialog on screen to the values given (null: left as is) and taps 确定. */
    static void pickInWheels(Integer... values) {
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels are gathered depth-first in layout order, so values[i] goes to the i-th
        // NumberPicker found and the count of values must not exceed the count of wheels.
        collectWheels(picker.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            // A null value leaves its wheel as it is; the private setValueInternal is used because
            // the public setValue does not notify the change listener.
            if (values[i] == null) continue;
            // as a turn of the wheel lands: the value changes and the wheel tells its listener
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, values[i]), ClassParameter.from(boolean.class, true));
        }
        // The confirm button is found by its text 确定, not by an id.
        withText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    private static void collectWheels(View v, List<NumberPicker> out) {
        // A NumberPicker is collected without searching inside it, so its own child views are
        // never visited.
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the head image, chooses 相册, and returns a photo from the image picker; returns its bytes. */
    static byte[] pickPhoto(Activity screen) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_head).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView items = choose.findViewById(R.id.select_list);
        // The second item of the chooser must read 相册 for the tap on index 1 to open the album.
        assertEquals("相册", items.getAdapter().getItem(1));
        Shadows.shadowOf(items).performItemClick(1);
        // The image grid must be the next activity started for a result, because its request
        // intent is needed to deliver the reply.
        Intent grid = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), grid.getComponent().getClassName());

        // The content includes the screen's class name, so photos picked on different screens give
        // different bytes.
        byte[] bytes = ("photo of " + screen.getClass().getSimpleName()).getBytes("UTF-8");
        File file = new File(screen.getCacheDir(), "crop_head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> result = new ArrayList<>();
        result.add(item);
        // The reply is delivered as the image picker's own result, with a one-item list that
        // points at the file written above.
        Shadows.shadowOf(screen).receiveResult(grid, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, result));
        return bytes;
    }

    /** A finger pulls the view down from its top and lets go. */
    static void pullDown(View view) {
        // Every event shares down time t, and each event time is offset from it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves go from y 80 to 650 in steps of 30, which makes 20 moves after the press at y 50.
        for (int y = 80; y <= 650; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger lifts at t+700 on y 650, 600 pixels below where it pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
    }
}
