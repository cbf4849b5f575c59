/*
 * Drives Activity_Privacy in its two modes: sourceType "1" offers agree and decline, and
 * sourceType "2" shows the policy with only a back arrow. Each test opens the screen through open,
 * which waits for the policy text before any click. The tests then check the result code, the
 * privacyStatus extra and the flag stored in SharedPerUtil, and expect the extra and the flag to
 * agree.
 */
package com.zaldanor.qinziparent.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.util.SharedPerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Privacy: the policy text from the server (at the host the app was switched to), agree or decline. */
public class PrivacyTest extends AppTestBase {

    @Test
    public void policyFromServerAndAgreeReturnsConsent() {
        Activity_Privacy privacy = open("1");
        privacy.findViewById(R.id.privacy_button_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        // The default false means a missing extra fails the test, so only an explicit true passes.
        assertTrue(shadowOf(privacy).getResultIntent().getBooleanExtra("privacyStatus", false));
        assertTrue(SharedPerUtil.getInstanse().isPrivacyStatus());
    }

    @Test
    public void declineReturnsNoConsent() {
        // Consent is stored first, so the decline is seen to clear it rather than just leave a
        // default.
        SharedPerUtil.getInstanse().setPrivacyStatus(true);
        Activity_Privacy privacy = open("1");
        assertEquals(View.INVISIBLE, privacy.findViewById(R.id.iv_back).getVisibility());
        privacy.findViewById(R.id.privacy_button_no).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        // The default is true, the opposite of the expected value, so a missing extra fails.
        assertFalse(shadowOf(privacy).getResultIntent().getBooleanExtra("privacyStatus", true));
        assertFalse(SharedPerUtil.getInstanse().isPrivacyStatus());
    }

    @Test
    public void readOnlyPageHasOnlyBack() {
        Activity_Privacy privacy = open("2");
        assertEquals(View.INVISIBLE, privacy.findViewById(R.id.privacy_button_yes).getVisibility());
        assertEquals(View.INVISIBLE, privacy.findViewById(R.id.privacy_button_no).getVisibility());
        privacy.findViewById(R.id.iv_back).performClick();
        assertTrue(privacy.isFinishing());
        // Back finishes without setting a result, so the code stays RESULT_CANCELED; both buttons
        // give RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
    }

    private static Activity_Privacy open(String sourceType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Privacy.class).putExtra("sourceType", sourceType);
        Activity_Privacy privacy = Robolectric.buildActivity(Activity_Privacy.class, intent).setup().get();
        TextView text = privacy.findViewById(R.id.privacy_text);
        // The text is waited for, so the clicks only happen once a sentence from the policy is on
        // screen.
        waitFor(() -> text.getText().toString().contains("我们不会向第三方出售您的个人信息"));
        return privacy;
    }
}
