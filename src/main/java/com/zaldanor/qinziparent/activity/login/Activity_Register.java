/*
 * Runs a two-step phone sign-up screen that logs the user in and opens the main screen once the
 * account is created. The first step checks the phone number with the server. The second collects
 * a verification code, a password and a ticked agreement to the privacy policy and service terms,
 * then registers. Server results arrive as messages on one handler, which chains them: a
 * registration success starts a login request, and the login result stores the session, enables
 * push messages and binds a push alias. The name, iconurl and openid intent extras are passed into
 * the register call, and which block is visible tracks the current step.
 */
package com.zaldanor.qinziparent.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.data.Parase_ResultJsons;
import com.zaldanor.qinziparent.dialog.Dialog_Know;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class Activity_Register extends BaseNoSwipeActivity implements View.OnClickListener{
	private EditText edt_phone;
	private EditText edt_phonecode;
	private ImageView iv_delete;
	private ImageView iv_eye;
	private EditText edt_psw;
	private TextView tv_title;
	private TextView tv_getcode;
	private LinearLayout ll_phone;
	private LinearLayout ll_phonecode;
	private RelativeLayout pwd_block;
	private Context mContext;
	private TimeCount time;
	
	private TextView multiLoginTxt;
	private ImageView multiLoginImg;
	private View line2;
	/**
	 * Agreement checkbox state; registration is refused until it is true.
	 */
	private boolean isChecked = false;
	private int type;
	private String name;
	private String iconurl;
	private String openid;
	private boolean iseye;
	/**
	 * Counts push-alias retries and is never reset, so one activity instance makes at most 5
	 * retries in total.
	 */
	private int retryCount;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// registration done, log in with the new account
			case 100:
				MobclickAgent.onEvent(mContext, "registcompletion");
				showNetDialog();
				// Logs in with the trimmed phone and password just registered, reusing this
				// handler, so the answer arrives as code 110.
				RequestService.login(mContext,
						edt_phone.getText().toString().trim(), edt_psw.getText()
								.toString().trim(), handler);
				break;
			// login result
			case 110:
				String loginJson = (String) msg.obj;
				// A null or empty JSON string means there is no user data, so no session is stored
				// and the screen stays open.
				if (!TextUtils.isEmpty(loginJson)) {
					UserUtil.setUserInfo(loginJson);
					String userId = UserUtil.getUserInfo().getId();
					// The id, token and web type are all read from the info parsed by setUserInfo
					// above, so that call must come first.
					UserUtil.setUserId(userId);
					UserUtil.setLoginToken(UserUtil.getUserInfo().getLoginToken());
					UserUtil.setWebType(UserUtil.getUserInfo().getWebType());
					SharedPerUtil.getInstanse().setUserName(edt_phone.getEditableText().toString());
					SharedPerUtil.getInstanse().setUserPwd(edt_psw.getEditableText().toString());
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
					bindAlias(mPushAgent, userId);
					Utils.ShowToast(mContext, "注册成功");
					Utils.intent2Class(mContext, MainFragment.class);
					Utils.sendbroadcast(mContext, "loginFinish");
					finish();
				} else {
					Utils.ShowToast(mContext, "获取用户信息失败");
				}
				break;
			// phone number check result
			case 200:
				Parase_ResultJsons.SvrResultStruct struct = (Parase_ResultJsons.SvrResultStruct) msg.obj;
				// A null result shows nothing. Code 200 moves to the code step, 301 and 303 show
				// fixed explanations in a dialog, 302 shows the server's message in a dialog, and
				// any other code shows that message as a toast.
				if (struct != null) {
					if (struct.code == 200) {
						tv_title.setText("手机注册下一步");
						ll_phone.setVisibility(View.GONE);
						ll_phonecode.setVisibility(View.VISIBLE);
					} else if (struct.code == 301) {
						new Dialog_Know(mContext, "您的手机号已经注册，若您忘记密码请使用忘记密码功能找回您的密码!").show();
					} else if (struct.code == 302) {
						new Dialog_Know(mContext, struct.message).show();
					} else if (struct.code == 303) {
						new Dialog_Know(mContext, "您的账户已删除，无法享受系统提供的服务，请更换其他手机号注册!").show();
					} else {
						Utils.ShowToast(mContext, struct.message);
					}
				}
				break;
			// verification code sent, start the resend countdown
			case 1000:
				// One-minute lock on the get-code button, updated each second by TimeCount.
				time = new TimeCount(60000, 1000);
				time.start();
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		Utils.setactivitytitle(this);
		setContentView(R.layout.activity_register);
		// Missing extras come back as 0 or null; the strings are passed unchanged to
		// RequestService.register.
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		iconurl = getIntent().getStringExtra("iconurl");
		openid=getIntent().getStringExtra("openid");
		initview();
	}
	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("手机注册");
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phonecode = (LinearLayout) findViewById(R.id.ll_phonecode);
		pwd_block = (RelativeLayout)findViewById(R.id.pwd_block);
		line2 = findViewById(R.id.line2);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
		edt_phonecode = (EditText) findViewById(R.id.edt_phonecode);
		edt_psw = (EditText) findViewById(R.id.edt_psw);
		multiLoginImg = (ImageView) findViewById(R.id.regist_img);
		

		multiLoginTxt = (TextView) findViewById(R.id.regist_tv);
		// Builds the clickable agreement text, so multiLoginTxt must be found before this call.
		onSettingStyle();
		
		iv_delete.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
		iv_eye.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_complete).setOnClickListener(this);
		edt_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (edt_phone.getEditableText().toString().length() > 0) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
			}
		});
		multiLoginImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the agreement flag and swaps the checkbox icon to match.
				if(isChecked){
					isChecked = false;
					multiLoginImg.setImageResource(R.mipmap.icon_checkbox_nomal);
				}else{
					isChecked = true;
					multiLoginImg.setImageResource(R.mipmap.icon_checkbox_check);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_eye:
			if (iseye) {
				iseye = false;
				iv_eye.setImageResource(R.mipmap.login_eyek);
				edt_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				iseye = true;
				iv_eye.setImageResource(R.mipmap.login_eyeg);
				edt_psw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			break;
		case R.id.iv_back:
			back();
			break;
		case R.id.tv_getcode:
			if (checkNetwork()) {
				showNetDialog();
				RequestService.getphonecode(this, mContext, edt_phone.getEditableText().toString(), handler);
			}
			break;
		case R.id.btn_next:
			String phone = edt_phone.getEditableText().toString();
			if (Utils.isempty(phone)) {
				Utils.ShowToast(mContext, "手机号不能为空");
				return;
			}
			if (!Utils.isPhoneNum(phone)) {
				Utils.ShowToast(mContext, "请输入正确的手机号");
				return;
			}
			if (checkNetwork()) {
				showNetDialog();
				// The result comes back under code 200 as a SvrResultStruct, which the handler
				// branches on by its code.
				RequestService.identifyphonecode(mContext, phone, handler);
			}
			break;
		case R.id.btn_complete:
			String code = edt_phonecode.getEditableText().toString();
			String PSW = edt_psw.getEditableText().toString();
			if (Utils.isempty(code)) {
				Utils.ShowToast(mContext, "验证码不能为空");
				return;
			}
			// The limits are a code of 1 to 8 characters and a password of 8 to 16; for example, a
			// 16-character password passes both length checks.
			if (code.length() > 8) {
				Utils.ShowToast(mContext, "验证码不正确");
				return;
			}
			if (Utils.isempty(PSW)) {
				Utils.ShowToast(mContext, "密码不能为空");
				return;
			}
			if (PSW.length() < 8) {
				Utils.ShowToast(mContext, "密码至少8位");
				return;
			}
			if (PSW.length() > 16) {
				Utils.ShowToast(mContext, "密码过长");
				return;
			}
			// Checked last, so input errors are reported before the agreement prompt.
			if (!isChecked) {
				ToastUtils.showShortSafe("请勾选亲子园服务协议和隐私政策");
				return;
			}
			if (checkNetwork()) {
				showNetDialog();
				// openid, name and iconurl come straight from the intent and are null when those
				// extras were not supplied.
				RequestService.register(mContext, openid, 2, name, iconurl, edt_phone.getEditableText().toString(), PSW, code, handler);
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		if (time != null) {
			// Stops the countdown so no tick touches tv_getcode after destruction.
			time.cancel();
		}
		super.onDestroy();
	}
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
			tv_getcode.setText((millisUntilFinished / 1000) + "秒");
		}
	}
	private void back() {
		// With the phone block visible the user is on the first step and back closes the screen;
		// otherwise it returns to the phone step.
		if (ll_phone.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			tv_title.setText("手机注册");
			ll_phone.setVisibility(View.VISIBLE);
			ll_phonecode.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
    // binds the push alias to the user id, retrying up to 5 times on failure
    private void bindAlias(final PushAgent mPushAgent, final String userId) {
        // Each failure calls bindAlias again from the callback. Because retryCount is shared, the
        // first attempt plus 5 retries means six failures in a row end the chain with no alias
        // bound.
        mPushAgent.setAlias(userId, "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            	Utils.LogLock("qinziyuan", "umengPush 绑定用户："+ isSuccess + " " + message);
            	if (!isSuccess && retryCount < 5) {
            		retryCount++;
            		bindAlias(mPushAgent, userId);
            	}
            }
        });
    }
    private void onSettingStyle(){
    	// Clearing first keeps a repeated call from appending the text twice.
    	multiLoginTxt.setText("");
        SpannableString spanString1 = new SpannableString("同意《");
    	SpannableString spanString2 = new SpannableString("亲子园用户隐私政策");
        SpannableString spanString3 = new SpannableString("》和《");
        SpannableString spanString4 = new SpannableString("亲子园服务使用协议");
        SpannableString spanString5 = new SpannableString("》");
        
        // Opens the privacy policy page in Activity_WebView with a back button and a title.
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	Intent intent = new Intent(Activity_Register.this,Activity_WebView.class);
                intent.putExtra("url","http://company.example/agreement/qzy-app/parents/personal-information-privacy.html");
                intent.putExtra("showBack", true);
                intent.putExtra("title", "用户隐私政策");
             	startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in color_ff9334, underlined, instead of the default link style.
                ds.setColor(getResources().getColor(R.color.color_ff9334));
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole title and, being exclusive at both ends, does not grow onto
        // text inserted beside it.
        spanString2.setSpan(click,0, spanString2.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Works like click but opens the service terms page.
        ClickableSpan click2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	Intent intent = new Intent(Activity_Register.this,Activity_WebView.class);
                intent.putExtra("url","http://company.example/agreement/qzy-app/parents/service-usage.html");
                intent.putExtra("showBack", true);
                intent.putExtra("title", "服务使用协议");
             	startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_ff9334));
                ds.setUnderlineText(true);
            }
        };
        spanString4.setSpan(click2,0, spanString4.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
    	multiLoginTxt.append(spanString1);
    	multiLoginTxt.append(spanString2);
    	multiLoginTxt.append(spanString3);
    	multiLoginTxt.append(spanString4);
    	multiLoginTxt.append(spanString5);
        // Without LinkMovementMethod the spans would be drawn, but taps on them would never reach
        // onClick.
        multiLoginTxt.setMovementMethod(LinkMovementMethod.getInstance());
     }
}
