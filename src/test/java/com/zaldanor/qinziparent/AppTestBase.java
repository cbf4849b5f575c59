package com.zaldanor.qinziparent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.dialog.Dialog_Version;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import stubserver.BackendServer;

import static org.junit.Assert.fail;

/**
 * Shared set-up of the app's tests: the back-end replacement from stubs/server runs in this JVM, a new
 * one for each test, and the app is pointed at it through its own host setting, Utils.switchHostPath.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The parent account in stubs/server/stubserver/data.json, with one child at school 1. */
    protected static final String PARENT_PHONE = "13800000001";
    protected static final String PARENT_PASSWORD = "qz123456";

    protected static BackendServer server;

    private AsyncHttpClient client;

    @Before
    public void pointAppAtServer() throws Exception {
        // A server of each test's own, started from the starter data, so no test sees another's changes.
        server = BackendServer.start();
        // SharedPerUtil keeps the preferences of the first Application it saw; each test has a new one.
        ReflectionHelpers.setStaticField(com.zaldanor.qinziparent.util.SharedPerUtil.class, "instance", null);
        // The library runs all of a client's requests in one HttpContext: two of the app's requests
        // under way at once can take each other's connection, and one fails with "Connection has been shut down".
        // The app's client here is one that gives each request a context of its own.
        ReflectionHelpers.setStaticField(RequestService.class, "asyncHttpClient", client = new AsyncHttpClient() {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                    String contentType, ResponseHandlerInterface responseHandler, Context context) {
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        });
        Utils.switchHostPath(server.getApiPath(), server.getH5Path(), server.getH5Path(), server.getFamilyApiPath());
    }

    @After
    public void stopServer() throws InterruptedException {
        // Work of the test still under way would post its result to the main looper after Robolectric has reset it,
        // and it would run in the next test's set-up: the app's requests and image loads end before the server stops.
        Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
        end(ReflectionHelpers.<ExecutorService>getField(engine, "taskDistributor")); // it hands loads on to the two below
        end(client.getThreadPool(), ReflectionHelpers.getField(engine, "taskExecutor"), ReflectionHelpers.getField(engine, "taskExecutorForCachedImages"));
        server.stop();
    }

    private static void end(ExecutorService... pools) throws InterruptedException {
        for (ExecutorService pool : pools) {
            pool.shutdownNow();
            if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
                fail("the app's background work did not end");
            }
        }
    }

    /** Logs the parent in on the login screen, as a user does, and opens the screen it starts. */
    protected static MainFragment loginAsParent() {
        Activity_multi_login login = Robolectric.buildActivity(Activity_multi_login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_first)).setText(PARENT_PHONE);
        ((EditText) login.findViewById(R.id.login_edt_second)).setText(PARENT_PASSWORD);
        login.findViewById(R.id.multiLoginImg).performClick();
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity shadow = Shadows.shadowOf(login);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        MainFragment main = Robolectric.buildActivity(MainFragment.class, next[0]).setup().get();
        // The home page picks the current child from the server's list, and the server's newer version is
        // offered; the screens opened after that ask for the child's data and show their own dialogs on top.
        waitFor(() -> !TextUtils.isEmpty(UserUtil.getBBId()) && ShadowDialog.getLatestDialog() instanceof Dialog_Version);
        return main;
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
