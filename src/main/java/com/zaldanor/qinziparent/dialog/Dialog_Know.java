/*
 * A dialog that shows a message given at construction with a single confirm button. Confirm sends
 * an empty message 303 to the handler passed to setHandler, if one was set, and then closes.
 * Tapping outside the content area closes the dialog without sending anything.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;

public class Dialog_Know extends Dialog {
    /**
     * Null until setHandler is called; confirm then simply closes the dialog.
     */
    private Handler handler;
    private String content;

    public Dialog_Know(Context context, String content) {
        super(context, R.style.custom_dialog);
        // content must be assigned before init, because init copies it into the text view.
        this.content=content;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_know, null);
        setContentView(view);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);

        view.findViewById(R.id.root1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // An empty listener makes the content area consume taps, so only taps on root1 dismiss the
        // dialog.
        view.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tv_content.setText(content);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler!=null){
                    handler.sendEmptyMessage(303);
                }
                dismiss();
            }
        });


    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
