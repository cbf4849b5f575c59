/*
 * Shows a list of packages, each row titled with either the remaining validity in days or the
 * remaining class hours, plus an icon for whether the package is selected. Rows are recycled
 * through a holder kept in the view tag. Tapping a row flips the selected flag on the bean in the
 * list passed to the constructor and redraws, so the caller reads the selections from its own
 * list.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.PackageListStruct;
import com.zaldanor.qinziparent.util.StringUtils;

import java.util.List;

public class Adapter_Package extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so the selection changes made by row taps land in the caller's list.
     */
    private List<PackageListStruct.DataBean> packageList;

    public Adapter_Package(Context mContext, List<PackageListStruct.DataBean> packageList) {
        this.mContext = mContext;
        this.packageList = packageList;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself; code needing the bean reads it from the list by position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Child views are inflated and looked up only when no row is being recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_package_item, null);
            holder.parent_rl = (RelativeLayout) convertView.findViewById(R.id.parent_rl);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PackageListStruct.DataBean dataBean = packageList.get(position);
        if (dataBean != null) {
            // Type "3" packages show the remaining validity in days (剩余有效期 … 天); every other type,
            // including an empty one, shows the available class hours (可用课时).
            if (!TextUtils.isEmpty(dataBean.getType())&&dataBean.getType().equals("3")){
                holder.title_tv.setText(dataBean.getPackageName() + "（" + "剩余有效期：" + StringUtils.cleanLastZero(dataBean.getSurplusValidDate()) + "天" + "）");
            }else {
                holder.title_tv.setText(dataBean.getPackageName() + "（" + "可用课时：" + StringUtils.cleanLastZero(dataBean.getSurplusClassHour()) + "）");
            }
            // Both branches set the icon because a recycled row may still show the previous item's
            // state.
            if (dataBean.isSelected()) {
                holder.iv_icon.setImageResource(R.mipmap.ic_package_selected);
            } else {
                holder.iv_icon.setImageResource(R.mipmap.ic_package_normal);
            }
        }
        //设置点击事件
        holder.parent_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换选中状态
                packageList.get(position).setSelected(!packageList.get(position).isSelected());
                // Redrawing rebinds the visible rows, which swaps the icon to match the new flag.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout parent_rl;
        TextView title_tv;
        ImageView iv_icon;
    }
}
