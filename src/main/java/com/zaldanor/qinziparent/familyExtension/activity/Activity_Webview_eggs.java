/*
 * Shows one material item's web page in an X5 WebView, with a title bar, a back button and a like
 * button. onCreate reads the title, material id, link and starting liked state from the intent
 * extras, then posts a signed form body to the link. It then calls RequestService.sourceIsLiked
 * and RequestService.updateplay with the material id. Replies to the liked query and to the like
 * button arrive in the shared handler, which swaps the like icon and, after a new like, sends a
 * broadcast. Links starting with "tel:" become a phone call behind a permission dialog, and the
 * back key walks page history until it reaches the first link.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.utils.SequenceUtil;
import com.zaldanor.qinziparent.familyExtension.utils.SignUtil;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.IsLikedStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

/**
 * The suppression covers the JavaScript enabling done in initview.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Activity_Webview_eggs extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private WebView webViewX5;
    /**
     * Link from the intent extras; onBackPressed compares the current page with it to choose
     * between going back and closing.
     */
    private String url;
    /**
     * Holds the launching intent until the handler reuses this field for its outgoing broadcast.
     */
    private Intent intent;

    private ImageView left_back_btn;
    private ImageView iv_laud;
    private TextView center_title_text;
    private String materialId;
    /**
     * Number taken from the latest "tel:" link, read by phone() only after the permission dialog
     * reports a grant.
     */
    private String phone;
    private final int REQUEST_CODE_CALL = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Any exception from the flag call is only printed, so the page still opens.
        try {
            getWindow().setFlags(0x01000000, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }catch (Exception e){
            e.printStackTrace();
        }
		mContext = this;
		setContentView(R.layout.activity_webview);
		// initview must run first, because initInfo writes into the views it looks up; initInfo
		// then sets materialId and url, which loadIsLiked and the path check below read.
		initview();
		initInfo();
		loadIsLiked();
		// The listener fires on every layout change of the window, so matching entries that appear
		// later are hidden too.
		if(url.contains("/wt/materiaH5")){
			View decor = getWindow().getDecorView();
			if(null != decor){
				// hide the download and share entries on material pages
				decor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// Each pass searches the whole view tree for views whose text contains the
						// label and hides every match.
						ArrayList<View> videoDownload = new ArrayList<>();
						decor.findViewsWithText(videoDownload, "下载该视频", View.FIND_VIEWS_WITH_TEXT);
						for (View view : videoDownload) {
							view.setVisibility(View.GONE);
						}
						ArrayList<View> share = new ArrayList<>();
						decor.findViewsWithText(share, "分享", View.FIND_VIEWS_WITH_TEXT);
						for (View view : share) {
							view.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		RequestService.updateplay(this, mContext, materialId);
	}


	private void loadIsLiked(){
		// Without network no request is sent, and the icon keeps the state taken from the intent
		// extras.
		if(checkNetwork()){
			RequestService.sourceIsLiked(this, mContext, materialId, handler);
		}
	}
	
	private void initview(){
		center_title_text = (TextView)findViewById(R.id.center_title_text);
		left_back_btn = (ImageView)findViewById(R.id.left_back_btn);
        left_back_btn.setOnClickListener(this);
        iv_laud = (ImageView) findViewById(R.id.iv_laud);
        iv_laud.setOnClickListener(this);
        webViewX5 = (WebView) findViewById(R.id.webView);

		WebSettings settings = webViewX5.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The cache, database and geolocation stores go in private app directories that getDir
        // creates with mode 0.
        settings.setAppCachePath(this.getDir("appcache", 0).getPath());
        settings.setDatabasePath(this.getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

		webViewX5.getView().setClickable(true);

		//绑定js交互接口类,参数1是实现JavascriptInterface接口的类的实例，参数2是这个实例即将在JS上呈现出来的名字
        webViewX5.addJavascriptInterface(new JSInterface(), "android");

		webViewX5.setWebChromeClient(new WebChromeClient());
		webViewX5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.LogLock("qinziyuan", "shouldOverrideUrlLoading");
                // tel: links are never loaded; the text after the prefix becomes the number, so
                // "tel:12345" gives "12345". Other links load in this same view, and returning
                // true keeps the default handling out.
                if (url.startsWith("tel:")){
                    phone = url.replace("tel:", "");
                    requestCallPermisson();
                }else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                Utils.LogLock("qinziyuan", "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading dialog that initInfo opens before posting the page.
                dismissNetDialog();
                Utils.LogLock("qinziyuan", "onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Utils.LogLock("qinziyuan", "onReceivedError");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Utils.LogLock("qinziyuan", "onReceivedSslError");
            }
        });
	}

    /**
     * The call is placed only from the granted callback, so it uses the number captured before the
     * dialog opened.
     */
    private void requestCallPermisson() {
        PermitionDialogUtil.initPermitionCallPhoneContacts(Activity_Webview_eggs.this, new PermitionDialogUtil.onPermitionDialogCallPhoneListener() {
            @Override
            public void onPermissionCallPhoneGranted() {
                phone();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(Activity_Webview_eggs.this, requestCode, permissions, grantResults);
    }


    private void phone() {
        Utils.phone(mContext, phone);
    }
	
	/**
	 * Expects extras holding title, materialId, link and is_liked; when Utils.isempty reports the
	 * title empty, a fixed caption is shown.
	 */
	private void initInfo(){
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		String title = bundle.getString("title");
		materialId = bundle.getString("materialId");
		url = bundle.getString("link");
		boolean is_liked = bundle.getBoolean("is_liked");
		center_title_text.setText(Utils.isempty(title) ? "内容详情" : title);
        if (is_liked){
            iv_laud.setImageResource(R.drawable.lauded);
        }else {
            iv_laud.setImageResource(R.drawable.video_icon_thumb);
        }
		Utils.LogLock("qinziyuan", " url " + url);
		if(Utils.isNetworkAvailable(mContext)){
			showNetDialog();

            // Each load gets a fresh timestamp, token and random string, signed by SignUtil, and
            // all four are sent as a form body such as
            // "timestamp=…&signToken=…&randomStr=…&gatewaySign=…" in a POST to the link.
            long timestamp = System.currentTimeMillis();
            String signToken = SequenceUtil.getUUID();
            String randomStr = SequenceUtil.getUpperCaseUUID();
            String gatewaySign = SignUtil.genGatewaySign(signToken, timestamp, randomStr);

            StringBuilder builder = new StringBuilder();
            builder.append("timestamp=").append(timestamp);
            builder.append("&signToken=").append(signToken);
            builder.append("&randomStr=").append(randomStr);
            builder.append("&gatewaySign=").append(gatewaySign);

            webViewX5.postUrl(url, builder.toString().getBytes());

		}else{
			// Without network the page is never loaded and no loading dialog is shown.
			Utils.ShowToast("没有可用网络");
		}
	}
	
	/**
	 * Receives the results of sourceIsLiked and lauderge, told apart by msg.what.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Sets the icon from the reported liked state; a null struct or null data leaves
				// the icon unchanged.
				case 200:
					IsLikedStruct isLikedStruct = (IsLikedStruct) msg.obj;
					if (isLikedStruct != null && isLikedStruct.getData() != null){
						if (isLikedStruct.getData().isLiked()){
							iv_laud.setImageResource(R.drawable.lauded);
						}else {
							iv_laud.setImageResource(R.drawable.video_icon_thumb);
						}
					}
					break;
				// New like: the icon turns to liked and a broadcast with the app action goes out,
				// overwriting the intent field.
				case 1100:
					Utils.ShowToast(mContext, "点赞成功!");
					iv_laud.setImageResource(R.drawable.lauded);
					intent = new Intent();
					intent.setAction("com.zaldanor.qinziparent");
					intent.putExtra("action", "jihuomajihuoupdaate");
					intent.putExtra("from", "webView");
					mContext.sendBroadcast(intent);
					break;
				// Already liked: the icon is forced to liked and no broadcast is sent.
				case 1200:
					Utils.ShowToast(mContext, "您已经赞过了!");
					iv_laud.setImageResource(R.drawable.lauded);
					break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Goes back while history exists and the current page is not the first link. For example,
		// after one click from the first page, back returns there and the next back closes the
		// activity.
		if (webViewX5 != null && webViewX5.canGoBack() && !(webViewX5.getUrl().equals(url))) {
			webViewX5.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back_btn:
				finish();
				break;
			case R.id.iv_laud:
				// Liking needs network; lauderge also receives the icon view and the shared
				// handler.
				if (checkNetwork()){
					showNetDialog();
					RequestService.lauderge(this, this, handler, materialId, iv_laud);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if (webViewX5 != null){
            webViewX5.destroy();
        }
		super.onDestroy();
	}

    /**
     * 新建一个类，该类用于获取JS发出的数据
     */
    private class JSInterface {
        /**
         * Page script can call android.callBack(type, content); the values are only logged.
         */
        @JavascriptInterface
        public void callBack(int type, String content) {
            Utils.LogLock("qinziyuan", "type：" + type + " content：" + content);
        }
    }

}
