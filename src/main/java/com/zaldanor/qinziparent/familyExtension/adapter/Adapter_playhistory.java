/*
 * Backs the play-history list: each ParentCCStruct row shows its title, length, cover and a date
 * header. A click either toggles the row's check in delete mode or hands the item to the music
 * service. Playing replaces the shared Constant.musiclist with one DownloadStruct built by
 * checkdownstruc, sets MusicService.current to 0 and search to true, then broadcasts the service
 * action with control 512. On mobile networks, unless the show_music preference is set, showdialog
 * asks first; its buttons read the item field, so onClick must assign item before calling it. Row
 * state comes from MusicService's static fields and each entry's ischeck flag.
 */
package com.zaldanor.qinziparent.familyExtension.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_history;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.BibleCCListItem;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.views.CircleImageView;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

/**
 * Acts as the single click listener for every row's container and logo; the BibleCCListItem kept
 * in each view's tag lets that one listener tell the rows apart.
 */
public class Adapter_playhistory extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Number of rows checked in delete mode. It moves by one per toggle and is shown on the
	 * activity's delete button.
	 */
	public int deletenum;
	private List<ZDStruct.ParentCCStruct> mList;
	/**
	 * The last clicked row, set from the view tag in onClick and read later by the dialog buttons;
	 * getView uses a local variable of the same name instead.
	 */
	BibleCCListItem item;
	private Context mContext;
	private ZhuDouDB DB;
	/**
	 * Delete-mode flag, set through notiry; while it is true, rows show checkboxes and container
	 * clicks toggle ischeck instead of playing.
	 */
	private boolean isdelete;
	/**
	 * Header icons, indexed 0 for today, 1 for yesterday and 2 for earlier.
	 */
	private int[] imgs = new int[]{R.drawable.music_tab1, R.drawable.music_tab2,
            R.drawable.music_tab3};

	public Adapter_playhistory(Context context,
			List<ZDStruct.ParentCCStruct> list) {
		mContext = context;
		mList = list;
		// Each adapter opens its own ZhuDouDB, which is queried once per drawn row and once per
		// play click.
		DB=new ZhuDouDB(context);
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
		// Returns the position itself, not the list element; code that needs the data reads mList
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZDStruct.ParentCCStruct ccStruct=mList.get(position);
		View view;
		BibleCCListItem item = new BibleCCListItem(ccStruct, position);
		// A fresh row is inflated on every call and convertView is ignored, so no state carries
		// over from another row; this is why the header and download badge below are only ever
		// switched on, never reset.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_playhistory, null);
		item.tv_name = (TextView) view.findViewById(R.id.tv_name);
		item.tv_time = (TextView) view.findViewById(R.id.tv_time);
		item.iv_logo = (CircleImageView) view.findViewById(R.id.iv_login_bg);
		item.tv_type = (TextView) view.findViewById(R.id.tv_type);
		item.rl_container = (RelativeLayout) view
				.findViewById(R.id.rl_container);
		item.iv_downed = (ImageView) view.findViewById(R.id.iv_downed);
		item.tv_play = (TextView) view.findViewById(R.id.tv_plays);
		item.iv_left = (ImageView) view.findViewById(R.id.iv_left);
		item.iv_check = (ImageView) view.findViewById(R.id.iv_check);
		item.rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		item.iv_logo1 = (ImageView) view.findViewById(R.id.iv_logof);
		item.iv_playbtn = (ImageView) view.findViewById(R.id.iv_playbtn);
		view.setTag(item);
		// Reads back the holder just stored; the same holder is set as the tag of the container
		// and the logo so onClick can recover the position and ccStruct.
		item = (BibleCCListItem) view.getTag();
		item.rl_container.setTag(item);
		item.rl_container.setOnClickListener(this);

		item.iv_logo.setOnClickListener(this);
		item.iv_logo.setTag(item);
		item.tv_name.setText(ccStruct.title);
		item.tv_play.setText(ccStruct.mLength);
		// Non-video rows use the circular logo and a play button. Video rows hide the play button
		// and show the square image, so the logo listener cannot be reached on them.
		if (ccStruct.materialType != Constant.SHIPIN) {
			ImageLoader.getInstance().displayImage(
					ccStruct.media_pic, item.iv_logo,
					Utils.displayImageOptions(0), null);
			item.iv_logo.setVisibility(View.VISIBLE);
			item.iv_logo1.setVisibility(View.GONE);
			// The size check keeps the get in range. A pause icon and tag 1 mark the row whose
			// materialId matches the service's current entry while isplay is true; onClick reads
			// this tag to choose between pause and play.
			if (Constant.musiclist.size()>MusicService.current&&com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(
					ccStruct.materialId,
					Constant.musiclist.get(MusicService.current).materialid)
					&&MusicService.isplay) {
				item.iv_playbtn.setImageResource(R.drawable.musicplay_pause);
				item.iv_playbtn.setTag(1);
			} else {
				item.iv_playbtn.setImageResource(R.drawable.musicplay_start);
				item.iv_playbtn.setTag(0);

			}
		} else {
			item.iv_playbtn.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					ccStruct.media_pic, item.iv_logo1,
					Utils.displayImageOptions(0), null);
			item.iv_logo.setVisibility(View.GONE);
			item.iv_logo1.setVisibility(View.VISIBLE);
		}
		
		if (isdelete) {
			item.iv_check.setVisibility(View.VISIBLE);
			if (ccStruct.ischeck) {
				item.iv_check
						.setImageResource(R.drawable.checkbox_true);
			} else {
				item.iv_check
						.setImageResource(R.drawable.checkbox_false);

			}
		}else {
			item.iv_check.setVisibility(View.GONE);
		}
		// Show the day header on the first entry of each play date
		if (position == 0||!ccStruct.playdate.equals(mList.get(position -1).playdate)) {
			// This relies on mList being grouped by playdate, so only each date's first row
			// carries the header.
			item.rl_top.setVisibility(View.VISIBLE);
			// Dates are compared as formatted strings. Yesterday is now minus 1000*60*60*24 =
			// 86,400,000 ms, formatted the same way; a row dated two days back therefore falls to
			// the earlier label.
			if (ccStruct.playdate.equals(com.zaldanor.qinziparent.familyExtension.utils.Utils.getcTimedate(System.currentTimeMillis()))) {
				item.tv_type.setText("今天");
				item.iv_left.setImageResource(imgs[0]);
			}else if (ccStruct.playdate.equals(com.zaldanor.qinziparent.familyExtension.utils.Utils.
					getcTimedate(System.currentTimeMillis()-(1000 * 60 * 60 * 24)))) {
				item.tv_type.setText("昨天");
				item.iv_left.setImageResource(imgs[1]);
			}else {
				item.tv_type.setText("更早");
				item.iv_left.setImageResource(imgs[2]);
				
			}
		}
		
		// Looks up the local download record. The badge appears only when its downloadstate equals
		// 2, the same test that lets mobile-network plays skip the prompt.
		ZDStruct.DownloadStruct struct=DB.GetDownloadStruct(mContext, ccStruct.materialId);

		if (struct!=null) {
			if (struct.downloadstate==2) {
				item.iv_downed.setVisibility(View.VISIBLE);
				
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_bg:

			// The clicked row is stored in the field so showdialog's buttons can still use it
			// after this method returns.
			item = (BibleCCListItem) v.getTag();
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("pref_key_first_run_flag",
							Context.MODE_PRIVATE);
			// This is 0 until the dialog's never-remind button writes 1; while it is 0,
			// mobile-network plays prompt first.
			int flag = sharedPreferences.getInt("show_music", 0);
			// Pause path: the row is the service's current entry and its play button tag is 1. The
			// tag goes back to 0 and control 293 is broadcast with the current position.
			if (Constant.musiclist.size()>MusicService.current&&com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(
					mList.get(item.position).materialId,
					Constant.musiclist.get(MusicService.current).materialid)
					&& (int)item.iv_playbtn.getTag()==1) {
				item.iv_playbtn.setImageResource(R.drawable.musicplay_start);
				item.iv_playbtn.setTag(0);
				Intent intent = new Intent();
				intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
				intent.putExtra("position", MusicService.current);
				intent.putExtra("control", 293);
				mContext.sendBroadcast(intent);
			}else {
				// The tag is set to 1 before the network check, so it stays 1 even when the toast
				// or the dialog stops playback here.
				item.iv_playbtn.setTag(1);
				ZDStruct.DownloadStruct download = DB.GetDownloadStruct(mContext,
						item.ccStruct.materialId);
				int type = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(mContext);
				// 200: no network; 202, 203, 204: mobile data
				if (type == 200&&download==null) {
					// This blocks only when there is no network and no download record at all; a
					// record in any state lets the click fall through to play.
					Utils.ShowToast(mContext, "没有可用网络！");
				} else if ((type == 202
						||type == 203
						||type == 204)&&flag==0&&!(download!=null&&download.downloadstate == 2)) {
					// Passing false keeps the user on this screen after the dialog's play button.
					showdialog(false);
					
				} else {
					ZDStruct.DownloadStruct struct=null;
						 struct = checkdownstruc(item.ccStruct);
						// The shared playlist is replaced, not appended to, so the service always
						// receives a one-item queue at index 0.
						Constant.musiclist.clear();
						Constant.musiclist.add(struct);
					MusicService.current=0;
					MusicService.search = true;
					Intent intent = new Intent();
					intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
					intent.putExtra("control", 512);
					intent.putExtra("position", MusicService.current);
					mContext.sendBroadcast(intent);
					// Only a hosting history activity is refreshed, so its play icons redraw from
					// isplay.
					if (mContext instanceof Activity_history) {
						MusicService.isplay = true;
						((Activity_history) mContext).adapter
								.notifyDataSetChanged();
					}
					
				}
				
			}
			break;
		case R.id.rl_container:
			item = (BibleCCListItem) v.getTag();
			// Each toggle rebuilds every row via notifyDataSetChanged and rewrites the count on
			// the delete button; this branch casts mContext to Activity_history.
			if (isdelete) {
				if (mList.get(item.position).ischeck) {
					mList.get(item.position).ischeck = false;
					notifyDataSetChanged();
					deletenum--;
					((Activity_history) mContext).btn_delete
							.setText("删除(" + deletenum + ")");
				} else {
					mList.get(item.position).ischeck = true;
					notifyDataSetChanged();
					deletenum++;
					((Activity_history) mContext).btn_delete
							.setText("删除(" + deletenum + ")");
				}
			} else {

				ZDStruct.ParentCCStruct ccStruct=mList.get(item.position);
				// Video rows match none of the branches below, so tapping them outside delete mode
				// does nothing.
				if (ccStruct.materialType != Constant.SHIPIN) {

					ZDStruct.DownloadStruct download = DB.GetDownloadStruct(mContext,
							ccStruct.materialId);
					SharedPreferences sharedPreferences1 = mContext
							.getSharedPreferences("pref_key_first_run_flag",
									Context.MODE_PRIVATE);
					int flag1 = sharedPreferences1.getInt("show_music", 0);
					int type = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(mContext);
					if (type == 200&&download==null) {
						Utils.ShowToast(mContext, "没有可用网络！");
					} else if ((type == 202
							||type == 203
							||type == 204)&&flag1==0&&!(download!=null&&download.downloadstate == 2)) {
						// Passing true makes the dialog open MusicPlayActivity after playback
						// starts.
						showdialog(true);
						
					} else {
						// Only restart playback when this item is not the one already playing
						boolean ischange=true;
						// ischange is false only when the player is playing and its current entry
						// matches this row by both title and materialId. In that case the playlist
						// is still rebuilt but no start broadcast is sent, so playback continues
						// while the player screen opens.
						if (Constant.musiclist.size()>0&&Constant.musiclist.size()>(MusicService.current)
								&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()
								&&Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&
								com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
							ischange=false;
						}else {
							ischange=true;
						}
						ZDStruct.DownloadStruct struct=null;

							struct = checkdownstruc(item.ccStruct);
							Constant.musiclist.clear();
							Constant.musiclist.add(struct);

						MusicService.current=0;
						MusicService.search = true;
						if (ischange) {
							Intent intent = new Intent();
							intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
							intent.putExtra("control", 512);
							intent.putExtra("position", MusicService.current);
							mContext.sendBroadcast(intent);
						}
						// The player screen opens on every row-tap play, whether or not a
						// broadcast was sent.
						Utils.intent2Class(mContext, MusicPlayActivity.class);
						if (mContext instanceof Activity_history) {
							MusicService.isplay = true;
							((Activity_history) mContext).adapter
									.notifyDataSetChanged();
						}
						
					}
				}
			}
			break;
		}

	}

	/**
	 * Switches delete mode and redraws; deletenum and the ischeck flags are left unchanged.
	 */
	public void notiry(boolean isdelete) {
		this.isdelete = isdelete;
		notifyDataSetChanged();
	}

	/**
	 * Copies the history entry into the playlist shape the service consumes. flag is always
	 * YINPIN, and mSize becomes its string form, so 2048 becomes "2048".
	 */
	private ZDStruct.DownloadStruct checkdownstruc(ZDStruct.ParentCCStruct ccStruct){
		ZDStruct.DownloadStruct struct = new ZDStruct.DownloadStruct();
		struct.name = ccStruct.title;
		struct.flag = Constant.YINPIN;
		struct.mLength = ccStruct.mLength;
		struct.mSize = ccStruct.mSize + "";
		struct.filepath = ccStruct.filePath;
		struct.materialid = ccStruct.materialId;
		struct.picUrl = ccStruct.media_pic;
		struct.sharePlayUrl = ccStruct.sharePlayUrl;
		struct.catalog = ccStruct.catalog;
		struct.author_id = ccStruct.author_id;
		struct.author_follow = ccStruct.author_follow;
		struct.author_pic = ccStruct.author_pic;
		struct.author_name = ccStruct.author_name;
		struct.isFollow = ccStruct.isFollow;
		struct.isLike = ccStruct.isLike;
		struct.intro = ccStruct.intro;
		struct.lrcpath=ccStruct.lrc_path;
		struct.author_likenums=ccStruct.like_count;
		return struct;
	}

	/**
	 * istiao decides whether the play button also opens MusicPlayActivity; every button reads the
	 * item field, so it must already point at the clicked row.
	 */
	private void showdialog(final boolean istiao) {

		final Dialog Code_dialog= new Dialog(
				mContext, R.style.custom_dialog);
		// Clearing the dim and blur flags keeps the screen behind the dialog from being darkened.
		Code_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_musictishi, null);
		TextView tv_play=(TextView) contentView.findViewById(R.id.tv_play);
		TextView tv_pause=(TextView) contentView.findViewById(R.id.tv_pause);
		TextView tv_nevertishi=(TextView) contentView.findViewById(R.id.tv_nevertishi);
		
		Code_dialog.setContentView(contentView);
		Code_dialog.show();
		tv_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Repeats the direct-play steps: a one-item playlist, index 0, the search flag and
				// a control 512 broadcast.
				ZDStruct.DownloadStruct struct=checkdownstruc(item.ccStruct);
				Constant.musiclist.clear();
				Constant.musiclist.add(struct);
				MusicService.current=0;
				MusicService.search = true;
				Intent intent = new Intent();
				intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
				intent.putExtra("control", 512);
				intent.putExtra("position", MusicService.current);

				mContext.sendBroadcast(intent);
				if (mContext instanceof Activity_history) {
					MusicService.isplay = true;
					((Activity_history) mContext).adapter
							.notifyDataSetChanged();
				}
				if (istiao) {
					Utils.intent2Class(mContext,
							MusicPlayActivity.class);
				}
				Code_dialog.dismiss();
			}
		});
		tv_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Code_dialog.dismiss();
			}
		});
		tv_nevertishi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = mContext
						.getSharedPreferences(
								"pref_key_first_run_flag", Context.MODE_PRIVATE);
				@SuppressLint("CommitPrefEdits")
				SharedPreferences.Editor editor = preferences.edit();
				// Writing 1 makes later flag reads non-zero, so mobile-network plays skip this
				// dialog; commit writes synchronously before playback starts.
				editor.putInt("show_music", 1);
				editor.commit();
				// Unlike the play button, this path never opens MusicPlayActivity, even when
				// istiao is true.
				ZDStruct.DownloadStruct struct=checkdownstruc(item.ccStruct);
				Constant.musiclist.clear();
				Constant.musiclist.add(struct);


				MusicService.current=0;
				MusicService.search = true;
				Intent intent = new Intent();
				intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
				intent.putExtra("control", 512);
				intent.putExtra("position", MusicService.current);

				mContext.sendBroadcast(intent);
				if (mContext instanceof Activity_history) {
					MusicService.isplay = true;
					((Activity_history) mContext).adapter
							.notifyDataSetChanged();
				}


				Code_dialog.dismiss();
			}
		});
		// Taps on the outer root close the dialog without playing.
		contentView.findViewById(R.id.root_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Code_dialog.dismiss();
			}
		});
		// Swallow clicks on the content so they don't reach the dismissing root
		contentView.findViewById(R.id.content_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
