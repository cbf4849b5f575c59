/*
 * Lets the user replace the account's phone number in two steps on one screen: a summary panel
 * shows the current number, and the modify button opens a second panel. In that panel a new number
 * is checked with the server, a verification code is sent to it, and the number is then submitted
 * together with that code. Every request reports back through the shared handler, whose message
 * codes drive the next step: 200 carries the number-check result, 1000 starts the resend countdown
 * and 100 means the change succeeded. Back navigation first returns from the code panel to the
 * summary panel, and only closes the screen from there.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.data.Parase_ResultJsons;
import com.zaldanor.qinziparent.dialog.Dialog_Know;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class Activity_Modify_Phone extends BaseNoSwipeActivity
		implements
			View.OnClickListener {

	private Context mContext;
	private TextView tv_getcode;
	/**
	 * edt_phonecode holds the new phone number (it is validated with isPhoneNum and returned as
	 * "phone"), and edt_psw holds the verification code.
	 */
	private EditText edt_phonecode, edt_psw;
	/**
	 * The running resend countdown; each message 1000 cancels it and replaces it, and onDestroy
	 * cancels it.
	 */
	private TimeCount time;
	private LinearLayout ll_phone, ll_phonecode;
	private TextView tv_phone, tv_title;

	/*
	 * 创建一个Handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 200 :
					// msg.obj is expected to be the parsed server result; a null result is ignored
					// without any message to the user.
					Parase_ResultJsons.SvrResultStruct temp200 = (Parase_ResultJsons.SvrResultStruct) msg.obj;
					if (temp200 != null) {
						if (temp200.code == 200) { // 成功
							// The code is requested only when the number check passes, and the
							// number is read from the field again at this point, so the code goes
							// to whatever the field holds when the reply arrives.
							if (checkNetwork()) {
								showNetDialog();
								RequestService.getphonecode(Activity_Modify_Phone.this,
										mContext, edt_phonecode.getEditableText()
												.toString(), handler);
							}
						} else if (temp200.code == 301) {// 手机号码已存在
							Dialog_Know mDialog = new Dialog_Know(mContext,
									"该手机号已经注册，不能更改!");
							mDialog.show();
						} else if (temp200.code == 302) {
							// For 302 the server's own message is shown in a dialog, while
							// unlisted failure codes only get a toast.
							Dialog_Know mDialog = new Dialog_Know(mContext,
									temp200.message);
							mDialog.show();
						} else {
							Utils.ShowToast(mContext, temp200.message);
						}
					}
					break;
				case 100 :
					MobclickAgent.onEvent(mContext, "my_generalSettings_chageMoblie");
					Utils.ShowToast(mContext, "修改成功");
					Utils.sendbroadcast(mContext, "updateUserInfo");
					// Returns the new number to the caller under "phone" by reusing the launching
					// intent as the result, then closes the screen.
					Intent mIntent = getIntent();
					mIntent.putExtra("phone", edt_phonecode.getText().toString()
							.trim());
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				case 1000 :
					if (time != null) {
						time.cancel();
					}
					// Cancelling the previous timer first keeps two countdowns from writing to
					// tv_getcode at once; the new one runs 60000 ms in 1000 ms ticks.
					time = new TimeCount(60000, 1000); // 构造CountDownTimer对象
					time.start(); // 开始计时
					break;
				default :
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		mContext = this;
		setContentView(R.layout.activity_modify_phone);
		initview();
	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("更改手机号码");
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phonecode = (LinearLayout) findViewById(R.id.ll_phonecode);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		edt_phonecode = (EditText) findViewById(R.id.edt_phonecode);
		edt_psw = (EditText) findViewById(R.id.edt_psw);
		tv_getcode.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_modify).setOnClickListener(this);
		findViewById(R.id.btn_complete).setOnClickListener(this);
		tv_phone.setText(UserUtil.getUserInfo().getPhoneNum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back :
				back();
				break;
			case R.id.tv_getcode :// 获取验证码
				String phonecode = edt_phonecode.getText().toString().trim();
				// These are the same checks btn_complete makes, so a code is only requested for a
				// non-empty, well-formed number.
				if (Utils.isempty(phonecode)) {
					Utils.ShowToast(mContext, "手机号不能为空");
					return;
				}
				if (!Utils.isPhoneNum(phonecode)) {
					Utils.ShowToast(mContext, "请输入正确的手机号");
					return;
				}
				if (checkNetwork()) {
					showNetDialog();
					RequestService.identifyphonecode(mContext, phonecode,
							handler);
				}
				break;
			case R.id.btn_complete :// 完成
				String phone = edt_phonecode.getText().toString().trim();
				// Unlike the phone number, the code is not trimmed.
				String code = edt_psw.getEditableText().toString();
				if (Utils.isempty(phone)) {
					Utils.ShowToast(mContext, "手机号不能为空");
					return;
				}
				if (!Utils.isPhoneNum(phone)) {
					Utils.ShowToast(mContext, "请输入正确的手机号");
					return;
				}
				if (Utils.isempty(code)) {
					Utils.ShowToast(mContext, "请输入验证码");
					return;
				}
				if (checkNetwork()) {
					showNetDialog();
					RequestService.changeUserPhone(this, mContext, phone, code,
							handler);
				}
				break;
			case R.id.btn_modify :// 更改手机号码
				// Shows the entry panel and hides the summary; back() reverses this.
				ll_phonecode.setVisibility(View.VISIBLE);
				ll_phone.setVisibility(View.GONE);
				tv_title.setText("验证手机");
				break;
			default :
				break;
		}
	}

	/**
	 * While counting, the timer disables tv_getcode and shows the remaining whole seconds, e.g.
	 * 42500 ms left shows "42秒"; when it finishes it re-enables the view with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_getcode.setText("重新验证");
			tv_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_getcode.setClickable(false);
			tv_getcode.setText((millisUntilFinished / 1000) + "秒");

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick touches the views after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// A visible summary panel means the user is on the first step, so back closes the screen;
		// otherwise it only returns to that panel.
		if (ll_phone.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			ll_phone.setVisibility(View.VISIBLE);
			ll_phonecode.setVisibility(View.GONE);
			tv_title.setText("更改手机号码");
		}
	}

}
