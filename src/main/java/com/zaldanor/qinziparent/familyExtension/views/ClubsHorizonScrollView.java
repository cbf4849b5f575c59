/*
 * Shows a horizontal strip with one view per item, built by a ClubsItemAdapter, and decides what
 * to do when an item is tapped. A non-video tap turns the item into a DownloadStruct. If that item
 * is the playing entry of the shared Constant.musiclist, it broadcasts control 292 to the
 * music-service action. Otherwise it replaces musiclist with that one entry, sets
 * MusicService.current and search, and broadcasts control 512, either at once or after a
 * confirmation dialog. That choice depends on GetNetworkType, a local download record and the
 * "show_music" preference. Video taps are filtered the same way using "show_vedio" and the
 * record's downloadstate.
 */
package com.zaldanor.qinziparent.familyExtension.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.ClubsItemAdapter;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.DownloadStruct;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.ParentCCStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部大分类横向滑动
 * 
 */
public class ClubsHorizonScrollView extends HorizontalScrollView {
	public static final String TAG = "ClubsHorizonScrollView";
	private Context mContext;
	// 条目容器layout
	private LinearLayout mClubContainerLayout;
	/**
	 * Rebuilt on every setListData call and used only to create item views; it is never attached
	 * to an AdapterView.
	 */
	private ClubsItemAdapter mClubsItemAdapter;
	private List<ZDStruct.ParentCCStruct> mClubsItemModelList;
	ZhuDouDB DB;

	/**
	 * Both constructors call initView, so views created in code and from XML get the same
	 * container and database helper.
	 */
	public ClubsHorizonScrollView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ClubsHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {

		// The two-argument inflate attaches the layout to this view, which is why findViewById on
		// the next line finds the container.
		LayoutInflater.from(mContext).inflate(R.layout.clubs_horizon_scrollview, this);
		mClubContainerLayout = (LinearLayout) findViewById(R.id.horizonscrollview_linearlayout);
		// Created once per view so that every click can check for a stored download record without
		// building a new helper.
		DB = new ZhuDouDB(mContext);
	}

	/**
	 * 设置数据
	 */
	public void setListData(List<ZDStruct.ParentCCStruct> mClubsItemModelList) {
		// The parameter shadows the field, so this is needed; the caller's list is kept by
		// reference.
		this.mClubsItemModelList = mClubsItemModelList;
		mClubsItemAdapter = new ClubsItemAdapter(mContext, this.mClubsItemModelList);
		addViews();
	}

	public void setAdapter() {

	}

