// Stand-in for Umeng share and WeChat sign-in (com.umeng.socialize), which no registry here
// serves: WeChat cannot be reached, so the stand-in holds one WeChat identity of its own.
// doOauthVerify (sign-in), getPlatformInfo (profile) and deleteOauth (sign-out) report onStart
// and then onComplete to the listener, on the main thread; the first two hand over that
// identity, so the app's own login and binding code goes on to its server calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    // The action numbers onComplete reports.
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    // The one WeChat identity of the stand-in.
    private static final String OPENID = "oQz7Xw0ParentWx000000000001";
    private static final String UNIONID = "uQz7Xw0ParentWx000000000001";
    private static final String NAME = "微信用户";
    private static final String ICONURL = "";

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", OPENID);
        data.put("uid", OPENID);
        data.put("unionid", UNIONID);
        data.put("access_token", "access-" + OPENID);
        data.put("refresh_token", "refresh-" + OPENID);
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", OPENID);
        data.put("uid", OPENID);
        data.put("unionid", UNIONID);
        data.put("name", NAME);
        data.put("iconurl", ICONURL);
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_DELETE, new HashMap<String, String>(), listener);
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }

    // No platform app is opened, so no result comes back and there is no state to keep.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
