/*
 * Runs the app under Robolectric by building each screen's Activity from the Intent the previous
 * screen started. Activity results are handed back by hand, and the main looper runs between steps
 * so HTTP replies and dialogs arrive. After each step, print walks that screen's view tree and
 * writes its visible texts to standard output.
 */
package com.zaldanor.qinziparent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.activity.Activity_Guide;
import com.zaldanor.qinziparent.activity.Activity_splash;
import com.zaldanor.qinziparent.dialog.AuthDialog;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the launcher Activity_splash under Robolectric, with the back-end replacement
 * running, and walks on as a user does (agree to the privacy policy, the intro, the login with the
 * parent account of the server's data), printing what each screen shows. Run it with the README's
 * start command; it is not part of the test run.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        // The privacy dialog appears only once the main looper has run, so the test waits for it
        // before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        Dialog auth = ShadowDialog.getLatestDialog();
        print("隐私政策", auth.getWindow().getDecorView());
        auth.findViewById(R.id.dialogAuthAgree).performClick();

        // The splash starts the intro for a result; the intro is built from that same Intent.
        ShadowActivity.IntentForResult guideIntent = shadowOf(splash).getNextStartedActivityForResult();
        Activity guide = Robolectric.buildActivity(Activity_Guide.class, guideIntent.intent).setup().get();
        print("引导页", guide);
        guide.findViewById(R.id.gogogo).performClick();
        // Gives the intro's result back to the splash, which the platform would do when the intro
        // finishes. This is what makes the splash go on to the login screen.
        shadowOf(splash).receiveResult(guideIntent.intent, Activity.RESULT_OK, shadowOf(guide).getResultIntent());

        // The splash switches to its built-in hosts; the login screen's own host setting points back here.
        Utils.switchHostPath(server.getApiPath(), server.getH5Path(), server.getH5Path(), server.getFamilyApiPath());
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        // The class comes from the Intent, so whichever login screen the splash chose is the one
        // built.
        Activity login = Robolectric.buildActivity(
                Class.forName(loginIntent.getComponent().getClassName()).asSubclass(Activity.class), loginIntent).setup().get();
        print("登录", login);

        ((EditText) login.findViewById(R.id.login_edt_first)).setText(PARENT_PHONE);
        ((EditText) login.findViewById(R.id.login_edt_second)).setText(PARENT_PASSWORD);
        login.findViewById(R.id.multiLoginImg).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda store the Intent it found.
        Intent[] mainIntent = new Intent[1];
        waitFor(() -> (mainIntent[0] = shadowOf(login).getNextStartedActivity()) != null);
        Activity main = Robolectric.buildActivity(MainFragment.class, mainIntent[0]).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition only tests the clock, so the main looper simply runs for three seconds and
        // replies for the main page show before it is printed.
        waitFor(() -> System.currentTimeMillis() > end);
        print("主页", main);
    }

    private static void print(String title, Activity activity) {
        print(title + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("===== " + title + " =====");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint, and any other TextView prints its text. Blank
            // results are skipped, and newlines become spaces so each text stays on one line.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                System.out.println("  " + shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
