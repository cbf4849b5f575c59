/*
 * Runs the general settings screen: it shows the account phone number and cache size, and lets the
 * user toggle push notifications and do-not-disturb, clear the cache, log out, and open the phone,
 * password, policy, agreement and account-deletion screens. Each of the two switches is a pair of
 * image views, and the visible one stands for the current state. Click handlers swap the pair and
 * write the new value through SharedPerUtil. The handler field takes result codes from Dialog_Sure
 * and RequestService. It runs the logout sequence or opens the app's system settings page, and
 * that page's return is checked in onActivityResult.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.DataCleanManager;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

public class Activity_Setting extends BaseActivity implements View.OnClickListener {

    /**
     * Each open/close pair acts as one switch. After initview exactly one icon of each pair is
     * visible, and the do-not-disturb clicks read the notification pair's visibility as the
     * current push state.
     */
    private ImageView iv_switch_close_notification, iv_switch_close_sound, iv_switch_open_notification, iv_switch_open_sound;
    private TextView tv_phone, tv_cache;
    private Context mContext;
    private RelativeLayout rl;
    /**
     * Created on the first logout click and reused on later clicks, so its confirm handler is
     * built only once.
     */
    private Dialog_Sure dialog_Sure;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_setting);
        initview();
        load();
        // When notifications are off for the app, a confirm dialog is shown with handler as its
        // callback. Code 500 from it opens the app detail settings with request code 10.
        if (Utils.checkNotifyPermission()) {
            Utils.LogLock("显示通知已打开");
        } else {
            Utils.LogLock("显示通知未打开");
            new Dialog_Sure(mContext, "检测到显示通知未打开，\n去应用信息设置显示通知？", handler).show();
        }
    }

    private void initview() {
        //标题
        TextView titleTv=(TextView)findViewById(R.id.tv_title);
        titleTv.setText("通用设置");

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        iv_switch_close_sound = (ImageView) findViewById(R.id.iv_switch_close_sound);
        iv_switch_open_sound = (ImageView) findViewById(R.id.iv_switch_open_sound);
        iv_switch_open_notification = (ImageView) findViewById(R.id.iv_switch_open_notification);
        iv_switch_close_notification = (ImageView) findViewById(R.id.iv_switch_close_notification);

        iv_switch_close_sound.setOnClickListener(this);
        iv_switch_open_sound.setOnClickListener(this);
        iv_switch_open_notification.setOnClickListener(this);
        iv_switch_close_notification.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_psw).setOnClickListener(this);

        findViewById(R.id.btn_delUser).setOnClickListener(this);

        // getUserInfo() must return a user here, since its phone number is read without a null
        // check.
        tv_phone.setText(UserUtil.getUserInfo().getPhoneNum());

        findViewById(R.id.rl_privacy).setOnClickListener(this);
        findViewById(R.id.rl_xy).setOnClickListener(this);
        // If sizing the cache throws, the label keeps its layout text and the screen still opens.
        try {
            tv_cache.setText(DataCleanManager.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores both switches from stored preferences. Do-not-disturb shows as on only when
        // push is also on, as decided in setDisturb.
        if (SharedPerUtil.getInstanse().isPushEnable()) { //开启推送通知
            iv_switch_open_notification.setVisibility(View.VISIBLE);
            iv_switch_close_notification.setVisibility(View.GONE);
            setDisturb(true);
        } else { //关闭推送通知
            iv_switch_open_notification.setVisibility(View.GONE);
            iv_switch_close_notification.setVisibility(View.VISIBLE);
            setDisturb(false);
        }
        linearLayout = (LinearLayout) findViewById(R.id.setting);
    }

    private void load() {
    }

    /**
     * Applies a push toggle in this order: refresh the do-not-disturb icons, store the flag, then
     * ask the Umeng PushAgent to enable or disable. The callbacks only log, so on failure the
     * stored flag and the icons still show the requested state.
     */
    private void openPush(boolean isEnable) {
        setDisturb(isEnable);
        SharedPerUtil.getInstanse().setPushEnable(isEnable);
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        if (isEnable) {
            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Utils.LogLock("qinziyuan", "umengPush open：true");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Utils.LogLock("qinziyuan", "umengPush open：false");
                }
            });
        } else {
            mPushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Utils.LogLock("qinziyuan", "umengPush exit：true");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Utils.LogLock("qinziyuan", "umengPush exit：false");
                }
            });
        }
    }

    /**
     * Shows do-not-disturb as on only when push is enabled and the stored no-disturb flag is set.
     * The flag is never written here, so turning push off and on restores it. With the flag true,
     * setDisturb(false) shows off, then setDisturb(true) shows on again.
     */
    private void setDisturb(boolean isEnable) {
        if (isEnable && SharedPerUtil.getInstanse().isPushNoDisturb()) { //免打扰
            iv_switch_open_sound.setVisibility(View.VISIBLE);
            iv_switch_close_sound.setVisibility(View.GONE);
        } else {
            iv_switch_open_sound.setVisibility(View.GONE);
            iv_switch_close_sound.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_phone:
                // Request code 1 is matched in onActivityResult, which then shows the new phone
                // number.
                startActivityForResult(new Intent(mContext, Activity_Modify_Phone.class), 1);
                break;

            case R.id.rl_privacy:
                Intent intent = new Intent(this, Activity_WebView.class);
                intent.putExtra("url", "http://cdn.app.example/otms/qzyAgreement.html");
                intent.putExtra("showBack", true);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;

            case R.id.rl_psw:
                Utils.intent2Class(mContext, Activity_Modify_Psw.class);
                break;

            case R.id.btn_logout://退出登录
                if (null == dialog_Sure) {
                    dialog_Sure = new Dialog_Sure(mContext, "退出登录？", new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 500:// 主动事件，弹出框回调点击确定时出发
                                    // Confirming logout first checks the network. Only when it is
                                    // available is the logout request sent, with handler receiving
                                    // its result code.
                                    if (checkNetwork()) {
                                        showNetDialog();
                                        RequestService.loginOut(Activity_Setting.this, mContext, handler);
                                    } else {
                                        ToastUtils.showShortSafe("您检查网络");
                                    }
                                    break;
                            }
                        }
                    });
                }
                dialog_Sure.show();
                break;
            case R.id.btn_delUser://注销账户
                startActivity(new Intent(this, DelUserActivity.class));
                break;
            // The toast and the reset to "0k" sit after the catch, so they happen even if clearing
            // throws.
            case R.id.ll_clear_cache:
                try {
                    DataCleanManager.clearAllCache(mContext);
                    MobclickAgent.onEvent(mContext, "my_generalSettings_clearCache");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.ShowToast(mContext, "已清空");
                tv_cache.setText("0" + "k");
                break;
            // Clicking a notification icon flips the pair first, then openPush stores and applies
            // the new state. The same analytics event is sent in both directions.
            case R.id.iv_switch_close_notification://推送已关闭，点击开启
                iv_switch_open_notification.setVisibility(View.VISIBLE);
                iv_switch_close_notification.setVisibility(View.GONE);
                openPush(true);
                MobclickAgent.onEvent(mContext, "my_generalSettings_messageRemind");
                break;

            case R.id.iv_switch_open_notification://推送已开启，点击关闭
                iv_switch_close_notification.setVisibility(View.VISIBLE);
                iv_switch_open_notification.setVisibility(View.GONE);
                openPush(false);
                MobclickAgent.onEvent(mContext, "my_generalSettings_messageRemind");
                break;

            // Do-not-disturb changes only while push is on, judged by the visible
            // open-notification icon. With push off the click changes nothing but is still counted
            // in analytics.
            case R.id.iv_switch_close_sound://免打扰已关闭，点击开启
                if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
                    iv_switch_close_sound.setVisibility(View.GONE);
                    iv_switch_open_sound.setVisibility(View.VISIBLE);
                    SharedPerUtil.getInstanse().setPushNoDisturb(true);
                }
                MobclickAgent.onEvent(mContext, "my_generalSettings_nightDND");
                break;

            case R.id.iv_switch_open_sound://免打扰已开启，点击关闭
                if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
                    iv_switch_close_sound.setVisibility(View.VISIBLE);
                    iv_switch_open_sound.setVisibility(View.GONE);
                    SharedPerUtil.getInstanse().setPushNoDisturb(false);
                }
                MobclickAgent.onEvent(mContext, "my_generalSettings_nightDND");
                break;

            case R.id.rl_xy:
                Intent intent1 = new Intent(this, Activity_WebView.class);
                intent1.putExtra("url", "http://cdn.app.example/otms/qzyAgreement.html");
                intent1.putExtra("showBack", true);
                intent1.putExtra("title", "服务协议");
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the phone screen returns RESULT_OK it must supply an intent with a phone extra,
        // because data is read without a null check.
        if (resultCode == RESULT_OK && requestCode == 1) {
            tv_phone.setText(data.getStringExtra("phone"));
        }
        // Request code 10 comes from case 500 of handler. On return the permission is checked
        // again, and a toast confirms if it is now granted.
        if (requestCode == 10) {//返回通知设置界面
            if (Utils.checkNotifyPermission()) {
                Utils.ShowToast(mContext, "显示通知已打开");
            }
        }
    }

    /**
     * Built in a field initializer, so it already exists when onCreate passes it to the permission
     * dialog. The no-argument Handler binds to the looper of the thread constructing the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110://退出
                    // If music is playing, a broadcast with the music-service action, the fixed
                    // control value and the current position is sent before the service is
                    // stopped.
                    if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {//播放中
                        Intent intent_PAUSE = new Intent();
                        intent_PAUSE.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                        intent_PAUSE.putExtra("control", 292);
                        intent_PAUSE.putExtra("position", MusicService.current);
                        sendBroadcast(intent_PAUSE);
                    }

                    Intent serviceIntent = new Intent(mContext, MusicService.class);
                    stopService(serviceIntent);

                    MobclickAgent.onEvent(mContext, "my_generalSettings_logout");
                    // The login screen is started and this activity finished before the logout
                    // broadcast is sent and UserUtil.logout runs.
                    Utils.intent2Class(mContext, Activity_multi_login.class);
                    finish();
                    Utils.sendbroadcast(mContext, "logout");
                    UserUtil.logout(mContext);
                    break;
                // Runs the same sequence as code 110, but with the delete-account analytics event
                // and a delUser broadcast.
                case 210://注销
                    if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {//播放中
                        Intent intent_PAUSE = new Intent();
                        intent_PAUSE.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                        intent_PAUSE.putExtra("control", 292);
                        intent_PAUSE.putExtra("position", MusicService.current);
                        sendBroadcast(intent_PAUSE);
                    }

                    Intent serviceIntent_de = new Intent(mContext, MusicService.class);
                    stopService(serviceIntent_de);

                    MobclickAgent.onEvent(mContext, "my_generalSettings_delUser");
                    Utils.intent2Class(mContext, Activity_multi_login.class);
                    finish();
                    Utils.sendbroadcast(mContext, "delUser");
                    UserUtil.logout(mContext);
                    break;
                case 400:

                    break;
                case 500://主动事件，弹出框回调点击确定时出发
                    // Code 500 here comes from the notification dialog shown in onCreate. Request
                    // code 10 ties the return to onActivityResult.
                    Utils.startApplicationDetailsSettings(Activity_Setting.this, 10);
                    break;
            }
        }
    };
}
