/*
 * Shows check-in course records as a single-choice list. Each row shows class, teacher, time,
 * lessons deducted and a selected or unselected icon. Tapping a row toggles that row, clears every
 * other row and stores the chosen index in Dialog_Choose_Course.selectCount. The selection flags
 * live in the DataBean objects of the caller's list, so they persist when rows are redrawn.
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
import com.zaldanor.qinziparent.dialog.Dialog_Choose_Course;
import com.zaldanor.qinziparent.struct.CheckInCourseStruct;

import java.util.List;

public class Adapter_Choose_Course extends BaseAdapter {

    private Context mContext;
    private List<CheckInCourseStruct.DataBean> packageList;

    public Adapter_Choose_Course(Context context, List<CheckInCourseStruct.DataBean> list) {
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
        ViewHolder h = null;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_choose_course_item, null);
            h.parent_ll = (LinearLayout) convertView.findViewById(R.id.parent_ll);
            h.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            h.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            h.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            h.tv_course = (TextView) convertView.findViewById(R.id.tv_course);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        CheckInCourseStruct.DataBean dataBean = packageList.get(position);
        if (dataBean != null) {
            // The icon is set from isSelected on every bind, because a recycled row can still show
            // the icon of the item it held before.
            if (dataBean.isSelected()) {
                h.iv_icon.setImageResource(R.mipmap.icon_select);
            } else {
                h.iv_icon.setImageResource(R.mipmap.icon_nomal);
            }
            h.tv_class.setText("上课班级: " + dataBean.getClassName());
            h.tv_teacher.setText("任课老师: " + dataBean.getTeacherName());
            h.tv_time.setText("上课时间: " + dataBean.getClassTime());
            // The parentheses make the formal, gift and remedial counts add as numbers before they
            // are joined to the label.
            h.tv_course.setText("本次扣课: " + (dataBean.getFormalClass() + dataBean.getGiftClass() + dataBean.getRemedialClass()));
        }

        // The listener is set again on every bind because it captures this call's position.
        // Without this, a recycled row would act on the item it showed earlier.
        h.parent_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop walks the whole list so that at most one item stays selected. For
                // example, with item 0 selected, tapping row 2 clears item 0, selects item 2 and
                // sets selectCount to 2; tapping row 2 again clears it.
                for (int i = 0; i < packageList.size(); i++) {
                    if (i != position) {
                        packageList.get(i).setSelected(false);
                    } else {
                        packageList.get(position).setSelected(!packageList.get(position).isSelected());
                        // A click that deselects leaves nothing chosen.
                        Dialog_Choose_Course.selectCount = packageList.get(position).isSelected() ? position : -1;
                    }
                }
                // Every row is redrawn so that each icon matches the new flags.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout parent_ll;
        TextView tv_class, tv_teacher, tv_time, tv_course;
        ImageView iv_icon;
    }

}
