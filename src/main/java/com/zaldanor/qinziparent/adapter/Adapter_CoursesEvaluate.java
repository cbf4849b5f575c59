/*
 * Binds course evaluation rows to a RecyclerView, and may add a footer row at the end. Each row
 * has a star rating, selectable labels, an anonymous checkbox, a comment box of up to 60
 * characters and a submit button. The listeners and the text watcher write every edit back into
 * the row's ListBean, so a rebound holder shows the same state again. setPraiseLabels and
 * setBadLabels must be called before a rated row is bound or the stars are touched, and all rows
 * share those label objects. A submit goes through RequestService to mHandler, which passes the
 * result to the caller's handler along with the row index.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CommentLabelStruct;
import com.zaldanor.qinziparent.struct.CommentSubmitStruct;
import com.zaldanor.qinziparent.struct.CoursesEvaluateStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评论列表adapter
 */
public class Adapter_CoursesEvaluate extends RecyclerView.Adapter<Adapter_CoursesEvaluate.MyViewHolder> {
    private Context mContext;
    private List<CoursesEvaluateStruct.DataBean.ListBean> list;
    /**
     * Indexed by the whole-star rating: a rating of 4 shows describes[4] in tv_label.
     */
    private String[] describes = {"", "非常不满意", "不满意", "一般", "比较满意", "非常满意"};
    /**
     * Handler owned by the caller. It gets message 102 after the footer is added, and message 110
     * with arg1 set to the submitted row after certain submit responses.
     */
    private Handler handler;//用于更新列表的handler
    private List<CommentLabelStruct.DataBean> praiseComments;//好评标签
    private List<CommentLabelStruct.DataBean> badComments;//差评标签
    /**
     * There is one field for the whole adapter. It is written when a submit is clicked and read
     * when the response arrives, so it holds the row of the latest submit.
     */
    private int submitPosition;//提交评论的条目索引

    public Adapter_CoursesEvaluate(Context mContext, List<CoursesEvaluateStruct.DataBean.ListBean> list, Handler handler) {
        this.mContext = mContext;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public Adapter_CoursesEvaluate.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = null;
        // viewType 0 comes from getItemViewType for the footer row. Any other value gets the
        // evaluation item layout.
        if (viewType == 0) {//footer
            view = inflater.inflate(R.layout.view_footer_finish_evaluate, parent, false);
        } else {
            view = inflater.inflate(R.layout.adapter_coursesevaluate_item, parent, false);
        }
        MyViewHolder myViewHolder = new MyViewHolder(view, viewType);
        return myViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        //判断footer
        if (list.get(position) != null && list.get(position).getColor() != null && list.get(position).getColor().equals("footer")) {
            return 0;
        }
        return -1;
    }

