/*
 * Lets the user pick one of a member's courses during check-in and submits attendance for it. The
 * caller first calls setData with the scanned code and member id, then show(). show() clears the
 * earlier state and requests the course list. The dialog window itself appears only when mHandler
 * gets message 100 with at least one row. Confirming sends an attendance request for the row at
 * the static selectCount, which this class only reads and resets to -1. Replies come back through
 * mHandler: 200 opens the success screen, 201 enables the confirm button again, and 303 closes the
 * capture activity.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.home.Activity_CheckIn_Success;
import com.zaldanor.qinziparent.adapter.Adapter_Choose_Course;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CheckInCourseStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫码签到时选择课程的对话框
 */

public class Dialog_Choose_Course extends Dialog {
    private ListView listview;
    private List<CheckInCourseStruct.DataBean> packageList;
    private Adapter_Choose_Course adapter;
    private TextView tv_content;
    /**
     * Set by setData. Its prefix and the text after its "-" decide the request that loadData
     * sends.
     */
    private String uniCode;
    private String bbId;
    private Context mContext;
    private Activity activity;
    /**
     * Kept from the last successful list response and passed on to the success screen.
     */
    private CheckInCourseStruct.ExtendParamsStruct extendParamsStruct;
    /**
     * Being static, this one value is shared by every instance; -1 means no row is chosen.
     */
    public static int selectCount = -1;
    /**
     * Passed unchanged to the attendance request.
     */
    private int operatorType;
    /**
     * Created only when showNetDialog first needs it.
     */
    private LoadingDialog dialog;

    /**
     * Case 100 expects a CheckInCourseStruct. Case 200 opens the success screen for the selected
     * course. Case 201, a refused check-in, lets the user confirm again. Case 303 closes the
     * capture activity.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    CheckInCourseStruct struct = (CheckInCourseStruct) msg.obj;
                    // A null obj is ignored.
                    if (struct != null) {
                        if (struct.getResCode() == 200) {

                            extendParamsStruct = struct.getExtendParams();
                            if (struct.getData() != null) {

                                packageList.clear();
                                packageList.addAll(struct.getData());
                                adapter.notifyDataSetChanged();
                                // The height follows the row count: 40.3dp for one row, 79.6dp for
                                // two, and 119dp for three or more, so longer lists scroll inside
                                // that height.
                                if (packageList.size() > 0) {
                                    ViewGroup.LayoutParams params = listview.getLayoutParams();
                                    switch (packageList.size()) {
                                        case 1:
                                            params.height = Utils.dp2px(mContext, 40.3f);
                                            break;
                                        case 2:
                                            params.height = Utils.dp2px(mContext, 79.6f);
                                            break;
                                        default:
                                            params.height = Utils.dp2px(mContext, 119f);
                                            break;
                                    }
                                    listview.setLayoutParams(params);

                                    if (!activity.isFinishing()) {
                                        // Goes through showDialog because the overridden show()
                                        // would reset the list and load it again instead of
                                        // displaying it.
                                        showDialog();
                                    }
                                }
                            }

                            // Reached when the response had no rows, and then the choosing dialog
                            // itself is never displayed.
                            if (packageList.size() <= 0) {
                                if (!activity.isFinishing()) {
                                    Dialog_Know know = new Dialog_Know(mContext, "该会员当天无未考勤课程，不能签到!");
                                    know.setHandler(mHandler);
                                    know.show();
                                }
                            }
                        } else {
                            // For any result code other than 200, the server message is shown and
                            // the dialog stays hidden.
                            Utils.ShowToast(struct.getResMsg());
                        }
                    }
                    break;
                case 200:
                    dismissNetDialog();
                    Intent intent = new Intent(mContext, Activity_CheckIn_Success.class);
                    Bundle bundle = new Bundle();
                    // selectCount must still index the row that the confirm handler sent the
                    // request for.
                    CheckInCourseStruct.DataBean dataBean = packageList.get(selectCount);
                    dataBean.setSelected(true);
                    packageList.set(selectCount, dataBean);
                    List<CheckInCourseStruct.DataBean> list = new ArrayList<>();
                    list.add(dataBean);
                    // Only the chosen row is sent, as a one-element list, and its position goes
                    // along as "selectCount".
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putSerializable("extendParamsStruct", extendParamsStruct);
                    intent.putExtras(bundle);
                    intent.putExtra("selectCount", selectCount);

                    mContext.startActivity(intent);
                    dismiss();
                    // The match is on the class name as a string. After success, every activity
                    // except MainFragment is finished.
                    if (!activity.getClass().getName().equals("com.zaldanor.qinziparent.fragment.MainFragment")){
                        activity.finish();
                    }

                    break;
                case 201:
                    findViewById(R.id.btn_sure).setEnabled(true);
                    break;
                case 303:
                    // Only the capture activity is finished; any other host stays open.
                    if (activity.getClass().getName().equals("com.zaldanor.qinziparent.activity.myself.Activity_Capture")){
                        activity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The views and list are built here, and setData writes to tv_content, so construction must
     * come before setData. Construction neither loads nor shows anything.
     */
    public Dialog_Choose_Course(Context context, Activity activity, int type) {
        super(context, R.style.custom_dialog);
        mContext = context;
        this.activity = activity;
        operatorType = type;
        init();
    }

