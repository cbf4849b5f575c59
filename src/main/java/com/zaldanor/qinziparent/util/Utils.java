/*
 * Gathers static helpers used across the app: toasts through one reused Toast, unit conversion,
 * chunked debug logging, scaled bitmap loading, Umeng share boards, signed request parameters,
 * logout, and server base paths along with the endpoint URLs built from them. The class itself
 * keeps only two pieces of state, the application context stored by init and the shared toast.
 * getContext works only after init has run. genSign reads login data from UserUtil and signs with
 * MD5Util. switchHostPath writes the static URL fields of SvrInfo that request code later reads.
 * The share callbacks report results through ShowToast.
 */
package com.zaldanor.qinziparent.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zaldanor.qinziparent.QinziApplication;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Holds only static members; the private constructor throws, so even reflective instantiation
 * fails.
 */
public class Utils {
    /** The app's own receivers take broadcasts only from holders of this signature permission. */
    public static final String BROADCAST_PERMISSION = "com.zaldanor.qinziparent.permission.BROADCAST";
    /**
     * Set once by init to the application context, so no Activity is held past its lifetime; stays
     * null until init runs.
     */
    private static Context context;
    /**
     * A single Toast reused by every ShowToast call, so a new message replaces the one on screen
     * instead of queuing behind it.
     */
    private static Toast toast;

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so passing an Activity here does
        // not keep that Activity alive.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Throws instead of returning null, so a missing init call fails at the first use.
        if (context != null) return context;
        throw new NullPointerException("u should init first");
    }

    /**
     * 隐藏标题栏
     */
    public static void setactivitytitle(AppCompatActivity appCompatActivity) {
        // The activity must have a support action bar for this call to succeed.
        appCompatActivity.getSupportActionBar().hide();
    }

    public static void intent2Class(Context context, Class clas) {
        context.startActivity(new Intent(context, clas));
    }

    /**
     * 判断字符串是否为空
     */
    public static Boolean isempty(String str) {

        // Besides null and "", the literal text "null" also counts as empty, which catches values
        // that were built by concatenating a null.
        if (str == null) return true;
        if (str.equals("")) return true;
        if (str.equals("null")) return true;
        return false;
    }

    public static void ShowToast(String message) {
        // Uses the application instance as the context, so this overload never takes the
        // finishing-Activity branch below.
        ShowToast(QinziApplication.getInstance().getApplicationContext(), message);
    }

    public static void ShowToast(Context context, String message) {
        // A finishing Activity shows nothing: any visible toast is cancelled and the message is
        // dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            if (toast != null) {
                toast.cancel();
            }
            return;
        }
        // The first call creates the toast; later calls only swap its text, so rapid messages
        // replace one another on screen.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void ShowHttpErrorToast(Context context) {
        // Only a live Activity gets the error text; a non-Activity context or a finishing Activity
        // shows nothing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ShowToast(context, context.getResources().getString(R.string.http_error));
        }
    }

    public static boolean isPhoneNum(String phone) {
        // Only the length (11) and the first character ('1') are checked; for example
        // "13800000000" passes and "2380000000" fails.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && phone.startsWith("1")) {
            return true;
        }
        return false;
    }

    //PX转DP
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest int; at density 3.0,
        // 100px gives 33.33 + 0.5 = 33.83, which becomes 33dp.
        return (int) (pxValue / scale + 0.5f);
    }

    //DP转PX
    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28 pixels.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity so the result follows the user's font-size setting, not just screen
        // density.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 对Log信息进行分段打印
     */
    public static void LogLock(String tag, String msg) {
        // Splits messages into 256-character chunks; a 600-character message prints as 256, 256
        // and 88 characters.
        int max_length = 256;
        // Nothing is printed unless SvrInfo.islog is set; empty messages and the text "null" are
        // skipped as well.
        if (SvrInfo.islog) {
            if (isempty(msg))
                return;
            while (true) {
                if (msg.length() > max_length) {
                    Log.d(tag, msg.substring(0, max_length));
                    // Cuts off the part already printed and loops until the remainder fits in one
                    // chunk.
                    msg = msg.substring(max_length);
                } else {
                    Log.d(tag, msg);
                    break;
                }
            }
        }
    }


    /**
     * 对Log信息进行分段打印,tag为设置好的logTest
     */
    public static void LogLock(String msg) {
        LogLock("logTest", msg);
    }

    /**
     * Flag values for the third argument of getBitmap; any value other than BY_WIDTH is handled as
     * by height.
     */
    public static final class WORH {
        public static final int BY_HEIGHT = 1;
        public static final int BY_WIDTH = 0;
    }

    /**
     * 按宽或高缩放读取bitmap
     */
    public static Bitmap getBitmap(String filename, int width_or_height, int width_or_height_falg) {
        // Decodes in two passes: the first reads only the image size, the second decodes pixels at
        // a reduced sample size. A missing file, a failed decode or an OutOfMemoryError each
        // return null.
        BitmapFactory.Options opts = null;
        Bitmap btp = null;
        try {
            File file = new File(filename);
            if (file.exists()) {
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call fills outWidth and outHeight without
                // allocating pixels.
                BitmapFactory.decodeFile(file.getPath(), opts);
                if (width_or_height_falg == WORH.BY_WIDTH) {
                    // The sample size is the integer ratio of the real size to the target; a
                    // 2000px-wide file with a target of 500 gives 4. A ratio below 1 truncates to
                    // 0, which BitmapFactory treats as 1.
                    opts.inSampleSize = opts.outWidth / width_or_height;
                } else {
                    opts.inSampleSize = opts.outHeight / width_or_height;
                }
                // Must be cleared before the second decode, or that call would again return no
                // bitmap.
                opts.inJustDecodeBounds = false;
                opts.inInputShareable = true;
                opts.inPurgeable = true;
                btp = BitmapFactory.decodeFile(file.getPath(), opts);
                if (btp != null) {
                    return btp;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取App版本名
     */
    public static String getVersionName(Context context) {
        // Falls back to "1.0" when the package lookup throws.
        String versionName = "1.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取App版本号
     */
    public static int getVersionCode(Context context) {
        // Falls back to 1 when the package lookup throws.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 分享
     *
     * @param title       分享标题
     * @param description 分享描述
     * @param targetUrl   分享URL
     * @param imageUrl    分享图片
     */
    public static void share(final Context context, String title, String description,
                             String targetUrl, String imageUrl) {
        // Opens the share board for a web link, and every result is reported by toast. The context
        // must be an Activity because it is cast for ShareAction.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setIndicatorVisibility(false);
        UMShareListener umShareListener = new UMShareListener() {
            //分享之前
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            //分享成功
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Success on the WEIXIN and WEIXIN_CIRCLE targets shows no toast; all other
                // targets show the success message.
                if (!share_media.name().equals("WEIXIN") && !share_media.name().equals("WEIXIN_CIRCLE")) {
                    Utils.ShowToast("分享成功");
                }
            }

            //分享失败
            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                throwable.printStackTrace();
                // A message containing the not-installed text gets a client-specific toast, chosen
                // by whether the target name contains QQ or WEIXIN; any other target in that case
                // shows nothing. All other errors show the generic failure text followed by the
                // message.
                if (throwable.getMessage().contains("没有安装应用")) {
                    if (share_media.toString().contains("QQ")) {
                        Utils.ShowToast("未安装qq客户端");
                    } else if (share_media.toString().contains("WEIXIN")) {
                        Utils.ShowToast("未安装微信客户端");
                    }
                } else {
                    Utils.ShowToast("分享失败 " + throwable.getMessage());
                }
            }

            //分享取消
            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Utils.ShowToast("分享已取消");
            }
        };

        UMImage image = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            // This exact string selects the bundled ic_app icon instead of loading the image from
            // a URL.
            if (imageUrl.equals("2131361853")) {
                image = new UMImage(context, R.mipmap.ic_app);//本地图片
            } else {
                image = new UMImage(context, imageUrl);//指定url图片路径
            }
        } else {
            // An empty or null imageUrl falls back to the bundled bg_ryb image.
            image = new UMImage(context, R.mipmap.bg_ryb);//默认图标
        }
        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(description);//描述
        // The board offers five targets: QQ, QZONE, WEIXIN, WEIXIN_CIRCLE and SINA.
        new ShareAction((Activity) context).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open(config);
    }


    /**
     * 分享音乐
     *
     * @param title       分享标题
     * @param description 分享描述
     * @param targetUrl   分享URL
     * @param imageUrl    分享图片
     * @param musicUrl    音乐地址
     */
    public static void shareMusic(final Context context, String title, String description,
                                  String targetUrl, String imageUrl, String musicUrl) {
        // Builds the same board and callbacks as share, but the shared item is a music entry that
        // plays musicUrl; targetUrl becomes the entry's link page.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setIndicatorVisibility(false);
        UMShareListener umShareListener = new UMShareListener() {
            //分享之前
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            //分享成功
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // As in share, the two WEIXIN targets complete without a success toast.
                if (!share_media.name().equals("WEIXIN") && !share_media.name().equals("WEIXIN_CIRCLE")) {

                    Utils.ShowToast("分享成功");
                }
            }

            //分享失败
            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                throwable.printStackTrace();
                // Same error mapping as share: the not-installed text gives a client-specific
                // toast and anything else gives the generic failure text.
                if (throwable.getMessage().contains("没有安装应用")) {
                    if (share_media.toString().contains("QQ")) {
                        Utils.ShowToast("未安装qq客户端");
                    } else if (share_media.toString().contains("WEIXIN")) {
                        Utils.ShowToast("未安装微信客户端");
                    }
                } else {
                    Utils.ShowToast("分享失败 " + throwable.getMessage());
                }

            }

            //分享取消
            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Utils.ShowToast("分享已取消");
            }
        };

        UMImage image = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            // The same fixed string as in share selects the bundled icon; empty falls back to
            // bg_ryb.
            if (imageUrl.equals("2131361853")) {
                image = new UMImage(context, R.mipmap.ic_app);//本地图片
            } else {
                image = new UMImage(context, imageUrl);//指定url图片路径
            }
        } else {
            image = new UMImage(context, R.mipmap.bg_ryb);//默认图标
        }


        // The audio address goes into the constructor, and the web link is set separately through
        // setmTargetUrl.
        UMusic music = new UMusic(musicUrl);
        music.setmTargetUrl(targetUrl);
        music.setTitle(title);//标题
        music.setThumb(image);  //缩略图
        music.setDescription(description);//描述

        new ShareAction((Activity) context).withMedia(music)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open(config);
    }

    /**
     * Receivers tell events apart by the "action" extra; loginOut sends "logout" through this
     * method.
     */
    public static void sendbroadcast(Context context, String str_code) {
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent");
        intent.putExtra("action", str_code);
        context.sendBroadcast(intent);
    }

    /**
     * Builds request parameters and a signature. The signed string is "timestamp=T", then each
     * key=value pair in sorted key order, then "randomStr=R", joined with '&', lowercased and
     * reversed. The MD5 input is T + that string + R. Example: {b:2, a:1} gives
     * "timestamp=t&a=1&b=2&randomstr=r" before reversing. The caller's map is changed, because the
     * login fields are added to it.
     */
    public static RequestParams genSign(Map<String, Object> content) {
        if (content == null) {
            // A null map returns empty parameters, with no login fields and no signature.
            return new RequestParams();
        }
        content.put("loginUserIdNew", UserUtil.getUserId());
        content.put("loginType", 2);
        content.put("platformType", 1);
        {
            if (!TextUtils.isEmpty(UserUtil.getLoginToken())) {
                content.put("loginToken", UserUtil.getLoginToken());
            }
            // The token and webType are added only when present, so they join the signature only
            // in that case.
            if (!TextUtils.isEmpty(UserUtil.getWebType())) {
                content.put("webType", UserUtil.getWebType());
            }
        }

        RequestParams params = new RequestParams();
        long timestamp = System.currentTimeMillis();
        String randomString = getRandomString();

        List<String> paramList = new ArrayList<>();
        // The keys are joined with commas and split back into an array so they can be sorted
        // alphabetically; this sort alone sets the order of the signed pairs.
        String[] ks2 = StringUtils.split(StringUtils.join(content.keySet(), ","), ",");
        List<String> ks = Arrays.asList(ks2);
        Collections.sort(ks);
        paramList.add("timestamp=" + timestamp);
        for (String key : ks) {
            // A null value is sent and signed as an empty string, so it never becomes the text
            // "null".
            String value = (content.get(key) != null ? content.get(key) : "") + "";
            paramList.add(key + "=" + value);
            params.put(key, value);
        }
        paramList.add("randomStr=" + randomString);

        // Lowercasing covers values as well as keys, so the server must apply the same
        // transformation before comparing signatures.
        String s = StringUtils.reverse(StringUtils.lowerCase(StringUtils.join(paramList, "&")));

        String sign = MD5Util.getMD5String(new StringBuffer().append(timestamp).append(s).append(randomString).toString());
        // The timestamp and random string are sent in the clear so the server can rebuild the
        // exact signed input.
        params.put("timestamp", timestamp);
        params.put("randomStr", randomString);
        params.put("sign", sign);

        return params;
    }

    /**
     * Builds 10 characters drawn from 26 lowercase letters and 10 digits using SecureRandom,
     * giving 36^10 possible strings.
     */
    public static String getRandomString() {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            int num = random.nextInt(str.length());
            buf.append(str.charAt(num));
        }
        return buf.toString();
    }

    public static void phone(Context context, String phone) {
        // 意图属性
        String action = Intent.ACTION_CALL; // 直接拨打
        // ACTION_CALL dials immediately instead of opening the dialer.
        Uri data = Uri.parse("tel:" + phone);
        Intent intent = new Intent(action, data);
        try {
            // Without the CALL_PHONE grant the method returns silently, with no toast and no
            // permission request.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception while starting the call, such as no app handling it, ends up here.
            Utils.ShowToast("未找到电话软件");
            e.printStackTrace();
        }

    }

    /**
     * 检查网络连接
     *
     * @param context 上下文
     * @return true 有网络 false 没有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A connecting network also counts as available; a missing ConnectivityManager or no
            // active network returns false.
            return info != null && info.isConnectedOrConnecting();
        }
        return false;
    }

    public static DisplayImageOptions displayImageOptions(int type) {
        // Types 1 to 4 pick the baby-girl, baby-boy, women and man presets; any other value keeps
        // the imageOptionsRyb default.
        DisplayImageOptions imageOptions = QinziApplication.imageOptionsRyb;

        if (type == 1) {
            imageOptions = QinziApplication.imageOptionsBabyGirl;
        } else if (type == 2) {
            imageOptions = QinziApplication.imageOptionsBabyBoy;
        } else if (type == 3) {
            imageOptions = QinziApplication.imageOptionsWomen;
        } else if (type == 4) {
            imageOptions = QinziApplication.imageOptionsMan;
        }

        return imageOptions;
    }

    public static boolean checkNotifyPermission() {
        // Reads the app-level notification switch through the application instance, so no context
        // is passed in.
        return NotificationManagerCompat.from(QinziApplication.getInstance()).areNotificationsEnabled();
    }


    //前往应用详情设置界面
    public static void startApplicationDetailsSettings(Activity activity, int request_code) {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package:" URI opens the settings page for this app, and the result comes back to
        // the caller under request_code.
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(localIntent, request_code);
    }


    /**
     * 退出登录：停止正在播放的音乐，跳转登录页并清除登录信息
     */
    public static void loginOut(Context context, Activity activity) {
        // Does nothing unless the activity is non-null and not destroyed and a login token is
        // stored, so a repeated call after logout has no effect.
        if (activity != null) {
            if (!activity.isDestroyed()) {
                if (!TextUtils.isEmpty(UserUtil.getLoginToken())) {
                    // Playing music is first stopped through the service's broadcast receiver,
                    // with control code 292 and the current track position, before the service
                    // itself is stopped.
                    if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {
                        Intent intent = new Intent();
                        intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                        intent.putExtra("control", 292);
                        intent.putExtra("position", MusicService.current);
                        // 发送广播，将被Service组件中的BroadcastReceiver接收到
                        context.sendBroadcast(intent);
                    }

                    context.stopService(new Intent(context, MusicService.class));
                    MobclickAgent.onEvent(context, "my_generalSettings_logout");
                    Utils.intent2Class(context, Activity_multi_login.class);
                    // The login screen is started before the current activity finishes.
                    activity.finish();

                    // The "logout" broadcast goes out before UserUtil.logout clears the stored
                    // login data, so receivers can still read the user data when they handle it.
                    Utils.sendbroadcast(context, "logout");
                    UserUtil.logout(context);
                }
            }
        }
    }


    public static void switchHostPath(String apiPath, String h5Path, String sharePath, String familyApiPath) {

        // If any one of the four paths is empty, all four are replaced by the defaults, so a
        // partial set of paths is never used.
        if (TextUtils.isEmpty(apiPath) || TextUtils.isEmpty(h5Path) || TextUtils.isEmpty(sharePath) || TextUtils.isEmpty(familyApiPath)) {
            apiPath = "https://api.app.example/api/";
            familyApiPath = "https://gateway.example/api/";
            h5Path = "https://h5.example/"; // h5地址
            sharePath = "https://h5.example/";// 分享地址
        }
        // The paths are saved first and then copied into SvrInfo; each endpoint below is built
        // from these static fields, so this assignment must come before them.
        SharedPerUtil.getInstanse().setHostPath(apiPath, h5Path, sharePath, familyApiPath);
        SvrInfo.SERVER_API_PATH = apiPath;
        SvrInfo.SERVER_H5_PATH = h5Path;
        SvrInfo.SERVER_SHARE_PATH = sharePath;
        SvrInfo.SERVER_API_PATH_FAMILY = familyApiPath;

        //校验手机号
        SvrInfo.IDENTIFYPHONECODE = SvrInfo.SERVER_API_PATH + "login/validatePhoneNumber.do";
        //修改密码-校验手机号
        SvrInfo.IDENTIFYPHONECODECHANGEPWD = SvrInfo.SERVER_API_PATH + "login/validatePhoneNumberForChangePassword.do";
        //获取验证码
        SvrInfo.GETPHONECODE = SvrInfo.SERVER_API_PATH + "login/sendPhoneValidateCode.do";
        //绑定手机号
        SvrInfo.BINDBYUSERID = SvrInfo.SERVER_API_PATH + "login/bindByUserId.do";
        //解绑手机号
        SvrInfo.UNBINDBYUSERID = SvrInfo.SERVER_API_PATH + "login/unbindByUserId.do";
        //注册
        SvrInfo.AUTHORIZEREGISTER = SvrInfo.SERVER_API_PATH + "login/bindByPhoneNum.do";
        //注册
        SvrInfo.REGISTER = SvrInfo.SERVER_API_PATH + "login/register.do";
        //登录
        SvrInfo.LOGIN = SvrInfo.SERVER_API_PATH + "login/appUserLogin.do";
        //退出
        SvrInfo.LOGINOUT = SvrInfo.SERVER_API_PATH + "login/loginOut.do";
        //忘记密码
        SvrInfo.FORGETPASSWORD = SvrInfo.SERVER_API_PATH + "login/changePassword.do";
        //获取所有宝贝信息
        SvrInfo.BABYLIST = SvrInfo.SERVER_API_PATH + "user/babyList.do";
        //获取宝贝主页信息
        SvrInfo.BABYPage = SvrInfo.SERVER_API_PATH + "home/homePage.do";
        //获取单个宝贝信息
        SvrInfo.BABYMESSAGE = SvrInfo.SERVER_API_PATH + "user/babyDetails.do";
        //新增宝贝信息
        SvrInfo.ADDBABY = SvrInfo.SERVER_API_PATH + "user/addBaby.do";
        //修改宝贝信息
        SvrInfo.MODIFYBABY = SvrInfo.SERVER_API_PATH + "user/changeBaby.do";
        //删除宝贝信息
        SvrInfo.DELETEBABY = SvrInfo.SERVER_API_PATH + "user/deleteBaby.do";
        //扫码绑定学校
        SvrInfo.RCODEBINDSCHOOL = SvrInfo.SERVER_API_PATH + "user/correlationBabyByQRCode.do";
        //获取用户信息
        SvrInfo.USERMESSAGE = SvrInfo.SERVER_API_PATH + "user/userDetails.do";
        //修改用户信息
        SvrInfo.updateUSERMESSAGE = SvrInfo.SERVER_API_PATH + "user/changeUser.do";
        //提交反馈
        SvrInfo.FEEDBACK = SvrInfo.SERVER_API_PATH + "feedBack/daily.do";
        //活动主页列表
        SvrInfo.ACTIVITYLIST = SvrInfo.SERVER_API_PATH + "activity/list.do";
        //活动详情
        SvrInfo.ACTIVITYDETAIL = SvrInfo.SERVER_API_PATH + "activity/details.do";
        //通知列表
        SvrInfo.SCHOOLNOTICE = SvrInfo.SERVER_API_PATH + "msgNotice/tssAppMsgNoticeList.do";
        //大小课列表
        SvrInfo.COURSELIST = SvrInfo.SERVER_API_PATH + "course/listByAdminUserId.do";
        //课程详情
        SvrInfo.COURSEDETAIL = SvrInfo.SERVER_API_PATH + "course/details.do";
        //学校列表
        SvrInfo.SCHOOLLIST = SvrInfo.SERVER_API_PATH + "school/list.do";
        //学校详情
        SvrInfo.SCHOOLDETAIL = SvrInfo.SERVER_API_PATH + "school/details.do";
        //体验课报班课记数接口(包含发现中心的班级里面显示)
        SvrInfo.CLASSPACKAGE = SvrInfo.SERVER_API_PATH + "memberPackage/getByMemberId.do";
        //用户预约报名接口
        SvrInfo.ORDERSCHOOLCLASSACTIVITY = SvrInfo.SERVER_API_PATH + "appointment/save.do";
        //我的课程-最近课程列表(报名成功的大小课 / 预约课程记录)
        SvrInfo.MYCOURSELIST = SvrInfo.SERVER_API_PATH + "course/listCourseByMemberId.do";
        //一站式课程馆教程列表接口
        SvrInfo.COURSESYSTEM = SvrInfo.SERVER_API_PATH + "course/tssAppCourseSystemList.do";
        //字典地址
        SvrInfo.DICTIONARY = SvrInfo.SERVER_API_PATH + "sysDictionary/getDictionary.do";
        //地区
        SvrInfo.SYSCITYS = SvrInfo.SERVER_API_PATH + "sysCitys/getJson.do";

        //授权登录
        SvrInfo.AUTHORIZELOGIN = SvrInfo.SERVER_API_PATH + "login/userAuthorizeLogin.do";
        //验证码登录
        SvrInfo.VERIFYCODELOGIN = SvrInfo.SERVER_API_PATH + "login/userVerifyCodeLogin.do";
        //修改手机号
        SvrInfo.CHANGEPHONE = SvrInfo.SERVER_API_PATH + "user/changeUserPhone.do";
        //修改登录密码
        SvrInfo.CHANGEPASSWORD = SvrInfo.SERVER_API_PATH + "login/parentsChangePassword.do";

        SvrInfo.NOTICEDETAILS = SvrInfo.SERVER_API_PATH + "msgNotice/details.do";
        SvrInfo.VERSION = SvrInfo.SERVER_API_PATH + "andriodVersion/latestAndriodVersion.do";

        SvrInfo.CLASSLIST = SvrInfo.SERVER_API_PATH + "attendclass/classList.do";
        SvrInfo.ENROLLRECORD = SvrInfo.SERVER_API_PATH + "attendclass/approvalList.do";
        SvrInfo.CLASSDETAIL = SvrInfo.SERVER_API_PATH + "attendclass/attendClassDetail.do";
        SvrInfo.PACKAGELIST = SvrInfo.SERVER_API_PATH + "memberPackage/getMemberPackages.do";
        SvrInfo.MEMBERSWEEPCODE = SvrInfo.SERVER_API_PATH + "memberSweepCodeApi/memberSweepCodeIndex.do";

        SvrInfo.ENROLL = SvrInfo.SERVER_API_PATH + "attendclass/toApproval.do";
        SvrInfo.COURSEFINISH = SvrInfo.SERVER_API_PATH + "attendance/endClassLesson.do";
        SvrInfo.SUBMITCOMMENT = SvrInfo.SERVER_API_PATH + "attendance/saveTssLessonsEvaluation.do";
        SvrInfo.GETCOMMENT = SvrInfo.SERVER_API_PATH + "attendance/tssLessonsEvaluationDetails.do";
        SvrInfo.COURSEEVALUATE = SvrInfo.SERVER_API_PATH + "attendance/findEndLessons.do";
        SvrInfo.USERLOG = SvrInfo.SERVER_API_PATH + "login/parentsUseLog.do";

        //关于我们
        SvrInfo.ABOUTUS = SvrInfo.SERVER_API_PATH + "synopsis/getSynopsisContent.do";

        SvrInfo.APITEST = SvrInfo.SERVER_API_PATH + "testBack/sum.do";

        SvrInfo.OPERSTEATTENDANCEDO = SvrInfo.SERVER_API_PATH + "attendance/attendance.do";

        SvrInfo.PRINGATTENDANCE = SvrInfo.SERVER_API_PATH + "attendance/pringAttendance.do";
        SvrInfo.GETCLASSCONSUMELIST = SvrInfo.SERVER_API_PATH + "memberPackage/getClassConsumeList.do";

        //多媒体资源播放量
        SvrInfo.UPDATEPLAYNUM = SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/updateMateriaPlayCount";
        //多媒体资源点赞
        SvrInfo.LAUDERGE = SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/materialLike";
        //多媒体分类一级页面以及二级页面接口
        SvrInfo.MATCATEGORY = SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/getMaterialCategory";

        SvrInfo.ACTIVEFAMILY = SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/addResourceAuthorization";
        //多媒体资源显示接口
        SvrInfo.MATERIAL = SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/getMaterial";

        SvrInfo.ISLIDED = SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/sourceIsLiked";

        SvrInfo.DELUSER = SvrInfo.SERVER_API_PATH + "user/delUser.do";

        SvrInfo.PRIVACY = SvrInfo.SERVER_API_PATH + "user/getPrivacy.do";
        SvrInfo.NEWPRIVACY = SvrInfo.SERVER_API_PATH + "synopsis/getPrivacyVersion.do";

        // A "tss/api/" segment is removed from the share path before the page name is added;
        // "base/tss/api/" gives "base/class.html", and a path without that segment is used
        // unchanged.
        SvrInfo.SHARE_URL_ACTIVITY_COURSE = SvrInfo.SERVER_SHARE_PATH.replace("tss/api/", "") + "class.html"; // 大小课

        SvrInfo.SHARE_URL_SCHOOL_DETAIL = SvrInfo.SERVER_SHARE_PATH.replace("tss/api/", "") + "activityPage.html"; // 活动页

        SvrInfo.SHARE_URL_APP = SvrInfo.SERVER_SHARE_PATH.replace("tss/api/", "") + "downloadFamily.html"; // app 下载
    }


    /**
     * Returns null when the system gives no process list or when no running process has the given
     * pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static int getScreenHeight(Context context) {
        // The context must be an Activity, because it is cast to reach the window manager.
        Activity activity = (Activity) context;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 屏幕高度（像素）
        return height;
    }


    /**
     * 获取编码
     *
     * @return 编码格式
     * @throws IOException
     */
    public static String getFileIncode(File file) throws IOException {
        // A missing file logs a message and returns "utf-8" without opening a stream.
        if (!file.exists()) {
            System.err.println("getFileIncode: file not exists!");
            return "utf-8";
        }
        byte[] buf = new byte[4096];
        FileInputStream fis = new FileInputStream(file);

        UniversalDetector detector = new UniversalDetector(null);

        int nread;
        // Reads 4096-byte blocks until end of file or until the detector is confident, so large
        // files are often not read to the end.
        while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }
        // dataEnd makes the detector settle on a result from whatever it has seen so far.
        detector.dataEnd();

        String encoding = detector.getDetectedCharset();
        // Returns null when no charset was detected, so callers must handle both null and a
        // charset name.
        if (encoding != null) {
            System.out.println("Detected encoding = " + encoding);
        } else {
            System.out.println("No encoding detected.");
        }

        detector.reset();
        fis.close();
        return encoding;
    }


    public static void setPSWStatus(boolean isOpen, ImageView imageView, EditText editText) {
        // true shows the password as plain text with the open-eye icon, and false masks it with
        // the closed-eye icon.
        if (isOpen) {
            imageView.setImageResource(R.mipmap.icon_eye_open);
            //如果选中，显示密码
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Changing the transformation method can move the cursor, so both branches put it back
            // after the last character.
            editText.setSelection(editText.getText().toString().length());
        } else {
            imageView.setImageResource(R.mipmap.icon_eye_close);
            //否则隐藏密码
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
        }
    }
}
