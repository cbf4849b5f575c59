/*
 * Shows class-hour change records in a ListView. Each row has the update date, time and weekday,
 * the reason, the change type, a signed change amount and sign-in info, and row views are reused
 * through a ViewHolder kept in the view's tag.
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

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.ClassConsumeStruct;
import com.zaldanor.qinziparent.util.TimeUtils;

import java.util.ArrayList;

public class Adapter_CousumeClass extends BaseAdapter {
    private ArrayList<ClassConsumeStruct.DataBean.ListBean> list;
    private Context mContext;

    public Adapter_CousumeClass(Context mContext, ArrayList<ClassConsumeStruct.DataBean.ListBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        if (list == null) {
            return 0;
        }else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, and getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so layout attributes on the layout's root are
            // not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_class_consume_child, null);
            holder.tv_reason = (TextView) view.findViewById(R.id.tv_reason);
            holder.tv_peroid = (TextView) view.findViewById(R.id.tv_peroid);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_week = (TextView) view.findViewById(R.id.tv_week);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ClassConsumeStruct.DataBean.ListBean bean = list.get(position);
        // updateTime must hold a date part and a time part separated by a space. The first part
        // goes to tv_date and the second to tv_time.
        holder.tv_date.setText(bean.getUpdateTime().split(" ")[0]);
        holder.tv_time.setText(bean.getUpdateTime().split(" ")[1]);
        holder.tv_week.setText(TimeUtils.getChineseWeek(bean.getUpdateTime()));
        holder.tv_reason.setText("扣课原因:   " + bean.getRemarkName());
        holder.tv_peroid.setText("课时变化类型:   " + bean.getOperatorClassHourType());
        if (!TextUtils.isEmpty(bean.getOperatorClassHour())) {
            // An amount containing a minus sign is shown as it is, and any other amount gets a
            // plus: "-1" stays "-1", while "2" becomes "+2".
            holder.tv_status.setText("课时变化:   " + (bean.getOperatorClassHour().contains("-")? bean.getOperatorClassHour():"+"+ bean.getOperatorClassHour()));
        }else {
            // An empty or null amount shows only the label.
            holder.tv_status.setText("课时变化:   ");
        }
        holder.tv_info.setText("签到信息:   " + bean.getRealName());
        return view;
    }

    private class ViewHolder {
        TextView tv_date;
        TextView tv_status;
        TextView tv_time;
        TextView tv_week;
        TextView tv_reason;
        TextView tv_peroid;
        TextView tv_info;
        ImageView iv_icon;
    }
}
