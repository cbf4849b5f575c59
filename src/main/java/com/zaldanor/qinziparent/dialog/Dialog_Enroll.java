/*
 * A dialog that lets the user choose course packages whose remaining class hours pay for enrolling
 * in a class. show is overridden: it clears the list and requests the packages, and the dialog
 * appears only when a what-100 reply brings at least one package. setData must come first, because
 * submit parses keshiCount and sends classId and bbId. On submit, the selected packages' remaining
 * hours are summed and checked against keshiCount, and their ids are sent comma-joined to
 * RequestService.enroll. A what-200 reply with code 200 or 302 closes the dialog and sends an
 * empty message 110 to the caller's handler.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_Package;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BaseStruct;
import com.zaldanor.qinziparent.struct.PackageListStruct;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名时选择消耗课时的dialog
 */

public class Dialog_Enroll extends Dialog {

    private Context mContext;
    private ListView listview;
    private Adapter_Package adapter;
    private String bbId;
    private List<PackageListStruct.DataBean> packageList;
    /**
     * The caller's handler; it receives only the empty message 110, after enrollment succeeds or
     * the server answers 302.
     */
    private Handler handler;
    /**
     * kejieCount is only displayed. keshiCount is parsed with Double.parseDouble on submit, so it
     * must be numeric text.
     */
    private String kejieCount;
    private String keshiCount;
    private String classId;
    private TextView tv_content;

    public Dialog_Enroll(Context context, Handler handler) {
        super(context, R.style.custom_dialog);
        this.mContext = context;
        this.handler = handler;
        init();
    }

    /**
     * Needs init to have run, since it writes tv_content; the constructor ensures that.
     */
    public void setData(String kejieCount, String keshiCount, String classId, String bbId) {
        this.kejieCount = kejieCount;
        this.keshiCount = keshiCount;
        this.classId = classId;
        this.bbId = bbId;
        tv_content.setText("可报课节数" + kejieCount + "，消耗课时数" + keshiCount);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enroll, null);
        setContentView(view);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        listview = (ListView) view.findViewById(R.id.listview);

        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);

        view.findViewById(R.id.root1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.content_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected ids are joined with commas and the trailing comma is cut. For example,
                // ids 3 and 7 give "3,7," and then "3,7", and sum adds each one's surplus hours.
                String ids = "";
                double sum = 0;
                int num = 0;
                for (PackageListStruct.DataBean packageStruct : packageList) {
                    if (packageStruct.isSelected()) {
                        num++;
                        ids = ids + packageStruct.getId() + ",";
                        sum += packageStruct.getSurplusClassHour();
                    }
                }
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                if (num == 0) {
                    Utils.ShowToast("请选择消耗课时");
                    return;
                }
                // Two shortfall messages: one when some packages are still unselected, another
                // when every package is selected. For example, with keshiCount "4" and packages of
                // 2 and 1.5 hours, selecting only the first gives 1 < 2 and 2 < 4, so not_enough;
                // selecting both gives 3.5 < 4, so not_have. If the sum reaches 4, submit goes on.
                if (num < packageList.size() && sum < Double.parseDouble(keshiCount)) {
                    Utils.ShowToast(mContext.getResources().getString(R.string.class_hour_not_enough));
                    return;
                }
                if (num == packageList.size() && sum < Double.parseDouble(keshiCount)) {
                    Utils.ShowToast(mContext, mContext.getResources().getString(R.string.class_hour_not_have));
                    return;
                }
                if (Utils.isNetworkAvailable(mContext)) {
                    if (mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).showNetDialog();
                    }
                    // The reply arrives on mHandler as what 200.
                    RequestService.enroll(mContext, ids, bbId, classId, UserUtil.getUserId(), mHandler);
                } else {
                    Utils.ShowToast("没有可用网络");
                }

            }
        });
        // The adapter holds this same list instance, which is why later updates use clear/addAll
        // rather than replacing it.
        packageList = new ArrayList<>();
        adapter = new Adapter_Package(mContext, packageList);
        listview.setAdapter(adapter);

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:            //提交报名成功
                    BaseStruct struct = (BaseStruct) msg.obj;
                    if (struct != null) {
                        // Code 200 toasts, closes and notifies the caller. Code 302 shows the
                        // server message but also closes and notifies. Any other code shows the
                        // message and keeps the dialog open.
                        if (struct.getResCode() == 200) {
                            Toast.makeText(mContext, "提交成功，请等待园所老师进行审核", Toast.LENGTH_LONG).show();
                            dismiss();
                            handler.sendEmptyMessage(110);

                            MobclickAgent.onEvent(mContext, "home_selectClass_consumeHourSuccess");
                        } else if (struct.getResCode() == 302) {
                            Utils.ShowToast(struct.getResMsg());
                            dismiss();
                            handler.sendEmptyMessage(110);
                        }else {
                            Utils.ShowToast(struct.getResMsg());
                        }
                    }

                    break;

                case 100:              //返回课程包成功
                    PackageListStruct packageListStruct = (PackageListStruct) msg.obj;
                    if (packageListStruct != null) {
                        if (packageListStruct.getResCode() == 200) {
                            if (packageListStruct.getData() != null) {
                                // Rebuilds the shared list in place so the adapter sees the new
                                // packages.
                                packageList.clear();
                                packageList.addAll(packageListStruct.getData());
                                adapter.notifyDataSetChanged();
                                if (packageList.size()>0){
                                    ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
                                    // The list height follows the package count: 1 gives 40.3dp, 2
                                    // gives 79.6dp, and 3 or more are capped at 119dp, with the
                                    // ListView scrolling through the rest.
                                    switch (packageList.size()) {
                                        case 1:
                                            layoutParams.height = Utils.dp2px(mContext, 40.3f);
                                            break;
                                        case 2:
                                            layoutParams.height = Utils.dp2px(mContext, 79.6f);
                                            break;
                                        default:
                                            layoutParams.height = Utils.dp2px(mContext, 119f);
                                            break;
                                    }
                                    listview.setLayoutParams(layoutParams);
                                    // Only here does the dialog actually appear.
                                    showDialog();

                                }
                            }

                            // show() cleared the list, so a null data field also ends up here. The
                            // user gets a toast and the dialog is never shown.
                            if (packageList.size() <= 0) {
                                Utils.ShowToast(mContext, mContext.getResources().getString(R.string.class_hour_not_have));
                            }
                        } else {
                            // A non-200 code only shows the server message; the dialog stays
                            // hidden.
                            Utils.ShowToast(packageListStruct.getResMsg());
                        }
                    }

                    break;

            }
        }
    };

    private void loadData() {
        if (checkNetwork()) {
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).showNetDialog();
            }
            RequestService.packageList(null, mContext, "1", bbId, mHandler);
        }
    }

    /**
     * 判断网络是否可用，可用返回true ，不可用返回false
     */
    private boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            return false;
        } else {
            return true;
        }
    }

    // 先加载课程包，有数据后再显示
    @Override
    public void show() {
        // Clears packages and selections left over from an earlier showing, then loads. It does
        // not call super.show, so nothing appears until the reply arrives.
        packageList.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Calls the base show directly, bypassing the loading override above.
     */
    private void showDialog() {
        super.show();
    }

}
