/*
 * A dialog for picking a sex: tapping the boy or girl row records 1 or 0 in sex and swaps the two
 * images to mark the choice. The confirm button hands the current value to the caller's Handler as
 * message 2000 and then closes the dialog. Only the constructor that takes a Handler builds the
 * view; the other two just pass their arguments to Dialog.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaldanor.qinziparent.R;

public class Dialog_SexChoose extends Dialog {

    /**
     * 性别：0=女，1=男
     */
    int sex = 0;
    Handler handler;

    public Dialog_SexChoose(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Dialog_SexChoose(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        initview(context);
    }

    protected Dialog_SexChoose(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initview(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sexchoose, null);
        setContentView(rootView);
        ImageView iv_girl = (ImageView) rootView.findViewById(R.id.iv_girl);
        ImageView iv_boy = (ImageView) rootView.findViewById(R.id.iv_boy);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // obj carries the sex as a boxed Integer, so the receiver reads 0 for girl or 1
                // for boy; if neither row was tapped it is still the default 0.
                Message msg = new Message();
                msg.what = 2000;
                msg.obj = sex;
                handler.sendMessage(msg);
                dismiss();
            }
        });
        rootView.findViewById(R.id.rl_boy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the images change here; sex is read when confirm is clicked.
                sex = 1;
                iv_girl.setImageResource(R.mipmap.girl);
                iv_boy.setImageResource(R.mipmap.boy_selected);
            }
        });
        rootView.findViewById(R.id.rl_girl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = 0;
                iv_girl.setImageResource(R.mipmap.girl_selected);
                iv_boy.setImageResource(R.mipmap.boy);
            }
        });
    }
}
