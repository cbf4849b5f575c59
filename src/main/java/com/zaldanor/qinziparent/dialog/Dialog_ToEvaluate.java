/*
 * Builds a dialog that cannot be cancelled, whose two buttons only post a message code to the
 * caller's Handler. The dialog never dismisses itself, so closing it is left to the caller.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.zaldanor.qinziparent.R;

/**
 * 强制评课提示：有上完未评价的课程时弹出，不能取消。
 * “我的课表”发 303，“课程记录”发 304 给调用方的 handler，由调用方打开对应页面去评价；
 * 评价全部完成后调用方收到 evaluateFinish 广播再关闭本对话框。
 */
public class Dialog_ToEvaluate extends Dialog {

    private Handler handler;

    public Dialog_ToEvaluate(Context context, Handler handler) {
        super(context, R.style.custom_dialog);
        this.handler = handler;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_to_evaluate, null);
        setContentView(view);
        // Both flags are off, so neither back nor an outside tap closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        view.findViewById(R.id.tv_evaluate_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after sending; what happens next depends on the caller's
                // handler.
                handler.sendEmptyMessage(303);
            }
        });
        view.findViewById(R.id.tv_evaluate_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(304);
            }
        });
    }
}
