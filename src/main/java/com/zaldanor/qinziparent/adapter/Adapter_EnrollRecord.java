/*
 * Shows a read-only list of enrollment records using the elective course item layout, with the
 * enroll button always hidden. Each row shows the schedule, teachers, per-lesson cost, total hours
 * for the enrolled lessons, the enrolled lesson count and an approval marker. Tapping a row opens
 * Activity_ElectiveDetails for that class.
 */
package com.zaldanor.qinziparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.home.Activity_ElectiveDetails;
import com.zaldanor.qinziparent.struct.EnrollRecordListStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

public class Adapter_EnrollRecord extends BaseAdapter {
    private Context mContext;
    private List<EnrollRecordListStruct.DataBean.ListBean> recordDatas;
    /**
     * Set by the constructor; only the value 0 is tested, and it hides the state icon before the
     * row is filled.
     */
    private int type;

    public Adapter_EnrollRecord(Context context, List<EnrollRecordListStruct.DataBean.ListBean> recordDatas, int type) {
        this.mContext = context;
        this.type = type;
        this.recordDatas = recordDatas;
    }

    @Override
    public int getCount() {
        return recordDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the record; records are read from recordDatas by index.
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
        if (view == null) {
            holder = new ViewHolder();
            // Reuses the elective course layout and also looks up parent_rl, which serves as the
            // tap target for the whole row.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_electivecourse_item, null);
            holder.parent_rl = (RelativeLayout) view.findViewById(R.id.parent_rl);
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
        // Records cannot be enrolled from this list, so the button is hidden on every bind.
        holder.enroll_button.setVisibility(View.GONE);

        if (type == 0) {
            holder.iv_state.setVisibility(View.GONE);
        }

        EnrollRecordListStruct.DataBean.ListBean classStruct = recordDatas.get(position);
        if (classStruct != null) {
            holder.title_tv.setText(classStruct.getCourseName());
            holder.classTime_tv.setText(StringUtils.cleanSecond(classStruct.getStartTime()) + "-"
                    + StringUtils.cleanSecond(classStruct.getEndTime()));
            // The auxiliary name goes through cleanNull before the emptiness check; a second
            // teacher is appended only when something remains.
            if (TextUtils.isEmpty(StringUtils.cleanNull(classStruct.getAuxiliaryUserName()))) {
                holder.teacherName_tv.setText("教师：" + classStruct.getRealName());
            } else {
                holder.teacherName_tv.setText("教师：" + classStruct.getRealName() + "," + classStruct.getAuxiliaryUserName());
            }
            holder.expendHour_tv.setText("单节消耗：" + StringUtils.cleanLastZero(classStruct.getExpendClassHour()));

            // The seats field is reused for total hours, computed as per-lesson hours × enrolled
            // lessons, e.g. 1.5 × 4 = 6.0.
            double totalHour = classStruct.getExpendClassHour() * classStruct.getMemberCanAttendLessons();
            holder.surplusQuota_tv.setText("总消耗课时：" + StringUtils.cleanLastZero(totalHour));

            holder.jieCount_tv.setText("报班课节：" + classStruct.getMemberCanAttendLessons());

            holder.trialAge_tv.setText(classStruct.getTrialAge() != null ? classStruct.getTrialAge() : "");



            // Both markers are reset before the status check so a recycled row does not keep the
            // previous icon or reason. Any status other than 2 or 3, including null, leaves them
            // hidden.
            holder.iv_state.setVisibility(View.GONE);
            holder.reason_tv.setVisibility(View.GONE);
            if (classStruct.getApprovalStatus() != null) {
                if (classStruct.getApprovalStatus().equals("2")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_state.setImageResource(R.mipmap.ic_state_refuse);
                    holder.reason_tv.setVisibility(View.VISIBLE);
                    // A rejected row shows its remark after the label, or nothing after it when
                    // the remark is null.
                    holder.reason_tv.setText("原因：" + (classStruct.getRemark() != null ? classStruct.getRemark() : ""));
                } else if (classStruct.getApprovalStatus().equals("3")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_state.setImageResource(R.mipmap.ic_state_pass);
                }
            }


            holder.iv_icon.setImageResource(R.mipmap.bg_ryb_small);
            if (!TextUtils.isEmpty(classStruct.getSmallIcons())) {
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(classStruct.getSmallIcons()), holder.iv_icon,
                        Utils.displayImageOptions(0), null);
            }
        }


        // A new listener is set on each bind. It uses the position captured for that bind and
        // skips the launch when the record is null.
        holder.parent_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnrollRecordListStruct.DataBean.ListBean classStruct = recordDatas.get(position);
                if (classStruct != null) {
                    Intent intent = new Intent(mContext, Activity_ElectiveDetails.class);
                    // The class id and an isEnroll flag of false are passed as extras to the
                    // details screen.
                    intent.putExtra("classId", classStruct.getId());
                    intent.putExtra("isEnroll", false);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView title_tv, classTime_tv, teacherName_tv, expendHour_tv, surplusQuota_tv, jieCount_tv, trialAge_tv, reason_tv;
        Button enroll_button;
        ImageView iv_state, iv_icon;
        RelativeLayout parent_rl;
    }

}
