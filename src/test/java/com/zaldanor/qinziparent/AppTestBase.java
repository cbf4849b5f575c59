package com.zaldanor.qinziparent;

import android.os.Looper;

import com.zaldanor.qinziparent.util.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.fail;

/**
 * Shared set-up of the app's tests: the back-end replacement from stubs/server runs in this JVM,
 * and the app is pointed at it through its own host setting, Utils.switchHostPath.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = BackendServer.start();
        }
        // SharedPerUtil keeps the preferences of the first Application it saw; each test has a new one.
        ReflectionHelpers.setStaticField(com.zaldanor.qinziparent.util.SharedPerUtil.class, "instance", null);
        Utils.switchHostPath(server.getApiPath(), server.getH5Path(), server.getH5Path(), server.getFamilyApiPath());
    }

    /** Runs the main looper, where the HTTP replies arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