    /**
     * Appends a placeholder bean marked as the footer to the list the caller passed in, refreshes
     * every row, then sends message 102 to the caller's handler. Each call appends another footer.
     */
    public void addFooterView() {
        CoursesEvaluateStruct.DataBean.ListBean data = new CoursesEvaluateStruct.DataBean.ListBean();
        data.setColor("footer");
        list.add(data);
        notifyDataSetChanged();
        handler.sendEmptyMessage(102);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The footer holder never looked up its views, so binding must stop here before touching
        // them.
        if (getItemViewType(position) == 0) {//加载提交完成
            return;
        }

        final CoursesEvaluateStruct.DataBean.ListBean data = list.get(position);
        if (data != null) {
            if (!TextUtils.isEmpty(StringUtils.cleanNull(data.getSmallIcons()))) {
                String smallIcon = data.getSmallIcons();
                String url = StringUtils.getPicPath(smallIcon);
                ImageLoader.getInstance().displayImage(url, holder.ivLogo, Utils.displayImageOptions(0), null);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.ivLogo, Utils.displayImageOptions(0), null);
            }
            String className = data.getCourseName();// 课程名称
            holder.courseName_tv.setText(className);
            String classtime = data.getClassTime();
            String weekDay = StringUtils.getWeek(data.getWeekDay());// 上课周几
            String startTime = StringUtils.cleanSecond(data.getStartTime()); // 上课时间
            String teacherName = data.getTeacherName();// 老师名字
            holder.date_tv.setText(classtime + "     " + weekDay + "     " + startTime + "      " + teacherName);// 上课时间

            // The tag is set before setText because setText fires MyWatcher, and MyWatcher uses
            // this tag to find which list entry receives the text.
            holder.comment_et.setTag(position);//传position
            holder.comment_et.setText(data.getEvaluateContent());//评论
            holder.ratingBar.setRating(data.getRating());//默认位零. 请设置默认拉取的课程的星级
            holder.tv_label.setText(describes[data.getRating()]);

            // Labels appear only after both label lists have been supplied and the row already has
            // a nonzero rating. Otherwise the grid is hidden.
            if (badComments != null && praiseComments != null && data.getRating() != 0) {
                holder.gridview.setVisibility(View.VISIBLE);

                //显示对应的标签
                if (TextUtils.isEmpty(data.getLabels())) {
                    data.setLabels("");
                }
                // Labels are stored comma-terminated, so "a,b," splits into the chosen values a
                // and b.
                String[] result = data.getLabels().split(",");
                List<CommentLabelStruct.DataBean> temp = new ArrayList<>();


                // Ratings 1 and 2 offer the bad labels, and ratings 3 to 5 offer the praise
                // labels.
                if (data.getRating() < 3) {   //通过这些标签显示"已选择"标签
                    // All rows share the same label objects. Each object's selected flag is
                    // therefore reset and recomputed from this row's labels on every bind.
                    for (CommentLabelStruct.DataBean b : badComments) {
                        b.setSelected(false);
                        for (int j = 0; j <= result.length - 1; j++) {
                            if (b.getValue().equals(result[j])) {
                                b.setSelected(true);
                                break;
                            }
                        }
                        temp.add(b);
                    }
                } else {
                    for (CommentLabelStruct.DataBean b : praiseComments) {
                        b.setSelected(false);
                        for (int j = 0; j <= result.length - 1; j++) {
                            if (b.getValue().equals(result[j])) {
                                b.setSelected(true);
                                break;
                            }
                        }
                        temp.add(b);
                    }
                }
                ((Adapter_Tabel) holder.gridview.getAdapter()).setCommentLabels(temp);
            } else {
                holder.gridview.setVisibility(View.GONE);
            }

            holder.checkbox.setChecked(data.isAnonymous());//匿名按钮
        }
        // This runs even when data is null. Every listener finds the current row's bean through
        // this tag and returns early when it is null.
        holder.checkbox.setTag(data);
        // The row index rides on the button so the submit listener can record submitPosition.
        holder.enroll_button.setTag(position);
    }

    @Override
    public int getItemCount() {
        // The count includes the footer entry once one has been added.
        return list.size();
    }

    public void setPraiseLabels(List<CommentLabelStruct.DataBean> data) {
        praiseComments = data;
    }

    public void setBadLabels(List<CommentLabelStruct.DataBean> data) {
        badComments = data;
    }

    /**
     * Prefixes a comma so that only whole values match. With labels "ab,c,", value "b" is not
     * found because ",ab,c," has no ",b,", while value "c" is found as ",c,".
     */
    private static boolean containsLabel(String labels, String value) {
        return ("," + labels).contains("," + value + ",");
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView courseName_tv, date_tv, tv_label, comment_size_tv;
        RatingBar ratingBar;
        Button enroll_button;
        MyWatcher mWatcher;
        CheckBox checkbox;
        EditText comment_et;
        GridView gridview;
        /**
         * The holder keeps its grid adapter so the rating and label listeners can update it
         * directly.
         */
        Adapter_Tabel adapter;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);

            // Footer holders leave every view field null, and no listeners are attached.
            if (viewType == 0) {//如果是footer,则不需要绑定控件
                return;
            }
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_login_bg);
            courseName_tv = (TextView) itemView.findViewById(R.id.courseName_tv);
            date_tv = (TextView) itemView.findViewById(R.id.date_tv);
            enroll_button = (Button) itemView.findViewById(R.id.enroll_button);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tv_label = (TextView) itemView.findViewById(R.id.tv_label);
            gridview = (GridView) itemView.findViewById(R.id.gridview);
            comment_size_tv = (TextView) itemView.findViewById(R.id.comment_size_tv);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            comment_et = (EditText) itemView.findViewById(R.id.comment_et);

            adapter = new Adapter_Tabel(mContext);
            adapter.setPush(true);
            gridview.setAdapter(adapter);

            // Each holder owns one watcher, tied to its own EditText and character counter.
            mWatcher = new MyWatcher(comment_et, comment_size_tv);
            comment_et.addTextChangedListener(mWatcher);

            //匿名按钮监听
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkbox.getTag() != null) {
                        CoursesEvaluateStruct.DataBean.ListBean data = (CoursesEvaluateStruct.DataBean.ListBean) checkbox.getTag();
                        data.setAnonymous(checkbox.isChecked());
                    }
                }
            });

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    CoursesEvaluateStruct.DataBean.ListBean data = null;
                    if (checkbox.getTag() != null) {
                        data = (CoursesEvaluateStruct.DataBean.ListBean) checkbox.getTag();
                    }
                    if (data == null) {
                        return;
                    }
                    // Bind and the reset to one star both call setRating from code. Ignoring
                    // changes the user did not make keeps a rebind from wiping the stored labels.
                    if (!fromUser) {
                        return;
                    }
                    int selectRating = (int) rating;
                    // A user can't leave a row at zero stars; the else branch forces the bar back
                    // to one star.
                    if (selectRating != 0) {
                        tv_label.setText(describes[selectRating]);
                        //显示标签并清空已有标签
                        data.setRating((int) ratingBar.getRating());
                        // Changing the stars discards the chosen labels, because the offered set
                        // may switch between bad and praise. All shown flags are cleared to match.
                        data.setLabels("");
                        List<CommentLabelStruct.DataBean> temp = new ArrayList<>();
                        if (data.getRating() < 3) {
                            for (CommentLabelStruct.DataBean b : badComments) {
                                b.setSelected(false);
                                temp.add(b);
                            }
                        } else {
                            for (CommentLabelStruct.DataBean b : praiseComments) {
                                b.setSelected(false);
                                temp.add(b);
                            }
                        }
                        adapter.setCommentLabels(temp);
                        gridview.setVisibility(View.VISIBLE);
                    } else {
                        // This setRating call fires the listener again with fromUser false, and
                        // that call returns at the check above.
                        ratingBar.setRating(1);
                        tv_label.setText(describes[1]);
                        //显示标签并清空已有标签
                        data.setRating((int) ratingBar.getRating());
                        data.setLabels("");
                        List<CommentLabelStruct.DataBean> temp = new ArrayList<>();
                        if (data.getRating() < 3) {
                            for (CommentLabelStruct.DataBean b : badComments) {
                                b.setSelected(false);
                                temp.add(b);
                            }
                        } else {
                            for (CommentLabelStruct.DataBean b : praiseComments) {
                                b.setSelected(false);
                                temp.add(b);
                            }
                        }
                        adapter.setCommentLabels(temp);
                        gridview.setVisibility(View.VISIBLE);
                    }
                }
            });

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CoursesEvaluateStruct.DataBean.ListBean data = null;
                    if (checkbox.getTag() != null) {
                        data = (CoursesEvaluateStruct.DataBean.ListBean) checkbox.getTag();
                    }
                    if (data == null) {
                        return;
                    }
                    // Guards against a click position beyond the labels currently in the grid.
                    if ((adapter.getCommentLabels() != null) && (adapter.getCommentLabels().size() > position)) {
                        CommentLabelStruct.DataBean b = adapter.getCommentLabels().get(position);
                        if (b != null) {
                            if (containsLabel(data.getLabels(), b.getValue())) {//如果选中,则删除当前选中标签
                                // Removes the value by replacing ",v," with a single comma, then
                                // drops the added leading comma. Removing "a" from "a,b," gives
                                // ",a,b,", then ",b,", then "b,".
                                data.setLabels(("," + data.getLabels()).replace("," + b.getValue() + ",", ",").substring(1));
                            } else {//添加新标签
                                // Adding "c" to "b," gives "b,c,", which keeps every value
                                // comma-terminated.
                                String temp = data.getLabels() + b.getValue() + ",";
                                data.setLabels(temp);
                            }
                            // The shown flags are recomputed from this row's labels after the
                            // string update.
                            for (CommentLabelStruct.DataBean l : adapter.getCommentLabels()) {
                                l.setSelected(containsLabel(data.getLabels(), l.getValue()));//取反
                            }
                            // Redraws the grid so the toggled label shows its new state.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            //提交评论
            enroll_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoursesEvaluateStruct.DataBean.ListBean data = null;
                    if (checkbox.getTag() != null) {
                        data = (CoursesEvaluateStruct.DataBean.ListBean) checkbox.getTag();
                    }
                    if (data == null) {
                        return;
                    }
                    // A submit needs at least one star.
                    if (ratingBar.getRating() <= 0) {
                        Utils.ShowToast("请选择星级");
                        return;
                    }
                    // With no network the submit stops after a toast. Otherwise a progress dialog
                    // is shown when the context is a BaseActivity.
                    if (Utils.isNetworkAvailable(mContext)) {
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity) mContext).showNetDialog();
                        }
                    } else {
                        Utils.ShowToast("没有可用网络");
                        return;
                    }

                    String labels = data.getLabels();
                    if (TextUtils.isEmpty(labels)) {
                        labels = "";
                    }
                    // Drops the trailing comma before sending, so "a,b," becomes "a,b". An empty
                    // string stays empty.
                    if (!TextUtils.isEmpty(labels)) {
                        labels = labels.substring(0, labels.length() - 1);
                    }

                    String comments = comment_et.getText().toString();//评论内容
                    // The server receives 1 for anonymous and 0 otherwise, read from the checkbox
                    // widget rather than from the bean.
                    int anonymous = checkbox.isChecked() ? 1 : 0; //是否匿名
                    // Recorded just before the request so mHandler can report which row was
                    // submitted.
                    submitPosition = (int) enroll_button.getTag();
                    // The rating sent is the bar's value cut to a whole number. The response is
                    // delivered to mHandler.
                    RequestService.submitComment(null, mContext, data.getId(), (int) ratingBar.getRating(), labels, comments, anonymous, UserUtil.getUserId(), UserUtil.getBBId(), mHandler);
                }
            });
        }
    }

    /**
     * Keeps the comment at 60 characters or fewer, updates the counter text, and copies the text
     * into the list entry whose index is in the EditText's tag.
     */
    class MyWatcher implements TextWatcher {
        EditText et;
        TextView tv;

        public MyWatcher(EditText et, TextView tv) {
            this.et = et;
            this.tv = tv;//当前字数
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits made before bind has set the tag are ignored.
            if (et.getTag() != null) {
                int edtSize = s.toString().length();
                if (edtSize > 60) {
                    // With 65 characters, the first 60 are kept, the cursor moves to the end and
                    // the counter shows "60/60". This setText also re-runs the method on the
                    // shortened text.
                    et.setText(s.toString().substring(0, 60));
                    et.setSelection(et.getText().toString().length());
                    edtSize = 60;
                }
                tv.setText(edtSize + "/60");
                // The tag holds the adapter position from the last bind, so the text goes to that
                // list entry.
                CoursesEvaluateStruct.DataBean.ListBean data = list.get((int) et.getTag());
                data.setEvaluateContent(et.getText().toString());
            }
        }
    }

    //处理提交评论的结果
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 110 is handled, and its payload is a CommentSubmitStruct. A null
            // payload is ignored.
            if (msg.what == 110) {
                CommentSubmitStruct p = (CommentSubmitStruct) msg.obj;
                if (p == null) {
                    return;
                }
                // Code 200 shows a success toast, forwards 110 with the submitted row to the
                // caller and records an analytics event.
                if (p.getResCode() == 200) {
                    Utils.ShowToast(mContext, "提交成功");
                    Message msg1 = handler.obtainMessage(110);
                    msg1.arg1 = submitPosition;//传评论成功条目
                    handler.sendMessage(msg1);
                    //添加友盟自定义事件统计
                    MobclickAgent.onEvent(mContext, "evaluate_success");
                } else if (p.getResCode() == 301) {
                    // Code 301 shows the server's message and still forwards 110 with the row, as
                    // success does. Any other code only shows the message.
                    Utils.ShowToast(mContext, p.getResMsg());

                    Message msg1 = handler.obtainMessage(110);
                    msg1.arg1 = submitPosition;//传提交的条目
                    handler.sendMessage(msg1);
                } else {
                    Utils.ShowToast(mContext, p.getResMsg());
                }
            }
        }
    };
}
