/*
 * Shows a titled dialog that closes itself after a number of seconds and then calls an optional
 * listener. The three-argument constructor shows the dialog at once and schedules the dismissal.
 * The Runnable reads onDimissListener only when it runs, so a listener set just after construction
 * is still called. onCreate inflates the layout and copies the stored title into the TextView.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;

public class AutoDimissDialog extends Dialog {

    private TextView titleTv;
    private String titleStr;
    /**
     * The delay is given in seconds and multiplied by 1000 when it is posted, so 3 means 3000 ms.
     */
    private int delayTime = 0;
    private OnDimissListener onDimissListener;

    /**
     * This constructor neither shows the dialog nor schedules its dismissal, so the caller must do
     * both.
     */
    public AutoDimissDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public AutoDimissDialog(Context context, String titleStr, final int delayTime) {
        super(context, R.style.MyDialog);
        this.titleStr = titleStr;
        this.delayTime = delayTime;
        show();
        // new Handler() binds to the Looper of the calling thread, so this constructor must run on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (onDimissListener != null) {
                    onDimissListener.onDimiss();
                }
            }
        }, delayTime * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_auto_dimiss);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initData() {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * The text is only stored, and initData reads it in onCreate. Once the dialog has been
     * created, which the three-argument constructor does at once, a new title is not shown.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setOnDimissListener(OnDimissListener onDimissListener) {
        this.onDimissListener = onDimissListener;
    }

    public interface OnDimissListener {
        void onDimiss();
    }
}
