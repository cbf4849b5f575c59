/*
 * Shows the About screen: the app version, a description text, and a line with two tappable
 * agreement links that open Activity_WebView. The description is taken from a SharedPerUtil cache
 * when one exists. Otherwise RequestService.aboutUs fetches it. Both paths deliver a what 200
 * message to the same handler, which saves the text back to the cache and displays it. A tap on
 * the comment button tries to open the app's page in a market app and records an analytics event.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldanor.qinziparent.Activity_WebView;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 *关于我们界面
 */
public class Activity_AboutUs extends BaseActivity implements View.OnClickListener {

    private TextView tv_version,tv_describe;
    private TextView tv_privacy_agreement;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        context = this;
        setContentView(R.layout.activity_aboutus);
        initview();
        // The cached text goes through the handler instead of being set directly, so both sources
        // share one display path. The message is handled after onCreate returns, once the views
        // are initialized.
        String aboutUs = SharedPerUtil.getInstanse().getAboutUs();
        if(!TextUtils.isEmpty(aboutUs)){
            Message message = new Message();
            message.what = 200;
            message.obj = aboutUs;
            handler.sendMessage(message);
        }else{
            loadData();
        }
    }

    private void initview() {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("关于我们");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agreement).setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_privacy_agreement = (TextView) findViewById(R.id.tv_privacy_agreement);
        tv_version.setText("版本号：" + Utils.getVersionName(context));
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        onSettingStyle();
    }

    private void loadData() {
        // Without a network nothing is requested, and the description stays empty.
        if (checkNetwork()) {
            showNetDialog();
            RequestService.aboutUs(this,context,handler);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 200 with a non-null obj is handled. The text is written to the cache every
            // time, even when it came from the cache.
            if(msg.what == 200){
                if(msg.obj != null){
                    String content = msg.obj + "";
                    SharedPerUtil.getInstanse().setAboutUs(content);
                    // Each tab becomes three tabs, which widens indentation in the text. For
                    // example, "\tA" is shown as "\t\t\tA".
                    tv_describe.setText(content.replaceAll("\t","\t\t\t"));
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.comment_button:
                try {
                    //去应用市场评分
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Without an app that handles the market: URI, startActivity throws. The catch
                    // below then shows a toast, and no analytics event is sent.
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(viewIntent);
                    MobclickAgent.onEvent(context,"my_aboutUs_grade");
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowToast(this, "未获取到应用市场");
                }

                break;
        }
    }



    /**
     * -=-=-=--=-=-=-隐私协议与服务协议设置 -=-=-=--=-=-=-
     * */
    private void onSettingStyle() {
        /** 清除原有内容 */
        tv_privacy_agreement.setText("");

        /** 创建SpannableString 并动态设置样式与点击事件 */
        SpannableString ss1 = new SpannableString("《");
        // Builds the text 《…》和《…》 from five pieces. Only the two titles carry click spans, so the
        // brackets and 和 stay plain.
        SpannableString ss2 = new SpannableString("亲子园用户隐私政策");
        // The span covers the whole title. A tap opens the web view with the page URL, a back
        // button and a title passed as extras.
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(Activity_AboutUs.this, Activity_WebView.class);
                webIntent.putExtra("url", "http://site.example/agreement/qzy-app/parents/personal-information-privacy.html");
                webIntent.putExtra("showBack", true);
                webIntent.putExtra("title", "用户隐私政策");
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The span draws itself in the theme color with an underline, overriding the
                // default link style.
                ds.setColor(getResources().getColor(R.color.color_ff9334));
                ds.setUnderlineText(true);
            }
        },0,ss2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//setSpan的时候涉及的以下几个参数，第二个参数：start,第三个参数：end,第四个参数：the SPANNED flag to use over the range
        SpannableString ss3 = new SpannableString("》和《");
        SpannableString ss4 = new SpannableString("亲子园服务使用协议");
        // Works the same way as the privacy span, but opens the service agreement page with its
        // own title.
        ss4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webIntent = new Intent(Activity_AboutUs.this, Activity_WebView.class);
                webIntent.putExtra("url", "http://site.example/agreement/qzy-app/parents/service-usage.html");
                webIntent.putExtra("showBack", true);
                webIntent.putExtra("title", "服务使用协议");
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_ff9334));
                ds.setUnderlineText(true);
            }
        },0,ss4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ss5 = new SpannableString("》");
        tv_privacy_agreement.append(ss1);
        tv_privacy_agreement.append(ss2);
        tv_privacy_agreement.append(ss3);
        tv_privacy_agreement.append(ss4);
        tv_privacy_agreement.append(ss5);
        // ClickableSpan gets taps only when the TextView uses LinkMovementMethod. Without this
        // line the links would draw but not respond.
        tv_privacy_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
