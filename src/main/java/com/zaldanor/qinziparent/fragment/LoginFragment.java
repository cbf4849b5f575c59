/*
 * One login form page whose second field and code button depend on cate. Every text change goes
 * through the TextWatcher to sendResult, which writes the fields into the single LoginInfo it
 * keeps and hands that same object to callBack. On the code page, getCode checks the phone and
 * sends the request with handler. A message with what 1000 starts a TimeCount that locks the
 * button, and onDestroyView cancels that timer.
 */
package com.zaldanor.qinziparent.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseNoSwipeActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.bean.LoginInfo;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.Utils;

/**
 * 登录页的一页，参数 cate：0 账号（手机号）+密码，1 手机号+短信验证码。
 * 输入变化时把本页的内容通过 CallBack 交给登录页面。
 */
public class LoginFragment extends Fragment {

    /**
     * Gets the same LoginInfo object after every edit, so a holder of the reference also sees
     * later edits.
     */
    public interface CallBack {
        void getResult(LoginInfo info);
    }

    private CallBack callBack;
    private int cate;
    private EditText edt_first;   //账号或手机号
    private EditText edt_second;  //密码或验证码
    private TextView tv_getcode;
    private TimeCount time;
    /**
     * Only the fields for this page's cate are written; the others keep whatever they held.
     */
    private LoginInfo info = new LoginInfo();

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 页面重建后由系统恢复的Fragment没有经过setCallBack
        if (callBack == null && context instanceof CallBack) {
            callBack = (CallBack) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_page, container, false);
        // With no arguments, or no "cate" key, the page shows account and password.
        cate = getArguments() == null ? 0 : getArguments().getInt("cate", 0);
        edt_first = (EditText) view.findViewById(R.id.login_edt_first);
        edt_second = (EditText) view.findViewById(R.id.login_edt_second);
        tv_getcode = (TextView) view.findViewById(R.id.login_tv_getcode);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendResult();
            }
        };

        if (cate == 0) {
            edt_second.setHint("请输入密码");
            edt_second.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tv_getcode.setVisibility(View.GONE);
            // The watchers are added before the saved values are filled in, so those values reach
            // callBack at once.
            edt_first.addTextChangedListener(watcher);
            edt_second.addTextChangedListener(watcher);
            // 上次账号登录成功时保存的账号和密码
            edt_first.setText(SharedPerUtil.getInstanse().getUserName());
            edt_second.setText(SharedPerUtil.getInstanse().getUserPwd());
        } else {
            edt_second.setHint("请输入验证码");
            edt_second.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_getcode.setVisibility(View.VISIBLE);
            tv_getcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCode();
                }
            });
            edt_first.addTextChangedListener(watcher);
            edt_second.addTextChangedListener(watcher);
        }
        return view;
    }

    private void sendResult() {
        if (cate == 0) {
            info.username = edt_first.getText().toString().trim();
            // The password is not trimmed, so spaces typed around it remain part of it.
            info.password = edt_second.getText().toString();
        } else {
            info.phone = edt_first.getText().toString().trim();
            info.code = edt_second.getText().toString().trim();
        }
        if (callBack != null) {
            callBack.getResult(info);
        }
    }

    //获取短信验证码
    private void getCode() {
        String phone = edt_first.getText().toString().trim();
        if (Utils.isempty(phone)) {
            ToastUtils.showShortSafe("手机号不能为空");
        } else if (!Utils.isPhoneNum(phone)) {
            ToastUtils.showShortSafe("请输入正确的手机号");
        } else {
            // The cast requires the host activity to be a BaseNoSwipeActivity; when checkNetwork
            // returns false, no request is sent.
            BaseNoSwipeActivity activity = (BaseNoSwipeActivity) getActivity();
            if (activity.checkNetwork()) {
                activity.showNetDialog();
                RequestService.getphonecode(activity, activity, phone, handler);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000 && tv_getcode != null) {//获取短信验证码成功，60秒后可重新获取
                time = new TimeCount(60000, 1000);
                time.start();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Otherwise the timer would keep calling onTick and onFinish on tv_getcode after the view
        // is gone.
        if (time != null) {
            time.cancel();
        }
    }

    //发送验证码倒计时
    class TimeCount extends CountDownTimer {
        /**
         * This class only builds it with 60000 and 1000, which gives roughly one tick per second.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This is the only place the button becomes clickable again.
            tv_getcode.setText("重新验证");
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick; with 45300 ms left the text is "45秒", because
            // the division drops the remainder.
            tv_getcode.setClickable(false);
            tv_getcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
