/*
 * Shows a full-screen confirmation popup for deleting the user account and sends the delete
 * request when confirmed. Taps on the dimmed area or the cancel button dismiss it, and taps inside
 * the inner panel are consumed. The confirm button checks for a network, then calls
 * RequestService.delUser, whose result comes back on the handler field; on success the popup
 * closes, the login screen opens, a "delUser" broadcast goes out and the local user is logged out.
 */
package com.zaldanor.qinziparent.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class Dialog_DelUser extends PopupWindow {

    private Context mContext;


    private TextView spart;

    public Dialog_DelUser(Context context) {
        super(context);
        mContext = context;
        initPopupWindow();
    }

    private void initPopupWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_deluser, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so touches and keys outside the popup are not captured by it.
        setFocusable(false);
        // A fully transparent background; the layout itself supplies any dimming.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        spart = (TextView) contentView.findViewById(R.id.spart);

        String relation = mContext.getResources().getString(R.string.delInfo);
        // The confirmation text is a string resource parsed as HTML so it can carry inline
        // formatting.
        spart.setText(Html.fromHtml(relation));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // An empty listener keeps taps inside the panel from reaching the outer view, whose click
        // would dismiss the popup.
        contentView.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        contentView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.btn_suresure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkNetwork()) {
                    RequestService.delUser(mContext, handler);
                }
            }
        });

    }

    private boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            return false;
        }

        return true;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 100 shows the message carried in msg.obj and closes the popup; the account
                // is left in place.
                case 100:
                    Utils.ShowToast(mContext, msg.obj.toString());
                    dismiss();
                    break;
                case 210: {
                    dismiss();
                    MobclickAgent.onEvent(mContext, "my_generalSettings_delUser");
                    // The login screen is opened and the broadcast sent before the local session
                    // is cleared by logout.
                    Utils.intent2Class(mContext, Activity_multi_login.class);
                    Utils.sendbroadcast(mContext, "delUser");
                    UserUtil.logout(mContext);
                    break;
                }
            }

        }
    };


}