	private void addViews() {
		// Clearing first makes a repeated setListData replace the strip instead of appending to
		// it.
		mClubContainerLayout.removeAllViews();
		for (int i = 0; i < mClubsItemAdapter.getCount(); i++) {

			// Passing a null convertView makes the adapter build a fresh view for each position,
			// since nothing here recycles views.
			final View view = mClubsItemAdapter.getView(i, null, null);
			// All item views share one listener, which takes its item from the R.id.tag_clubsitem
			// tag. Each view must carry a ParentCCStruct there, because the handler dereferences
			// it without a null check.
			view.setOnClickListener(onClickListener);
			mClubContainerLayout.addView(view);
		}
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			final ZDStruct.ParentCCStruct item = (ZDStruct.ParentCCStruct) v.getTag(R.id.tag_clubsitem);
			Utils.LogLock("test", item.title + item.materialType);
			// Any materialType other than Constant.SHIPIN goes down the audio path.
			if (item.materialType != Constant.SHIPIN) {

				final DownloadStruct downstruc = checkdownstruc(item);
				// The size test comes first so that get(current) is never called past the end of
				// the list. For example, an empty list short-circuits, and size 1 with current 0
				// passes. The tapped id must also match the entry at current and
				// MusicService.isplay must be true.
				if (Constant.musiclist.size() > MusicService.current && com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(downstruc.materialid, Constant.musiclist.get(MusicService.current).materialid)
						&& MusicService.isplay) {
					// 暂停
					Intent intent = new Intent();
					intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
					intent.putExtra("position", MusicService.current);
					intent.putExtra("control", 292);
					mContext.sendBroadcast(intent);
				} else if (DB.GetDownloadStruct(mContext, downstruc.materialid) != null) {
					// 该文件已下载
					Constant.musiclist.clear();
					// The list is cut to this single entry so that position 0 refers to it.
					// current and search are set before sendBroadcast so the receiver can read the
					// new static state.
					Constant.musiclist.add(downstruc);
					MusicService.current = 0;
					MusicService.search = true;
					Intent intent = new Intent();
					intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
					intent.putExtra("control", 512);
					intent.putExtra("position", MusicService.current);
					mContext.sendBroadcast(intent);
				} else {
					// Defaults to 0 until the dialog's third button writes 1. After that, network
					// types 202 to 204 no longer prompt.
					int show_music = mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE).getInt("show_music", 0);
					// Only codes 200, 202, 203 and 204 are checked; any other code goes straight
					// to playback.
					int type = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(mContext);
					if (type == 200) {
						// 无网络
						Utils.ShowToast(mContext, "\u6ca1\u6709\u53ef\u7528\u7f51\u7edc\uff01");
					} else if ((type == 202 || type == 203 || type == 204) && show_music == 0) {
						// 流量提醒
						showdialog(downstruc);
					} else {
						// 直接播放
						Constant.musiclist.clear();
						Constant.musiclist.add(downstruc);
						MusicService.current = 0;
						MusicService.search = true;
						Intent intent = new Intent();
						intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
						intent.putExtra("control", 512);
						intent.putExtra("position", MusicService.current);
						mContext.sendBroadcast(intent);
					}
				}
			} else {
				// 视频
				int type = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(mContext);
				DownloadStruct download = DB.GetDownloadStruct(mContext, item.materialId);

				int show_vedio = mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE).getInt("show_vedio", 0);
				// The no-network message appears only when there is no local record. With a
				// record, type 200 falls through to the next test, where !(202..204) holds.
				if (type == 200 && download == null) {
					// 无网络
					Utils.ShowToast(mContext, "\u6ca1\u6709\u53ef\u7528\u7f51\u7edc\uff01");
				} 	else if (!(type == 202 || type == 203 || type == 204) || (download != null && download.downloadstate == 2) || show_vedio != 0) {
					// This branch is reached when the network type is not 202 to 204, when the
					// record has downloadstate 2, or when show_vedio is nonzero. For example, type
					// 203 with no record and preference 0 goes to the dialog instead.
					List<ParentCCStruct> clublist = new ArrayList<ZDStruct.ParentCCStruct>();
					clublist.add(item);
					int catalog = item.catalog;
					int mVedioType = Constant.ZAOJIAODONGHUA;
				} else {
					// 移动网络提醒
					showdialogvedio(item);
				}
			}

		}
	};
	/**
	 * 提醒dialog
	 * 
	 * @param downloadstruc
	 *            选择的音乐
	 */
	private void showdialog(final DownloadStruct downloadstruc) {
		// Clearing these window flags stops the custom dialog from dimming or blurring the screen
		// behind it.
		final Dialog dialog = new Dialog(mContext, R.style.custom_dialog);
		// FLAG_DIM_BEHIND | FLAG_BLUR_BEHIND
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Inflated with a null root because setContentView below supplies the parent.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_musictishi, null);
		TextView tv_play = (TextView) view.findViewById(R.id.tv_play);
		TextView tv_pause = (TextView) view.findViewById(R.id.tv_pause);
		TextView tv_nevertishi = (TextView) view.findViewById(R.id.tv_nevertishi);
		dialog.setContentView(view);
		dialog.show();

		view.findViewById(R.id.root_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The empty listener makes content_rl clickable, so taps inside the content are consumed
		// and do not reach root_rl, which would dismiss the dialog.
		view.findViewById(R.id.content_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Plays once without touching the preference, so the dialog appears again on the next tap
		// under the same conditions.
		tv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.musiclist.clear();
				Constant.musiclist.add(downloadstruc);
				MusicService.current = 0;
				MusicService.search = true;
				Intent intent = new Intent();
				intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
				intent.putExtra("control", 512);
				intent.putExtra("position", MusicService.current);
				mContext.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		tv_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_nevertishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the flag synchronously before playback starts, so a later tap on
				// network types 202 to 204 skips this dialog.
				mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE).edit().putInt("show_music", 1).commit();
				Constant.musiclist.clear();
				Constant.musiclist.add(downloadstruc);
				MusicService.current = 0;
				MusicService.search = true;
				Intent intent = new Intent();
				intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
				intent.putExtra("control", 512);
				intent.putExtra("position", MusicService.current);
				mContext.sendBroadcast(intent);
				dialog.dismiss();
			}
		});

	}

	/**
	 * Copies the item into a new DownloadStruct on every call, with flag always Constant.YINPIN.
	 * mSize becomes a String through concatenation, so 1024 becomes "1024". Several fields change
	 * names, such as lrc_path to lrcpath and like_count to author_likenums.
	 */
	private DownloadStruct checkdownstruc(ParentCCStruct str) {
		DownloadStruct stru = new DownloadStruct();
		stru.name = str.title;
		stru.flag = Constant.YINPIN;
		stru.mLength = str.mLength;
		stru.mSize = str.mSize + "";
		stru.filepath = str.filePath;
		stru.materialid = str.materialId;
		stru.picUrl = str.media_pic;
		stru.sharePlayUrl = str.sharePlayUrl;
		stru.catalog = str.catalog;
		stru.author_id = str.author_id;
		stru.author_follow = str.author_follow;
		stru.author_pic = str.author_pic;
		stru.author_name = str.author_name;
		stru.isFollow = str.isFollow;
		stru.isLike = str.isLike;
		stru.intro = str.intro;
		stru.lrcpath = str.lrc_path;
		stru.author_likenums = str.like_count;
		return stru;
	}

	/**
	 * 非wifi状态的dialog
	 */
	private void showdialogvedio(final ParentCCStruct item) {
		// Built the same way as the music dialog, but with layout dialog_down and text set in
		// code.
		final Dialog dialog = new Dialog(mContext, R.style.custom_dialog);
		// FLAG_DIM_BEHIND | FLAG_BLUR_BEHIND
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_down, null);
		Button sure_btn = (Button) view.findViewById(R.id.btn_sure);
		Button cancle_btn = (Button) view.findViewById(R.id.btn_cancle);
		TextView contentTV = (TextView) view.findViewById(R.id.content);
		contentTV.setText("\u786e\u5b9a\u5728\u975ewifi\u72b6\u6001\u4e0b\u64ad\u653e\u5417,\u5c06\u4f7f\u7528\u79fb\u52a8\u6570\u636e\u6d41\u91cf\u54e6");
		dialog.setContentView(view);
		dialog.show();
		view.findViewById(R.id.root_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.content_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		sure_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ParentCCStruct> clublist = new ArrayList<ZDStruct.ParentCCStruct>();
				clublist.add(item);
				int catalog = item.catalog;
				int mVedioType = Constant.ZAOJIAODONGHUA;

				dialog.dismiss();
			}
		});
		// Cancel only closes the dialog, so nothing is played.
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
