/*
 * Lists local downloaded tracks with their name, length and author image, and marks the playing
 * track by starting an animation on its indicator. The playing track is matched by name: each
 * row's name is compared with the title given to the constructor or to notifyData, and notifyData
 * redraws every row.
 */
package com.zaldanor.qinziparent.familyExtension.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;

public class LocalMusicAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ZDStruct.DownloadStruct> mList = new ArrayList<ZDStruct.DownloadStruct>();
	private String playtitle;
	/**
	 * Overwritten by each matching row as it is drawn, so it refers only to the last one started.
	 */
	private AnimationDrawable animationDrawable;

	public LocalMusicAdapter(Context context,
							 ArrayList<ZDStruct.DownloadStruct> list, String p) {
		mContext = context;
		mList = list;
		playtitle = p;
	}

	@Override
	public int getCount() {
		if (null == mList) {
			return 0;
		} else {
			return mList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Call this with the new playing title to move the indicator; passing null matches no row,
	 * since equals(null) is false.
	 */
	public void notifyData(String p) {
		playtitle = p;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Inflates a new row on every call and ignores convertView, so hidden or animated state
		// never leaks between rows.
		view = LayoutInflater.from(mContext).inflate(R.layout.music_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        ImageView iv_author=(ImageView) view.findViewById(R.id.iv_author);

		tv_name.setText(mList.get(position).name);
		tv_time.setText(mList.get(position).mLength);
		ImageLoader.getInstance().displayImage(
				mList.get(position).picUrl, iv_author,
				Utils.displayImageOptions(0), null);
        // Animate the indicator on the item that is currently playing
        if (mList.get(position).name.equals(playtitle)) {
			// Every row whose name equals playtitle animates, so two tracks with the same name
			// both show as playing; the indicator's drawable must be an AnimationDrawable for the
			// cast below to succeed.
			iv_check.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) iv_check.getDrawable();
			animationDrawable.start();
		} else {
			iv_check.setVisibility(View.GONE);
			iv_check.clearAnimation();
		}
		return view;
	}
}
