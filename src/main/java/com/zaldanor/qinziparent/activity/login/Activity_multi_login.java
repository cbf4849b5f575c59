/*
 * Runs the parent login screen: two LoginFragment pages in a ViewPager (account with password, and
 * phone with verification code) under a hand-built tab strip, plus buttons to log in, register,
 * reset the password or log in through SHARE_MEDIA.WEIXIN authorization. Each fragment pushes its
 * input back through getResult, which stores it in the fields picked by columnSelectIndex;
 * onViewClicked then validates those fields and the agreement checkbox and sends the request
 * through RequestService with handler. handler's message 110 saves the returned user info, enables
 * push, binds the push alias and opens MainFragment; message 400 shows a register prompt or opens
 * the bind page, depending on the error text. When SvrInfo.islog is set, a panel lets the user
 * choose the server that is applied before each login.
 */
package com.zaldanor.qinziparent.activity.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.NewsFragmentPagerAdapter;
import com.zaldanor.qinziparent.bean.LoginInfo;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.fragment.LoginFragment;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements LoginFragment.CallBack so each page can report its input; onEditorAction is
 * implemented but declines every action.
 */
public class Activity_multi_login extends BaseNoSwipeActivity implements TextView.OnEditorActionListener, LoginFragment.CallBack {
    ImageView ivLogo;
    LinearLayout mRadioGroupContent;
    ViewPager mViewPager;
    Button btnLogin;
    Button btnRegist;
    Button btnFogetPassord;
    ImageView ivWechaticon;
    RelativeLayout llLogo;
    LinearLayout llRootview;
    TextView tvSwitchdomain;
    ImageView releaseIv;
    ImageView testIv;
    EditText customEt;
    ImageView customIv;
    LinearLayout testLl;
    ImageView multiLoginImg;
    TextView multiLoginTxt;

