/*
 * Links the current user's child to a school using a member code that the school provides. Tapping
 * confirm reads the typed code and stops with a toast if it is empty. Otherwise, when the network
 * check passes, it shows a progress dialog and sends the relation string from the launching
 * intent, the code and the current user id to RequestService.rcodebindschool, with handler as the
 * reply target. The handler acts only on code 1000: it records an analytics event, shows a success
 * toast, sends a "bindSchool" broadcast and closes the screen. Any other reply code is ignored
 * here.
 */
package com.zaldanor.qinziparent.activity.home;

import android.annotation.SuppressLint;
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
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

//绑定学校 关联宝贝园所 

public class Activity_BindSchool extends BaseActivity {
    EditText edt_code;
    TextView tv_sure;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_bindschool);
        // The relation extra is passed on to the request unchanged, and it is null if the
        // launching intent did not set it.
        String relation = getIntent().getStringExtra("relation");
        init(relation);
    }

    private void init(final String relation) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("关联宝宝园所");
        edt_code = (EditText) findViewById(R.id.edt_code);// 会员码
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent exactly as typed, without trimming.
                String code = edt_code.getEditableText().toString();
                if (Utils.isempty(code)) {
                    Utils.ShowToast(mContext, "请输入园所提供的会员码");
                } else {
                    // When checkNetwork returns false, this tap does nothing further and no dialog
                    // is shown.
                    if (checkNetwork()) {
                        showNetDialog();
                        RequestService.rcodebindschool(Activity_BindSchool.this, mContext, relation, code, UserUtil.getUserId(),
                                handler);
                    }
                }
            }
        });
    }

    /**
     * 接收从RequestService返回来的数据
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // 1000 is the success reply for the bind request.
                case 1000:// rcodebindschool

                    MobclickAgent.onEvent(mContext, "my_myBaby_codeAdd_manualInputSuccess");

                    Utils.ShowToast(mContext, "关联园所成功!");
                    // Any receiver registered for the "bindSchool" action learns that the link
                    // changed before this screen closes.
                    Utils.sendbroadcast(mContext, "bindSchool");
                    finish();
                    break;
            }
        }
    };

}
