/*
 * Tests the Me tab's feedback and about-us screens and the account rows of Settings: changing the
 * phone, changing the password and deleting the account. Tests that change an account first create
 * one of their own on the server through newAccount and log in with it through loginAs, so the
 * starter parent that other tests use stays unchanged. Results are checked both on screen (toasts,
 * finishing, text) and in the server state, read by reflection. The phone change also replays the
 * modify screen's result into Settings, since Robolectric does not deliver it by itself.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.dialog.Dialog_Know;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, about us, and the account rows of Settings: phone, password, deleting the account. */
public class AccountTest extends AppTestBase {

    /**
     * Eight characters, long enough for the password rules; qz654320 below differs from it only in
     * the last digit.
     */
    private static final String NEW_PASSWORD = "qz654321";

    private static Object serverState() {
        return ReflectionHelpers.getField(server, "state");
    }

    /** An account of its own on the server, so that changing it leaves the starter parent as it is. */
    private static Object newAccount(String phone) {
        Object state = serverState();
        // The call holds the state object's monitor, so it cannot run at the same time as server
        // code that locks the same object.
        synchronized (state) {
            // Every new account gets PARENT_PASSWORD, so loginAs can log in with it.
            return ReflectionHelpers.callInstanceMethod(state, "newAccount",
                    ClassParameter.from(String.class, phone), ClassParameter.from(String.class, PARENT_PASSWORD));
        }
    }

