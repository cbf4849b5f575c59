/*
 * A full-screen popup that collects a baby's name, a contact phone and an age range, then sends an
 * appointment request through RequestService.orderacs. The name field is locked and shows the
 * stored baby name, or a name looked up in the baby list when setInfo is given a baby id. The age
 * is picked on a wheel panel that opens when the age field is tapped, and it is copied into the
 * field only by the panel's confirm button. Callers set id and type through setInfo before the
 * user submits. Replies arrive on the shared handler: what 100 closes the popup and logs an
 * analytics event chosen by source, and what 500 carries the baby list.
 */
package com.zaldanor.qinziparent.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.data.Parase_Babylist;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class Dialog_Dis_Order extends PopupWindow {
    private Context mContext;
    private LinearLayout ll_checkrelationship;
    /**
     * Target id and type are stored only by setInfo and are sent unchanged with the appointment
     * request.
     */
    private String id;
    private int type;
    private String bbId;//宝宝id
    private String bbName;//宝宝姓名
    /**
     * Stays -1 unless the two-argument constructor is used; the handler's switch has no case for
     * -1, so no analytics event is logged.
     */
    private int source=-1;
    // 保存滚轮选中的年龄段
    private ZDStruct.RelationShip relationship;
    /**
     * Kept as a field because setBbName, refreshInfo and the what-500 handler all rewrite the name
     * after construction.
     */
    private EditText edt_name;

    /**
     * relationship must exist before initPopupWindow runs, because that method writes the first
     * age into it and its listeners update it later.
     */
    public Dialog_Dis_Order(final Context mContext) {
        super(mContext);
        this.mContext = mContext;
        relationship = new ZDStruct.RelationShip();
        initPopupWindow();
    }

    /**
     * source is assigned after init has finished; it is read only when a what-100 reply arrives.
     */
    public Dialog_Dis_Order(final Context mContext,int source) {
        this(mContext);
        this.source=source;
    }

    /**
     * Items shown on the age wheel; the first entry is the value used when the wheel is never
     * moved.
     */
    private static final String[] AGES = new String[]{"0-1岁", "1-2岁", "2-3岁", "3-4岁", "4-5岁", "5-6岁"};

    private void initPopupWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_dis_order, null);
        // The inflated root view fills the window, so taps on it act as "outside the form" (see
        // the dismiss listener below).
        setContentView(view);
        // 设置窗的尺寸
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置窗口可点击
        setFocusable(true);
        // 透明背景
        ColorDrawable color = new ColorDrawable(0);
        setBackgroundDrawable(color);
        ll_checkrelationship = (LinearLayout) view.findViewById(R.id.ll_checkrelationship);
        WheelView wheelView = (WheelView) view.findViewById(R.id.wheelview);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(AGES));
        // The wheel rests on the first age until it is moved, and reports only moves.
        relationship.relation = AGES[0];
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            // Stores both the item and its index, but only relation is read back, by the panel's
            // confirm button.
            public void onSelected(int selectedIndex, String item) {
                relationship.relation = item;
                relationship.id = selectedIndex;
            }
        });
        edt_name = (EditText) view.findViewById(R.id.edt_name);
        edt_name.setText(SharedPerUtil.getInstanse().getBbName());
        // The user cannot type a name, so the empty-name check on submit fails only when neither
        // the stored name nor the baby-list lookup supplied one.
        edt_name.setEnabled(false);
        final EditText edt_phone = (EditText) view.findViewById(R.id.edt_phone);
        final TextView edt_age = (TextView) view.findViewById(R.id.edt_age);
        edt_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard attached to the phone field's window before the wheel panel
                // appears.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(edt_phone.getWindowToken(), 0);
                }
                ll_checkrelationship.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name present, phone present, phone format. The first
                // failure shows a toast and stops the submit.
                if (Utils.isempty(edt_name.getEditableText().toString())) {
                    Utils.ShowToast(mContext, "请输入宝宝姓名");
                    return;
                }
                if (Utils.isempty(edt_phone.getEditableText().toString())) {
                    Utils.ShowToast(mContext, "请输入联系电话");
                    return;
                }
                if (!Utils.isPhoneNum(edt_phone.getEditableText().toString())){
                    Utils.ShowToast(mContext, "请输入正确的电话号码");
                    return;
                }
                // The loading dialog is shown only when the context matches one of the two host
                // types; the request is sent either way.
                if (Utils.isNetworkAvailable(mContext)) {
                    if (mContext instanceof BaseActivity) {
                        ((BaseActivity) (mContext)).showNetDialog();
                    }else if (mContext instanceof MainFragment){
                        ((MainFragment) (mContext)).showNetDialog();
                    }
                    // Name and phone are trimmed, but the age is sent exactly as the field shows
                    // it. That text is set only by the wheel's confirm button and is not checked
                    // here.
                    RequestService.orderacs(null, mContext, type, id, edt_name.getEditableText().toString().trim() , edt_phone.getEditableText().toString().trim(), edt_age.getText().toString(), handler, bbId);
                } else {
                    Utils.ShowToast("没有可用网络");
                }

            }
        });
        // A tap anywhere on the full-screen root closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // An empty listener makes the form area consume its own taps, so they do not reach the
        // root and dismiss the popup.
        view.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the panel; the age field keeps its last confirmed value, while
                // relationship keeps the wheel's latest position.
                ll_checkrelationship.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.btn_suresure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the wheel's current item, or AGES[0] if it never moved, to the age
                // field.
                edt_age.setText(relationship.relation);
                ll_checkrelationship.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This overload takes the baby id from UserUtil and leaves the displayed name as it is.
     */
    public void setInfo(String id, int type) {
        this.id = id;
        this.type = type;
        bbId = UserUtil.getBBId();
    }

    /**
     * With an explicit baby id, setBbName then works out which name to show.
     */
    public void setInfo(String id, int type, String bbId) {
        this.id = id;
        this.type = type;
        this.bbId = bbId;
        setBbName();
    }

    /**
     * With a baby id, the field shows the cached bbName, and the baby list is fetched when nothing
     * is cached. For example, on the first call bbName is null, so the field is cleared and
     * loadData runs; the what-500 reply then fills it in. With an empty id, the id falls back to
     * UserUtil and the stored name stays.
     */
    private void setBbName() {
        if (!TextUtils.isEmpty(bbId)) {
            edt_name.setText(bbName);
            if (TextUtils.isEmpty(bbName)) {
                loadData();
            }
        } else {
            bbId = UserUtil.getBBId();
        }
    }

    /**
     * Puts back the stored name and overrides any looked-up one; bbName itself is not changed.
     */
    public void refreshInfo() {
        edt_name.setText(SharedPerUtil.getInstanse().getBbName());
    }

    private void loadData() {
        if (checkNetwork()) {
            // The list is requested for the current user; its reply is handled as what 500 in
            // handler.
            RequestService.babylist(null, mContext, UserUtil.getUserId(), handler);
        }
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * popup.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // msg.obj is shown as the toast text, then the popup closes.
                    Utils.ShowToast(mContext, msg.obj.toString());
                    dismiss();
                    // 0, 1 and 2 each log their own event; any other source logs nothing.
                    switch (source) {
                        case 0:
                            MobclickAgent.onEvent(mContext, "discovery_schoolAppointment");
                            break;
                        case 1:
                            MobclickAgent.onEvent(mContext, "discovery_parentOffActivity_appointment");
                            break;
                        case 2:
                            MobclickAgent.onEvent(mContext, "discovery_essenceCourse_appointment");
                            break;
                    }

                    break;
                case 500:
                    // Finds the first baby whose id equals bbId and takes its name. If there is no
                    // match, bbName keeps its earlier value.
                    Parase_Babylist parase_babylist = ((Parase_Babylist) msg.obj);
                    if (parase_babylist != null && parase_babylist.babylist != null) {
                        List<BabyStruct> babys = parase_babylist.babylist;
                        for (int i = 0; i <= babys.size() - 1; i++) {
                            BabyStruct baby = babys.get(i);
                            if (baby != null && !TextUtils.isEmpty(baby.getId()) && baby.getId().equals(bbId)) {
                                bbName = baby.getName();
                                edt_name.setText(bbName);
                                break;
                            }
                        }
                    }
                    // Covers a null list, no matching id, and a match with an empty name.
                    if (TextUtils.isEmpty(bbName)) {
                        Utils.ShowToast(mContext,"获取宝宝姓名失败");
                    }
                    break;
            }
        }
    };

    /**
     * 判断网络是否可用，可用返回true ，不可用返回false
     */
    private boolean checkNetwork() {
        // Shows its own toast when offline, so callers only need to skip the request.
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            return false;
        } else {
            return true;
        }
    }

}
