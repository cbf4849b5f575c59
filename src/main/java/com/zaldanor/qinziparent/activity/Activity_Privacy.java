/*
 * Displays the privacy policy text fetched from the server and, when opened as a consent step,
 * records whether the user accepts it. onCreate binds the views, then starts the request whose
 * reply the handler renders as HTML into textView. The sourceType extra picks the mode: "1" shows
 * accept and decline buttons, anything else shows only a back button. Accept or decline saves the
 * choice in preferences and returns it to the caller as the privacyStatus extra.
 */
package com.zaldanor.qinziparent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.Utils;

public class Activity_Privacy extends BaseActivity implements View.OnClickListener {


    private Context privacy_context;
    private String sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.activity_privacy);
        privacy_context = this;
        // Binding must happen before load so textView is already set when the reply reaches the
        // handler.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        sourceType = intent.getStringExtra("sourceType");
        load();
        init();
    }
    private void load(){
        RequestService.getPrivacy(privacy_context, handler);

    }
    @Bind(R.id.privacy_text)
    protected TextView textView;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramAnonymousMessage) {
            super.handleMessage(paramAnonymousMessage);
            // Only code 200 is handled; its obj is an HTML string.
            if (paramAnonymousMessage.what == 200) {
                String str = (String) paramAnonymousMessage.obj;
                textView.setText(Html.fromHtml(str));
            }
        }
    };
    private void init(){
        if(sourceType.equals("1")){
            findViewById(R.id.privacy_button_yes).setOnClickListener(this);
            findViewById(R.id.privacy_button_no).setOnClickListener(this);
            // In consent mode the back icon is hidden, so the user must answer with one of the two
            // buttons.
            findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        }else{
            Button privacy_button_yes = (Button) findViewById(R.id.privacy_button_yes);
            Button privacy_button_no = (Button) findViewById(R.id.privacy_button_no);
            privacy_button_yes.setVisibility(View.INVISIBLE);
            privacy_button_no.setVisibility(View.INVISIBLE);
           findViewById(R.id.iv_back).setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                return;
            case R.id.privacy_button_yes:
                // The choice is both persisted and returned with RESULT_OK, using the launching
                // intent as the result data.
                SharedPerUtil.getInstanse().setPrivacyStatus(true);

                Intent privacy_button_yes_i = getIntent();
                privacy_button_yes_i.putExtra("privacyStatus",true);
                setResult(RESULT_OK, privacy_button_yes_i);
                finish();

                break;
            case R.id.privacy_button_no:
                SharedPerUtil.getInstanse().setPrivacyStatus(false);

                Intent privacy_button_no_i = getIntent();
                privacy_button_no_i.putExtra("privacyStatus",false);
                setResult(RESULT_OK, privacy_button_no_i);
                finish();
                break;
            case R.id.iv_back:
                // Back just closes the screen without setting a result.
                finish();
                break;
        }
    }
}
