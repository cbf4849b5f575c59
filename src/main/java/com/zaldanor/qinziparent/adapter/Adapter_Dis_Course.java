/*
 * Lists courses in a ListView, and each row shows a publicity image, the course system name and
 * the trial age. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.QinziApplication;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.JpCourseStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

/**
 * 描述:课程列表
 */
public class Adapter_Dis_Course extends BaseAdapter {
    Context mContext;
    List<JpCourseStruct.DataBean.ListBean> courselist;

    public Adapter_Dis_Course(Context mContext, List<JpCourseStruct.DataBean.ListBean> data) {
        this.mContext = mContext;
        courselist = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (courselist == null) {
            return 0;
        }
        return courselist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, and getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_dis_course_item, null);
            holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_age = (TextView) view.findViewById(R.id.tv_age);
            ViewGroup.LayoutParams params = holder.iv_pic.getLayoutParams();
            // The picture width is set only when a row view is created: the screen width minus
            // 20dp converted by Utils.dp2px.
            params.width = QinziApplication.screenWidth - Utils.dp2px(mContext, 20.0F);
            holder.iv_pic.setLayoutParams(params);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        JpCourseStruct.DataBean.ListBean bean = courselist.get(position);
        // A null bean leaves the recycled view's previous contents in place.
        if (bean != null) {
            JpCourseStruct.DataBean.ListBean.SysCourseSystemBean scs = bean.getSysCourseSystem();
            if (scs != null) {
                holder.tv_name.setText(StringUtils.cleanNull(scs.getName()));
            } else {
                // Clears the name so a recycled row does not keep the last course's name.
                holder.tv_name.setText("");
            }
            holder.tv_age.setText(StringUtils.cleanNull(bean.getTrialAge()));
            // The default image is set first so a recycled row does not show the previous course's
            // picture while loading, or when this course has no image.
            holder.iv_pic.setImageResource(R.mipmap.bg_ryb);
            if (!TextUtils.isEmpty(bean.getPublicityImage())) {
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(bean.getPublicityImage()), holder.iv_pic, Utils.displayImageOptions(0), null);
            }
        }
        return view;
    }

    private class ViewHolder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_age;
    }
}
