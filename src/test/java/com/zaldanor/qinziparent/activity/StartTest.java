package com.zaldanor.qinziparent.activity;

import android.app.Dialog;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.dialog.AuthDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void splashAsksForPrivacyConsent() {
        Robolectric.buildActivity(Activity_splash.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
