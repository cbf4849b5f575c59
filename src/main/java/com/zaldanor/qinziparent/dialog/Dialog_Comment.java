/*
 * Shows a dialog that either displays a saved lesson evaluation read-only (type 0) or lets the
 * user rate a course and submit an evaluation (type 1). Callers call setData and then show().
 * show() loads the cached praise and bad label lists and clears their selection. Type 0 then
 * fetches the saved evaluation and opens the dialog only when mHandler gets the reply; type 1
 * resets the inputs and opens at once. In type 1, star changes fill commentLabels with bad labels
 * (1–2 stars) or praise labels (3–5), and taps on the grid toggle them. Submitting joins the
 * selected values and sends them through RequestService, and mHandler passes the result on to the
 * caller's handler as 110 or 111.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_Tabel;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CommentDetailsStruct;
import com.zaldanor.qinziparent.struct.CommentLabelStruct;
import com.zaldanor.qinziparent.struct.CommentSubmitStruct;
import com.zaldanor.qinziparent.util.JsonUtil;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Dialog_Comment extends Dialog {
    private Adapter_Tabel adapter;
    private RatingBar ratingBar;
    private TextView tv_label;
    private TextView comment_tv;
    private GridView gridview;
    private LinearLayout comment_ll;
    private EditText comment_et;
    private TextView comment_size_tv;
    private CheckBox checkbox;
    private Button enroll_button;
    /**
     * Filled in show() from shared-preference JSON only when null or empty, then kept and reused
     * by later shows.
     */
    private List<CommentLabelStruct.DataBean> praiseComments;
    private List<CommentLabelStruct.DataBean> badComments;
    private Handler handler;
    private String courseId;
    private String lessonsEvaluationId;
    private int type;//0 查看评价 1 评价
    /**
     * Indexed by star count minus one, so 4 stars gives index 3; any value outside 1..5 would fall
     * outside the array.
     */
    private String[] describes ={"非常不满意", "不满意", "一般", "比较满意", "非常满意"};
    private Context mContext;
    /**
     * In type 1 the adapter is built on this same list, so it is changed in place (clear plus
     * addAll) and then notifyDataSetChanged is called. It is created in show(), so the rating,
     * grid and submit listeners rely on a type 1 show() having run.
     */
    private List<CommentLabelStruct.DataBean> commentLabels;

    public Dialog_Comment(Context context, Handler handler) {
        super(context, R.style.custom_dialog);
        // Clearing these flags lets comment_et take focus and raise the keyboard. The soft-input
        // mode resizes the window for the keyboard but does not open it on start.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//允许获取焦点并弹出输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = context;
        this.handler = handler;
        init();
    }

    /**
     * Must be called before show(), which branches on type. loadData sends lessonsEvaluationId and
     * submit sends courseId.
     */
    public void setData(String courseId, int type, String lessonsEvaluationId) {
        this.courseId = courseId;
        this.type = type;
        this.lessonsEvaluationId =lessonsEvaluationId;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment, null);
        setContentView(view);
        ratingBar = view.findViewById(R.id.ratingBar);
        tv_label = view.findViewById(R.id.tv_label);
        gridview = view.findViewById(R.id.gridview);
        comment_tv = view.findViewById(R.id.comment_tv);
        comment_ll = view.findViewById(R.id.comment_ll);
        comment_et = view.findViewById(R.id.comment_et);
        comment_size_tv = view.findViewById(R.id.comment_size_tv);
        checkbox = view.findViewById(R.id.checkbox);
        enroll_button = view.findViewById(R.id.enroll_button);

        View root1 = view.findViewById(R.id.root1);
        root1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener makes the content area consume its own taps, so taps inside it do not
        // reach root1 and dismiss the dialog.
        View content_ll = view.findViewById(R.id.content_ll);
        content_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View close_iv = view.findViewById(R.id.close_iv);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This local shadows the field of the same name; both come from the same view id.
        View enroll_button = view.findViewById(R.id.enroll_button);
        enroll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ratingBar.getRating();
                if (rating <= 0) {
                    Utils.ShowToast("请选择星级");
                    return;
                }
                if (Utils.isNetworkAvailable(mContext)) {
                    if (mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).showNetDialog();
                    }
                    // Joins the values of the selected labels and drops the trailing comma, so
                    // selecting "a" and "b" sends "a,b". With nothing selected an empty string is
                    // sent.
                    String tabels = "";
                    for (CommentLabelStruct.DataBean bean : commentLabels) {
                        if (bean.isSelected()) {
                            tabels = tabels + bean.getValue() + ",";
                        }
                    }
                    if (!TextUtils.isEmpty(tabels)) {
                        tabels = tabels.substring(0, tabels.length() - 1);
                    }
                    String comment = comment_et.getText().toString();
                    boolean isOpen = checkbox.isChecked();
                    int open =0;
                    if (isOpen) {
                        open =1;
                    }
                    // The float rating is cut to an int. mHandler handles the submit reply under
                    // case 110.
                    RequestService.submitComment(null, mContext, courseId, (int) rating, tabels, comment, open, UserUtil.getUserId(),UserUtil.getBBId(), mHandler);
                } else {
                    Utils.ShowToast("没有可用网络");
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Changes made in code, such as setRating(0) in show() or setRating(1) below,
                // return here, so they neither rebuild the labels nor loop back into this
                // listener.
                if (!fromUser) {
                    return;
                }
                // Truncation means 2.5 stars counts as 2 and picks the bad labels.
                int intRating = (int) rating;
                if (intRating != 0) {
                    gridview.setVisibility(View.VISIBLE);
                    comment_ll.setVisibility(View.VISIBLE);
                    tv_label.setText(describes[intRating-1]);
                    if (type == 1) {
                        // Swapping the contents keeps the list instance the adapter holds.
                        // Selection flags stay on the beans in the source lists.
                        if (intRating < 3) {
                            commentLabels.clear();
                            commentLabels.addAll(badComments);
                        } else {
                            commentLabels.clear();
                            commentLabels.addAll(praiseComments);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A drag down to zero stars is forced back to one star. One star uses
                    // describes[0] and the bad labels.
                    ratingBar.setRating(1);
                    tv_label.setText(describes[1 - 1]);
                    if (type == 1) {
                        if (1 < 3) {
                            commentLabels.clear();
                            commentLabels.addAll(badComments);
                        } else {
                            commentLabels.clear();
                            commentLabels.addAll(praiseComments);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Labels can only be toggled in evaluate mode; the read-only grid ignores taps.
                if (type == 1) {
                    CommentLabelStruct.DataBean bean = commentLabels.get(position);
                    if (bean != null) {
                        bean.setSelected(!bean.isSelected());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        comment_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int size_et = s.toString().length();
                // Text is capped at 60 characters. setText runs afterTextChanged again with the
                // cut text, which then passes the check. setText also moves the cursor, so it is
                // placed back at the end. Pasting 75 characters keeps the first 60 and shows
                // "60/60".
                if (size_et > 60) {
                    comment_et.setText(s.toString().substring(0, 60));
                    //将光标移至文字末尾
                    comment_et.setSelection(comment_et.getText().toString().length());
                    size_et = 60;
                }
                comment_size_tv.setText(size_et + "/" + 60);
            }
        });

    }


    /**
     * Used only in view mode; the saved evaluation comes back to mHandler as case 100.
     */
    private void loadData() {
        if (checkNetwork()) {
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).showNetDialog();
            }
            RequestService.getComment(null, mContext, lessonsEvaluationId, mHandler);
        }
    }

    private boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            return false;
        }
        return true;
    }

    @Override
    public void show() {
        if (praiseComments == null || praiseComments.size() == 0) {
            CommentLabelStruct json = JsonUtil.ToEntity(SharedPerUtil.getInstanse().getCommentPraise(), CommentLabelStruct.class);
            if (json != null) {
                praiseComments = json.getData();
            }
        }
        if (praiseComments != null) {
            for (CommentLabelStruct.DataBean bean : praiseComments) {
                bean.setSelected(false);
            }
        }
        if (badComments == null || badComments.size() == 0) {
            CommentLabelStruct json = JsonUtil.ToEntity(SharedPerUtil.getInstanse().getCommentBad(), CommentLabelStruct.class);
            if (json != null) {
                badComments = json.getData();
            }
        }
        if (badComments != null) {
            for (CommentLabelStruct.DataBean bean : badComments) {
                bean.setSelected(false);
            }
        }
        // Every optional part starts hidden. The rating listener or the case 100 reply makes the
        // needed parts visible again.
        gridview.setVisibility(View.GONE);
        comment_tv.setVisibility(View.GONE);
        comment_ll.setVisibility(View.GONE);
        enroll_button.setVisibility(View.GONE);
        if (type == 0) {
            ratingBar.setIsIndicator(true);
            loadData();
        } else if (type == 1) {
            comment_et.setText("");
            checkbox.setChecked(false);
            ratingBar.setIsIndicator(false);
            ratingBar.setRating(0);
            tv_label.setText("");
            // A new list and adapter on each evaluate-mode show drop any labels left from the last
            // use.
            commentLabels = new ArrayList<CommentLabelStruct.DataBean>();
            adapter = new Adapter_Tabel(mContext, commentLabels);
            gridview.setAdapter(adapter);
            enroll_button.setVisibility(View.VISIBLE);
            showDialog();
        }
    }

    /**
     * Calls Dialog.show directly, skipping the override, so mHandler can display the dialog
     * without resetting its state.
     */
    private void showDialog() {
        super.show();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that creates the dialog.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://评价综述
                    CommentDetailsStruct Json = (CommentDetailsStruct) msg.obj;
                    // With a null reply nothing happens and the view-mode dialog is never shown.
                    if (Json == null) {
                    } else {
                        if (Json.getResCode() == 200) {
                            final CommentDetailsStruct.DataBean bean = Json.getData();
                            if (bean != null) {
                                ratingBar.setRating(bean.getValue());
                                // The saved value must be 1..5 to index describes.
                                tv_label.setText(describes[bean.getValue()-1]);
                                if (!TextUtils.isEmpty(bean.getLable())) {
                                    gridview.setVisibility(View.VISIBLE);
                                    // The saved labels are a comma-separated list of values. They
                                    // are matched against the cached list for the same sentiment,
                                    // and a separate adapter is used so commentLabels is not
                                    // touched.
                                    String[] tabels = bean.getLable().split(",");
                                    List<CommentLabelStruct.DataBean> tempTabels;
                                    if (bean.getValue() < 3) {
                                        tempTabels = getTabels(tabels, badComments);
                                    } else {
                                        tempTabels = getTabels(tabels, praiseComments);
                                    }
                                    Adapter_Tabel mAdapter = new Adapter_Tabel(mContext, tempTabels);
                                    gridview.setAdapter(mAdapter);
                                }
                                if (!TextUtils.isEmpty(bean.getReamrk())) {
                                    comment_tv.setVisibility(View.VISIBLE);
                                    // The remark is shown inside Chinese quotation marks.
                                    comment_tv.setText("“" + bean.getReamrk() + "”");
                                }
                                showDialog();
                            }
                        } else {
                            Utils.ShowToast(mContext, Json.getResMsg());
                        }
                    }
                    break;
                case 110://提交评价
                    CommentSubmitStruct jsonSubmit = (CommentSubmitStruct) msg.obj;
                    if (jsonSubmit == null) {
                    } else {
                        if (jsonSubmit.getResCode() == 200) {

                            // On result code 200 the dialog closes, the returned data goes to the
                            // caller's handler as what 110, and an analytics event is logged.
                            dismiss();
                            Utils.ShowToast(mContext, "提交成功");

                            // A fresh Message is built rather than reusing msg, which is still
                            // being handled.
                            Message msgCommentSuccess = new Message();
                            msgCommentSuccess.what = 110;
                            msgCommentSuccess.obj = jsonSubmit.getData();
                            handler.sendMessage(msgCommentSuccess);
                            MobclickAgent.onEvent(mContext, "evaluate_success");
                        } else if (jsonSubmit.getResCode() == 301) {
                            dismiss();
                            Utils.ShowToast(mContext, jsonSubmit.getResMsg());
                            Message msgCommentSuccess = new Message();
                            msgCommentSuccess.what = 111;
                            handler.sendMessage(msgCommentSuccess);
                        } else {
                            Utils.ShowToast(mContext, jsonSubmit.getResMsg());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns the beans in the order of the saved values. For example, "b,a" against [a,b,c] gives
     * [b,a]. Values with no matching bean are dropped, and a value shared by two beans adds both.
     */
    private List<CommentLabelStruct.DataBean> getTabels(String[] tabels, List<CommentLabelStruct.DataBean> list) {
        List<CommentLabelStruct.DataBean> stringList = new ArrayList<CommentLabelStruct.DataBean>();
        for (int i = 0; i <= tabels.length - 1; i++) {
            for (CommentLabelStruct.DataBean bean : list) {
                if (tabels[i].equals(bean.getValue())) {
                    stringList.add(bean);
                }
            }
        }
        return stringList;
    }

}
