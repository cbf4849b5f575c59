/*
 * Tests checking a child in to lessons from several places: the home page's lesson row, scanning a
 * school or class QR code and choosing a lesson in Dialog_Choose_Course, and the weekly timetable.
 * They also read the child's own check-in code. scan() grants the camera permission, builds
 * Activity_Capture from the Intent the screen started and fires the preview's surface callbacks.
 * show() then paints a QR code into one NV21 frame and hands it to the camera's preview callback.
 * Some tests change the server's state by reflection first, such as joining 小明 to another class
 * today so the day's lesson list has two entries.
 */
package com.zaldanor.qinziparent.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.myself.Activity_Capture;
import com.zaldanor.qinziparent.dialog.Dialog_Choose_Course;
import com.zaldanor.qinziparent.fragment.HomeTest;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.struct.ZDStruct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckInTest extends AppTestBase {

    /** Opens the scanner as the given screen starts it and shows it a QR code with the text. */
    static Activity_Capture scan(Intent started, String text) throws Exception {
        // The camera permission is granted before setup, so the scanner sees it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity_Capture capture = Robolectric.buildActivity(Activity_Capture.class, started).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // The fake surface holder never creates a surface on its own, so each registered callback
        // is called by hand to run what the scanner does then.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // show() reads the scanner's camera and preview size fields, so these must be set by the
        // time the surface callbacks return.
        show(capture, text);
        return capture;
    }

    /** Puts a QR code with the text in front of the scanner's camera: one NV21 preview frame. */
    static void show(Activity_Capture capture, String text) throws Exception {
        int width = ReflectionHelpers.getField(capture, "previewWidth");
        int height = ReflectionHelpers.getField(capture, "previewHeight");
        // The code is requested as a square of height - 80 px, leaving a white margin around it.
        // For a 480 px high preview that is 400 px.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 80, height - 80);
        // NV21 holds a full-resolution luminance plane of width*height bytes, then chroma at a
        // quarter of that twice over: 1.5 bytes per pixel. A 640x480 frame is 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 0xff makes every luminance byte white, the background of the code.
        Arrays.fill(nv21, (byte) 0xff);
        // Centres the code. For 640x480 with a 400 px code, left = 120 and top = 40.
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // A dark module sets its luminance byte, at row*width + column of the first plane,
                // to black.
                if (qr.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame goes to the scanner through the camera shadow's preview callback, as one
        // camera frame would.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static Dialog_Choose_Course lessonsDialog() {
        // The dialog appears only after the scanned code has been looked up, so it is awaited as
        // the latest and showing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Choose_Course && ShadowDialog.getLatestDialog().isShowing());
        return (Dialog_Choose_Course) ShadowDialog.getLatestDialog();
    }

    private static View lessonRow(View root, int position) {
        ListView list = root.findViewById(R.id.listview);
        // getView with no view to reuse builds a new row for that position, with whatever
        // listeners the adapter sets on it.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of the dialog's list for the lesson of the given class. */
    private static View lessonRow(Dialog dialog, String className) {
        ListView list = dialog.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by their class label, since the list order can change when lessons
            // are added.
            if (("上课班级: " + className).equals(text(row, R.id.tv_class))) return row;
        }
        throw new AssertionError("no lesson of " + className);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Gives 小明 a lesson today before his 15:00 one: he joins class 6 (10:00), in the server's own state. */
    private static void earlierLessonToday() throws Exception {
        Object state = ReflectionHelpers.getField(server, "state");
        Map<String, Object> babies = ReflectionHelpers.getField(state, "babies");
        // get() throws if the server has no child named 小明.
        Object ming = babies.values().stream().filter(b -> "小明".equals(ReflectionHelpers.getField(b, "name"))).findFirst().get();
        // joinClass is private on the state object, so it is looked up by its exact parameter
        // types and made accessible.
        Method join = state.getClass().getDeclaredMethod("joinClass", ming.getClass(),
                String.class, Class.forName("stubserver.State$MemberPackage"), LocalDate.class);
        join.setAccessible(true);
        // No member package is passed, and the join counts from today.
        join.invoke(state, ming, "6", null, LocalDate.now());
    }

    @Test
    public void lessonRowOfHomePageChecksTheChildIn() {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        View today = ((ViewGroup) main.findViewById(R.id.ll_course)).getChildAt(0);
        // The check-in button shows on the first lesson row before check-in.
        assertEquals(View.VISIBLE, today.findViewById(R.id.tv_check_in).getVisibility());

        today.findViewById(R.id.tv_check_in).performClick();
        // The check-in click first asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // The same row view updates in place once the server answers.
        waitFor(() -> "出勤".equals(text(today, R.id.tv_atte_status)));
        assertEquals(View.GONE, today.findViewById(R.id.tv_check_in).getVisibility());

        HomeTest.pull(main);
        // The pull rebuilds the rows, so a new view object shows the status comes from the server
        // and not from the old row.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_course)).getChildAt(0) != today);
        View reloaded = ((ViewGroup) main.findViewById(R.id.ll_course)).getChildAt(0);
        assertEquals("出勤", text(reloaded, R.id.tv_atte_status));
    }

    @Test
    public void scanningSchoolCodeChecksInTheChosenLessonWhichIsPrintedAndShared() throws Exception {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        earlierLessonToday(); // so the chosen lesson is not the first of the day's list
        main.findViewById(R.id.ll_saoma).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The home page's scan button starts the scanner with code 4.
        assertEquals(4, started.getIntExtra("code", 0));
        Activity_Capture capture = scan(started, "sch-1");

        Dialog_Choose_Course lessons = lessonsDialog();
        // With two lessons today, the wanted lesson is picked by class rather than by position.
        View rainbow = lessonRow(lessons, "彩虹班");
        rainbow.findViewById(R.id.parent_ll).performClick();
        lessons.findViewById(R.id.btn_sure).performClick();
        // Confirming the choice checks in and finishes the scanner.
        waitFor(capture::isFinishing);

        Intent done = shadowOf(capture).getNextStartedActivity();
        Activity_CheckIn_Success success = Robolectric.buildActivity(Activity_CheckIn_Success.class, done).setup().get();
        // The success page has no single list root, so its decor view is searched for the list of
        // lessons.
        assertEquals("上课班级: 彩虹班", text(lessonRow(success.getWindow().getDecorView(), 0), R.id.tv_class));
        success.findViewById(R.id.btn_print).performClick();
        waitFor(success::isFinishing);
        // The toast counts the prints made of this check-in.
        assertEquals("已发送到园所打印机，第1次打印", ShadowToast.getTextOfLatestToast());

        // Printing finished the first success page, so a second one is built from the same Intent
        // to test sharing.
        Activity_CheckIn_Success again = Robolectric.buildActivity(Activity_CheckIn_Success.class, done).setup().get();
        again.findViewById(R.id.btn_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        waitFor(again::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLessonNoLongerChosenIsNotCheckedIn() throws Exception {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        main.findViewById(R.id.ll_saoma).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity_Capture capture = scan(started, "cla-2");
        Dialog_Choose_Course lessons = lessonsDialog();
        View row = lessonRow(lessons, "彩虹班");
        // The second click deselects the row, so the confirm finds nothing chosen.
        row.findViewById(R.id.parent_ll).performClick();
        row.findViewById(R.id.parent_ll).performClick();
        lessons.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择需要签到的课程!", ShadowToast.getTextOfLatestToast());

        // A row is chosen again, yet cancelling finishes the scanner.
        row.findViewById(R.id.parent_ll).performClick();
        lessons.findViewById(R.id.btn_cancle).performClick();
        assertTrue(capture.isFinishing());

        // The same start Intent is scanned again with a new scanner.
        Activity_Capture second = scan(started, "cla-2");
        Dialog_Choose_Course again = lessonsDialog();
        // Nothing carries over from the cancelled dialog: confirming without a choice is refused
        // and the scanner stays open.
        again.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择需要签到的课程!", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void afterARefusedLessonAnotherScanChecksInAnother() throws Exception {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        earlierLessonToday();
        main.findViewById(R.id.ll_saoma).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity_Capture capture = scan(started, "sch-1");
        Dialog_Choose_Course lessons = lessonsDialog();
        View sprout = lessonRow(lessons, "萌芽班");
        sprout.findViewById(R.id.parent_ll).performClick();
        lessons.findViewById(R.id.btn_sure).performClick();
        // The server refuses this lesson, and its message comes as a toast.
        waitFor(() -> "该课程不支持家长签到".equals(ShadowToast.getTextOfLatestToast()));
        // The confirm button is enabled again after the refusal, which shows the request has
        // ended.
        waitFor(() -> lessons.findViewById(R.id.btn_sure).isEnabled());
        lessons.findViewById(R.id.root1).performClick();
        ShadowLooper.idleMainLooper();

        // The refusal leaves the scanner open, so a new frame reaches the same activity and opens
        // a new dialog.
        show(capture, "sch-1");
        Dialog_Choose_Course again = lessonsDialog();
        View rainbow = lessonRow(again, "彩虹班");
        rainbow.findViewById(R.id.parent_ll).performClick();
        // Choosing a lesson in the new dialog leaves confirm enabled.
        assertTrue(again.findViewById(R.id.btn_sure).isEnabled());
        again.findViewById(R.id.btn_sure).performClick();
        waitFor(capture::isFinishing);
        // The accepted check-in leads from the scanner to the success page.
        assertEquals(Activity_CheckIn_Success.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysLessonOfTheWeeklyTimetableOffersCheckIn() {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        main.findViewById(R.id.ll_icon1).performClick();
        Activity_MyCourse_New week = Robolectric.buildActivity(Activity_MyCourse_New.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The timetable's day list is read by reflection; its titles are ISO dates, which is what
        // LocalDate.toString gives.
        List<ZDStruct.Coursetitle> days = ReflectionHelpers.getField(week, "coursetitlesCurrent");
        String today = LocalDate.now().toString();
        waitFor(() -> days.stream().anyMatch(d -> today.equals(d.title)));
        int group = 0;
        while (!today.equals(days.get(group).title)) group++;
        ExpandableListView list = ReflectionHelpers.getField(week, "eListviewCurrent");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Builds the view of today's last lesson from the adapter rather than from the screen.
        View lesson = adapter.getChildView(group, adapter.getChildrenCount(group) - 1, true, null, list);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.tv_check_in).getVisibility());
        lesson.findViewById(R.id.tv_check_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // After check-in, the lesson object in the button's tag has attendenceStatus "1".
        waitFor(() -> "1".equals(ReflectionHelpers.getField(lesson.findViewById(R.id.tv_check_in).getTag(), "attendenceStatus")));

        // the home page's row still offers it: the server refuses, the loading dialog goes and the
        // row can be tried again
        View homeRow = ((ViewGroup) main.findViewById(R.id.ll_course)).getChildAt(0);
        homeRow.findViewById(R.id.tv_check_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "该课程已考勤".equals(ShadowToast.getTextOfLatestToast()));
        // main's loading dialog is read by reflection and must be closed after the refusal.
        assertFalse(ReflectionHelpers.<Dialog>getField(main, "dialog").isShowing());
        waitFor(() -> homeRow.findViewById(R.id.tv_check_in).isEnabled());
    }

    @Test
    public void aCodeOfAnotherSchoolIsRefusedWithTheServersWord() throws Exception {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        main.findViewById(R.id.ll_saoma).performClick();
        scan(shadowOf(main).getNextStartedActivity(), "sch-2");
        // A code of another school is refused with the server's message as a toast.
        waitFor(() -> "该签到码不属于宝宝所在的园所".equals(ShadowToast.getTextOfLatestToast()));

        // a code with nothing after its "-" is refused the same way
        ShadowToast.reset();
        main.findViewById(R.id.ll_saoma).performClick();
        scan(shadowOf(main).getNextStartedActivity(), "sch-");
        waitFor(() -> "该签到码不属于宝宝所在的园所".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkInCodeHoldsTheChildsMemberCodeAndParentsPhone() throws Exception {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        main.findViewById(R.id.ll_check_in).performClick();
        Activity_CheckIn_Code code = Robolectric.buildActivity(Activity_CheckIn_Code.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("小明", text(code.getWindow().getDecorView(), R.id.tv_baby_name));
        // Reads the code image's pixels as ARGB ints, which RGBLuminanceSource turns into
        // luminance for zxing to decode.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_baby_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The text is the stu prefix, the child's member code and the parent's phone, joined by
        // "-".
        assertEquals("stu-QZ1001-13800000001", read);
    }
}
