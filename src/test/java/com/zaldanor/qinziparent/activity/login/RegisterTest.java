/*
 * Drives the registration screen opened from the login screen's 注册 button: a phone step, then an
 * SMS code step with a countdown, password rules, the agreement tick and registration. A
 * successful registration logs the new parent in at once, opening MainFragment and storing the
 * user info, token and user name. The refusal test covers an empty phone, an already registered
 * phone (a Dialog_Know, not a toast), a short password, the unticked agreement and a wrong code.
 * toCodeStep carries both tests from the phone step to the code step.
 */
package com.zaldanor.qinziparent.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Know;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zaldanor.qinziparent.activity.login.LoginTest.assertToast;
import static com.zaldanor.qinziparent.activity.login.LoginTest.nextActivity;
import static com.zaldanor.qinziparent.activity.login.LoginTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Activity_Register: phone check, SMS code with its countdown, password rules, register and the automatic login. */
public class RegisterTest extends AppTestBase {

    @Test
    public void registerWithSmsCodeLogsTheNewParentIn() {
        // A phone other than PARENT_PHONE, because a registered phone gets the Dialog_Know refusal
        // instead of the code step.
        String phone = "13977700801";
        Activity_Register register = openFromLogin();
        toCodeStep(register, phone);
        TextView getCode = register.findViewById(R.id.tv_getcode);
        getCode.performClick();
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        // While the countdown runs, the get-code button is not clickable, so no second code can be
        // asked for.
        assertFalse(getCode.isClickable());
        ((EditText) register.findViewById(R.id.edt_phonecode)).setText(smsCode(phone));
        ((EditText) register.findViewById(R.id.edt_psw)).setText("abc12345");
        // regist_img is this screen's agreement tick; without it completion stops at the 请勾选
        // toast.
        register.findViewById(R.id.regist_img).performClick();
        register.findViewById(R.id.btn_complete).performClick();

        assertEquals(MainFragment.class.getName(), nextActivity(register).getComponent().getClassName());
        // The success toast is still the latest one when the main screen starts.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        assertEquals(phone, UserUtil.getUserInfo().getPhoneNum());
        assertFalse(UserUtil.getLoginToken().isEmpty());
        // The phone is saved as the user name, as a later login would need.
        assertEquals(phone, SharedPerUtil.getInstanse().getUserName());
    }

    @Test
    public void registeredPhoneAndBadInputAreRefused() {
        Activity_Register register = openFromLogin();
        // Checked locally, before any request.
        assertToast("手机号不能为空", register, R.id.btn_next);
        ((EditText) register.findViewById(R.id.edt_phone)).setText(PARENT_PHONE);
        register.findViewById(R.id.btn_next).performClick();
        // A registered phone is reported in a dialog after a server round trip, so the test waits
        // for a Dialog_Know instead of a toast.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Know);
        Dialog known = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) known.findViewById(R.id.tv_content)).getText().toString().startsWith("您的手机号已经注册"));
        // The phone step stays visible; the screen did not move on.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_phone).getVisibility());
        // Dismissing the dialog leaves the screen free for the steps below.
        known.dismiss();

        // A second new phone, since a phone that has already reached the code step can continue
        // without registering.
        toCodeStep(register, "13977700802");
        ((EditText) register.findViewById(R.id.edt_phonecode)).setText("123456");
        ((EditText) register.findViewById(R.id.edt_psw)).setText("abc1234");
        // "abc1234" has seven characters, one short of the minimum.
        assertToast("密码至少8位", register, R.id.btn_complete);
        ((EditText) register.findViewById(R.id.edt_psw)).setText("abc12345");
        // The password now passes, so the agreement is the next check.
        assertToast("请勾选亲子园服务协议和隐私政策", register, R.id.btn_complete);
        register.findViewById(R.id.regist_img).performClick();
        register.findViewById(R.id.btn_complete).performClick();
        // "123456" is not the code the server sent (no code was asked for), so the refusal arrives
        // from the server.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration stores no user id.
        assertEquals("", UserUtil.getUserId());
    }

    /** The login screen's 注册 button opens the screen. */
    private static Activity_Register openFromLogin() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        login.findViewById(R.id.btn_regist).performClick();
        Intent intent = nextActivity(login);
        assertEquals(Activity_Register.class.getName(), intent.getComponent().getClassName());
        // Built from the login screen's intent, so its extras reach the registration screen.
        return Robolectric.buildActivity(Activity_Register.class, intent).setup().get();
    }

    private static void toCodeStep(Activity_Register register, String phone) {
        ((EditText) register.findViewById(R.id.edt_phone)).setText(phone);
        register.findViewById(R.id.btn_next).performClick();
        waitFor(() -> register.findViewById(R.id.ll_phonecode).getVisibility() == View.VISIBLE);
        // The title names the code step once the server accepts the phone.
        assertEquals("手机注册下一步", ((TextView) register.findViewById(R.id.tv_title)).getText().toString());
        // The phone step is hidden rather than kept above the code fields.
        assertEquals(View.GONE, register.findViewById(R.id.ll_phone).getVisibility());
    }
}
