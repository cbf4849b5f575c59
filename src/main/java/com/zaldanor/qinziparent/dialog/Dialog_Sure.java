/*
 * A yes/no prompt that shows a message and reports the choice to the caller's Handler. Cancel
 * sends 400 and confirm sends 500, each after the dialog is dismissed. setType can later replace
 * the text and button labels with one of two mobile-data playback prompts.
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

/**
 * 提示信息
 */
public class Dialog_Sure extends Dialog{
    private Context mContext;
    private String content;


    private Handler handler;
    private TextView tv_content;
    private Button btn_cancle,btn_sure;

    /**
     * 类型-1为未设置类型,0为当前连接为数据网络提示,1为已切换至数据网络提示
     */
    private int  type = -1;



    public Dialog_Sure(Context context, String content, Handler handler) {
        super(context, R.style.custom_dialog);
        mContext = context;
        this.handler = handler;
        this.content = content;
        init();
    }
    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sure, null);
        setContentView(rootView);

        tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        btn_cancle = (Button) rootView.findViewById(R.id.btn_cancle);
        btn_sure = (Button) rootView.findViewById(R.id.btn_sure);

        // Tapping the outer root closes the dialog without sending any message.
        rootView.findViewById(R.id.root1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_Sure.this.dismiss();
            }
        });
        // The empty listener makes the content panel clickable, so taps inside it are consumed
        // instead of reaching root1 and closing the dialog.
        rootView.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tv_content.setText(content);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                handler.sendEmptyMessage(400);
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                handler.sendEmptyMessage(500);
            }
        });
    }

    /**
     * Relies on init having run in the constructor so the views exist; type 0 and 1 overwrite the
     * text passed at construction, while any other value is stored but leaves the views as they
     * were.
     */
    public void setType(int type) {
        this.type = type;
        if(type == 0){
            tv_content.setText("当前连接为数据网络，继续播放将产生流量，是否继续播放？");
            btn_cancle.setText("取消");
            btn_sure.setText("继续播放");
        }else if(type == 1){
            tv_content.setText("已切换至数据网络，继续播放将产生流量，是否继续播放？");
            btn_cancle.setText("返回列表");
            btn_sure.setText("继续播放");
        }
    }
}
