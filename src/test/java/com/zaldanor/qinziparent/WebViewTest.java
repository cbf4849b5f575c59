/*
 * Each test builds Activity_WebView from an Intent carrying a "url" extra and other extras. The X5
 * view's getView() is a platform WebView, whose Robolectric shadow records the last URL loaded,
 * the WebViewClient and WebChromeClient installed, and the object registered as "android". Tests
 * that need a logged-in parent first go through loginAsParent. Others open pages on the test
 * server directly.
 */
package com.zaldanor.qinziparent;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.database.Cursor;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page, Activity_WebView, showing its pages in the platform WebView of the X5 stand-in. */
public class WebViewTest extends AppTestBase {

    /**
     * The platform's media store, which Robolectric lacks: starting the chooser scans the camera's
     * file:// output into it (the app targets API 28), as Android does.
     */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Answers every call with the same content URI under Intent.EXTRA_STREAM, whatever method
         * is asked.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        // nothing else of the media store is used
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * setup runs the Activity through creation and resume, so the page load has already been asked
     * for when this returns.
     */
    private static Activity_WebView open(Intent intent) {
        return Robolectric.buildActivity(Activity_WebView.class, intent).setup().get();
    }

    private static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), Activity_WebView.class).putExtra("url", url);
    }

    /**
     * Reads the shadow of the platform WebView inside the X5 view, which is where loads and
     * clients are recorded.
     */
    private static ShadowWebView shownIn(Activity_WebView web) {
        com.tencent.smtt.sdk.WebView x5 = web.findViewById(R.id.webview_x5);
        return shadowOf((WebView) x5.getView());
    }

    /** What the page's script does with android.callBack(type, content). */
    private static void callBack(Activity_WebView web, int type, String content) {
        // Calls the bridge by reflection, as the page's script would. Idling the main looper lets
        // work the bridge posted there finish before the test checks it.
        ReflectionHelpers.callInstanceMethod(shownIn(web).getJavascriptInterface("android"), "callBack",
                ClassParameter.from(int.class, type), ClassParameter.from(String.class, content));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeIconOpensPageWithLoginCookies() {
        MainFragment main = loginAsParent();
        ShadowActivity shadow = shadowOf(main);
        // Drains everything the main screen started itself, so the next Intent read is the one
        // from the icon's click.
        while (shadow.getNextStartedActivity() != null) {
            // drop what the main screen started itself
        }
        main.findViewById(R.id.ll_icon5).performClick();
        Activity_WebView web = open(shadow.getNextStartedActivity());

        String url = server.getH5Path() + "#/parents/evaluate/list";
        assertEquals(url, shownIn(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.setting_title).getVisibility());
        // The cookies are read for the page's URL, and each must carry a value the login stored in
        // UserUtil.
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("loginUserId=" + UserUtil.getUserId()));
        assertTrue(cookies, cookies.contains("loginToken=" + UserUtil.getLoginToken()));
        assertTrue(cookies, cookies.contains("newMemberId=" + UserUtil.getBBId()));
        assertTrue(cookies, cookies.contains("webType=1"));
    }

    @Test
    public void titleAndBackComeFromTheExtras() {
        // With showBack set, the title bar shows, unlike the home icon's page where it is GONE.
        Activity_WebView web = open(page(server.getH5Path() + "agreement.html")
                .putExtra("showBack", true).putExtra("title", "服务协议"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.setting_title).getVisibility());
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pushOpensThePageItNames() {
        PushStruct homework = new PushStruct();
        ReflectionHelpers.setField(homework, "pushType", 15);
        // An empty url with a push struct makes the page come from the push type alone, and type
        // 15 gives the homework list.
        Activity_WebView web = open(page("").putExtra("pushBean", homework));
        assertEquals(SvrInfo.SERVER_H5_PATH + "#/teacher/homework/list?type=2", shownIn(web).getLastLoadedUrl());
    }

    @Test
    public void telLinksCallAndOtherLinksStayInThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, the tel: link ends in an ACTION_CALL Intent that the test
        // can read back.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity_WebView web = open(page(server.getH5Path() + "school.html"));
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webview_x5)).getView();

        // true means the WebView does not load the link itself. The app starts the call instead.
        assertTrue(shownIn(web).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4008001234"));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        String next = server.getH5Path() + "school.html?id=2";
        // Other links also return true, but the app loads them into the same view, so they become
        // the last loaded URL.
        assertTrue(shownIn(web).getWebViewClient().shouldOverrideUrlLoading(view, next));
        assertEquals(next, shownIn(web).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaStoreScan under the "media" authority, so the scan the chooser starts
        // gets an answer.
        Robolectric.buildContentProvider(MediaStoreScan.class).create("media");
        Activity_WebView web = open(page(server.getH5Path() + "upload.html"));
        Uri[][] chosen = new Uri[1][];
        // The WebView and chooser parameters are null here. The callback only keeps the array the
        // page would receive.
        shownIn(web).getWebChromeClient().onShowFileChooser(null, value -> chosen[0] = value, null);

        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps an ACTION_GET_CONTENT Intent.
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked file's URI comes back as the result's data and reaches the page as a
        // one-element array.
        shadowOf(web).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }

    @Test
    public void pageBridgeToastsPlaysOnMobileDataAfterPromptAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network mobile data, which is what makes playback ask before it starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Activity_WebView web = open(page(server.getH5Path() + "train/course.html"));

        callBack(web, 1, "已收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        // Type 3 first pauses the page through a javascript: URL, then shows the mobile-data
        // prompt.
        callBack(web, 3, "");
        assertEquals("javascript:pause()", shownIn(web).getLastLoadedUrl());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("当前连接为数据网络，继续播放将产生流量，是否继续播放？",
                ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        // Confirming resumes playback through javascript:play() and closes the prompt.
        prompt.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:play()", shownIn(web).getLastLoadedUrl());
        assertFalse(prompt.isShowing());

        // Type 0 finishes the Activity.
        callBack(web, 0, "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageBridgeLogOutReturnsToLogin() {
        // Logging in first gives a main screen and a login token, which type 2 then ends: it
        // starts the login screen, finishes both Activities, and leaves the stored token empty.
        MainFragment main = loginAsParent();
        Activity_WebView web = open(page(server.getH5Path() + "#/parents/evaluate/list"));
        callBack(web, 2, "");
        assertEquals(Activity_multi_login.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(web.isFinishing());
        assertEquals("", UserUtil.getLoginToken());
    }
}
