/*
 * Lists the user's children, each row showing a name, an avatar over a gender-based placeholder,
 * and a check mark on the child whose id matches UserUtil.getBBId(). Tapping a row saves that
 * child's id, student status, name, avatar and quick mark through SharedPerUtil and rebinds the
 * list so the check mark moves. It then sends a broadcast carrying action "selectedBaby" and
 * needUpdate true, and logs an analytics event.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.MLImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Adapter_Mybaby extends BaseAdapter {

	private Context mContext;
	private List<BabyStruct> babylist;

	public Adapter_Mybaby(Context mContext, List<BabyStruct> babylist) {
		this.mContext = mContext;
		this.babylist = babylist;
	}

	@Override
	public int getCount() {
		return babylist.size();
	}

	/**
	 * Returns the position rather than the BabyStruct, so callers read babylist directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mybaby, null);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.cimg_head = (MLImageView) convertView.findViewById(R.id.cimg_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position travels in the tag because the row view is recycled, and the listener reads
		// whichever position was bound last.
		holder.ll.setTag(position);
		holder.ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPerUtil.getInstanse().setBbId(babylist.get((int) v.getTag()).getId());
				SharedPerUtil.getInstanse().setStuStatus(babylist.get((int) v.getTag()).getStuStatus());
				SharedPerUtil.getInstanse().setBbName(babylist.get((int) v.getTag()).getName());
				SharedPerUtil.getInstanse().setBbHead(babylist.get((int) v.getTag()).getAvatar());
				SharedPerUtil.getInstanse().setQuickMark(babylist.get((int) v.getTag()).getQuickMark());
				// Rebinding makes getView compare each row with the current selection again.
				notifyDataSetChanged();
				Intent mIntent = new Intent();
				// Other components listening for this action learn that the selection changed and
				// should update.
				mIntent.setAction("com.zaldanor.qinziparent");
				mIntent.putExtra("action", "selectedBaby");
				mIntent.putExtra("needUpdate", true);
				mContext.sendBroadcast(mIntent);
				MobclickAgent.onEvent(mContext,"my_myBaby_list");
			}
		});

		BabyStruct struct = babylist.get(position);
		if (struct != null) {
			holder.tv_name.setText(struct.getName());
			// The girl placeholder is set first so a recycled row never keeps another child's
			// picture.
			holder.cimg_head.setImageResource(R.mipmap.bg_baby_girl);
			String sex = struct.getSex();
			// Only sex "1" takes the boy placeholder and image options 2; any other value, empty
			// included, takes the girl placeholder and options 1.
			if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
				holder.cimg_head.setImageResource(R.mipmap.bg_baby_boy);// 男孩头像
				if (!TextUtils.isEmpty(struct.getAvatar())) {
					ImageLoader.getInstance().displayImage(StringUtils.getPicPath(struct.getAvatar()),
							holder.cimg_head, Utils.displayImageOptions(2), null);
				}
			} else {
				holder.cimg_head.setImageResource(R.mipmap.bg_baby_girl);
				if (!TextUtils.isEmpty(struct.getAvatar())) {
					ImageLoader.getInstance().displayImage(StringUtils.getPicPath(struct.getAvatar()),
							holder.cimg_head, Utils.displayImageOptions(1), null);
				}
			}
			// An empty id never shows the mark. INVISIBLE rather than GONE keeps the mark's space
			// so the row layout does not shift.
			if (!TextUtils.isEmpty(struct.getId()) && UserUtil.getBBId().equals(struct.getId())) {
				holder.iv_select.setVisibility(View.VISIBLE);
			} else {
				holder.iv_select.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rl;
		LinearLayout ll;
		MLImageView cimg_head;
		TextView tv_name;
		ImageView iv_select;
	}
}
