/*
 * Shows the account deletion terms and asks the user to confirm. ButterKnife fills the view
 * fields. The yes button sends the delete request through RequestService with handler as the
 * callback. On code 210 handler sends the user to the login screen and clears the session. On code
 * 100 it shows the returned message and closes.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class DelUserActivity extends FragmentActivity {
    private Context mContext;


    /**
     * Package-private so the binder in the same package can assign them.
     */
    ImageView ivBack;
    TextView ivTitle;
    Button privacy_button_yes;
    Button privacy_button_no;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_user);
        mContext = this;
        // Must come after setContentView so the binder can find the views, and before ivTitle is
        // used below.
        ButterKnife.bind(this);
        ivTitle.setText("注销账户");
        // Replaces the listener the binder set on the back icon; both listeners end in finish.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        TextView del_info = (TextView) findViewById(R.id.delInfo);
        String info = "" +
                "1.账号成功注销后，您将无法登录、使用该账号，该账号的资产、权益、记录等一切内容（包括但不限于以下所列），将视为您自愿放弃。\n\n" +
                "a.该账号将无法登录和使用，账号的全部个人资料和历史信息将无法找回。\n\n" +
                "b.该账号下的所有使用记录，包括不限于历史记录 、下载记录等都将被清空，无法继续使用且无法恢复。\n\n" +
                "c.该账号下示例家长端的 会员权益等全部内容将被清空，无法继续使用且无法恢复。\n\n" +
                "2.账号注销期间，如果该账号涉及争议纠纷，包括但不限于投诉、举报、诉讼、仲裁、国家机关调查等，示例家长端有权自行终止该账号的注销且无需您的同意。\n\n" +
                "3.注销账号的行为并不代表该账号注销前的账号行为和相关责任得到任何豁免或减轻。\n\n" +
                "4.其他未尽事宜，请您查看示例家长端App内《示例家长端服务使用协议》附件一《示例家长端账号注销须知》的相关规定。";
        del_info.setText(info);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.privacy_button_no:
                finish();
                break;
            case R.id.privacy_button_yes:
                // The outcome arrives later as a message on handler.
                RequestService.delUser(mContext, handler);

                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On success the screen closes, the login screen opens, the delUser broadcast goes
                // out and the local session is cleared.
                case 210://注销
                    finish();
                    MobclickAgent.onEvent(mContext, "my_generalSettings_delUser");
                    Utils.intent2Class(mContext, Activity_multi_login.class);
                    Utils.sendbroadcast(mContext, "delUser");
                    UserUtil.logout(mContext);
                    break;
                // msg.obj must hold the error text, which is shown as a toast before the screen
                // closes.
                case 100://失败
                    Utils.ShowToast(mContext, msg.obj.toString());
                    finish();
                    break;
            }
        }
    };
}
