/*
 * Hosts a Tencent X5 WebView that opens an H5 page passed in the launching intent, or one chosen
 * from a push payload, after writing the user's login cookies for that address. Page JavaScript
 * reaches native code through the "android" bridge: it can close the screen, toast, log out or ask
 * to play a course video. A Wi‑Fi state receiver and a network check pause playback on mobile data
 * until the user accepts a confirm dialog. "tel:" links and file inputs are handled natively:
 * calls after a call permission grant, and uploads through a camera-or-file chooser whose result
 * is sent back to the page's callback in onActivityResult.
 */
package com.zaldanor.qinziparent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class Activity_WebView extends BaseNoSwipeActivity implements View.OnClickListener {
    private static final String TAG = "Activity_WebView";
    private Context context;
    private final int REQUEST_CODE_CALL = 101;
    private final int REQUEST_CODE_CAMERA = 102;
    // Hash-route suffixes appended to the H5 base when a push payload picks the page; index 0 is
    // the evaluation list and index 1 the homework list.
    private String[] manageUrls = new String[]{
            "#/parents/evaluate/list",      // 0：幼儿评价
            "#/teacher/homework/list"       // 1: 作业
    };
    private Intent intent;
    private String memberId;
    private String loginUserId;
    private String schoolId;
    private String phone;
    private boolean allowMobileNetwork = false;
    private boolean showBack;
    private Dialog_Sure dialog_Sure;
    private int dialogSureType;
    private MyBroadcastReceiver broadcastReceiver;
    // Reacts to a confirm dialog's result codes: 500 starts the call permission flow and 400 does
    // nothing.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 500://TYPE_SURE
                    requestCallPermisson();
                    break;
                case 400://TYPE_CANCLE
                    break;
            }
        }
    };
    private final int mUrlStartNum = 0;

    // Acts only while the current page URL contains "train/course", so Wi‑Fi changes on other
    // pages are ignored.
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webViewX5.getUrl() != null && webViewX5.getUrl().contains("train/course")) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int wifiState = intent.getIntExtra("wifi_state", -1);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING://正在关闭
                            Utils.LogLock("qinziyuan", "WIFI_STATE_DISABLING");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED://已经关闭
                            Utils.LogLock("qinziyuan", "WIFI_STATE_DISABLED");
                            if (!allowMobileNetwork) {
                                // evaluateJavascript hands back the script's result as a string,
                                // so a playing video arrives as "true"; anything else, including
                                // empty, leaves playback alone.
                                webViewX5.evaluateJavascript("isPlayingFn()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        if (!TextUtils.isEmpty(s) && s.equals("true")) {
                                            pause();
                                            // Type 1 marks this dialog as raised by Wi‑Fi loss, so
                                            // cancelling it navigates back rather than just
                                            // closing.
                                            showDialog_Sure(1);
                                        }
                                    }
                                });

                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLING://正在开启
                            Utils.LogLock("qinziyuan", "WIFI_STATE_ENABLING");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED://已经开启
                            Utils.LogLock("qinziyuan", "WIFI_STATE_ENABLED");
                            // Playback resumes only if the mobile-data dialog is still open,
                            // meaning it was paused and not yet answered.
                            if (dialog_Sure != null && dialog_Sure.isShowing()) {
                                play();
                                dialog_Sure.dismiss();
                            }
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.LogLock("qinziyuan", "WIFI_STATE_UNKNOWN");
                            break;
                    }
                }
            }
        }
    }

    private String url;

    private ImageView iv_back;
    private TextView tv_title;
    private WebView webViewX5;
    private RelativeLayout setting_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        context = this;
        setContentView(R.layout.activity_manage_webview);

        initview();
        initInfo();

        //隐藏视频播放器中的下载和分享按钮
        if (url.contains("/train/")) {
            final View decorView = getWindow().getDecorView();
            if (null != decorView) {
                // Layout changes fire each time the player rebuilds its controls, so the matching
                // buttons are hidden again on every pass.
                decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ArrayList<View> outView = new ArrayList<>();
                        decorView.findViewsWithText(outView, "下载该视频", View.FIND_VIEWS_WITH_TEXT);
                        for (View v1 : outView) {
                            v1.setVisibility(View.GONE);
                        }

                        // The same list is reused, so this search appends to the first search's
                        // matches and both sets are hidden again.
                        decorView.findViewsWithText(outView, "分享", View.FIND_VIEWS_WITH_TEXT);
                        for (View v1 : outView) {
                            v1.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 监听wifi是开关变化的状态
        // The receiver registered here is unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);

    }


    private void initview() {

        webViewX5 = (WebView) findViewById(R.id.webview_x5);
        setting_title = (RelativeLayout) findViewById(R.id.setting_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        WebSettings webSetting = webViewX5.getSettings();
        webSetting.setJavaScriptEnabled(true);

        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setAllowFileAccess(true);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Cache, database and geolocation storage each go in their own private app directory.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

        webViewX5.getView().setClickable(true);

        // The bridge object is exposed to page scripts as window.android; see JSInterface.callBack
        // for the commands it accepts.
        webViewX5.addJavascriptInterface(new JSInterface(), "android");
        webViewX5.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.LogLock("qinziyuan", "shouldOverrideUrlLoading---url---" + url);
                // tel: 链接由原生处理，其余在当前WebView中打开
                if (url.startsWith("tel:")) {
                    // Only the "tel:" prefix is removed, so "tel:123" leaves phone as "123" for
                    // the call after permission is granted.
                    phone = url.replace("tel:", "");
                    requestCallPermisson();
                } else {

                    view.loadUrl(url);
                }
                // Returning true for every URL stops the WebView from navigating itself; non-tel
                // links were already loaded by hand just above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Utils.LogLock("qinziyuan", "onPageStarted---url---" + view.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading dialog that initInfo shows before the first load.
                dismissNetDialog();
                Utils.LogLock("qinziyuan", "onPageFinished---url---" + view.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Utils.LogLock("qinziyuan", "onReceivedError");

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses to load a page whose certificate fails, rather than going on.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
                Utils.LogLock("qinziyuan", "onReceivedSslError");
            }
        });
        webViewX5.setWebChromeClient(new WebChromeClient() {
            View myVideoView, myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onProgressChanged(WebView arg0, int arg1) {
                super.onProgressChanged(arg0, arg1);
            }

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                Utils.LogLock(TAG, "onJsConfirm: " + arg3.toString());
                return super.onJsConfirm(arg0, arg1, arg2, arg3);

            }

            @Override
            public void onHideCustomView() {

                Utils.LogLock(TAG, "onHideCustomView: ");
                // Notifies X5 that the fullscreen view is gone and drops the callback so it is not
                // called twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(myVideoView);
                    parent.addView(myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3) {
                Utils.LogLock(TAG, "onJsAlert: ");
                AlertDialog.Builder builder = new AlertDialog.Builder(arg0.getContext());
                builder.setTitle("xxx提示")
                        .setMessage(arg2)
                        .setPositiveButton("确定", null);
                // 禁止响应按back键的事件
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The result is confirmed at once, so the page's script goes on while the native
                // dialog stays up until its button is pressed.
                arg3.confirm();
                return true;
            }

            @SuppressWarnings("unused")
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType) {
                Utils.LogLock("test", "openFileChooser 1");
                requestCameraPermisson(null, uploadMsg);

            }

            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg) {


                Utils.LogLock("test", "openFileChooser 2");
                requestCameraPermisson(null, uploadMsg);
            }

            @Override
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Utils.LogLock("test", "openFileChooser 3");
                requestCameraPermisson(null, uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Utils.LogLock("test", "openFileChooser 4:" + filePathCallback.toString());

                // The array callback is given to the permission flow, and returning true tells the
                // WebView the app will answer it in onActivityResult.
                requestCameraPermisson(filePathCallback,null);
                return true;
            }
        });

    }

    // Plays on Wi‑Fi, or on mobile data only after the user has accepted; any other network type
    // does nothing, and no network at all shows a toast.
    private void playVideo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Utils.ShowToast(context, "没有可用网络");
        } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                Utils.ShowToast(context, "没有可用网络");
            } else {
                int netType = info.getType();
                switch (netType) {
                    case ConnectivityManager.TYPE_WIFI:
                        play();
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        if (allowMobileNetwork) {
                            play();
                        } else {
                            pause();
                            showDialog_Sure(0);
                        }
                        break;
                }
            }
        }
    }

    // play() and pause() call functions the page defines, so they work only on pages that define
    // them.
    private void play() {
        webViewX5.loadUrl("javascript:play()");
    }

    private void pause() {
        webViewX5.loadUrl("javascript:pause()");
    }

    // The dialog is built once and reused; each call only changes its type, and the handler reads
    // dialogSureType when a button is clicked, so the most recent type applies.
    private void showDialog_Sure(final int type) {

        if (dialog_Sure == null) {
            final String message = "已切换至数据网络，继续播放将产生流量，是否继续播放？";
            dialog_Sure = new Dialog_Sure(context, message, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 500://TYPE_SURE
                            // Acceptance lasts until back navigation leaves a course page, where
                            // onBackPressed clears it again.
                            allowMobileNetwork = true;
                            play();
                            break;
                        case 400://TYPE_CANCLE
                            if (dialogSureType == 1) {
                                webViewX5.goBack();
                            }
                            break;
                    }
                }
            });
        }
        dialogSureType = type;
        dialog_Sure.setType(type);
        if (!dialog_Sure.isShowing()) {
            dialog_Sure.show();
        }
    }

    // Must run after initview because it writes to the title views and loads into webViewX5.
    private void initInfo() {
        intent = getIntent();
        url = intent.getStringExtra("url");
        showBack = intent.getBooleanExtra("showBack", false);
        if (showBack) {
            String title = intent.getStringExtra("title");
            tv_title.setText(title);
            setting_title.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setting_title.setVisibility(View.GONE);
        }

        // A push payload overrides the intent URL; for example, type 15 with an H5 base ending in
        // "tss/api/" becomes that base without "tss/api/" plus "#/teacher/homework/list?type=2".
        PushStruct pushBean = (PushStruct) intent.getSerializableExtra("pushBean");
        if (pushBean != null) {
            int pushType = pushBean.getPushType();// 通知类别
            int statusType = pushBean.getStatusType();// 统计类别
            switch (pushType) {
                // 新作业通知
                case 15:
                    url = SvrInfo.SERVER_H5_PATH.replace("tss/api/", "") + manageUrls[1] + "?type=2";
                    break;
                // 老师提醒作业
                case 13:
                    url = SvrInfo.SERVER_H5_PATH.replace("tss/api/", "") + manageUrls[1] + "?type=1";
                    break;
                // 老师新评价通知
                case 11:
                    url = SvrInfo.SERVER_H5_PATH.replace("tss/api/", "") + manageUrls[0] + "?type=2";
                    break;
            }
            // This runs for any push payload, so any remaining "api/" is removed even when the
            // push type matched no case and the intent URL was kept.
            url = url.replace("api/", "");
        }
        loginUserId = UserUtil.getUserId();
        memberId = UserUtil.getBBId();
        schoolId = SharedPerUtil.getInstanse().getSchoolId();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Each setCookie call stores one name=value pair for the page address; token and webType
        // are only written when non-empty.
        String cookie = "loginUserId=" + loginUserId;
        cookieManager.setCookie(url, cookie);
        cookie = "newMemberId=" + memberId;
        cookieManager.setCookie(url, cookie);
        if (!TextUtils.isEmpty(UserUtil.getLoginToken())) {
            cookie = "loginToken=" + UserUtil.getLoginToken();
            cookieManager.setCookie(url, cookie);
        }
        if (!TextUtils.isEmpty(UserUtil.getWebType())) {
            cookie = "webType=" + UserUtil.getWebType();
            cookieManager.setCookie(url, cookie);
        }
        // Cookies are flushed before the load below so the first request carries them.
        CookieSyncManager.getInstance().sync();
        Utils.LogLock("qinziyuan", " url " + url);

        if (Utils.isNetworkAvailable(context)) {
            //有网络
            showNetDialog();
            webViewX5.loadUrl(url);
        }else {
            Utils.ShowToast("没有可用网络");
        }
        Utils.LogLock("qinziyuan", "x5内核：" + (webViewX5.getX5WebViewExtension() != null));
    }

    @Override
    public void onBackPressed() {
        // Goes back in history only while the page differs from the start URL; at the start URL
        // the activity finishes instead.
        if (webViewX5 != null && webViewX5.canGoBack() &&
                !webViewX5.getUrl().equals(url)
                ) {
            // Leaving a course page resets the mobile-data acceptance, so the next course asks
            // again.
            if(webViewX5.getUrl().contains("train/course")) {
                allowMobileNetwork = false;
            }
            webViewX5.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {


    }

    // Dialling happens only through the permission listener, after the call permission is granted.
    private void requestCallPermisson() {
        PermitionDialogUtil.initPermitionCallPhoneContacts(this, new PermitionDialogUtil.onPermitionDialogCallPhoneListener() {
            @Override
            public void onPermissionCallPhoneGranted() {
                phone();
            }
        });
    }

    private void phone() {
        Utils.phone(context, phone);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //这里的下一句代码是关键,当用户允许或者禁止对应的权限的时候会回调次方法
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity, and the Wi‑Fi receiver registered in
        // onCreate is released after.
        if (webViewX5 != null) {
            webViewX5.destroy();
        }
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here before onBackPressed; at the start URL it falls through to
        // super, which leads to onBackPressed finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewX5 != null && webViewX5.canGoBack()) {
            if (url.equals(webViewX5.getUrl())) {
                return super.onKeyDown(keyCode, event);
            }

            webViewX5.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent only reloads when it carries a data URI; otherwise the current page stays.
        if (intent == null || webViewX5 == null || intent.getData() == null)
            return;
        webViewX5.loadUrl(intent.getData().toString());
    }

    // Methods marked @JavascriptInterface are called from page JavaScript off the main thread, so
    // anything touching the WebView must be posted to the UI thread.
    private class JSInterface {

        //如果target大于等于API 17，则需要加上如下注解
        @JavascriptInterface
        public void callBack(int type, final String content) {
            Utils.LogLock("qinziyuan", "type：" + type + " content：" + content);
            switch (type) {
                case 0: // 返回
                    finish();
                    break;
                case 1: // 提示
                    Utils.ShowToast(context, content);
                    break;
                case 2: // 退出登录
                    Utils.loginOut(context, Activity_WebView.this);
                    break;
                case 3: // 播放视频
                    // playVideo calls the WebView and shows dialogs, so it is posted to the UI
                    // thread; the content value "auto" skips the network check and playback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(content) || !content.equals("auto")) {
                                playVideo();
                            }
                        }
                    });
                    break;
            }
        }
    }

    // Set by createCameraIntent, the camera output path and its file Uri stay on the activity so
    // onActivityResult can return the photo when the camera sends back no data.
    private String mCameraFilePath;
    Uri uri;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public ValueCallback<Uri> mUploadMessage;

    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // The callback is kept until onActivityResult answers it, which then clears it so it is
        // called only once.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType("*/*");

        // The chooser lists the camera as an extra choice beside the file picker set as its main
        // intent.
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, content);

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType("*/*");

        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, content);

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    @SuppressLint("AnonymousClassJavaLambda")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancel or missing data still calls back with null, so the page's file input is
            // released.
            Uri result =
                    intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            Utils.LogLock("test", "11");
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Utils.LogLock("test", "22");

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent
                    .getData();

            if (result != null) {
                Utils.LogLock("test", "33");
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                Utils.LogLock("test", "44");
                // When the camera wrote to EXTRA_OUTPUT and returned no data, an OK result sends
                // the photo Uri made in createCameraIntent; a cancel sends null.
                mUploadMessageForAndroid5.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{uri} : null);
            }
            mUploadMessageForAndroid5 = null;
        } else if (requestCode == REQUEST_CODE_CALL) {
            // After coming back from settings, the call permission is checked again and the call
            // is made only if it is now granted.
            if (PermissionUtils.onCheckPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                phone();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (PermissionUtils.onCheckPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && PermissionUtils.onCheckPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ) {
                // Retries with the callbacks saved on the activity, so it needs both camera and
                // storage permission granted.
                goToCamera(mUploadMessageForAndroid5, mUploadMessage);
            }
        }
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Photos go to a "browser-photos" folder under the public DCIM directory, named by the
        // current time in milliseconds, such as "<millis>.jpg".
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        uri = Uri.fromFile(new File(mCameraFilePath));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return cameraIntent;
    }

    // The given intents become the chooser's extra entries; callers add the main picker intent as
    // EXTRA_INTENT afterwards.
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片来源");
        return chooser;
    }

    // The upload callbacks are captured by the listener and used only once the photo permission is
    // granted.
    private void requestCameraPermisson(ValueCallback<Uri[]> uploadMsgForAndroid5, ValueCallback<Uri> uploadMsg) {
        PermitionDialogUtil.initPermitionPhoto(this, new PermitionDialogUtil.onPermitionDialogPhotoListener() {
            @Override
            public void onPermissionCameraGranted() {
                goToCamera(uploadMsgForAndroid5, uploadMsg);
            }
        });
    }

    private void goToCamera(ValueCallback<Uri[]> uploadMsgForAndroid5, ValueCallback<Uri> uploadMsg) {
        // Lollipop and later answer the array callback from onShowFileChooser; older versions
        // answer the single-Uri callback from openFileChooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openFileChooserImplForAndroid5(uploadMsgForAndroid5);
        } else {
            openFileChooserImpl(uploadMsg);
        }
    }

}
