/*
 * Shows comment labels as text chips whose colour and background follow each label's selected
 * flag. The list can be given at construction or later through setCommentLabels, which also
 * redraws; until a list is set, the count is zero. setPush picks an alternative item layout, and
 * it needs to be called before rows are first inflated, because recycled rows keep the layout they
 * were created with.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.CommentLabelStruct;

import java.util.List;

public class Adapter_Tabel extends BaseAdapter {
    private Context mContext;
    private List<CommentLabelStruct.DataBean> commentLabels;

    /**
     * Selects the push variant of the item layout; it is read only when a new row is inflated.
     */
    private boolean isPush;

    public Adapter_Tabel(Context mContext, List<CommentLabelStruct.DataBean> commentLabels) {
        this.mContext = mContext;
        this.commentLabels = commentLabels;
    }

    /**
     * Leaves the list null, so getCount reports zero until setCommentLabels supplies one.
     */
    public Adapter_Tabel(Context mContext) {
        this.mContext = mContext;
    }

    public void setCommentLabels(List<CommentLabelStruct.DataBean> commentLabels) {
        this.commentLabels = commentLabels;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list instance the adapter draws from, so a caller can read each label's
     * selected flag from it.
     */
    public List<CommentLabelStruct.DataBean> getCommentLabels() {
        return commentLabels;
    }

    @Override
    public int getCount() {
        if (commentLabels == null) {
            return 0;
        }
        return commentLabels.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Recycled rows skip this branch, so changing isPush affects only rows inflated
            // afterwards.
            if (isPush)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_tabel_item_push, null);
            else
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_tabel_item, null);
            holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentLabelStruct.DataBean dataBean = commentLabels.get(position);
        if (dataBean != null) {
            holder.tv_label.setText(dataBean.getText());

            // Both colour and background are set in each branch because a recycled row may carry
            // the other state.
            if (dataBean.isSelected()) {
                holder.tv_label.setTextColor(Color.parseColor("#f88866"));
                holder.tv_label.setBackgroundResource(R.drawable.bg_label_selected);
            } else {
                holder.tv_label.setTextColor(Color.parseColor("#828993"));
                holder.tv_label.setBackgroundResource(R.drawable.bg_label);
            }
        }

        return convertView;
    }

    public void setPush(boolean isPush) {
        this.isPush = isPush;
    }

    private class ViewHolder {
        TextView tv_label;
    }

}