    /** Logs in on the login screen, as loginAsParent does, with another phone. */
    private static MainFragment loginAs(String phone) {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_first)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edt_second)).setText(PARENT_PASSWORD);
        // Ticks the agreement, without which the login never reaches the server.
        login.findViewById(R.id.multiLoginImg).performClick();
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity shadow = shadowOf(login);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        // The main screen is built from the login's own intent, as a real launch would be.
        return Robolectric.buildActivity(MainFragment.class, next[0]).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent started a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void feedbackFromMeTabReachesServer() {
        MainFragment main = loginAsParent();
        // openFromMeTab is SettingTest's helper that clicks the given row of the Me tab and
        // returns the intent that row started.
        Activity_Feedback feedback = open(Activity_Feedback.class, SettingTest.openFromMeTab(main, R.id.rl_feedback));
        // The feedback screen fills its phone field with the logged-in account's number.
        assertEquals(PARENT_PHONE, ((EditText) feedback.findViewById(R.id.edt_phone)).getText().toString());

        feedback.findViewById(R.id.btn_submit).performClick();
        // An empty content is refused on the screen, so the toast is checked without waiting.
        assertEquals("请填写关于我们反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edt_feedcontent, "希望增加周末课程");
        // "12345" has five digits, so the phone check refuses it.
        type(feedback, R.id.edt_phone, "12345");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());

        // The number as edited, not the account's, goes with the feedback.
        type(feedback, R.id.edt_phone, "13900000099");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submission finishes the screen only after the server accepts it.
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // feedbacks is the server's list of received items, in order, so the last one is this
        // submission.
        List<?> received = ReflectionHelpers.getField(serverState(), "feedbacks");
        // The item's toString form is searched for both the content and the phone.
        String last = received.get(received.size() - 1).toString();
        assertTrue(last.contains("希望增加周末课程"));
        assertTrue(last.contains("13900000099"));
    }

    @Test
    public void aboutUsShowsServerTextThenKeepsIt() {
        MainFragment main = loginAsParent();
        Activity_AboutUs about = open(Activity_AboutUs.class, SettingTest.openFromMeTab(main, R.id.rl_aboutus));
        TextView text = about.findViewById(R.id.tv_describe);
        // The description arrives from the server, so the test waits for the text to appear.
        waitFor(() -> text.getText().toString().startsWith("亲子园家长端"));
        // The fetched text is also cached in SharedPerUtil.
        assertTrue(SharedPerUtil.getInstanse().getAboutUs().contains("客服电话"));
        // The version line is filled on the screen and does not depend on the server.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("版本号："));
    }

    @Test
    public void changePhoneWithSmsCode() {
        // A separate account, so changing its phone leaves PARENT_PHONE with the starter parent.
        newAccount("13911100011");
        MainFragment main = loginAs("13911100011");
        Activity_Setting setting = SettingTest.openSettings(main);
        setting.findViewById(R.id.rl_phone).performClick();
        // Settings starts the modify screen for a result; the same intent is passed back in
        // receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        Activity_Modify_Phone modify = open(Activity_Modify_Phone.class, started.intent);
        modify.findViewById(R.id.btn_modify).performClick();

        // a number that another account has is refused
        type(modify, R.id.edt_phonecode, PARENT_PHONE);
        modify.findViewById(R.id.tv_getcode).performClick();
        // A phone taken by another account is refused after a server check, shown in a
        // Dialog_Know.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Know);
        Dialog taken = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已经注册，不能更改!", ((TextView) taken.findViewById(R.id.tv_content)).getText().toString());
        taken.dismiss();

        type(modify, R.id.edt_phonecode, "13911100012");
        modify.findViewById(R.id.tv_getcode).performClick();
        // getField returns the server's own map object, so the code added after the wait is
        // visible through it.
        Map<String, String> codes = ReflectionHelpers.getField(serverState(), "smsCodes");
        // The countdown shows that the code request finished and the code is in the map.
        waitFor(() -> ((TextView) modify.findViewById(R.id.tv_getcode)).getText().toString().endsWith("秒"));
        type(modify, R.id.edt_psw, codes.get("13911100012"));
        modify.findViewById(R.id.btn_complete).performClick();
        waitFor(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Robolectric does not pass results between built activities, so the modify screen's
        // result code and intent are handed to Settings here.
        shadowOf(setting).receiveResult(started.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        // Settings shows the new phone from that result.
        assertEquals("13911100012", ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void changePasswordChecksInputThenSaves() {
        // The returned account object is kept so its password field can be read at the end.
        Object account = newAccount("13911100021");
        MainFragment main = loginAs("13911100021");
        Activity_Setting setting = SettingTest.openSettings(main);
        setting.findViewById(R.id.rl_psw).performClick();
        Activity_Modify_Psw psw = open(Activity_Modify_Psw.class, shadowOf(setting).getNextStartedActivity());

        type(psw, R.id.edt_psw_old, PARENT_PASSWORD);
        type(psw, R.id.edt_psw_new, NEW_PASSWORD);
        // The repeat differs from the new password, which the screen refuses before any request.
        type(psw, R.id.edt_psw_new_repeat, "qz654320");
        psw.findViewById(R.id.btn_logout).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        // The old password is checked by the server, so the refusal toast comes after a round
        // trip.
        type(psw, R.id.edt_psw_old, "wrong-old");
        type(psw, R.id.edt_psw_new_repeat, NEW_PASSWORD);
        psw.findViewById(R.id.btn_logout).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the server's refusal.
        assertFalse(psw.isFinishing());

        type(psw, R.id.edt_psw_old, PARENT_PASSWORD);
        psw.findViewById(R.id.btn_logout).performClick();
        waitFor(psw::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The change reached the server's account record.
        assertEquals(NEW_PASSWORD, ReflectionHelpers.getField(account, "password"));
    }

    @Test
    public void deleteAccountClosesMainScreenAndReturnsToLogin() {
        // The returned account object is kept to read its deleted flag.
        Object account = newAccount("13911100031");
        MainFragment main = loginAs("13911100031");
        Activity_Setting setting = SettingTest.openSettings(main);
        setting.findViewById(R.id.btn_delUser).performClick();
        DelUserActivity del = open(DelUserActivity.class, shadowOf(setting).getNextStartedActivity());

        // Confirming the deletion sends the request; the screen finishes once the server answers.
        del.findViewById(R.id.privacy_button_yes).performClick();
        waitFor(del::isFinishing);
        // After deletion, the app goes back to the login screen.
        assertEquals(Activity_multi_login.class.getName(),
                shadowOf(del).getNextStartedActivity().getComponent().getClassName());
        // The main screen below Settings is closed too.
        assertTrue(main.isFinishing());
        // The stored login token is cleared.
        assertEquals("", UserUtil.getLoginToken());
        // The server marks the account as deleted.
        assertTrue((Boolean) ReflectionHelpers.getField(account, "deleted"));
    }
}
