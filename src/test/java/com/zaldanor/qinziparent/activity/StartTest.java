/*
 * Walks Activity_splash through its start-up branches. It shows the AuthDialog consent prompt when
 * no consent to version "2" is stored, launches Activity_Guide for result, and then moves on to
 * Activity_multi_login or MainFragment. The splash and the guide are built separately, and
 * receiveResult replays the guide's result intent into the splash, which decides the next screen
 * from the enter extra. Each test seeds the state before building the splash: the privacy version
 * and version code in SharedPerUtil, and the user id in UserUtil.
 */
package com.zaldanor.qinziparent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.dialog.AuthDialog;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: privacy consent (AuthDialog), the intro on a first run, then login or the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunAgreesThenGoesThroughGuideToLogin() {
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        // The dialog is waited for rather than read right after setup, since it may appear only
        // after queued work.
        Dialog auth = waitForAuthDialog();
        auth.findViewById(R.id.dialogAuthAgree).performClick();
        assertFalse(auth.isShowing());
        // Agreeing stores the current policy version "2"; an older stored version, as in the next
        // test, brings the dialog back.
        assertEquals("2", SharedPerUtil.getInstanse().getPrivacyVersion());

        // The guide is started for result, so the splash learns how it was left.
        ShadowActivity.IntentForResult toGuide = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Activity_Guide.class.getName(), toGuide.intent.getComponent().getClassName());
        Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class, toGuide.intent).setup().get();
        LinearLayout dots = guide.findViewById(R.id.llayout);
        // Tapping the third dot moves the pager to index 2 and disables that dot as the current
        // marker. The other dots, such as dot 0, stay enabled for tapping.
        dots.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        guide.findViewById(R.id.gogogo).performClick();
        // The enter button returns enter=true and stores version code 1, the value
        // storedUserSkipsGuideToMainScreen seeds to skip the guide.
        assertTrue(shadowOf(guide).getResultIntent().getBooleanExtra("enter", false));
        assertEquals(1, SharedPerUtil.getInstanse().getVersionCode());

        // With enter true and no stored user, the splash opens the multi-account login and
        // finishes.
        shadowOf(splash).receiveResult(toGuide.intent, Activity.RESULT_OK, shadowOf(guide).getResultIntent());
        assertEquals(Activity_multi_login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The built-in hosts that the splash switches to get the password and token: https only.
        assertTrue(SvrInfo.LOGIN.startsWith("https://"));
    }

    @Test
    public void consentLinksOpenTheTermsAndDisagreeCloses() {
        SharedPerUtil.getInstanse().setPrivacyVersion("1"); // agreed to an older version
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        Dialog auth = waitForAuthDialog();
        TextView text = auth.findViewById(R.id.dialogAuthBottomTv);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The text holds exactly two link spans, the terms first and the privacy policy second;
        // the indices below rely on that order.
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertPage(shadowOf(splash).getNextStartedActivity(), "服务使用协议", "service-usage.html");
        links[1].onClick(text);
        assertPage(shadowOf(splash).getNextStartedActivity(), "用户隐私政策", "personal-information-privacy.html");

        auth.findViewById(R.id.dialogAuthNoAgree).performClick();
        // Declining clears the stored version to an empty string, dropping the earlier consent to
        // "1".
        assertEquals("", SharedPerUtil.getInstanse().getPrivacyVersion());
        assertTrue(splash.isFinishing());
        // A decline starts nothing; the splash just finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreedVersionSkipsConsentAndBackOnGuideCloses() {
        SharedPerUtil.getInstanse().setPrivacyVersion("2");
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        // With "2" stored no dialog is shown, so the test waits for the guide launch instead.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AuthDialog);
        ShadowActivity.IntentForResult toGuide = shadowOf(splash).getNextStartedActivityForResult();
        Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class, toGuide.intent).setup().get();
        // Leaving the guide with back returns enter=false; the default true makes a missing extra
        // fail.
        guide.onBackPressed();
        assertFalse(shadowOf(guide).getResultIntent().getBooleanExtra("enter", true));

        // Starts queued so far are cleared, so the null check below sees only what the result
        // triggers.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(toGuide.intent, Activity.RESULT_OK, shadowOf(guide).getResultIntent());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineItGoesOnOnlyWithConsentGiven() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        SharedPerUtil.getInstanse().setPrivacyVersion("2");
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        // Offline but with consent stored, the guide is started during setup itself, with no
        // waiting needed.
        assertEquals(Activity_Guide.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

        SharedPerUtil.getInstanse().setPrivacyVersion("");
        // Offline without consent, the splash finishes at once instead of showing the prompt.
        assertTrue(Robolectric.buildActivity(Activity_splash.class).setup().get().isFinishing());
    }

    @Test
    public void storedUserSkipsGuideToMainScreen() {
        SharedPerUtil.getInstanse().setPrivacyVersion("2");
        // Version code 1 together with a user id lets the splash bypass both the guide and the
        // login.
        SharedPerUtil.getInstanse().setVersionCode(1);
        UserUtil.setUserId("1");
        Activity_splash splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals(MainFragment.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static Dialog waitForAuthDialog() {
        // The latest dialog is polled until it is an AuthDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void assertPage(Intent page, String title, String urlEnd) {
        assertEquals(Activity_WebView.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        // Only the end of the url is checked, so the host part is not pinned.
        assertTrue(page.getStringExtra("url").endsWith(urlEnd));
    }
}
