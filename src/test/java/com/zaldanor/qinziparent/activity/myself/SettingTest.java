/*
 * Robolectric tests of the settings screen reached from the Me tab cover the push and
 * do-not-disturb switches stored through SharedPerUtil, the cache size and its clearing, the
 * prompt shown when notifications are disabled, the agreement pages, and logout. openFromMeTab
 * empties the main screen's queue of started intents before tapping a row, so the intent it
 * returns comes from that tap. sessions reads the fake server's session map so logout can also be
 * checked on the server side.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /** Opens a row of the Me tab and returns the screen it starts. */
    static Intent openFromMeTab(MainFragment main, int rowId) {
        ShadowActivity shadow = shadowOf(main);
        // getNextStartedActivity returns the oldest queued start, so the queue must be empty
        // before the tap or an earlier start would be returned.
        while (shadow.getNextStartedActivity() != null) {
            // drop what the main screen started itself
        }
        main.findViewById(R.id.tv_myself).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(rowId).performClick();
        // This is null if the row started nothing.
        return shadow.getNextStartedActivity();
    }

    /** The server's logged-in sessions, loginToken to account id. */
    static Map<String, String> sessions() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "sessions");
    }

    static Activity_Setting openSettings(MainFragment main) {
        Intent intent = openFromMeTab(main, R.id.rl_setting);
        // The intent is checked to be for Activity_Setting and is then passed on, so the screen
        // opens as if the Me tab had started it.
        assertEquals(Activity_Setting.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Setting.class, intent).setup().get();
    }

    @Test
    public void meTabSettingsSwitchPushAndDoNotDisturb() {
        Activity_Setting setting = openSettings(loginAsParent());
        assertEquals(PARENT_PHONE, ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());
        View pushOn = setting.findViewById(R.id.iv_switch_open_notification);
        View pushOff = setting.findViewById(R.id.iv_switch_close_notification);
        View quietOn = setting.findViewById(R.id.iv_switch_open_sound);
        View quietOff = setting.findViewById(R.id.iv_switch_close_sound);
        assertEquals(View.VISIBLE, pushOn.getVisibility());
        assertEquals(View.VISIBLE, quietOn.getVisibility());

        // Tapping the visible on-switch turns do-not-disturb off.
        quietOn.performClick();
        assertFalse(SharedPerUtil.getInstanse().isPushNoDisturb());
        // Turning push off shows its off-switch once the looper has run.
        pushOn.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SharedPerUtil.getInstanse().isPushEnable());
        assertEquals(View.VISIBLE, pushOff.getVisibility());
        // with push off, do-not-disturb cannot be turned on
        quietOff.performClick();
        assertFalse(SharedPerUtil.getInstanse().isPushNoDisturb());
        assertEquals(View.VISIBLE, quietOff.getVisibility());

        // Push has to be back on before the do-not-disturb tap can take effect.
        pushOff.performClick();
        quietOff.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SharedPerUtil.getInstanse().isPushEnable());
        assertTrue(SharedPerUtil.getInstanse().isPushNoDisturb());
        assertEquals(View.VISIBLE, quietOn.getVisibility());

        // the choices are read back when the screen opens again
        Activity_Setting again = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        // A fresh screen with no intent can only show both switches on by reading the saved
        // choices.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_open_notification).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_open_sound).getVisibility());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file sits in a subfolder of the cache dir, so the shown size must include nested
        // folders; 3 × 1024 × 1024 bytes reads as "3.00MB".
        File cached = new File(app.getCacheDir(), "img/page.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        TextView size = setting.findViewById(R.id.tv_cache);
        assertEquals("3.00MB", size.getText().toString());

        setting.findViewById(R.id.ll_clear_cache).performClick();
        assertFalse(cached.exists());
        // After clearing, the size reads "0k" and the file is gone.
        assertEquals("0k", size.getText().toString());
        assertEquals("已清空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsOffPromptOpensAppDetails() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, the prompt must already be showing right after setup.
        shadowOf(nm).setNotificationsEnabled(false);
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult details = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.intent.getAction());
        // The app-details page is opened for a result with request code 10.
        assertEquals(10, details.requestCode);

        // Notifications are turned back on before the result arrives, so the result handler finds
        // them enabled and shows its toast.
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(setting).receiveResult(details.intent, 0, null);
        assertEquals("显示通知已打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementRowsOpenTheirPages() {
        // No login is needed to check that these rows start the web page with a title.
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
        setting.findViewById(R.id.rl_privacy).performClick();
        Intent privacy = shadowOf(setting).getNextStartedActivity();
        setting.findViewById(R.id.rl_xy).performClick();
        Intent service = shadowOf(setting).getNextStartedActivity();
        assertEquals(Activity_WebView.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getBooleanExtra("showBack", false));
        assertEquals("服务协议", service.getStringExtra("title"));
    }

    @Test
    public void logoutStopsMusicAndReturnsToLogin() {
        MainFragment main = loginAsParent();
        // The token is captured before logout because logout sets it to "".
        String token = UserUtil.getLoginToken();
        Activity_Setting setting = openSettings(main);
        setting.findViewById(R.id.btn_logout).performClick();
        // Logout only goes ahead after it is confirmed in its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(setting::isFinishing);

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(Activity_multi_login.class.getName(), next.getComponent().getClassName());
        // Logout stops MusicService and finishes the main screen as well as the settings screen.
        assertEquals(MusicService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", UserUtil.getLoginToken());
        // The old token must also be gone from the server's sessions.
        assertFalse(sessions().containsKey(token));
    }
}
