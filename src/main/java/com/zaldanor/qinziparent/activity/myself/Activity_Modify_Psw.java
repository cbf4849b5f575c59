/*
 * Changes the account password: the done button checks that the old, new and repeated passwords
 * are all non-empty and that the two new entries match, then sends the change request. The handler
 * closes the screen when message 100 reports success. Only the first problem found is reported per
 * tap, checked in the order old, new, repeat, mismatch.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class Activity_Modify_Psw extends BaseActivity
		implements
			View.OnClickListener {

	private Context mContext;
	private EditText edt_psw_old, edt_psw_new, edt_psw_new_repeat;

	/*
	 * 创建一个Handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Only message 100 is acted on; any other code posted to this handler is ignored
				// here.
				case 100 :
					MobclickAgent.onEvent(mContext, "my_generalSettings_chagePassword");
					Utils.ShowToast(mContext, "修改成功");
					finish();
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
		setContentView(R.layout.activity_modify_psw);
		initview();
	}

	private void initview() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		edt_psw_old = (EditText) findViewById(R.id.edt_psw_old);
		edt_psw_new = (EditText) findViewById(R.id.edt_psw_new);
		edt_psw_new_repeat = (EditText) findViewById(R.id.edt_psw_new_repeat);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back :
				finish();
				break;
			case R.id.btn_logout :// 完成
				// The passwords are taken as typed, without trimming, so spaces count toward both
				// the emptiness checks and the match.
				String psw_old = edt_psw_old.getEditableText().toString();
				String psw_new = edt_psw_new.getEditableText().toString();
				String psw_repeat = edt_psw_new_repeat.getEditableText()
						.toString();
				if (Utils.isempty(psw_old)) {
					Utils.ShowToast(mContext, "请输入旧密码");
					return;
				}
				if (Utils.isempty(psw_new)) {
					Utils.ShowToast(mContext, "请输入新密码");
					return;
				}
				if (Utils.isempty(psw_repeat)) {
					Utils.ShowToast(mContext, "请再次输入新密码");
					return;
				}
				// The comparison is exact and case-sensitive, e.g. "abc1" and "Abc1" are rejected
				// as different.
				if (!psw_new.equals(psw_repeat)) {
					Utils.ShowToast(mContext, "两次密码不一致");
					return;
				}
				// When checkNetwork fails nothing is sent, and the inputs stay as typed.
				if (checkNetwork()) {
					showNetDialog();
					RequestService.changePassword(this, mContext, psw_old,
							psw_new, handler);
				}
				break;
			default :
				break;
		}
	}
}
