/*
 * Verifies a phone number by SMS code and binds it to an account identified by the openid, name
 * and iconurl from the launching intent. If the intent carries no phoneNumber, the phone field is
 * shown. Once binding succeeds, the screen logs in through RequestService.authorizeLogin, stores
 * the returned user info, enables push with an alias and opens MainFragment. If a number was
 * supplied, it is only re-verified and the screen returns RESULT_OK. Request outcomes arrive on
 * one handler keyed by msg.what, a 60-second timer throttles code requests, and a registered
 * receiver closes the screen on a "loginFinish" broadcast.
 */
package com.zaldanor.qinziparent.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class Activity_BindWeixin extends BaseNoSwipeActivity implements View.OnClickListener {
    private Context mContext;
    private TextView tv_title, tv_getcode;
    /**
     * Counts failed alias binds for this instance and is never reset, so at most five retries
     * follow the first attempt.
     */
    private int retryCount;
    private EditText edt_phone, edt_phonecode;
    private Dialog_Sure dialog_Sure;
    private LinearLayout ll_phone, ll_phonecode;
    private View line1;

    private int type;
    private boolean iseye;
    private String name, iconurl, phoneNumber, openid;

    /**
     * True when no phone number came in. It decides whether a successful bind continues into login
     * or just returns a result.
     */
    private boolean isFromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utils.setactivitytitle(this);
        setContentView(R.layout.activity_bind_weixin);
        type = getIntent().getIntExtra("type", 0);
        name = getIntent().getStringExtra("name");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        iconurl = getIntent().getStringExtra("iconurl");
        openid = getIntent().getStringExtra("openid");
        initview();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldanor.qinziparent");
        // Registered with Utils.BROADCAST_PERMISSION, so only senders holding that permission are
        // delivered. It is unregistered in onDestroy.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Utils.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating tv_getcode after the screen is
        // gone.
        if (time != null) {
            time.cancel();
        }
        unregisterReceiver(broadcastReceiver);
    }

    private void initview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("绑定微信");
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_phonecode = (LinearLayout) findViewById(R.id.ll_phonecode);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        line1 = findViewById(R.id.line1);
        edt_phonecode = (EditText) findViewById(R.id.edt_phonecode);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);

        if (TextUtils.isEmpty(phoneNumber)) {//微信没有绑定手机号，需要先绑定手机号
            isFromLogin = true;
            ll_phone.setVisibility(View.VISIBLE);
        } else {//已经绑定了手机号，只需要再次验证即可
            isFromLogin = false;
            ll_phone.setVisibility(View.GONE);//隐藏手机输入框
        }
        // The number is written into the field even when the field is hidden, because both click
        // paths read the phone from edt_phone rather than from the phoneNumber field.
        edt_phone.setText(phoneNumber);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                back();
                break;
            case R.id.tv_getcode://获取验证码
                // phoneNumber is overwritten from the input on every tap, replacing the intent
                // value.
                phoneNumber = edt_phone.getEditableText().toString();
                if (Utils.isempty(phoneNumber)) {
                    Utils.ShowToast(mContext, "手机号不能为空");
                } else if (!Utils.isPhoneNum(phoneNumber)) {
                    Utils.ShowToast(mContext, "请输入正确的手机号");
                } else if (checkNetwork()) {
                    showNetDialog();
                    RequestService.getphonecode(this, mContext, phoneNumber, handler);
                }
                break;
            case R.id.btn_complete:
                String vercode = edt_phonecode.getEditableText().toString();
                phoneNumber = edt_phone.getEditableText().toString();
                if (Utils.isempty(phoneNumber)) {
                    Utils.ShowToast(mContext, "手机号不能为空");
                } else if (!Utils.isPhoneNum(phoneNumber)) {
                    Utils.ShowToast(mContext, "请输入正确的手机号");
                } else if (Utils.isempty(vercode)) {
                    Utils.ShowToast(mContext, "验证码不能为空");
                } else if (vercode.length() > 8) {
                    Utils.ShowToast(mContext, "验证码不正确");
                } else {
                    if (checkNetwork()) {
                        showNetDialog();
                        // The outcome returns on handler: 100 after a successful bind, or a reply
                        // text under 400.
                        RequestService.bindPhoneNum(this, mContext, name, iconurl, openid, phoneNumber, vercode, handler);
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        back();
    }


    private void back() {
        finish();
    }


    //发送验证码倒计时间
    TimeCount time;

    /**
     * Drives the resend countdown: tv_getcode is disabled and shows the remaining whole seconds,
     * so 59400 ms left shows "59秒". onFinish makes it clickable again with retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_getcode.setText("重新验证");
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_getcode.setClickable(false);
            tv_getcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the reply text, and routing depends on which substring it contains.
                case 400:
                    String msgg = (String) msg.obj;
                    // Once the register prompt has been created, a later 完成注册 reply shows it
                    // again.
                    if (dialog_Sure != null && msgg.contains("完成注册")) {
                        dialog_Sure.show();
                    } else {
                        if (msgg.contains("授权")) {
                            // An "授权" reply opens another instance of this screen with type 2 and
                            // the same account extras but no phone number, started for result
                            // under request 200.
                            if (checkNetwork()) {
                                Intent intent = new Intent(mContext, Activity_BindWeixin.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("name", name);
                                intent.putExtra("iconurl", iconurl);
                                intent.putExtra("openid", openid);
                                startActivityForResult(intent, 200);
                            }
                        } else if (msgg.contains("完成注册")) {
                            // Dialog_Sure reports 500 to open Activity_Register with type 2 and
                            // the openid; 400 does nothing further.
                            dialog_Sure = new Dialog_Sure(mContext, "该手机号尚未注册,是否先注册?", new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case 500:
                                            Intent intent = new Intent(mContext, Activity_Register.class);
                                            intent.putExtra("type", 2);
                                            intent.putExtra("openid", openid);
                                            mContext.startActivity(intent);
                                            break;
                                        case 400:
                                            break;
                                    }
                                }
                            });
                            dialog_Sure.show();
                        }
                    }
                    break;
                case 1000://获取短信验证码成功
                    // 60 000 ms in total with 1 000 ms ticks; a new timer is created on each
                    // successful send.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    break;
                case 110:
                    // msg.obj is the user info string. It must be stored with setUserInfo before
                    // the getUserInfo reads below can return it.
                    String userinfo = (String) msg.obj;
                    if (!TextUtils.isEmpty(userinfo)) {
                        UserUtil.setUserInfo(userinfo);
                        String uid = UserUtil.getUserInfo().getId();//用户id
                        UserUtil.setUserId(uid);
                        UserUtil.setLoginToken(UserUtil.getUserInfo().getLoginToken());
                        UserUtil.setWebType(UserUtil.getUserInfo().getWebType());

                        PushAgent pushAgent = PushAgent.getInstance(mContext);
                        pushAgent.enable(new IUmengCallback() {
                            @Override
                            public void onSuccess() {
                                Utils.LogLock("qinziyuan", "umengPush open：true");
                            }

                            @Override
                            public void onFailure(String s, String s1) {
                                Utils.LogLock("qinziyuan", "umengPush open：false");
                            }
                        });
                        // Alias binding starts right after the enable call; neither asynchronous
                        // result is awaited before navigating away.
                        bindAlias(pushAgent, uid);

                        MobclickAgent.onEvent(mContext, "loginSuccess");
                        Utils.intent2Class(mContext, MainFragment.class);
                        // This screen's own receiver also matches this broadcast, but finish is
                        // called directly here anyway.
                        Utils.sendbroadcast(mContext, "loginFinish");
                        finish();
                    } else
                        ToastUtils.showShortSafe("获取用户信息失败");
                    break;
                case 100://绑定完成
                    // Without an incoming phone number, the bind is followed by a login request,
                    // whose user info arrives as message 110.
                    if (isFromLogin) {//微信没有绑定手机号，需要先绑定手机号
                        showNetDialog();
                        RequestService.authorizeLogin(mContext, openid, name, iconurl, handler);
                    } else {
                        setResult(RESULT_OK);
                        Utils.sendbroadcast(mContext, "updateUserInfo");
                        finish();
                    }
                    break;
            }
        }
    };

    private void bindAlias(PushAgent pushAgent, final String uid) {
        // The alias is the user id under the "userId" type. On failure the method calls itself
        // again until retryCount reaches 5.
        pushAgent.setAlias(uid, "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Utils.LogLock("qinziyuan", "umengPush 绑定用户：" + b + " " + s);
                if (!b && retryCount < 5) {//重试5次
                    retryCount++;
                    bindAlias(pushAgent, uid);
                }
            }
        });
    }

    private MyBroadcastReceiver broadcastReceiver;

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "action" extra rather than Intent.getAction, and any other value is
            // ignored.
            String action = intent.getStringExtra("action");
            if ("loginFinish".equals(action))   //登录完成
                finish();
        }
    }
}
