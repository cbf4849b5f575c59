/*
 * Renders each elective class as a list row showing its schedule, teachers, per-lesson cost, free
 * seats and bookable lessons, plus an enroll button. The button's label, background and enabled
 * state follow the row's approval status. getView fills a ViewHolder that is cached on each
 * recycled row, then decides whether the button is shown at all. A button click stores the chosen
 * row in the classStruct field and calls showEnrollDialog. That method reuses one Dialog_Enroll,
 * built with the Handler given to the constructor, and fills it from the field, so the field must
 * be set before the dialog opens.
 */
package com.zaldanor.qinziparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Enroll;
import com.zaldanor.qinziparent.struct.ClassListStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

public class Adapter_ElectiveCourse extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference and read directly by getCount and getView, so it must not be null.
     */
    private List<ClassListStruct.DataBean.ListBean> classList;
    /**
     * Row picked by the latest button click; showEnrollDialog reads it, so it must be assigned
     * before that method runs.
     */
    private ClassListStruct.DataBean.ListBean classStruct;
    /**
     * Created on the first click and reused for every later click.
     */
    private Dialog_Enroll dialog_Enroll;
    private Handler handler;

    public Adapter_ElectiveCourse(Context context, List<ClassListStruct.DataBean.ListBean> classList,
                                  Handler handler) {
        this.mContext = context;
        this.classList = classList;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the list element; row data is always fetched from
        // classList by index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are looked up once when a row is inflated, then recovered from the tag when
        // Android hands back a recycled row.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_electivecourse_item, null);
            holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
            holder.enroll_button = (Button) view.findViewById(R.id.enroll_button);
            holder.iv_state = (ImageView) view.findViewById(R.id.iv_state);
            holder.classTime_tv = (TextView) view.findViewById(R.id.classTime_tv);
            holder.teacherName_tv = (TextView) view.findViewById(R.id.teacherName_tv);
            holder.expendHour_tv = (TextView) view.findViewById(R.id.expendHour_tv);
            holder.surplusQuota_tv = (TextView) view.findViewById(R.id.surplusQuota_tv);
            holder.jieCount_tv = (TextView) view.findViewById(R.id.jieCount_tv);
            holder.trialAge_tv = (TextView) view.findViewById(R.id.trialAge_tv);
            holder.reason_tv = (TextView) view.findViewById(R.id.reason_tv);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The shared item layout has a state icon and a reason line that this list never shows, so
        // both are hidden on every bind.
        holder.iv_state.setVisibility(View.GONE);
        holder.reason_tv.setVisibility(View.GONE);

        ClassListStruct.DataBean.ListBean classStruct = classList.get(position);
        if (classStruct != null) {
            holder.title_tv.setText(StringUtils.cleanSecond(classStruct.getCourseName()));
            holder.classTime_tv.setText(StringUtils.cleanSecond(classStruct.getStartTime()) + "-"
                    + StringUtils.cleanSecond(classStruct.getEndTime()));
            // The auxiliary teacher is appended after a comma only when that name is non-empty.
            if (TextUtils.isEmpty(classStruct.getAuxiliaryUserName())) {
                holder.teacherName_tv.setText("教师：" + classStruct.getRealName());
            } else {
                holder.teacherName_tv.setText("教师：" + classStruct.getRealName() + "," + classStruct.getAuxiliaryUserName());
            }
            holder.expendHour_tv.setText("单节消耗：" + StringUtils.cleanLastZero(classStruct.getExpendClassHour()));

            // Free seats are capacity minus attendance count, e.g. 20 − 18 = 2; a negative result
            // such as 20 − 22 = −2 is shown as 0.
            int surplus_num = classStruct.getAccommodate() - classStruct.getMaxAttendCount();

            holder.surplusQuota_tv.setText("剩余名额：" + (surplus_num <= 0 ? 0 : surplus_num));
            holder.jieCount_tv.setText("可报课节：" + classStruct.getMemberCanAttendLessons());

            holder.trialAge_tv.setText(classStruct.getTrialAge() != null ? classStruct.getTrialAge() : "");


            // The placeholder is set first so a recycled row never keeps the previous row's
            // picture while loading or when there is no icon path.
            holder.iv_icon.setImageResource(R.mipmap.bg_ryb_small);
            if (!TextUtils.isEmpty(classStruct.getSmallIcons())) {
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(classStruct.getSmallIcons()), holder.iv_icon,
                        Utils.displayImageOptions(0), null);
            }
        }


        // A null status is turned into an empty string, because switching on a null String throws;
        // the empty value falls to the default branch.
        if (classStruct.getApprovalStatus() == null) {
            classStruct.setApprovalStatus("");
        }
        switch (classStruct.getApprovalStatus()) {
            case "1":// 待审核
                holder.enroll_button.setText("待审核");
                holder.enroll_button.setBackgroundResource(R.drawable.btn_enroll_already);
                holder.enroll_button.setEnabled(false);
                break;
            case "2":// 拒绝
                holder.enroll_button.setText("报班");
                holder.enroll_button.setBackgroundResource(R.drawable.btn_enroll_red);
                holder.enroll_button.setEnabled(true);
                break;
            case "3":// 通过
                holder.enroll_button.setText("已通过");
                holder.enroll_button.setBackgroundResource(R.drawable.btn_enroll_yet);
                holder.enroll_button.setEnabled(false);
                break;
            default:
                holder.enroll_button.setText("报班");
                holder.enroll_button.setBackgroundResource(R.drawable.btn_enroll_red);
                holder.enroll_button.setEnabled(true);
                break;
        }

        if (classStruct != null) {
            int surplus_num = classStruct.getAccommodate() - classStruct.getMaxAttendCount();

            // Depends on the label the switch has just set. Enrollable rows (status 2 or any
            // unlisted status) hide the button when no lessons are bookable or free seats are ≤ 0,
            // e.g. capacity 20 with 20 attending. Pending and approved rows keep the button
            // visible.
            if (holder.enroll_button.getText().toString().equals("报班") &&
                    (classStruct.getMemberCanAttendLessons() <= 0 || surplus_num <= 0)) {
                holder.enroll_button.setVisibility(View.GONE);
            } else {
                holder.enroll_button.setVisibility(View.VISIBLE);
            }
        }

        // The row index is stored as the tag and parsed back in onClick to pick the row that was
        // clicked.
        holder.enroll_button.setTag(position);
        holder.enroll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When UserUtil reports status 6, the click only shows a toast and no dialog
                // opens.
                if (UserUtil.getStuStatus() == 6) {
                    ToastUtils.showShortSafe("宝宝为历史会员，如需报班请联系园所！");
                    return;
                }
                ClassListStruct.DataBean.ListBean classStruct = classList.get(Integer.parseInt(v.getTag().
                        toString()));
                if (classStruct != null) {
                    Adapter_ElectiveCourse.this.classStruct = classStruct;
                    showEnrollDialog();
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView title_tv, classTime_tv, teacherName_tv, expendHour_tv, surplusQuota_tv, jieCount_tv, trialAge_tv, reason_tv;
        Button enroll_button;
        ImageView iv_state, iv_icon;
    }

    /**
     * The dialog is created before the context check. Nothing is shown unless the context is an
     * Activity that is not finishing.
     */
    private void showEnrollDialog() {
        if (dialog_Enroll == null) {
            dialog_Enroll = new Dialog_Enroll(mContext, handler);
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
        } else {
            return;
        }
        // Total hours are bookable lessons × hours per lesson, e.g. 4 × 1.5 = 6.0, formatted by
        // cleanLastZero. The dialog receives this with the lesson count, the class id and the id
        // from UserUtil.getBBId.
        String lessonCount = StringUtils.cleanLastZero(
                classStruct.getMemberCanAttendLessons() * classStruct.getExpendClassHour());
        dialog_Enroll.setData("" + classStruct.getMemberCanAttendLessons(), lessonCount, classStruct.getId(), UserUtil.getBBId());
        dialog_Enroll.show();
    }

}