    /**
     * Changed only by selectTab when the page changes; it starts at 0, so the account page is
     * selected first. It decides both which input getResult keeps and which login onViewClicked
     * runs.
     */
    private int columnSelectIndex;        //Uesd to store the currently selected TAB
    /**
     * Tab width in pixels, set to 106dp by initViewPager before initTabColumn uses it.
     */
    private int mItemWidth;
    private List<String> titleList;
    private NewsFragmentPagerAdapter mAdapetr;
    /**
     * Holds the two LoginFragment pages in page order, so index 0 carries cate 0 and index 1
     * carries cate 1, matching the tab titles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String phone;                 //手机号
    private String code;                 //验证码
    private InputMethodManager imm;      //输入法
    private String username;            //账号
    private String password;           //密码
    private Dialog dialog; //网络请求的dialog
    private Context mContext;
    private MyBroadcastReceiver broadcastReceiver;
    private Dialog_Sure dialog_Sure;
    /**
     * Server choice read by switchTabHost: 0, 1 or 2 for the icons releaseIv, testIv and customIv;
     * initView sets 0 when SvrInfo.islog.
     */
    private int tabHost;
    /**
     * Filled by the authorization callback and later read by authorizeLogin, the bind page and the
     * register page.
     */
    private String openid;
    private String name;
    private String iconurl;
    /**
     * Toggled by multiLoginImg in onCreate; account and phone login both refuse to send a request
     * while it is false.
     */
    private boolean isChecked = false;    //是否同意了亲子园服务条款与隐私政策

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.activity_multi_login);
        // bind must come before initViewPager and initView, which use the bound views.
        ButterKnife.bind(this);
        // mContext has to be set before initViewPager, which passes it to dp2px and uses it for
        // the tabs.
        mContext = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViewPager();
        initView();//初始化布局压
        onSettingStyle();

        // The receiver is registered with Utils.BROADCAST_PERMISSION, so only senders holding that
        // permission can deliver to it; onDestroy unregisters it.
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldanor.qinziparent");
        mContext.registerReceiver(broadcastReceiver, filter, Utils.BROADCAST_PERMISSION, null);

        // The checkbox state lives only in isChecked and starts unchecked; each tap flips it and
        // swaps the icon to match.
        multiLoginImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChecked) {
                    isChecked = false;
                    multiLoginImg.setImageResource(R.mipmap.icon_checkbox_nomal);
                } else {
                    isChecked = true;
                    multiLoginImg.setImageResource(R.mipmap.icon_checkbox_check);
                }
            }
        });
    }

    //微信内部返回回调 .回调到登录界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the authorization started by doOauthVerify can reach
        // authListener and the platform info callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // UMShareAPI is released, then the receiver registered in onCreate is unregistered.
        UMShareAPI.get(this).release();

        unregisterReceiver(broadcastReceiver);
    }

    // 保存分享Share
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets UMShareAPI save its own state together with the activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }


    private void initView() {
        dialog = dialog;
        dialog = new ProgressDialog(mContext);
        // The server panel and its toggle start hidden; only when SvrInfo.islog is true does the
        // toggle show, with the first server icon preselected to match tabHost 0, and each tap on
        // it flips testLl between shown and gone.
        testLl.setVisibility(View.GONE);
        tvSwitchdomain.setVisibility(View.GONE);
        if (SvrInfo.islog) {
            tabHost = 0;
            releaseIv.setImageResource(R.mipmap.girl_selected);
            testIv.setImageResource(R.mipmap.girl);
            customIv.setImageResource(R.mipmap.girl);
            tvSwitchdomain.setVisibility(View.VISIBLE);
            tvSwitchdomain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (testLl.getVisibility() == View.VISIBLE) {
                        testLl.setVisibility(View.GONE);
                    } else {
                        testLl.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initViewPager() {

        mItemWidth = Utils.dp2px(mContext, 106);// 一个Item宽度为106dp
        titleList = new ArrayList<>();
        // The titles (account login, code login) set how many tabs initTabColumn builds, and their
        // order has to match the two pages made by initFragment.
        titleList.add("账号登录");
        titleList.add("验证码登录");

        initTabColumn();
        initFragment();
    }


    /**
     * Receives the binder's debounced clicks for eight views and tells them apart by id. The three
     * server icons only record a choice in tabHost and swap the highlight; the choice takes effect
     * when switchTabHost runs at the next login or authorization.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wechaticon:
                // The server choice is applied before the authorization starts, so the later
                // authorizeLogin request uses it; switchTabHost does nothing unless SvrInfo.islog.
                switchTabHost();
                UMShareAPI.get(mContext).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.btn_login:
                switchTabHost();
                // The input comes from getResult, and the page index picks which pair is validated
                // and sent: 0 sends username and password, 1 sends phone and code.
                if (columnSelectIndex == 0) {
                    loginByAccount(username, password);
                } else if (columnSelectIndex == 1) {
                    loginByPhone(phone, code);
                }
                break;
            case R.id.btn_regist:
                Intent intent = new Intent(Activity_multi_login.this.mContext, Activity_Register.class);
                // Type 1 opens an ordinary registration; the register prompt in handler uses type
                // 2 and adds the openid.
                intent.putExtra("type", 1);
                Activity_multi_login.this.mContext.startActivity(intent);
                break;
            case R.id.btn_foget_passord:
                Utils.intent2Class(this.mContext, Activity_ForgetPsw.class);
                break;
            case R.id.release_iv:
                // Each icon sets tabHost and marks itself selected while resetting the other two;
                // for example, tapping testIv gives tabHost 1, which switchTabHost maps to the
                // second set of addresses.
                tabHost = 0;
                releaseIv.setImageResource(R.mipmap.girl_selected);
                testIv.setImageResource(R.mipmap.girl);
                customIv.setImageResource(R.mipmap.girl);
                break;
            case R.id.test_iv:
                tabHost = 1;
                releaseIv.setImageResource(R.mipmap.girl);
                testIv.setImageResource(R.mipmap.girl_selected);
                customIv.setImageResource(R.mipmap.girl);
                break;
            case R.id.custom_iv:
                tabHost = 2;
                releaseIv.setImageResource(R.mipmap.girl);
                testIv.setImageResource(R.mipmap.girl);
                customIv.setImageResource(R.mipmap.girl_selected);
                break;
        }
    }

    /**
     * Handles the first step of SHARE_MEDIA.WEIXIN login. On completion it keeps the openid and
     * chains into getAuthUserInfo; error and cancel only close the wait dialog, and error also
     * toasts the message.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The wait dialog opens only when checkNetwork reports a connection.
            if (checkNetwork()) {
                showNetDialog();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String uid = data.get("access_token");
            String refresh_token = data.get("refresh_token");
            // openid has to be stored before getAuthUserInfo, because the later request and the
            // bind and register intents read it from this field.
            openid = data.get("openid");

            getAuthUserInfo();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissNetDialog();
            ToastUtils.showShortSafe(t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissNetDialog();
        }
    };

    //获取微信用户信息
    private void getAuthUserInfo() {
        // Second step of the authorization: fetches the user's name and icon address, then sends
        // openid, name and iconurl to authorizeLogin with handler, whose reply arrives as message
        // 110 or 400.
        UMShareAPI.get(this).getPlatformInfo(Activity_multi_login.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The dialog left open by the first step is closed before a new one is shown for
                // the server request.
                dismissNetDialog();
                name = data.get("name");
                iconurl = data.get("iconurl");

                if (checkNetwork()) {
                    showNetDialog();
                    RequestService.authorizeLogin(Activity_multi_login.this.mContext, Activity_multi_login.this.openid, Activity_multi_login.this.name, Activity_multi_login.this.iconurl, Activity_multi_login.this.handler);
                } else {
                    ToastUtils.showShortSafe("请检查网络!");
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.showShortSafe(t.getMessage());
                dismissNetDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                dismissNetDialog();
            }
        });
    }

    /**
     * Closes this login screen when the app's broadcast carries the action extra loginFinish;
     * broadcasts with any other extra are ignored.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literal means a missing extra (null) simply fails the test
            // instead of throwing.
            if ("loginFinish".equals(intent.getStringExtra("action"))) {
                Activity_multi_login.this.finish();
            }
        }
    }

    /**
     * Built with no looper argument during construction, so it delivers on the main thread; it
     * handles the results of all three login paths, where 110 carries the user info string and 400
     * carries an error message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110:
                    String info = (String) msg.obj;
                    // An empty info string counts as failure and only shows a toast.
                    if (!TextUtils.isEmpty(info)) {
                        // setUserInfo has to run first, because the next lines read the id, token
                        // and web type back through getUserInfo.
                        UserUtil.setUserInfo(info);
                        String userId = UserUtil.getUserInfo().getId();
                        UserUtil.setUserId(userId);
                        UserUtil.setLoginToken(UserUtil.getUserInfo().getLoginToken());
                        UserUtil.setWebType(UserUtil.getUserInfo().getWebType());
                        // The typed username and password are saved only when the account page is
                        // selected.
                        if (columnSelectIndex == 0) {
                            SharedPerUtil.getInstanse().setUserName(username);
                            SharedPerUtil.getInstanse().setUserPwd(password);
                        }
                        // Push is enabled and the alias is bound to the user id before leaving, so
                        // pushes can target this user; bindAlias handles retries.
                        final PushAgent mPushAgent = PushAgent.getInstance(mContext);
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
                        bindAlias(mPushAgent, userId);
                        MobclickAgent.onEvent(mContext, "loginSuccess");
                        Utils.intent2Class(mContext, MainFragment.class);
                        // This screen finishes right after MainFragment is opened.
                        Activity_multi_login.this.finish();
                    } else {
                        ToastUtils.showShortSafe("获取用户信息失败");
                    }
                    break;
                case 400:
                    String result = (String) msg.obj;
                    // Once dialog_Sure exists, a later not-registered (未注册) error reuses it; the
                    // first such error falls through to the branch below, which builds the dialog.
                    if (Activity_multi_login.this.dialog_Sure != null && result.contains("未注册")) {
                        Activity_multi_login.this.dialog_Sure.show();
                    } else {
                        // An error that mentions authorization (授权) sends the user to the bind
                        // page with name, icon address and openid, under request code 200.
                        if (result.contains("授权")) {
                            if (checkNetwork()) {
                                Intent intent = new Intent(Activity_multi_login.this.mContext, Activity_BindWeixin.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("name", Activity_multi_login.this.name);
                                intent.putExtra("iconurl", Activity_multi_login.this.iconurl);
                                intent.putExtra("openid", Activity_multi_login.this.openid);
                                Activity_multi_login.this.startActivityForResult(intent, 200);
                            }
                        } else if (result.contains("未注册")) {
                            // Dialog_Sure reports the user's choice through this handler: 400 does
                            // nothing, and 500 opens registration as type 2 carrying the openid.
                            Activity_multi_login.this.dialog_Sure = new Dialog_Sure(Activity_multi_login.this.mContext, "该手机号尚未注册,是否先注册?", new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case 400:

                                            break;
                                        case 500:
                                            Intent intent = new Intent(Activity_multi_login.this.mContext, Activity_Register.class);
                                            intent.putExtra("type", 2);
                                            intent.putExtra("openid", Activity_multi_login.this.openid);
                                            Activity_multi_login.this.mContext.startActivity(intent);
                                            break;

                                    }
                                }

                            });
                            Activity_multi_login.this.dialog_Sure.show();
                        }
                    }
                    break;
            }
        }
    };

    private void loginByAccount(String username, String password) {
        // The checks run in a fixed order and stop at the first failure with a toast: empty
        // account, empty password, account not a phone number, password over 16 characters,
        // agreement unchecked, then no network. For example, a 17-character password is refused
        // before the checkbox is looked at.
        if (Utils.isempty(username)) {
            ToastUtils.showShortSafe("账号不能为空");
            return;
        }
        if (Utils.isempty(password)) {
            ToastUtils.showShortSafe("密码不能为空");
            return;
        }
        if (!Utils.isPhoneNum(username)) {
            ToastUtils.showShortSafe("请输入正确的手机号");
            return;
        }
        if (password.length() > 16) {
            ToastUtils.showShortSafe("您输入的密码过长");
            return;
        }
        if (!isChecked) {
            ToastUtils.showShortSafe("请勾选亲子园服务协议和隐私政策");
            return;
        }
        if (checkNetwork()) {
            showNetDialog();
            // The reply comes back to handler as message 110 or 400.
            RequestService.login(mContext, username, password, handler);
        } else {
            ToastUtils.showShortSafe("您检查网络");
        }
    }

    //根据当前的点击情况，进行域名的切换；
    private void switchTabHost() {
        // Does nothing unless SvrInfo.islog. Otherwise it passes four base addresses for the
        // tabHost choice to Utils.switchHostPath and toasts which environment was picked:
        // production, test or custom.
        if (SvrInfo.islog) {
            switch (tabHost) {
                case 0:
                    Utils.switchHostPath(
                            "https://api.app.example/api/",
                            "https://h5.app.example/",
                            "https://h5.app.example/",
                            "https://ums-gateway.app.example/api/");
                    ToastUtils.showShortSafe("生产环境");
                    break;
                case 1:
                    Utils.switchHostPath(
                            "http://192.168.0.33/tss/api/",
                            "http://192.168.0.33/tss/api/",
                            "http://192.168.0.33/tss/api/share/",
                            "http://ums-gateway.test.example/api/");
                    ToastUtils.showShortSafe("测试环境");
                    break;
                case 2:
                    // The custom choice uses the text of customEt unchanged for the first two
                    // addresses and appends share/ for the third, so the typed value needs a
                    // trailing slash; for example, a/ gives a/share/, while a gives ashare/.
                    Utils.switchHostPath(customEt.getText().toString(), customEt.getText().toString(), customEt.getText().toString() + "share/", "http://ums-gateway.test.example/api/");
                    ToastUtils.showShortSafe("自定义环境");
                    break;
            }
        }
    }

    private void loginByPhone(String phone, String code) {
        // Same fail-fast order as loginByAccount, for phone and code: empty phone, invalid phone,
        // empty code, then unchecked agreement; the reply also arrives at handler.
        if (Utils.isempty(phone)) {
            ToastUtils.showShortSafe("手机号不能为空");
            return;
        }
        if (!Utils.isPhoneNum(phone)) {
            ToastUtils.showShortSafe("请输入正确的手机号");
            return;
        }
        if (Utils.isempty(code)) {
            ToastUtils.showShortSafe("请输入验证码");
            return;
        }
        if (!isChecked) {
            ToastUtils.showShortSafe("请勾选亲子园服务协议和隐私政策");
            return;
        }
        if (checkNetwork()) {
            showNetDialog();
            RequestService.verifyCodeLogin(mContext, phone, code, handler);
        }
    }

    //已登录的情况下，进行友盟的用户绑定，失败时最多重试5次
    private int retryCount;

    private void bindAlias(final PushAgent mPushAgent, final String userId) {
        mPushAgent.setAlias(userId, "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Utils.LogLock("qinziyuan", "umengPush 绑定用户：" + isSuccess + " " + message);
                // retryCount is a field shared by every call and never reset here, so the limit is
                // five retries in total for this activity, which means at most six setAlias
                // attempts.
                if (!isSuccess && retryCount < 5) {
                    retryCount = retryCount + 1;
                    bindAlias(mPushAgent, userId);
                }
            }
        });
    }

    /**
     * 初始化栏目项
     */
    private void initTabColumn() {
        // Clearing first keeps the strip at exactly one tab per title if this runs again.
        mRadioGroupContent.removeAllViews();
        int count = titleList.size();
        for (int i = 0; i < count; i++) {
            // Each tab is a vertical LinearLayout of fixed width mItemWidth holding one TextView
            // that fills it; the click handler below relies on that shape, casting each child of
            // mRadioGroupContent to LinearLayout and its child 0 to TextView.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            params1.gravity = Gravity.CENTER;

            TextView shapeTv = new TextView(this);
            shapeTv.setLayoutParams(params1);
            shapeTv.setGravity(Gravity.CENTER);
            layout.setId(i);
            shapeTv.setText(titleList.get(i));
            shapeTv.setTextSize(15);
            // Only the tab matching columnSelectIndex, which is 0 when the tabs are built, starts
            // highlighted.
            if (columnSelectIndex == i) {
                shapeTv.setTextColor(getResources().getColorStateList(R.color.color_ff9334));
                layout.setSelected(true);
                shapeTv.setSelected(true);
                shapeTv.setBackgroundResource(R.drawable.bg_login_tab_select);
            } else {
                shapeTv.setTextColor(getResources().getColorStateList(R.color.white));
                shapeTv.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap restyles every tab, highlights the tapped one and moves the pager to
                    // its index; the pager's page listener then calls selectTab, and that is what
                    // updates columnSelectIndex.
                    for (int j = 0; j < mRadioGroupContent.getChildCount(); j++) {
                        LinearLayout pos = (LinearLayout) mRadioGroupContent.getChildAt(j);

                        if (pos != v) {
                            pos.setSelected(false);
                            pos.getChildAt(0).setSelected(false);
                            ((TextView) pos.getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.white));
                            ((TextView) pos.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.transparent));
                        } else {
                            pos.setSelected(true);
                            pos.getChildAt(0).setSelected(true);
                            ((TextView) pos.getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.color_ff9334));
                            ((TextView) pos.getChildAt(0)).setBackgroundResource(R.drawable.bg_login_tab_select);
                            mViewPager.setCurrentItem(j);
                        }
                    }
                }
            });
            layout.addView(shapeTv);
            mRadioGroupContent.addView(layout, i, params);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Builds two pages with cate 0 and 1, each reporting back through getResult; the count of
        // 2 has to match the two titles in titleList.
        for (int i = 0; i < 2; i++) {
            Bundle data = new Bundle();
            data.putInt("cate", i);
            LoginFragment f = new LoginFragment();
            f.setCallBack(this);
            f.setArguments(data);
            fragments.add(f);
        }

        mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        // Attached after the adapter, so every page change goes through selectTab.
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * 选中
     */
    private void selectTab(int tab) {
        // The only place columnSelectIndex changes. It restyles the tabs the same way the tab
        // click handler does, so a swipe and a tap leave the same state.
        columnSelectIndex = tab;
        for (int i = 0; i < mRadioGroupContent.getChildCount(); i++) {
            LinearLayout checkView = (LinearLayout) mRadioGroupContent.getChildAt(i);
            boolean ischeck;
            if (i == tab) {
                ischeck = true;
                ((TextView) checkView.getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.color_ff9334));
                ((TextView) checkView.getChildAt(0)).setBackgroundResource(R.drawable.bg_login_tab_select);
            } else {
                ischeck = false;
                ((TextView) checkView.getChildAt(0)).setTextColor(getResources().getColorStateList(R.color.white));
                ((TextView) checkView.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            checkView.setSelected(ischeck);
            checkView.getChildAt(0).setSelected(ischeck);
        }
    }

    /**
     * Swipes and tab taps both end here, so the tab strip and columnSelectIndex follow the visible
     * page.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves every editor action to its default handling.
        return false;
    }

    @Override
    public void getResult(LoginInfo info) {
        // Input is stored by the current page index, not by which fragment called; for example,
        // with index 1 the info's phone and code are kept and its username and password are
        // ignored.
        if (columnSelectIndex == 0) {
            this.username = info.username;
            this.password = info.password;
        } else if (columnSelectIndex == 1) {
            this.phone = info.phone;
            this.code = info.code;
        }
        Utils.LogLock("当前页面" + columnSelectIndex + ",username--" + username + ",phone---" + phone);
    }

    private void onSettingStyle() {
        // The text is cleared first because the five pieces are appended to it.
        multiLoginTxt.setText("");
        SpannableString spStr1 = new SpannableString("同意《");
        SpannableString spStr2 = new SpannableString("亲子园用户隐私政策");
        SpannableString spStr3 = new SpannableString("》和《");
        SpannableString spStr4 = new SpannableString("亲子园服务使用协议");
        SpannableString spStr5 = new SpannableString("》");
        //给后一部分文字加点击事件
        spStr2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Activity_multi_login.this, Activity_WebView.class);
                intent.putExtra("url", "http://app.example/agreement/qzy-app/parents/personal-information-privacy.html");
                intent.putExtra("showBack", true);
                intent.putExtra("title", "用户隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置部分文字点击事件后的样式
                ds.setColor(Activity_multi_login.this.getResources().getColor(R.color.color_ff9334));
                ds.setUnderlineText(true);
            }
        }, 0, spStr2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        spStr4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Activity_multi_login.this, Activity_WebView.class);
                intent.putExtra("url", "http://app.example/agreement/qzy-app/parents/service-usage.html");
                intent.putExtra("showBack", true);
                intent.putExtra("title", "服务使用协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //设置部分文字点击事件后的样式
                ds.setColor(Activity_multi_login.this.getResources().getColor(R.color.color_ff9334));
                ds.setUnderlineText(true);
            }
        }, 0, spStr4.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        multiLoginTxt.append(spStr1);
        multiLoginTxt.append(spStr2);
        multiLoginTxt.append(spStr3);
        multiLoginTxt.append(spStr4);
        multiLoginTxt.append(spStr5);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // would draw but not respond.
        multiLoginTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
