/*
 * Android screen that sends user feedback. It pre-fills the phone field from the stored user info
 * and checks the text and phone number on submit. It then passes them to RequestService.feedback
 * with the shared handler. When the handler gets message code 100, it logs an analytics event,
 * shows a toast and closes the screen.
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
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈
 */
public class Activity_Feedback extends BaseActivity implements View.OnClickListener {
    private EditText edt_feedcontent, edt_phone;
    private Context mContext;

    /**
     * This is built with no Looper argument, so it binds to the thread that constructs the
     * activity. It acts only on what == 100; any other code is ignored and leaves the screen open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                MobclickAgent.onEvent(mContext,
                        "my_feedback_submit");
                Utils.ShowToast(mContext, "反馈成功");
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        // This must be set before any click or handler message, because both use mContext for
        // toasts and analytics.
        mContext = this;
        setContentView(R.layout.activity_feedback);
        initview();
    }

    private void initview() {
        ((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
        edt_feedcontent = (EditText) findViewById(R.id.edt_feedcontent);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_phone.setText(UserUtil.getUserInfo().getPhoneNum());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                String content = edt_feedcontent.getEditableText().toString();
                String phone = edt_phone.getEditableText().toString();
                // The checks run in order: content, then phone present, then phone format. The
                // first failure shows its toast, and nothing is sent.
                if (Utils.isempty(content)) {
                    Utils.ShowToast(mContext, "请填写关于我们反馈内容");
                    if (SvrInfo.islog) {
                        RequestService.sum(mContext, handler);
                    }
                } else if (Utils.isempty(phone)) {
                    Utils.ShowToast(mContext, "请填写手机号");
                } else if (!Utils.isPhoneNum(phone)) {
                    Utils.ShowToast(mContext, "请填写正确的手机号");
                } else {
                    // The dialog and request start only when checkNetwork returns true.
                    if (checkNetwork()) {
                        showNetDialog();
                        // The handler is passed here so that success comes back through
                        // handleMessage.
                        RequestService.feedback(this, mContext, content, phone,
                                handler);
                    }

                }
                break;
        }
    }
}
