/*
 * Runs a two-step password reset screen: the user first enters a phone number, which is checked
 * through RequestService, then enters a verification code and a new password, which are sent to
 * reset the password. Both steps share one layout, and whichever of ll_phone and ll_phonecode is
 * visible marks the current step; back() and the handler switch between them. Requests report back
 * by posting messages to the shared handler. Its codes advance the step, start the resend
 * countdown, or save the new password and close the screen. A TimeCount countdown locks the
 * get-code button for a minute after a code is sent.
 */
package com.zaldanor.qinziparent.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class Activity_ForgetPsw extends BaseNoSwipeActivity implements View.OnClickListener{
	private EditText edt_phone;
	private EditText edt_phonecode;
	private ImageView iv_delete;
	private ImageView iv_eye;
	private EditText edt_psw;
	private TextView tv_title;
	private TextView tv_getcode;
	private LinearLayout ll_phone;
	private LinearLayout ll_phonecode;
	private Context mContext;
	private TimeCount time;
	/**
	 * True while the password field shows plain text; iv_eye toggles it.
	 */
	private boolean iseye;
	/**
	 * Created on the main thread, so its messages run on the UI thread and can touch views; every
	 * RequestService call below receives it and posts its result codes here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// password reset done
			case 100:
				MobclickAgent.onEvent(mContext, "forgetPassword_completion");
				// The password is saved locally only on this success code, so a rejected reset
				// leaves the stored password as it was.
				SharedPerUtil.getInstanse().setUserPwd(edt_psw.getEditableText().toString());
				finish();
				break;
			// phone number accepted, show the code/password step
			case 200:
				tv_title.setText("设置新密码");
				ll_phone.setVisibility(View.GONE);
				ll_phonecode.setVisibility(View.VISIBLE);
				break;
			// verification code sent, start the resend countdown
			case 1000:
				// 60000 ms in total with a tick every 1000 ms, so the button counts down about
				// once a second and stays locked until onFinish.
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
		initview();
	}
	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phonecode = (LinearLayout) findViewById(R.id.ll_phonecode);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
		edt_phonecode = (EditText) findViewById(R.id.edt_phonecode);
		edt_psw = (EditText) findViewById(R.id.edt_psw);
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
				// Shows the clear icon only while the phone field has text; deleting the last
				// digit hides it again.
				if (edt_phone.getEditableText().toString().length() > 0) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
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
				// The text class plus the password variation masks the input again.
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
				// Only a number that passed both local checks reaches the server; the step
				// advances when the handler gets code 200.
				RequestService.identifyphonecodeChangePwd(this, mContext, phone, handler);
			}
			break;
		case R.id.btn_complete:
			String code = edt_phonecode.getEditableText().toString();
			String PSW = edt_psw.getEditableText().toString();
			if (Utils.isempty(code)) {
				Utils.ShowToast(mContext, "验证码不能为空");
				return;
			}
			// The code must be 1 to 8 characters and the password 8 to 16 inclusive; for example,
			// a 7-character password fails at the first length check and a 17-character one at the
			// second.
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
			if (checkNetwork()) {
				showNetDialog();
				// The phone number still comes from the first step's field, which keeps its text
				// while hidden.
				RequestService.forgetpassword(mContext, edt_phone.getEditableText().toString(), PSW, code, handler);
			}
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		back();
	}
	@Override
	protected void onDestroy() {
		if (time != null) {
			// Cancelling the countdown stops ticks from updating tv_getcode after the activity is
			// destroyed.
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
			// Integer division drops the remainder; for example, 42500 ms shows 42.
			tv_getcode.setText((millisUntilFinished / 1000) + "秒");
		}
	}
	private void back() {
		// A visible phone block means the first step, so back leaves the screen; otherwise it
		// returns to the phone step and keeps the typed input.
		if (ll_phone.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			tv_title.setText("忘记密码");
			ll_phone.setVisibility(View.VISIBLE);
			ll_phonecode.setVisibility(View.GONE);
		}
	}
}
