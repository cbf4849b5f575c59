/*
 * Shows a two-button confirm dialog in the custom style. Its title, message and button labels come
 * from the constructor or the setters, and its buttons pass clicks to optional callbacks. Values
 * are kept in fields and copied into the views only by onCreate, which finds the views, applies
 * the text and wires the buttons, in that order. Setters called after the dialog is first created
 * change the fields but not the text on screen.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;

public class TwoChoiceDialog extends Dialog {

    private Button yes;
    private Button no;
    private TextView titleTv;
    private TextView messageTv;
    private String titleStr;
    private String messageStr;
    private String yesStr, noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    /**
     * Any null text here leaves the layout's own text in place, because initData skips null
     * fields.
     */
    public TwoChoiceDialog(Context context, String title, String mess, String yesStr, String noStr) {
        super(context, R.style.MyDialog);
        this.titleStr = title;
        this.messageStr = mess;
        this.yesStr = yesStr;
        this.noStr = noStr;
    }

    public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
    }

    /**
     * A null label keeps the earlier label, but the listener is replaced even when it is null,
     * which leaves the No button doing nothing.
     */
    public void setNoOnclickListener(String str, onNoOnclickListener noOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = noOnclickListener;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = yesOnclickListener;
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public TwoChoiceDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_twochoice);

        // Touching outside does not close the dialog, and the click handlers below only call the
        // listeners without dismissing, so a listener has to dismiss the dialog itself.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {

        yes.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });

    }

    /**
     * Only non-null fields are applied, so the layout's default text stays for the rest.
     */
    private void initData() {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
    }

    private void initView() {
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String msg) {
        this.messageStr = msg;
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }

}
