/*
 * Covers WeChat login from the login screen's icon: the identity that UMShareAPI hands over is
 * sent to the server, and the server's answer decides the next screen. For an identity bound to no
 * account, the app opens Activity_BindWeixin for result with the openid. There, a phone and SMS
 * code either bind it to an existing account and log in, or, for an unregistered phone, lead to a
 * Dialog_Sure offering registration. Registration then opens with type 2 and the same openid. The
 * tests then repeat the WeChat login to check that the server remembers the outcome.
 */
package com.zaldanor.qinziparent.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.UserUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.zaldanor.qinziparent.activity.login.LoginTest.assertToast;
import static com.zaldanor.qinziparent.activity.login.LoginTest.nextActivity;
import static com.zaldanor.qinziparent.activity.login.LoginTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login: the sign-in stand-in's identity goes to authorizeLogin; the server's answer picks the next screen. */
public class WeChatLoginTest extends AppTestBase {

    /**
     * A phone no account has, so binding it leads to the registration offer.
     */
    private static final String NEW_PHONE = "13977700811";

    /** The stand-in's WeChat identity starts (and is left) bound to no account of the server. */
    @Test
    public void unboundWeChatBindsPhoneThenLogsStraightIn() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        Activity_BindWeixin bind = openBindScreen(login);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_phone).getVisibility());
        // Fills a valid phone and code, so the empty-code check below is the only thing that
        // fails.
        enterPhoneAndCode(bind, PARENT_PHONE);
        ((EditText) bind.findViewById(R.id.edt_phonecode)).setText("");
        // The empty code is caught on the screen itself, with no request made.
        assertToast("验证码不能为空", bind, R.id.btn_complete);
        ((EditText) bind.findViewById(R.id.edt_phonecode)).setText(smsCode(PARENT_PHONE));
        bind.findViewById(R.id.btn_complete).performClick();
        // Binding to an existing phone logs in at once and starts the main screen.
        assertEquals(MainFragment.class.getName(), nextActivity(bind).getComponent().getClassName());
        assertTrue(bind.isFinishing());
        // The bind screen's success also closes the login screen behind it, through the broadcast
        // named here.
        assertTrue(login.isFinishing()); // the loginFinish broadcast
        assertEquals(PARENT_PHONE, UserUtil.getUserInfo().getPhoneNum());

        // Bound now: the next WeChat login opens the main screen at once.
        UserUtil.setUserInfo("");
        Activity_multi_login again = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        again.findViewById(R.id.iv_wechaticon).performClick();
        // With the identity bound, the server's answer leads straight to MainFragment, with no
        // bind screen.
        assertEquals(MainFragment.class.getName(), nextActivity(again).getComponent().getClassName());
        assertEquals(PARENT_PHONE, UserUtil.getUserInfo().getPhoneNum());
    }

    @Test
    public void weChatWithUnregisteredPhoneOffersRegister() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        Activity_BindWeixin bind = openBindScreen(login);
        enterPhoneAndCode(bind, NEW_PHONE);
        bind.findViewById(R.id.btn_complete).performClick();
        // Completing with an unregistered phone opens the registration offer instead of logging
        // in.
        assertRegisterOffered(bind);

        // The identity now waits for that phone to register: WeChat login offers the same, again after 取消.
        Activity_multi_login again = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        again.findViewById(R.id.iv_wechaticon).performClick();
        // Here the offer appears on the login screen itself, as soon as the WeChat login returns.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Sure && ShadowDialog.getLatestDialog().isShowing());
        // 取消 only closes the dialog; nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(R.id.iv_wechaticon).performClick();
        // A second tap gets the same offer, so cancelling did not change what the server
        // remembers.
        assertRegisterOffered(again);
    }

    private static Activity_BindWeixin openBindScreen(Activity_multi_login login) {
        // The WeChat sign-in result comes back asynchronously, so the started screen is awaited
        // below.
        login.findViewById(R.id.iv_wechaticon).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The bind screen is started for a result, so it is read from the for-result list and not
        // from nextActivity.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(Activity_BindWeixin.class.getName(), next[0].intent.getComponent().getClassName());
        // Request code 200 is the one the login screen uses for the bind screen.
        assertEquals(200, next[0].requestCode);
        assertEquals(weChatOpenid(), next[0].intent.getStringExtra("openid"));
        // Clearing the list keeps a later nextActivity on this login screen from returning the
        // bind intent.
        shadowOf(login).clearNextStartedActivities();
        return Robolectric.buildActivity(Activity_BindWeixin.class, next[0].intent).setup().get();
    }

    private static void enterPhoneAndCode(Activity_BindWeixin bind, String phone) {
        ((EditText) bind.findViewById(R.id.edt_phone)).setText(phone);
        TextView getCode = bind.findViewById(R.id.tv_getcode);
        getCode.performClick();
        // The countdown confirms that the code was sent, so smsCode finds it.
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        ((EditText) bind.findViewById(R.id.edt_phonecode)).setText(smsCode(phone));
    }

    private static void assertRegisterOffered(Activity screen) {
        // The offer needs a server round trip, so the test waits until a Dialog_Sure is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Sure && ShadowDialog.getLatestDialog().isShowing());
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("该手机号尚未注册,是否先注册?", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
        // Accepting the offer starts registration from whichever screen showed the dialog.
        sure.findViewById(R.id.btn_sure).performClick();
        Intent register = nextActivity(screen);
        assertEquals(Activity_Register.class.getName(), register.getComponent().getClassName());
        // type 2 is the registration mode that carries the WeChat openid, checked on the next
        // line; 0 is only the default when the extra is missing.
        assertEquals(2, register.getIntExtra("type", 0));
        assertEquals(weChatOpenid(), register.getStringExtra("openid"));
    }

    /** The one identity that the sign-in stand-in hands to the app. */
    private static String weChatOpenid() {
        // UMShareAPI keeps the openid in a static field, read here by reflection so the tests
        // compare against the value the app received.
        return ReflectionHelpers.getStaticField(UMShareAPI.class, "OPENID");
    }
}
