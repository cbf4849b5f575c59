/*
 * Acts as the launch screen: with a network connection it requests dictionary lists, about-us text
 * and the privacy policy version, storing each reply in preferences through its handler. The
 * privacy version reply decides whether a consent dialog is needed before moving on.
 * gotoGuideActivity then shows the introduction pages only when the app's version code is newer
 * than the stored one, and otherwise jumps straight to login or the main screen depending on a
 * stored user id. Results from the guide come back through onActivityResult.
 */
package com.zaldanor.qinziparent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.QinziApplication;
import com.zaldanor.qinziparent.activity.login.Activity_multi_login;
import com.zaldanor.qinziparent.data.Parase_ResultJsons.SvrResultStruct;
import com.zaldanor.qinziparent.dialog.AuthDialog;
import com.zaldanor.qinziparent.dialog.DialogCallBack;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

public class Activity_splash extends BaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);

        mContext = this;
        // Offline, the app continues only if a privacy version was accepted before; with none
        // stored it simply closes.
        if(Utils.isNetworkAvailable(mContext)){
            loadData();
        } else if (!Utils.isempty(SharedPerUtil.getInstanse().getPrivacyVersion())) {
            gotoGuideActivity();
        } else {
            finish();
        }

        Utils.switchHostPath("https://api.app.example/api/",
                "https://h5.app.example/",
                "https://h5.app.example/",
                "https://gateway.app.example/api/");
    }

    private void loadData() {
        RequestService.sysDictionary(null, mContext, handler, "praise");
        RequestService.sysDictionary(null, mContext, handler, "badReview");
        RequestService.aboutUs(null, mContext, handler);
        RequestService.getNewPrivacy(mContext, handler);
    }

    /**
     * Every request reports through this one handler, told apart by msg.what.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    if (msg.obj != null){
                        String result = msg.obj+"";
                        SharedPerUtil.getInstanse().setAboutUs(result);
                    }
                    break;
                case 121:
                    SharedPerUtil.getInstanse().setCommentPraise(msg.obj.toString());
                    break;
                case 122:
                    SharedPerUtil.getInstanse().setCommentBad(msg.obj.toString());
                    break;
                // Code 201's SvrResultStruct content is compared with the stored privacy version
                // to choose the next screen.
                case 201:
                    if (msg.obj != null){
                        SvrResultStruct bean = (SvrResultStruct) msg.obj;
                        Utils.LogLock("亲子园隐私政策版本号：", bean.toString());
                        gotoPrivacyActivity(bean);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    private void gotoPrivacyActivity(SvrResultStruct dataBean) {
        String sqPrivacyVersion = SharedPerUtil.getInstanse().getPrivacyVersion();
        // When the content equals the stored version, the consent dialog is skipped.
        if (dataBean.content.equals(sqPrivacyVersion)){
            gotoGuideActivity();
        }else{
            // 弹出对话框
            AuthDialog AuthDialog = new AuthDialog(Activity_splash.this);
            AuthDialog.show();
            AuthDialog.setCallback(new DialogCallBack() {
                @Override
                public void onCloseLogin() {
                    AuthDialog.dismiss();
                    // Declining clears the stored version, so the dialog appears again on the next
                    // launch and offline starts close the app.
                    SharedPerUtil.getInstanse().setPrivacyVersion("");
                    finish();
                }

                @Override
                public void onEnterLogin() {
                    // Accepting stores this version, so later launches with the same version skip
                    // the dialog, and only after consent are the two application services
                    // initialised.
                    AuthDialog.dismiss();
                    // 隐私政策版本号
                    SharedPerUtil.getInstanse().setPrivacyVersion(dataBean.content);
                    // 初始化umeng
                    QinziApplication.getInstance().initUmeng();
                    // 初始化x5
                    QinziApplication.getInstance().initX5();

                    gotoGuideActivity();
                }
            });
        }
    }

    private void gotoGuideActivity() {
        int old_Version_code = SharedPerUtil.getInstanse().getVersionCode();
        // Example: a stored code of 0 and a current code of 5 shows the guide under request code
        // 1; once the guide saves 5, later launches go straight on.
        if (old_Version_code < Utils.getVersionCode(mContext)) {
            startActivityForResult(new Intent(mContext, Activity_Guide.class), 1);
        } else {
            gotoMainActivity();
            finish();
        }
    }

    private void gotoMainActivity() {
        String userid = UserUtil.getUserId();
        //判断是否有用户id信息  没有--> 登录页面  有 --> 跳转到主页面
        if (Utils.isempty(userid)) {
            Utils.intent2Class(Activity_splash.this, Activity_multi_login.class);
        } else {
            Utils.intent2Class(Activity_splash.this, MainFragment.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            switch (requestCode) {
                // Request code 110 reads the privacyStatus extra: accepted continues to the guide
                // check, declined closes the app.
                case 110:
                    if(data.getBooleanExtra("privacyStatus",false)){
                        gotoGuideActivity();
                    }else{
                        finish();
                    }
                    break;
                case 1:
                    // The splash closes in both cases; only an enter of true opens login or the
                    // main screen first.
                    boolean enter = data.getBooleanExtra("enter",false);
                    if(enter){
                        gotoMainActivity();
                    }
                    finish();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending replies so none reach the handler after this screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
