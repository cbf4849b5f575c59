/*
 * Runs the login screen: it checks a phone number and password, sends them through
 * RequestService.login, and handles the reply in its own handler. A reply with user data is stored
 * in UserUtil, the typed credentials are saved to SharedPerUtil, push is enabled, and the main
 * screen opens in place of this one. When SvrInfo.islog is set, a hidden panel picks one of three
 * server host sets into tabHost, and that choice is applied each time login is pressed. A receiver
 * registered in onCreate and released in onDestroy closes the screen when a "loginFinish" action
 * is broadcast.
 */
package com.zaldanor.qinziparent.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 登录界面
 * */
public class Activity_login extends BaseNoSwipeActivity implements View.OnClickListener {

    private EditText edt_account, edt_psw;
    private ImageView iv_eye, iv_delete;
    /**
     * True while the password is shown as plain text; it starts false, so the field begins masked.
     */
    private boolean iseye;
    /**
     * Counts alias-binding retries. Nothing shown resets it, so the limit of 5 covers the whole
     * life of the activity.
     */
    private int retryCount;
    private Context mContext;
    private MyBroadcastReceiver broadcastReceiver;
    private TextView test_b;
    private ImageView release_iv, test_iv, custom_iv;
    private EditText custom_et;
    private LinearLayout test_ll;
    /**
     * Selected server set: 0, 1 or 2, matching the cases in the login click handler. It is set
     * only when SvrInfo.islog is true.
     */
    private int tabHost;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler acts only on messages whose what is 110, and reads obj as the account
            // data String; any other what is ignored.
            if (msg.what == 110) {
                String account = (String) msg.obj;
                if(!TextUtils.isEmpty(account)){
                    // setUserInfo must run first, because the lines below read id, token and web
                    // type back from UserUtil.getUserInfo().
                    UserUtil.setUserInfo(account);
                    String userId = UserUtil.getUserInfo().getId();
                    UserUtil.setUserId(userId);
                    UserUtil.setLoginToken(UserUtil.getUserInfo().getLoginToken());
                    UserUtil.setWebType(UserUtil.getUserInfo().getWebType());
                    // Saves whatever the fields hold when the reply arrives, and initInfo fills
                    // the fields from these values the next time the screen opens.
                    SharedPerUtil.getInstanse().setUserName(edt_account.getEditableText().toString());
                    SharedPerUtil.getInstanse().setUserPwd(edt_psw.getEditableText().toString());
                    //默认开启友盟推送
                    PushAgent mPushAgent = PushAgent.getInstance(mContext);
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
                    //绑定别名
                    bindAlias(mPushAgent, userId);

                    MobclickAgent.onEvent(mContext, "loginSuccess");
                    Utils.intent2Class(mContext, MainFragment.class);
                    // Finishing removes the login screen, so pressing back on the main screen does
                    // not return here.
                    finish();
                }else{
                    Utils.ShowToast(mContext,"获取用户信息失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.activity_login);
        mContext = this;
        initView();
        initInfo();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldanor.qinziparent");
        // The filter matches on the intent action only. MyBroadcastReceiver then checks the
        // "action" extra. Only senders that hold Utils.BROADCAST_PERMISSION can reach this
        // receiver.
        mContext.registerReceiver(broadcastReceiver, filter, Utils.BROADCAST_PERMISSION, null);
    }

    private void initView() {
        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_psw = (EditText) findViewById(R.id.edt_psw);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        TextView tv_forgetpsw = (TextView) findViewById(R.id.tv_forgetpsw);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        tv_forgetpsw.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        iv_eye.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the account field has text. An empty field hides
                // it completely with GONE.
                if (edt_account.getEditableText().toString().length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
        test_ll = (LinearLayout) findViewById(R.id.test_ll);
        test_b = (TextView) findViewById(R.id.tv_switchdomain);
        release_iv = (ImageView) findViewById(R.id.release_iv);
        test_iv = (ImageView) findViewById(R.id.test_iv);
        custom_iv = (ImageView) findViewById(R.id.custom_iv);
        custom_et = (EditText) findViewById(R.id.custom_et);
        release_iv.setOnClickListener(this);
        test_iv.setOnClickListener(this);
        custom_iv.setOnClickListener(this);
        // The debug panel and its toggle are hidden by default, and only the islog branch below
        // makes the toggle visible.
        test_ll.setVisibility(View.GONE);
        test_b.setVisibility( View.GONE);
        if (SvrInfo.islog) {
            // Starts with set 0 selected and the first icon highlighted, so pressing login without
            // any choice uses the first host set.
            tabHost = 0;
            release_iv.setImageResource(R.mipmap.girl_selected);
            test_iv.setImageResource(R.mipmap.girl);
            custom_iv.setImageResource(R.mipmap.girl);
            test_b.setVisibility( View.VISIBLE);
            test_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (test_ll.getVisibility() == View.VISIBLE) {
                        test_ll.setVisibility(View.GONE);
                    } else {
                        test_ll.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initInfo() {
        String account = SharedPerUtil.getInstanse().getUserName();
        String password = SharedPerUtil.getInstanse().getUserPwd();
        edt_account.setText(account);
        edt_psw.setText(password);
    }

    @Override
    public void onClick(View view) {
        String account, password;
        switch (view.getId()) {
            case R.id.iv_delete:
                edt_account.setText("");
                break;
            case R.id.tv_register:
                Utils.intent2Class(mContext, Activity_Register.class);
                break;
            case R.id.tv_forgetpsw:
                Utils.intent2Class(mContext, Activity_ForgetPsw.class);
                break;
            case R.id.iv_eye:
                if (iseye) {
                    iseye = false;
                    iv_eye.setImageResource(R.mipmap.login_eyek);
                    // Masks the password again. The icon image changes along with it to show the
                    // current state.
                    edt_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iseye = true;
                    iv_eye.setImageResource(R.mipmap.login_eyeg);
                    edt_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                edt_psw.setSelection(edt_psw.getText().length());
                break;
            case R.id.btn_login:
                // Hosts are switched before any input checks, so the chosen server changes even if
                // validation then fails.
                if (SvrInfo.islog) {
                    switch (tabHost) {
                        case 0://生产环境
                            Utils.switchHostPath("http://api.app.example/api/", "http://h5.app.example/",
                                    "http://h5.app.example/", "http://gateway.app.example/api/");
                            Utils.ShowToast(mContext, "生产环境");
                            break;
                        case 1://测试环境
                            Utils.switchHostPath("http://192.168.0.33/tss/api/", "http://192.168.0.33/tss/api/", "http://192.168.0.33/tss/api/share/", "http://192.168.0.33/tss/api/");
                            Utils.ShowToast(mContext, "测试环境");
                            break;
                        case 2://自定义环境
                            Utils.switchHostPath(custom_et.getText().toString(), custom_et.getText().toString(),
                                    custom_et.getText().toString() + "share/", custom_et.getText().toString().replace("8080", "8180").replace("tss/", ""));
                            Utils.ShowToast(mContext, "自定义环境");
                            break;
                    }
                }
                account = edt_account.getEditableText().toString();
                password = edt_psw.getEditableText().toString();
                // Checks run in order (empty account, empty password, phone format, more than 16
                // characters), and only the first failure shows a toast. The request is sent only
                // when every check passes and checkNetwork returns true.
                if (Utils.isempty(account)) {
                    Utils.ShowToast(mContext, "账号不能为空");
                } else if (Utils.isempty(password)) {
                    Utils.ShowToast(mContext, "密码不能为空");
                } else if (!Utils.isPhoneNum(account)) {
                    Utils.ShowToast(mContext, "请输入正确的手机号");
                } else if (password.length() > 16) {
                    Utils.ShowToast(mContext, "您输入的密码过长");
                } else if (checkNetwork()) {
                    showNetDialog();
                    // The reply comes back to the handler above as a what 110 message.
                    RequestService.login(mContext, account, password, handler);
                }
                break;
            case R.id.release_iv:
                tabHost = 0;
                release_iv.setImageResource(R.mipmap.girl_selected);
                test_iv.setImageResource(R.mipmap.girl);
                custom_iv.setImageResource(R.mipmap.girl);
                break;
            case R.id.test_iv:
                tabHost = 1;
                release_iv.setImageResource(R.mipmap.girl);
                test_iv.setImageResource(R.mipmap.girl_selected);
                custom_iv.setImageResource(R.mipmap.girl);
                break;
            case R.id.custom_iv:
                tabHost = 2;
                release_iv.setImageResource(R.mipmap.girl);
                test_iv.setImageResource(R.mipmap.girl);
                custom_iv.setImageResource(R.mipmap.girl_selected);
                break;
        }
    }

    /**
     * Sets the user id as an alias of type "userId". On failure the callback calls this method
     * again, until retryCount reaches 5.
     */
    private void bindAlias(final PushAgent mPushAgent, final String userId) {
        mPushAgent.setAlias(userId, "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Utils.LogLock("qinziyuan", "umengPush 绑定用户：" + isSuccess + " " + message);
                if (!isSuccess && retryCount < 5) {
                    retryCount++;
                    bindAlias(mPushAgent, userId);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // Other broadcasts with the same intent action but a different "action" extra are
            // ignored.
            if ("loginFinish".equals(action)) {
                finish();
            }
        }
    }
}
