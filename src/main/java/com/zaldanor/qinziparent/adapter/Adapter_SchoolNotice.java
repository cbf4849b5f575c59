/*
 * Binds school notices to rows showing each notice's title and its update time, with the time
 * passed through StringUtils.cleanSecond first. Rows are recycled through a holder stored in the
 * view tag, and the adapter only reads the caller's list.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.StringUtils;

import java.util.List;

public class Adapter_SchoolNotice extends BaseAdapter {
    Context mContext;
    List<ZDStruct.SchoolNotice> list;

    public Adapter_SchoolNotice(Context context, List<ZDStruct.SchoolNotice> schoolNotice) {
        mContext = context;
        this.list = schoolNotice;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; callers needing the notice look it up in the list by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled; with a null parent, the root layout params
        // from the item XML are not applied.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_schoolnotice_item, null);
            holder.iv_notice = (ImageView) convertView.findViewById(R.id.iv_notice);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ZDStruct.SchoolNotice dataBean = list.get(position);
        // A null entry leaves the recycled row's previous title and time in place.
        if (dataBean != null) {
            holder.tv_content.setText(dataBean.title);
            holder.tv_time.setText(StringUtils.cleanSecond(dataBean.updateTime));
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_notice;
        TextView tv_content;
        TextView tv_time;
    }
}
