/*
 * Tests both tabs of the login screen, password and SMS code, including the local input checks
 * that run before any request and the server's refusals of a wrong password or code. The class
 * also holds the static helpers that the other login tests import: codePage switches tabs,
 * assertToast clicks and reads the latest toast, nextActivity waits for a started screen, and
 * smsCode reads the code map from the inherited server object by reflection. The successful logins
 * leave a token, the user info and the saved password in the app's stores, and the tests read
 * these back.
 */
package com.zaldanor.qinziparent.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_multi_login: phone + password and phone + SMS code, with the checks made before asking the server. */
public class LoginTest extends AppTestBase {

    @Test
    public void passwordLoginOpensMainScreen() {
        // loginAsParent comes from AppTestBase and returns the main screen after a password login.
        MainFragment main = loginAsParent();
        assertNotNull(main);
        // A successful login stores a non-empty token.
        assertFalse(UserUtil.getLoginToken().isEmpty());
        assertEquals(PARENT_PHONE, UserUtil.getUserInfo().getPhoneNum());
        // The password login also saves the password locally, which the reset test relies on when
        // it checks that the login field is filled in.
        assertEquals(PARENT_PASSWORD, SharedPerUtil.getInstanse().getUserPwd());
    }

    @Test
    public void smsCodeLoginOpensMainScreen() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        // The code tab must be selected before its fields exist as a page; see codePage.
        View page = codePage(login);
        ((EditText) page.findViewById(R.id.login_edt_first)).setText(PARENT_PHONE);
        TextView getCode = page.findViewById(R.id.login_tv_getcode);
        getCode.performClick();
        // Waiting for the countdown ensures that the server has stored the code before smsCode
        // reads it.
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        ((EditText) page.findViewById(R.id.login_edt_second)).setText(smsCode(PARENT_PHONE));
        // multiLoginImg lives on the activity, not on the page: one agreement tick covers both
        // tabs.
        login.findViewById(R.id.multiLoginImg).performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainFragment.class.getName(), nextActivity(login).getComponent().getClassName());
        // On success the login screen starts MainFragment and finishes itself.
        assertTrue(login.isFinishing());
        assertEquals(PARENT_PHONE, UserUtil.getUserInfo().getPhoneNum());
        assertFalse(UserUtil.getLoginToken().isEmpty());
    }

    @Test
    public void passwordPageChecksInputAndWrongPassword() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        EditText account = login.findViewById(R.id.login_edt_first);
        EditText password = login.findViewById(R.id.login_edt_second);
        // Each step below fixes the field that failed before, so the toasts appear in the screen's
        // check order: empty account, empty password, phone format, password length, agreement.
        password.setText(PARENT_PASSWORD);
        assertToast("账号不能为空", login, R.id.btn_login);
        account.setText(PARENT_PHONE);
        password.setText("");
        assertToast("密码不能为空", login, R.id.btn_login);
        // "1380000" has seven digits, so it fails the phone-number format check.
        account.setText("1380000");
        password.setText(PARENT_PASSWORD);
        assertToast("请输入正确的手机号", login, R.id.btn_login);
        account.setText(PARENT_PHONE);
        // An 18-character password goes past the screen's maximum length.
        password.setText("qz1234567890123456");
        assertToast("您输入的密码过长", login, R.id.btn_login);
        password.setText(PARENT_PASSWORD);
        // Every field is valid now; only the unticked agreement is left to stop the login.
        assertToast("请勾选亲子园服务协议和隐私政策", login, R.id.btn_login);

        login.findViewById(R.id.multiLoginImg).performClick();
        // A well-formed password that differs from the real one, so the request reaches the server
        // and is refused there.
        password.setText("qz654321");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty user id shows that the failed login stored nothing.
        assertEquals("", UserUtil.getUserId());
    }

    @Test
    public void codePageChecksInputAndWrongCode() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        View page = codePage(login);
        // The agreement is ticked first, so only a missing phone or a missing code can produce the
        // toasts below.
        login.findViewById(R.id.multiLoginImg).performClick();
        // The get-code button checks the phone itself before it asks for a code.
        assertToast("手机号不能为空", page, R.id.login_tv_getcode);
        ((EditText) page.findViewById(R.id.login_edt_first)).setText(PARENT_PHONE);
        assertToast("请输入验证码", login, R.id.btn_login);

        ((EditText) page.findViewById(R.id.login_edt_second)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Switches to the 验证码登录 tab, as a user does, and returns its page. */
    static View codePage(Activity_multi_login login) {
        ((LinearLayout) login.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
        // Runs the tab click and the fragment transaction it queues, so the page's view exists.
        ShadowLooper.idleMainLooper();
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their "cate" argument, with 1 for the code page; a fragment
            // without arguments would throw a NullPointerException here.
            if (f.getArguments().getInt("cate") == 1) {
                return f.getView();
            }
        }
        // Reached only when no fragment has cate 1, for example if the tab click did not switch
        // pages.
        throw new AssertionError("no SMS code page");
    }

    /** Clicks the view and checks the toast that the screen's own checks show. */
    static void assertToast(String text, Object root, int viewId) {
        // root may be an Activity, or a View such as a fragment's page; any other object fails the
        // cast.
        View view = root instanceof Activity ? ((Activity) root).findViewById(viewId) : ((View) root).findViewById(viewId);
        view.performClick();
        // Toasts posted by the click appear only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the next screen the activity starts. */
    static Intent nextActivity(Activity activity) {
        // A one-element array lets the lambda store the intent, since a lambda cannot assign to a
        // local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept at the moment it is
        // non-null rather than fetched again afterwards.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The SMS code the server sent to the phone, read from its state (it runs in this JVM). */
    static String smsCode(String phone) {
        // The server's map goes from phone to the last code sent; get returns null for a phone
        // with no code requested.
        Map<String, String> codes = ReflectionHelpers.getField(serverState(), "smsCodes");
        return codes.get(phone);
    }

    static Object serverState() {
        // server is inherited from AppTestBase; its state field holds accounts, codes and other
        // data that the tests read.
        return ReflectionHelpers.getField(server, "state");
    }
}
