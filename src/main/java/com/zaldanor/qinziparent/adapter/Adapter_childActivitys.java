/*
 * Lists activities with a title, a start time, a publicity image and a status badge. Each row's
 * image is set to the screen width minus 20dp once, when the row is inflated, using
 * QinziApplication.screenWidth. Binding first shows a placeholder and then passes the picture's
 * path to Universal Image Loader, which fills the view asynchronously.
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
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

public class Adapter_childActivitys extends BaseAdapter {

    private Context mContext;
    private List<ZDStruct.Activitys> list;
    /**
     * Obtained once from the context's system service and reused for every inflate.
     */
    private  LayoutInflater mInflater;

    public Adapter_childActivitys(Context ctx,List<ZDStruct.Activitys> list) {
        mContext = ctx;
        this.list=list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_childactivitys, null);
            holder.mImage = (ImageView)convertView.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);
            holder.mTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.mState = (ImageView)convertView.findViewById(R.id.iv_active_state);
            // The width is fixed only when a row is created; recycled rows keep it, so a later
            // change to screenWidth does not reach them.
            ViewGroup.LayoutParams child = holder.mImage.getLayoutParams();
            child.width= QinziApplication.screenWidth- Utils.dp2px(mContext,20);
            holder.mImage.setLayoutParams(child);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        ZDStruct.Activitys dataBean = list.get(position);
        if (dataBean!=null){
            holder.mTitle.setText(dataBean.name);
            holder.mTime.setText(StringUtils.cleanTime(dataBean.activityBeginDate));
            String state=dataBean.status;
            // Status "1" or an empty status hides the badge, "2" shows the in-progress badge and
            // "3" the ended one; any other value makes the badge visible without setting its
            // image, so it keeps whatever the row showed before.
            if (!TextUtils.isEmpty(state)&&!state.equals("1")) {
                holder.mState.setVisibility(View.VISIBLE);
            switch (state) {
                case "2":
                    holder.mState.setImageResource(R.mipmap.active_tab_going);
                    break;
                case "3":
                    holder.mState.setImageResource(R.mipmap.active_tab_end);
                    break;
            }
            } else {
                holder.mState.setVisibility(View.GONE);
            }
            // Setting the placeholder first stops a recycled row from showing the previous
            // activity's picture while the new one loads, or when this activity has no image.
            holder.mImage.setImageResource(R.mipmap.bg_ryb);
            // Loading is skipped when the field cleans to an empty string; otherwise the raw field
            // is turned into a full path by getPicPath.
            String url = StringUtils.cleanNull(dataBean.publicityImage);
            if (!url.equals("")) {
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(dataBean.publicityImage), holder.mImage, Utils.displayImageOptions(0), null);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        private ImageView mState;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mTime;
    }
}
