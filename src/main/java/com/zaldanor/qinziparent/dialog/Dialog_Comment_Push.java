/*
 * Shows a course-rating dialog for a pushed lesson and submits the rating, chosen labels, remark
 * and anonymity flag to the server. Callers construct it with a Handler, call setData with the
 * push before the user can submit, then call show, which reloads the cached praise and bad label
 * lists, clears their selections and rebuilds the grid adapter. The star rating decides which
 * label list fills the shared commentLabels list. The submit result returns on mHandler, and on
 * success codes a message with what 110 is forwarded to the caller's handler.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_Tabel;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CommentLabelStruct;
import com.zaldanor.qinziparent.struct.CommentSubmitStruct;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.JsonUtil;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * A Dialog rather than a PopupWindow, so it takes the custom_dialog style and its own window,
 * which the constructor adjusts for keyboard input.
 */
public class Dialog_Comment_Push extends Dialog {
    private Context mContext;

    private ImageView ivLogo;
    private TextView courseName_tv;
    private TextView date_tv;
    private RatingBar ratingBar;
    private TextView tv_label;
    private GridView gridview;
    private EditText comment_et;
    private TextView comment_size_tv;
    private CheckBox checkbox;

    /**
     * Text shown under the stars, indexed by star count minus one, so it must hold exactly five
     * entries to match ratings 1 to 5.
     */
    private String[] describes = {"非常不满意", "不满意", "一般", "比较满意", "非常满意"};
    /**
     * The list the grid adapter is built on; the rating listener refills this same instance in
     * place so the adapter sees the change after notifyDataSetChanged.
     */
    private List<CommentLabelStruct.DataBean> commentLabels;
    private List<CommentLabelStruct.DataBean> praiseComments;
    private List<CommentLabelStruct.DataBean> badComments;
    private Adapter_Tabel adapter;

    private PushStruct pushStruct;

    /**
     * Caller's handler, told with what 110 once a submit ends in code 200 or 301 so it can react
     * to the finished evaluation.
     */
    private Handler handler;

    public Dialog_Comment_Push(Context context, Handler handler) {
        super(context, R.style.custom_dialog);
        // 去除这些Flag后面的编辑框才能获取焦点，不加这个代码键盘无法弹出
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Resize the window when the keyboard opens so the remark box stays visible, and keep the
        // keyboard hidden until the box is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = context;

        this.handler = handler;
        init();
    }

    /**
     * Must run before the submit button is used, because the submit handler reads the push id and
     * student id from pushStruct.
     */
    public void setData(PushStruct pushStruct) {
        this.pushStruct = pushStruct;

        // The logo is only loaded when the icon path is non-empty after cleaning, so the image
        // view keeps its layout default otherwise.
        if (!TextUtils.isEmpty(StringUtils.cleanNull(pushStruct.getSmallIcons()))) {
            String user_logo_url = StringUtils.getPicPath(pushStruct.getSmallIcons());
            ImageLoader.getInstance().displayImage(user_logo_url, ivLogo, Utils.displayImageOptions(0), null);
        }
        courseName_tv.setText(pushStruct.getCourseName());
        // Joins class time, weekday name and start time with wide spaces into one line.
        date_tv.setText(pushStruct.getClassTime() + "     " + StringUtils.getWeek(pushStruct.getWeekDay()) + "     " +
                StringUtils.cleanSecond(pushStruct.getStartTime()));
    }

