/*
 * A dialog for choosing the user's relation to the baby from a wheel, which starts with the first
 * option and id 1. Tapping rl_check opens the wheel panel. The panel's confirm button copies the
 * current choice into tv_relation, and its cancel button only hides the panel. The outer sure
 * button refuses to proceed until tv_relation has text. It then sends message 2000 to the caller's
 * handler with the relationship object and closes. Tapping outside the content area closes the
 * dialog without sending anything.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.WheelView;

import java.util.Arrays;

public class Dialog_SelectRelationship extends Dialog {
    private Handler handler;
    private Context mContext;
    private LinearLayout ll_checkrelationship;
    private ZDStruct.RelationShip relationship;

    public Dialog_SelectRelationship(Context context, Handler handler) {
        super(context, R.style.custom_dialog);
        this.mContext=context;
        this.handler=handler;
        // These defaults stand until the wheel reports a move, so confirming the panel without
        // moving it shows the first option.
        relationship=new ZDStruct.RelationShip();
        relationship.id=1;
        relationship.relation="妈妈";
        init();
    }
    private static final String[] RELATIONS = new String[]{"妈妈","爸爸","爷爷", "奶奶", "姥姥", "姥爷", "司机", "保姆", "其他"};
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_selectrelationship, null);
        setContentView(view);
        final TextView tv_relation = (TextView) view.findViewById(R.id.tv_relation);
        ll_checkrelationship = (LinearLayout) view.findViewById(R.id.ll_checkrelationship);

        view.findViewById(R.id.root1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        WheelView wheelView= (WheelView) view.findViewById(R.id.wheelview);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(RELATIONS));

        // Overwrites both fields on every wheel move, replacing the constructor's id 1 with the
        // wheel's index.
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {
                relationship.relation=item;
                relationship.id=selectedIndex;
            }
        });

        view.findViewById(R.id.rl_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_checkrelationship.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within this class tv_relation is written only by the panel's confirm button, so
                // the user must confirm a choice at least once.
                if (TextUtils.isEmpty(tv_relation.getText().toString())){
                    Utils.ShowToast(mContext,"请选择与宝宝的关系");
                    return;
                }
                Message msg=new Message();
                msg.what=2000;
                // The message carries the dialog's own relationship instance, not a copy.
                msg.obj=relationship;
                handler.sendMessage(msg);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel without touching tv_relation; the wheel's latest position stays
                // in relationship.
                ll_checkrelationship.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btn_suresure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relation.setText(relationship.relation);
                ll_checkrelationship.setVisibility(View.GONE);
            }
        });


    }

}
