/*
 * Renders a vertical list of audio entries as rows stacked inside a LinearLayout, and sends every
 * row tap through one click handler. setData reads a saved permission flag, clears the layout and
 * inflates one row per struct. addview binds a BibleCCListItem holder to the row's widgets, tags
 * each clickable widget with that holder, and sets the play and download controls from
 * MusicService's static state and the ZhuDouDB download record. onClick takes the holder back from
 * the tapped view's tag. It then either cancels, pauses, resumes or starts a download through the
 * DownLoaderManagerMy singleton, or rebuilds the shared Constant.musiclist from mList and
 * broadcasts a control intent to the music service. On mobile networks without the saved flag,
 * playback and resume first go through one of two confirmation dialogs.
 */
package com.zaldanor.qinziparent.familyExtension.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.BibleCCListItem;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.DownLoaderManagerMy;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.DownloadStruct;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.ParentCCStruct;
import com.zaldanor.qinziparent.familyExtension.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class MyLinearlayoutlistview extends LinearLayout implements OnClickListener{
    private Context mContext;
    /**
     * Rows set by setData. onClick indexes it with a holder's position and copies it whole into
     * Constant.musiclist, so it must still hold the entries the rows were built from, in the same
     * order.
     */
    private ArrayList<ParentCCStruct> mList;
    /**
     * Passed unchanged to Utils.showAddPopMusic when a download button is tapped.
     */
    BaseAdapter adapter;
    /**
     * Download records keyed by materialId. Each constructor creates it, so it is ready before
     * setData or any click.
     */
    private ZhuDouDB  DB;
    /**
     * Holder of the most recently tapped row. showdialog's confirm button reads it when pressed,
     * so it acts on whichever tap set it last.
     */
    BibleCCListItem item;
    /**
     * Callback of the latest download start or resume; each start replaces it with a new instance.
     */
    DownRequestCallBackStory callBack;
    /**
     * Copy of the saved show_music preference, taken in setData. 0 makes the mobile-data dialogs
     * appear, and a change to the preference is seen only after setData runs again.
     */
    int show_music;
    /**
     * All three constructors store the context and open the database the same way, so the view
     * works whether it is built in code or inflated from XML.
     */
    public MyLinearlayoutlistview(Context context) {
        super(context);
        this.mContext = context;
        DB = new ZhuDouDB(mContext);
    }
    public MyLinearlayoutlistview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        DB = new ZhuDouDB(mContext);
    }
    public MyLinearlayoutlistview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
        DB = new ZhuDouDB(mContext);
    }

    /**
     * Replaces all rows. removeAllViews drops the previous rows, then one row per list element is
     * inflated, bound and appended in list order, so row i shows list.get(i). An empty list leaves
     * the layout empty.
     */
    public void setData(ArrayList<ParentCCStruct> list,BaseAdapter adapter){
        setOrientation(LinearLayout.VERTICAL);
        this.mList = list;
        this.adapter = adapter;
        SharedPreferences sp = mContext.getSharedPreferences(
                "pref_key_first_run_flag", Context.MODE_PRIVATE);
        show_music = sp.getInt("show_music", 0);
        removeAllViews();
        for (int i = 0; i < list.size(); i++){
            // Inflating with a null parent ignores the row root's XML layout params; addView then
            // gives it the LinearLayout defaults.
            View view = LayoutInflater. from(mContext).inflate(R.layout.material_freesource_musiclist_item, null);
            // A fresh holder per row; onClick later uses this holder's ccStruct and position for
            // the row.
            BibleCCListItem item = new BibleCCListItem(list.get(i), i);
            addview(view, list.get(i), item,i);
            addView(view);
        }
    }

    /**
     * Binds one row: it looks up each widget into the holder, wires clicks to this view, and sets
     * the icon, counters, image and download controls from shared state. Widgets that no branch
     * touches keep their layout visibility.
     */
    private void addview(View convertView,ParentCCStruct zdstruct,BibleCCListItem item, int position) {
        item.rl_container = (RelativeLayout) convertView.findViewById(R.id.material_freemusic_item);
        item.iv_downed = (ImageView) convertView.findViewById(R.id.iv_downed);
        item.tv_name = (TextView) convertView.findViewById(R.id.material_freemusic_name);
        item.tv_time = (TextView) convertView.findViewById(R.id.material_freemusic_timelength);
        item.tv_type = (TextView) convertView.findViewById(R.id.tv_filesize);
        item.tv_pr = (CircleProgress) convertView.findViewById(R.id.tv_pr);
        item.btn_cancle = (ImageView) convertView.findViewById(R.id.btn_cancle);
        item.btn_pause = (Button) convertView.findViewById(R.id.btn_pause);
        item.btn_continue = (Button) convertView.findViewById(R.id.btn_continue);
        item.btn_down = (ImageView) convertView.findViewById(R.id.btn_down);
        item.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_login_bg);
        item.iv_playbtn = (ImageView) convertView.findViewById(R.id.iv_playbtn);

        // Each clickable widget gets the same holder as its tag. onClick switches on the view id
        // and reads the tag, so every id it handles needs that tag.
        item.btn_down.setOnClickListener(this);
        item.btn_cancle.setOnClickListener(this);
        item.btn_pause.setOnClickListener(this);
        item.btn_continue.setOnClickListener(this);
        item.iv_logo.setOnClickListener(this);
        item.iv_logo.setTag(item);
        item.btn_down.setTag(item);
        item.btn_cancle.setTag(item);
        item.btn_pause.setTag(item);
        item.btn_continue.setTag(item);
        item.rl_container.setOnClickListener(this);
        item.rl_container.setTag(item);

        // The pause icon shows only when the shared playlist has an entry at MusicService.current,
        // that entry's materialid matches this row, and the service flag says playing. The size
        // check keeps get in range: for example, current 3 with a 2-entry playlist gives the start
        // icon.
        if (Constant.musiclist.size() > MusicService.current
                && Utils.isEquals(zdstruct.materialId, Constant.musiclist.get(MusicService.current).materialid)
                && MusicService.isplay) {
            item.iv_playbtn.setImageResource(R.drawable.musicplay_pause);
        } else
            item.iv_playbtn.setImageResource(R.drawable.musicplay_start);


        // Numbering is 1-based, so the first row reads "1. " followed by its title.
        item.tv_name.setText((position + 1) + ". " + zdstruct.title);

        // The time widget shows the like count and the size widget shows the play count.
        item.tv_time.setText(zdstruct.like_count + "");
        item.tv_type.setText(zdstruct.play_count + "");
        ImageLoader.getInstance().displayImage(  zdstruct.media_pic, item.iv_logo,
                com.zaldanor.qinziparent.util.Utils.displayImageOptions(0), null);

        // With no record the row keeps its layout defaults; otherwise the saved progress is
        // restored and the state chooses the controls.
        DownloadStruct downloadstruct = DB.GetDownloadStruct(mContext, zdstruct.materialId);
        if (downloadstruct != null) {
            item.tv_pr.setMainProgress(downloadstruct.downProgress);
            // State 2 marks the row finished only if the mp3 still exists in the music folder; if
            // the file is gone, the row keeps its default controls.
            if (downloadstruct.downloadstate == 2) {
                if (Utils.getFilesExist(Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC, zdstruct.materialId + ".mp3")) {
                    item.iv_downed.setVisibility(View.VISIBLE);
                    item.btn_down.setVisibility(View.GONE);
                }
            } else if (downloadstruct.downloadstate == 1) {

                // State 1 shows progress together with pause and cancel.
                item.tv_pr.setVisibility(View.VISIBLE);
                item.btn_pause.setVisibility(View.VISIBLE);
                item.btn_cancle.setVisibility(View.VISIBLE);
                item.btn_down.setVisibility(View.GONE);

                // A callback still registered in callBacklist_m for this id is repointed to the
                // new holder, so its progress updates reach the rebuilt row. The weak reference
                // does not keep the holder alive.
                if (DownLoaderManagerMy.getInstance().callBacklist_m.get(zdstruct.materialId) != null) {
                    ((DownRequestCallBackStory) DownLoaderManagerMy.getInstance().callBacklist_m.get(zdstruct.materialId)).setUserTag(new WeakReference<Object>(item));
                }

            } else if (downloadstruct.downloadstate == 3) {
                // State 3 shows continue in place of pause, together with progress and cancel.
                item.btn_continue.setVisibility(View.VISIBLE);
                item.btn_pause.setVisibility(View.GONE);
                item.tv_pr.setVisibility(View.VISIBLE);
                item.btn_cancle.setVisibility(View.VISIBLE);
                item.btn_down.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the tapped widget's id. Every branch reads the holder from the view's tag into
     * item, except continue, which does so only on the path that starts a download.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancle: {
                item = (BibleCCListItem) v.getTag();
                // If a handler is registered, the transfer is stopped and the handler removed, so
                // later lookups find none. With no handler, only the UI, the file and the record
                // are reset.
                if (DownLoaderManagerMy.getInstance().callBacklist_handler.get(item.ccStruct.materialId) != null) {
                    DownLoaderManagerMy.getInstance().callBacklist_handler.get(item.ccStruct.materialId).cancel();
                    DownLoaderManagerMy.getInstance().callBacklist_handler.remove(item.ccStruct.materialId);
                }
                item.tv_pr.setMainProgress(0);
                item.tv_pr.setVisibility(View.GONE);
                item.btn_pause.setVisibility(View.GONE);
                item.btn_continue.setVisibility(View.GONE);
                item.btn_cancle.setVisibility(View.GONE);
                item.btn_down.setVisibility(View.VISIBLE);
                // The partial file is deleted and the record rewritten with state 0 and progress
                // 0. That state matches no branch in addview, so a rebuilt row shows the default
                // controls.
                com.zaldanor.qinziparent.familyExtension.utils.Utils.deleteFileFromSDcard(Environment.getExternalStorageDirectory()
                        + Constant.ZHUDOU_MUSIC + item.ccStruct.materialId + ".mp3");
                DownloadStruct struct = DB.GetDownloadStruct(mContext, item.ccStruct.materialId);
                struct.downloadstate = 0;
                struct.downProgress = 0;
                DB.UpdateDownloadColumnsListInfoData(struct, mContext);
                break;
            }
            case R.id.btn_continue:
                // Any value other than 200 resumes at once, except the mobile types while
                // show_music is still 0.
                int t3 = Utils.GetNetworkType(mContext);
                if (t3 == 200) { // 没有网络
                    com.zaldanor.qinziparent.util.Utils.ShowToast(mContext, "没有可用网络！");
                } else {
                    // On mobile data, ask first unless the user has allowed it
                    if (((t3 == 202) || (t3 == 203) || (t3 == 204)) && show_music == 0) {
                        // The dialog receives the tapped view so it can read the holder itself
                        // when confirmed.
                        showdialog2(v);
                        return;
                    }
                    item = (BibleCCListItem) v.getTag();
                    item.btn_pause.setVisibility(View.VISIBLE);
                    item.btn_continue.setVisibility(View.GONE);
                    // Each resume gets a new callback that holds the row weakly and is handed to
                    // the download manager.
                    callBack = new DownRequestCallBackStory();
                    callBack.setUserTag(new WeakReference<Object>(item));
                    DownLoaderManagerMy.getInstance().startdownnormal(mContext, item.ccStruct, callBack);
                }
                break;
            case R.id.btn_pause:
                // Pause calls the holder's cancled, then stops and unregisters the handler like
                // cancel does. It leaves the file, progress and record untouched here.
                item = (BibleCCListItem) v.getTag();
                item.cancled();
                if (DownLoaderManagerMy.getInstance().callBacklist_handler.get(item.ccStruct.materialId) != null) {
                    DownLoaderManagerMy.getInstance().callBacklist_handler.get(item.ccStruct.materialId).cancel();
                    DownLoaderManagerMy.getInstance().callBacklist_handler.remove(item.ccStruct.materialId);
                }
                break;
            case R.id.btn_down:
                // Starting a download goes through Utils.showAddPopMusic with the row's struct,
                // the prepared callback and the adapter; this view changes none of the row's
                // controls itself.
                item = (BibleCCListItem) v.getTag();
                callBack = new DownRequestCallBackStory();

                callBack.setUserTag(new WeakReference<Object>(item));
                Utils.showAddPopMusic(mContext, mList.get(item.position),callBack,adapter);
                break;
            case R.id.iv_login_bg:

                item = (BibleCCListItem) v.getTag();
                // Tapping the picture of the row now playing flips its icon to start, sends
                // control 292 with the current position, and stops there. Other rows fall through
                // to the play path.
                if (Constant.musiclist.size() > MusicService.current
                        && Utils.isEquals(mList.get(item.position).materialId,
                        Constant.musiclist.get(MusicService.current).materialid)
                        && MusicService.isplay) {
                    item.iv_playbtn.setImageResource(R.drawable.musicplay_start);
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("position", MusicService.current);
                    intent.putExtra("control", 292);
                    mContext.sendBroadcast(intent);
                    return;
                }
                // A record whose "#"-separated userAccount list lacks the current account goes to
                // Utils.tongbu, and nothing plays. Example: "a#b" with account "c" splits into [a,
                // b], which has no match.
                DownloadStruct s4 = DB.GetDownloadStruct(mContext, item.ccStruct.materialId);
                if ((s4!=null)&&!Arrays.asList(s4.userAccount.split("#")).contains(Utils.getUserAccount(mContext))) {
                    Utils.tongbu(mContext,DB,s4);
                    return;
                }

                // With no network, only rows that have a record go on. On mobile types, a row not
                // in state 2 needs the dialog unless show_music is nonzero.
                int t4 = Utils.GetNetworkType(mContext);
                if (t4 == 200) { // 没有网络
                    if (s4==null){
                        com.zaldanor.qinziparent.util.Utils.ShowToast(mContext, "没有可用网络！");
                        return;
                    }
                } else if ((t4 == 202) || (t4 == 203) || (t4 == 204)) {
                    if (!((s4!=null)&&(s4.downloadstate== 2))) {// 判断是否已下载
                        if (show_music == 0) {
                            showdialog();
                            return;
                        }
                    }
                }
                // isTrue is set when the player is playing a track whose name equals this row's
                // title. Because the match is by title, two rows with the same title count as the
                // same track.
                boolean isTrue = false;
                if (Constant.musiclist.size() > 0
                        && MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()
                        && Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title))
                    isTrue = true;
                // The playlist is rebuilt from mList in row order, so index i in
                // Constant.musiclist matches holder position i. That is what lets current be set
                // to item.position.
                Constant.musiclist.clear();
                for (int i = 0; i < mList.size(); i++) {
                    ParentCCStruct cc = mList.get(i);
                    DownloadStruct struct = new DownloadStruct();
                    struct.name = cc.title;
                    struct.flag = Constant.YINPIN;
                    struct.mLength = cc.mLength;
                    struct.mSize = cc.mSize + "";
                    struct.filepath = cc.filePath;
                    struct.picUrl = cc.media_pic;
                    struct.sharePlayUrl = cc.sharePlayUrl;
                    struct.materialid = cc.materialId;
                    struct.catalog = cc.catalog;
                    struct.author_id = cc.author_id;
                    struct.author_follow = cc.author_follow;
                    struct.author_pic = cc.author_pic;
                    struct.author_name = cc.author_name;
                    struct.isFollow = cc.isFollow;
                    struct.isLike = cc.isLike;
                    struct.intro = cc.intro;
                    struct.lrcpath = cc.lrc_path;
                    struct.author_likenums = cc.like_count;
                    Constant.musiclist.add(struct);
                }
                // The service gets control 512 with the new position only when this track is not
                // already playing; isplay is set to true in both cases.
                if (!isTrue) {
                    MusicService.current = item.position;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("control", 512);
                    intent.putExtra("position", MusicService.current);
                    mContext.sendBroadcast(intent);
                }
                MusicService.isplay = true;
                break;
            // A tap on the row body repeats the picture's account, network and rebuild steps,
            // without the pause toggle, and then opens MusicPlayActivity. Unlike the picture, it
            // leaves MusicService.isplay unchanged.
            case R.id.material_freemusic_item:
                item = (BibleCCListItem) v.getTag();

                DownloadStruct s3 = DB.GetDownloadStruct(mContext, item.ccStruct.materialId);
                if ((s3!=null)&&!Arrays.asList(s3.userAccount.split("#")).contains(Utils.getUserAccount(mContext))) {
                    Utils.tongbu(mContext,DB,s3);
                    return;
                }
                int t5 = Utils.GetNetworkType(mContext);
                if (t5 == 200) { // 没有网络
                    if (s3==null){
                        com.zaldanor.qinziparent.util.Utils.ShowToast(mContext, "没有可用网络！");
                        return;
                    }
                } else if ((t5 == 202) || (t5 == 203) || (t5 == 204)) {
                    if (!((s3!=null)&&(s3.downloadstate== 2))) {// 判断是否已下载
                        if (show_music == 0) {
                            showdialog();
                            return;
                        }
                    }
                }

                boolean isTrue1 = false;
                if (Constant.musiclist.size() > 0
                        && MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()
                        && Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title))
                    isTrue1 = true;
                Constant.musiclist.clear();
                for (int i = 0; i < mList.size(); i++) {
                    ParentCCStruct cc = mList.get(i);
                    DownloadStruct struct = new DownloadStruct();
                    struct.name = cc.title;
                    struct.flag = Constant.YINPIN;
                    struct.mLength = cc.mLength;
                    struct.mSize = cc.mSize + "";
                    struct.filepath = cc.filePath;
                    struct.picUrl = cc.media_pic;
                    struct.sharePlayUrl = cc.sharePlayUrl;
                    struct.materialid = cc.materialId;
                    struct.catalog = cc.catalog;
                    struct.author_id = cc.author_id;
                    struct.author_follow = cc.author_follow;
                    struct.author_pic = cc.author_pic;
                    struct.author_name = cc.author_name;
                    struct.isFollow = cc.isFollow;
                    struct.isLike = cc.isLike;
                    struct.intro = cc.intro;
                    struct.lrcpath = cc.lrc_path;
                    struct.author_likenums = cc.like_count;
                    Constant.musiclist.add(struct);
                }
                if (!isTrue1) {
                    MusicService.current = item.position;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("control", 512);
                    intent.putExtra("position", MusicService.current);
                    mContext.sendBroadcast(intent);
                }
                com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);

                break;
        }
    }

    /**
     * Confirms playback on mobile data for a picture or row tap. Its confirm button runs the
     * rebuild-and-play steps for the field item, which the tap set before calling this, and then
     * opens MusicPlayActivity.
     */
    private void showdialog() {
        final Dialog Code_dialog = new Dialog(mContext, R.style.custom_dialog);
        // Clearing the dim and blur flags leaves the screen behind the dialog unshaded.
        Code_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_down, null);
        Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
        TextView content = (TextView) layout.findViewById(R.id.content);
        content.setText("确定在非wifi状态下播放吗,将使用移动数据流量哦");
        Code_dialog.setContentView(layout);
        Code_dialog.show();
        // A tap on the outer area dismisses the dialog. content_rl gets an empty listener, which
        // makes it clickable, so taps on it are handled there and do not dismiss.
        layout.findViewById(R.id.root_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Code_dialog.dismiss();
            }
        });
        layout.findViewById(R.id.content_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        btn_sure.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View arg0) {
                // The check, rebuild and broadcast here are the same as in the picture and row
                // branches of onClick, applied to the field item.
                boolean isTrue = false;
                if (Constant.musiclist.size() > 0
                        && MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()
                        && Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title))
                    isTrue = true;
                Constant.musiclist.clear();
                for (int i = 0; i < mList.size(); i++) {
                    ParentCCStruct cc = mList.get(i);
                    DownloadStruct struct = new DownloadStruct();
                    struct.name = cc.title;
                    struct.flag = Constant.YINPIN;
                    struct.mLength = cc.mLength;
                    struct.mSize = cc.mSize + "";
                    struct.filepath = cc.filePath;
                    struct.picUrl = cc.media_pic;
                    struct.sharePlayUrl = cc.sharePlayUrl;
                    struct.materialid = cc.materialId;
                    struct.catalog = cc.catalog;
                    struct.author_id = cc.author_id;
                    struct.author_follow = cc.author_follow;
                    struct.author_pic = cc.author_pic;
                    struct.author_name = cc.author_name;
                    struct.isFollow = cc.isFollow;
                    struct.isLike = cc.isLike;
                    struct.intro = cc.intro;
                    struct.lrcpath = cc.lrc_path;
                    struct.author_likenums = cc.like_count;
                    Constant.musiclist.add(struct);
                }
                if (!isTrue) {
                    MusicService.current = item.position;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("control", 512);
                    intent.putExtra("position", MusicService.current);
                    mContext.sendBroadcast(intent);
                }
                com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);
                Code_dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; nothing plays and no shared state changes.
        btn_cancle.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View arg0) {
                Code_dialog.dismiss();
            }
        });
    }

    /**
     * Confirms resuming a download on mobile data. It keeps the tapped view, reads the holder from
     * its tag on confirm, and then resumes exactly as the continue branch does.
     */
    private void showdialog2(final View v) {
        final Dialog Code_dialog = new Dialog(mContext, R.style.custom_dialog);
        Code_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_down, null);
        Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
        TextView content = (TextView) layout.findViewById(R.id.content);
        content.setText("确定在非wifi状态下播放吗,将使用移动数据流量哦");
        Code_dialog.setContentView(layout);
        Code_dialog.show();
        layout.findViewById(R.id.root_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Code_dialog.dismiss();
            }
        });
        layout.findViewById(R.id.content_rl).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        btn_sure.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View arg0) {
                // The holder is read here because the continue branch returned before setting
                // item.
                item = (BibleCCListItem) v.getTag();
                item.btn_pause.setVisibility(View.VISIBLE);
                item.btn_continue.setVisibility(View.GONE);
                callBack = new DownRequestCallBackStory();
                callBack.setUserTag(new WeakReference<Object>(item));
                DownLoaderManagerMy.getInstance().startdownnormal(mContext, item.ccStruct, callBack);
                Code_dialog.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View arg0) {
                Code_dialog.dismiss();
            }
        });
    }
}