    private void init() {
        // 设置自定义Dialog的布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment_push, null);
        this.setContentView(view);

        ivLogo = view.findViewById(R.id.iv_login_bg);
        courseName_tv = view.findViewById(R.id.courseName_tv);
        date_tv = view.findViewById(R.id.date_tv);
        ratingBar = view.findViewById(R.id.ratingBar);
        tv_label = view.findViewById(R.id.tv_label);
        gridview = view.findViewById(R.id.gridview);
        comment_et = view.findViewById(R.id.comment_et);
        comment_size_tv = view.findViewById(R.id.comment_size_tv);
        checkbox = view.findViewById(R.id.checkbox);

        // Setting a listener, even an empty one, makes the view clickable, so taps on it are
        // consumed instead of reaching views underneath.
        view.findViewById(R.id.root1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.content_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog_Comment_Push.this.dismiss();
            }
        });
        view.findViewById(R.id.enroll_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating blocks submission; labels and remark are optional, but a star
                // count is required.
                if (ratingBar.getRating() <= 0) {
                    Utils.ShowToast("请选择星级");
                    return;
                }
                if (Utils.isNetworkAvailable(mContext)) {
                    if (mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).showNetDialog();
                    }
                    String value = "";
                    // Builds a comma-separated list of the selected label values, e.g. selected
                    // "a" and "b" give "a,b," and the trailing comma is then cut to "a,b"; with
                    // nothing selected the string stays empty and is sent as is.
                    for (CommentLabelStruct.DataBean dataBean : commentLabels) {
                        if (dataBean.isSelected()) {
                            value += dataBean.getValue() + ",";
                        }
                    }
                    if (!TextUtils.isEmpty(value)) {
                        value = value.substring(0, value.length() - 1);
                    }
                    String remark = comment_et.getText().toString();
                    int isAnonymous = checkbox.isChecked() ? 1 : 0;
                    // The float rating is cast to int; with the listener keeping whole stars, 4.0
                    // becomes 4. The response comes back on mHandler.
                    RequestService.submitComment(null, mContext, pushStruct.getId(), (int) ratingBar.getRating(),
                            value, remark, isAnonymous, UserUtil.getUserId(), pushStruct.getStudentId(), mHandler);
                } else {
                    Utils.ShowToast("没有可用网络");
                }
            }
        });
        view.findViewById(R.id.refuse_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Comment_Push.this.dismiss();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Programmatic changes, such as the reset in show or the setRating below, report
                // fromUser false and are ignored, so the reset to 1 star does not re-enter this
                // logic.
                if (!fromUser) {
                    return;
                }
                int starCount = (int) rating;
                if (starCount != 0) {
                    gridview.setVisibility(View.VISIBLE);
                    tv_label.setText(describes[starCount - 1]);

                    // One or two stars show the bad labels, three or more the praise labels;
                    // switching lists replaces the grid contents but leaves each label's own
                    // selected flag as it was.
                    if (starCount < 3) {
                        commentLabels.clear();
                        commentLabels.addAll(badComments);
                    } else {
                        commentLabels.clear();
                        commentLabels.addAll(praiseComments);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Dragging back to zero stars is not allowed once the user rates: the bar is
                    // forced to 1 star, the first description is shown and the bad labels are
                    // loaded.
                    gridview.setVisibility(View.VISIBLE);
                    rating = 1.0f;
                    ratingBar.setRating(rating);
                    starCount = (int) rating;
                    tv_label.setText(describes[starCount - 1]);

                    if (starCount < 3) {
                        commentLabels.clear();
                        commentLabels.addAll(badComments);
                    } else {
                        commentLabels.clear();
                        commentLabels.addAll(praiseComments);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a label toggles its selected flag on the shared bean, which is later
                // read when building the submitted value string.
                CommentLabelStruct.DataBean dataBean = commentLabels.get(position);
                if (dataBean != null) {
                    dataBean.setSelected(!dataBean.isSelected());
                    adapter.notifyDataSetChanged();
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
                int size = s.toString().length();
                // Enforces a 60-character limit: pasting 75 characters leaves the first 60 and
                // shows "60/60". Calling setText re-enters this method with 60 characters, which
                // passes the check, so it does not loop.
                if (size > 60) {
                    comment_et.setText(s.toString().substring(0, 60));
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start.
                    comment_et.setSelection(comment_et.getText().toString().length());
                    size = 60;
                }
                comment_size_tv.setText(size + "/60");
            }
        });
    }

    @Override
    public void show() {
        // Label lists are parsed from cached JSON only while still empty, so later shows reuse the
        // same bean objects and only reset their selection.
        if (praiseComments == null || praiseComments.size() == 0) {
            CommentLabelStruct commentLabelStruct = JsonUtil.ToEntity(SharedPerUtil.getInstanse().getCommentPraise(), CommentLabelStruct.class);
            if (commentLabelStruct != null) {
                praiseComments = commentLabelStruct.getData();
            }
        }
        if (praiseComments != null) {
            for (CommentLabelStruct.DataBean dataBean : praiseComments) {
                dataBean.setSelected(false);
            }
        }
        if (badComments == null || badComments.size() == 0) {
            CommentLabelStruct commentLabelStruct = JsonUtil.ToEntity(SharedPerUtil.getInstanse().getCommentBad(), CommentLabelStruct.class);
            if (commentLabelStruct != null) {
                badComments = commentLabelStruct.getData();
            }
        }
        if (badComments != null) {
            for (CommentLabelStruct.DataBean dataBean : badComments) {
                dataBean.setSelected(false);
            }
        }

        // Resets every input so each show starts from a blank form: grid hidden, no remark, not
        // anonymous, zero stars.
        gridview.setVisibility(View.GONE);
        comment_et.setText("");
        checkbox.setChecked(false);
        ratingBar.setIsIndicator(false);
        ratingBar.setRating(0.0f);
        tv_label.setText("");

        // A new list and adapter each show, so the rating listener always fills the list this grid
        // currently displays.
        commentLabels = new ArrayList<>();
        adapter = new Adapter_Tabel(mContext, commentLabels);
        adapter.setPush(true);
        gridview.setAdapter(adapter);

        showDialog();
    }

    /**
     * Calls Dialog.show directly, skipping this class's overridden show and its reset logic.
     */
    private void showDialog() {
        super.show();

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 110: {
                    CommentSubmitStruct commentSubmitStruct = (CommentSubmitStruct) message.obj;
                    if (commentSubmitStruct != null) {
                        // Code 200 closes the dialog, notifies the caller and logs an analytics
                        // event; code 301 also closes and notifies but shows the server message
                        // and logs nothing; any other code only shows the message and leaves the
                        // dialog open for another try.
                        if (commentSubmitStruct.getResCode() == 200) {
                            Dialog_Comment_Push.this.dismiss();
                            Utils.ShowToast(mContext, "提交成功");
                            Message msg = new Message();
                            msg.what = 110;
                            handler.sendMessage(msg);

                            MobclickAgent.onEvent(mContext, "evaluate_success");
                        } else if (commentSubmitStruct.getResCode() == 301) {
                            Dialog_Comment_Push.this.dismiss();
                            Utils.ShowToast(mContext, commentSubmitStruct.getResMsg());
                            Message msg = new Message();
                            msg.what = 110;
                            handler.sendMessage(msg);
                        } else {
                            Utils.ShowToast(mContext, commentSubmitStruct.getResMsg());
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
}
