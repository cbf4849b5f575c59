/*
 * Drives the password-reset screen under Robolectric, opened from the login screen's 忘记密码 button,
 * through its two steps: phone number first, then SMS code and new password. The success test
 * reads the code that the server in this JVM stored, completes the reset and checks that the new
 * password is saved in SharedPerUtil. A fresh login screen then refuses the old password and opens
 * MainFragment with the new one. The second test checks that an unregistered phone keeps the
 * screen on its phone step and that a short password is refused before the screen can finish.
 */
package com.zaldanor.qinziparent.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.SharedPerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.zaldanor.qinziparent.activity.login.LoginTest.assertToast;
import static com.zaldanor.qinziparent.activity.login.LoginTest.nextActivity;
import static com.zaldanor.qinziparent.activity.login.LoginTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Activity_ForgetPsw: a new password set with an SMS code, after which it logs in and the old one does not. */
public class ForgetPswTest extends AppTestBase {

    /**
     * Nine characters, so it passes the at-least-8 rule that the second test triggers with a
     * five-character password.
     */
    private static final String NEW_PASSWORD = "qz7654321";

    /** Other tests log the starter parent in with its first password. */
    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        Activity_ForgetPsw forget = openFromLogin();
        toCodeStep(forget, PARENT_PHONE);
        TextView getCode = forget.findViewById(R.id.tv_getcode);
        getCode.performClick();
        // The countdown text, ending in 秒, appears only after the code request has come back, so
        // by then smsCode can read this phone's code from the server state.
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        ((EditText) forget.findViewById(R.id.edt_phonecode)).setText(smsCode(PARENT_PHONE));
        ((EditText) forget.findViewById(R.id.edt_psw)).setText(NEW_PASSWORD);
        forget.findViewById(R.id.btn_complete).performClick();
        // The reset completes after a server round trip, so the test waits for the screen to
        // finish instead of checking at once.
        waitFor(forget::isFinishing);
        assertEquals(NEW_PASSWORD, SharedPerUtil.getInstanse().getUserPwd());

        // A new login screen reads what the reset stored, which the next assertion relies on.
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        EditText password = login.findViewById(R.id.login_edt_second);
        // The login screen fills its password field from the stored password, so it already shows
        // the new one without any typing.
        assertEquals(NEW_PASSWORD, password.getText().toString());
        ((EditText) login.findViewById(R.id.login_edt_first)).setText(PARENT_PHONE);
        password.setText(PARENT_PASSWORD);
        // multiLoginImg is the agreement tick; without it the login button only shows the 请勾选
        // toast and never asks the server.
        login.findViewById(R.id.multiLoginImg).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started when the server refuses the old password.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same screen is reused, so the agreement stays ticked and only the password changes.
        password.setText(NEW_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainFragment.class.getName(), nextActivity(login).getComponent().getClassName());
    }

    @Test
    public void unknownPhoneAndShortPasswordAreRefused() {
        Activity_ForgetPsw forget = openFromLogin();
        ((EditText) forget.findViewById(R.id.edt_phone)).setText("13977700899");
        forget.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on its phone step after the refusal.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_phone).getVisibility());

        toCodeStep(forget, PARENT_PHONE);
        ((EditText) forget.findViewById(R.id.edt_phonecode)).setText("123456");
        ((EditText) forget.findViewById(R.id.edt_psw)).setText("qz123");
        // "qz123" has five characters, below the eight that the screen requires.
        assertToast("密码至少8位", forget, R.id.btn_complete);
        assertFalse(forget.isFinishing());
    }

    /** The login screen's 忘记密码 button opens the screen. */
    private static Activity_ForgetPsw openFromLogin() {
        // Each call builds its own login screen, so the intent read below comes only from this
        // click.
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        login.findViewById(R.id.btn_foget_passord).performClick();
        Intent intent = nextActivity(login);
        assertEquals(Activity_ForgetPsw.class.getName(), intent.getComponent().getClassName());
        // The reset screen is built from the intent that the login screen sent, so any extras it
        // carries reach the screen.
        return Robolectric.buildActivity(Activity_ForgetPsw.class, intent).setup().get();
    }

    private static void toCodeStep(Activity_ForgetPsw forget, String phone) {
        ((EditText) forget.findViewById(R.id.edt_phone)).setText(phone);
        forget.findViewById(R.id.btn_next).performClick();
        // The code step becomes visible only after the server accepts the phone, so the test waits
        // for it.
        waitFor(() -> forget.findViewById(R.id.ll_phonecode).getVisibility() == View.VISIBLE);
        // The title changes with the step; this confirms that the screen moved on and did not just
        // show a toast.
        assertEquals("设置新密码", ((TextView) forget.findViewById(R.id.tv_title)).getText().toString());
    }
}
