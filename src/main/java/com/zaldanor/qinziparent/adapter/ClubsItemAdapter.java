/*
 * Binds parent content items into rows that show either a circular cover with a play button or a
 * square cover, depending on whether the item's material type equals Constant.SHIPIN. For
 * non-SHIPIN items, the button icon comes from shared static state: MusicService.current as an
 * index into Constant.musiclist, together with MusicService.isplay. That icon is computed only
 * while a row is bound, so it changes with playback only when the adapter is rebound. getItem
 * returns the real item, and each row also carries its item under R.id.tag_clubsitem.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.views.CircleImageView;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

public class ClubsItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<ZDStruct.ParentCCStruct> mDatas;

    public ClubsItemAdapter(Context context, List<ZDStruct.ParentCCStruct> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ZDStruct.ParentCCStruct getItem(int position) {

        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false keeps the item layout's own
            // layout params without adding the view to the parent.
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.horizontal_list_item, parent, false);
            holder.iv_circle = (CircleImageView) convertView
                    .findViewById(R.id.iv_circle);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.iv_fang = (ImageView) convertView
                    .findViewById(R.id.iv_fang);
            holder.iv_playbtn = (ImageView) convertView
                    .findViewById(R.id.iv_playbtn);
            holder.rl_logo = (RelativeLayout) convertView
                    .findViewById(R.id.rl_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of the list returns the row without binding it.
        if (position > mDatas.size() - 1)
            return convertView;
        ZDStruct.ParentCCStruct data = mDatas.get(position);
        // The keyed tag leaves the untagged slot free for the holder, so code holding the row can
        // read back its item.
        convertView.setTag(R.id.tag_clubsitem, data);
        if (data.materialType != Constant.SHIPIN) {
            ImageLoader.getInstance().displayImage(data.media_pic, holder.iv_circle, Utils.displayImageOptions(0), null);
            holder.rl_logo.setVisibility(View.VISIBLE);
            holder.iv_fang.setVisibility(View.GONE);
            holder.iv_playbtn.setVisibility(View.VISIBLE);
            // The size check keeps MusicService.current a valid upper index before get() is
            // called. For example, with five tracks, current = 2 and isplay true, only the item
            // whose materialId equals track 2's gets the pause icon, and every other row gets the
            // start icon.
            if (Constant.musiclist.size() > MusicService.current && com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(data.materialId, Constant.musiclist.get(MusicService.current).materialid) && MusicService.isplay) {
                holder.iv_playbtn.setImageResource(R.drawable.musicplay_pause);
            } else {
                holder.iv_playbtn.setImageResource(R.drawable.musicplay_start);
            }
        } else {
            // The square cover is shown here, and both the circle group and the play button are
            // hidden.
            ImageLoader.getInstance().displayImage(data.media_pic, holder.iv_fang, Utils.displayImageOptions(0), null);
            holder.rl_logo.setVisibility(View.GONE);
            holder.iv_fang.setVisibility(View.VISIBLE);
            holder.iv_playbtn.setVisibility(View.GONE);
        }
        holder.tv_name.setText(data.title);
        return convertView;
    }

    private class ViewHolder {
        CircleImageView iv_circle;
        ImageView iv_fang;
        ImageView iv_playbtn;
        RelativeLayout rl_logo;
        TextView tv_name;
    }

}