    /**
     * Call this before show(), because loadData reads uniCode and bbId.
     */
    public void setData( String uniCode,String bbId) {
        this.uniCode = uniCode;
        this.bbId = bbId;
        tv_content.setText(SharedPerUtil.getInstanse().getBbName()+"正在进行以下课程签到");
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_course, null);
        setContentView(view);

        tv_content = (TextView) view.findViewById(R.id.tv_content);
        listview = (ListView) view.findViewById(R.id.listview);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        View root = view.findViewById(R.id.root1);
        // Tapping the root only closes the dialog. Unlike cancel, it does not finish the capture
        // activity.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_Choose_Course.this.dismiss();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_Choose_Course.this.dismiss();
                if (activity.getClass().getName().equals("com.zaldanor.qinziparent.activity.myself.Activity_Capture")){
                    activity.finish();
                }
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means the user has not picked a row yet.
                if (selectCount == -1) {
                    ToastUtils.showShortSafe("请选择需要签到的课程!");
                } else {
                    if (checkNetwork()) {
                        showNetDialog();
                        // Disabled to stop a second submission for the same selection. A refusal
                        // (201) enables it again.
                        btn_sure.setEnabled(false);
                        // Sends the row's class lesson id, its id, the fixed value 1, its
                        // attendance status as text and operatorType. The reply arrives at
                        // mHandler as 200 or 201.
                        RequestService.attendanceoperatedo(activity,mContext, packageList.get(selectCount).getClassLessonsId(),
                                packageList.get(selectCount).getId(), 1,
                                packageList.get(selectCount).getAttendenceStatus() + "",
                                operatorType, mHandler);
                    }
                }
            }
        });

        // The adapter holds this same list instance, so changing packageList and then calling
        // notifyDataSetChanged refreshes the ListView.
        packageList = new ArrayList<>();
        adapter = new Adapter_Choose_Course(mContext, packageList);
        listview.setAdapter(adapter);
    }

    private void loadData() {
        if (checkNetwork()) {
            // The host's own loading indicator is used only when the context is a BaseActivity.
            if (mContext instanceof BaseActivity){
                ((BaseActivity) mContext).showNetDialog();
            }
            if (!TextUtils.isEmpty(uniCode)) {
                String type = "";
                // The prefix picks the type: "sch" gives "1", "cla" gives "2", and anything else
                // gives "". The text after the first "-" is sent, so "sch-123" sends "123".
                // A code with no text after its "-" sends an empty code.
                if (uniCode.startsWith("sch")){
                    type = "1";
                }else if (uniCode.startsWith("cla")){
                    type = "2";
                }
                // The code must contain a "-". Without one, split returns a single element and
                // index 1 is out of range.
                RequestService.memberSweepCode(activity,mContext,type,bbId, uniCode.split("-", -1)[1], mHandler);
            } else {
                // With no scanned code, type "3" is sent with an empty code.
                RequestService.memberSweepCode(activity,mContext,"3",bbId, "",mHandler);
            }
        }
    }

    /**
     * On failure a toast is shown and false is returned, so callers skip their request.
     */
    public boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast(mContext, "没有可用网络");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初始化加载条
     */
    private void initDialog() {

        dialog = new LoadingDialog(mContext, R.style.custom_dialog);
        // Touching outside the loading indicator cancels it.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showNetDialog() {

        // Nothing is shown while the activity is finishing.
        if (!activity.isFinishing()) {
            if (dialog == null)
                initDialog();
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    public void dismissNetDialog() {

        if (!activity.isFinishing()) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void show() {

        // A choice made in an earlier list does not carry over to this one.
        selectCount = -1;
        packageList.clear();
        adapter.notifyDataSetChanged();

        // Nothing is displayed yet; the window appears from message 100 once rows arrive.
        loadData();
    }

    private void showDialog() {
        // Calls Dialog.show directly, skipping the override above that resets and reloads.
        super.show();
    }

}
