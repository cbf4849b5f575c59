/*
 * Shows a list of check-in course records as rows with class, teacher, time and the total lessons
 * deducted, reusing inflated rows through a ViewHolder kept in each row's tag. The adapter keeps
 * the caller's list by reference, so the caller owns it and must refresh the adapter after
 * changing it.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.CheckInCourseStruct;

import java.util.List;

public class Adapter_CheckIn_Success extends BaseAdapter {

    private Context mContext;
    private List<CheckInCourseStruct.DataBean> packageList;

    public Adapter_CheckIn_Success(Context context, List<CheckInCourseStruct.DataBean> list) {
        mContext = context;
        packageList = list;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are inflated and looked up only when no recycled row is passed in; recycled
        // rows bring back their holder from the tag set below.
        ViewHolder h = null;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_checkin_success_item, null);
            h.parent_ll = (LinearLayout) convertView.findViewById(R.id.parent_ll);
            h.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            h.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            h.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            h.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
            h.tv_line = (TextView) convertView.findViewById(R.id.tv_line);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        CheckInCourseStruct.DataBean dataBean = packageList.get(position);
        if (dataBean != null) {
            h.tv_class.setText("上课班级: " + dataBean.getClassName());
            h.tv_teacher.setText("任课老师: " + dataBean.getTeacherName());
            h.tv_time.setText("上课时间: " + dataBean.getClassTime());
            // The three counts are in parentheses so they are added as numbers before being joined
            // to the label, e.g. 1 + 0 + 1 prints 2 rather than the digits 101.
            h.tv_course.setText("本次扣课: " + (dataBean.getFormalClass() + dataBean.getGiftClass() + dataBean.getRemedialClass()));
        }

        // The divider is hidden only under the last row. The else branch is needed because a
        // recycled view may have been the last row before and would otherwise stay hidden.
        if (position == packageList.size() - 1) {
            h.tv_line.setVisibility(View.GONE);
        } else {
            h.tv_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout parent_ll;
        TextView tv_class, tv_teacher, tv_time, tv_course, tv_line;
        ImageView iv_icon;
    }

}
