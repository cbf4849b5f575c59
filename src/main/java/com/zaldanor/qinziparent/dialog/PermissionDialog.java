/*
 * A permission explanation dialog that shows the text given to the constructor. Its two buttons
 * are forwarded to a caller-supplied listener as 0 for cancel and 1 for the settings button.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;

/**
 * 权限提示对话框
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String describe;
    OnClickListener onClickListener;

    private TextView describeTv;

    public PermissionDialog(Context context, String describe, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.describe = describe;
        // Keeps the window behind the dialog from being dimmed or blurred.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are built in onCreate, so describe is shown as it was at construction.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission, null);

        initView(rootView);

        setContentView(rootView);
    }

    private void initView(View rootView) {
        describeTv = (TextView) rootView.findViewById(R.id.describe_tv);
        describeTv.setText(describe);

        rootView.findViewById(R.id.cancel_button).setOnClickListener(this);
        rootView.findViewById(R.id.set_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setOnClickListener must have been called before either button is tapped, because the
        // listener is used without a null check.
        switch (v.getId()) {
            case R.id.cancel_button:
                onClickListener.onClick(0);
                break;
            case R.id.set_button:
                onClickListener.onClick(1);
                break;
        }
    }

    // 点击事件接口
    public interface OnClickListener {
        void onClick(int id);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
