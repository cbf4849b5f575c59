/*
 * Backs a list of audio tracks: each row shows a track from the list, its download status read
 * from the ZhuDouDB record, and whether the shared play queue's current track is this one and
 * playing. One click handler serves every row widget. Download buttons start, pause, resume or
 * cancel transfers through DownLoaderManagerMy, while taps on the row or its picture rebuild the
 * static Constant.musiclist queue from the whole list, set MusicService static fields and
 * broadcast to the music service action. The "show_music" preference, once set to 1 from the
 * prompt dialog, skips both the playback prompt and the download confirmation. Dialog listeners
 * read the item field when tapped, so onClick must store the tapped row's holder there before
 * opening a dialog.
 */
package com.zaldanor.qinziparent.familyExtension.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.BibleCCListItem;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.DownLoaderManagerMy;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.utils.Utils;
import com.zaldanor.qinziparent.familyExtension.views.CircleImageView;
import com.zaldanor.qinziparent.familyExtension.views.CircleProgress;
import com.zaldanor.qinziparent.familyExtension.views.DownRequestCallBackStory;
import com.zaldanor.qinziparent.struct.MaterialStruct;
import com.zaldanor.qinziparent.util.PermissionUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the listener on every clickable widget of every row, so onClick tells the
 * widgets apart only by view id and recovers the row from the holder stored in each view's tag.
 */
public class AuthormusicAdapter extends BaseAdapter implements Serializable,View.OnClickListener {
    /**
     * Cast from the constructor argument; it receives setClicked after playback is started from a
     * row.
     */
    private Activity_QinziClass activity;
    /**
     * Used for inflating rows and dialogs, database calls, shared preferences and sending
     * broadcasts.
     */
    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy; setData clears and refills it in
     * place, and rows and queue rebuilds index into it by position.
     */
    private ArrayList<ZDStruct.ParentCCStruct> mList;
    private ZhuDouDB DB;
    /**
     * When 3, starting playback sets MusicService.search to true and keeps the full list as the
     * queue; any other value sets search to false and may narrow the queue to one track.
     */
    private int type = 0;
    /**
     * Self reference so the anonymous dialog listeners can pass this adapter to setClicked.
     */
    private AuthormusicAdapter adapter;
    /**
     * Holds the most recently created download callback; each new start replaces it.
     */
    DownRequestCallBackStory callBack;
    /**
     * Holder of the row last handled in onClick; showdialog and showdialog2 listeners read this
     * field when tapped, not when the dialog was built.
     */
    BibleCCListItem item;


    /**
     * The activity argument must be an Activity_QinziClass or the cast throws ClassCastException.
     * The database helper is created once per adapter.
     */
    public AuthormusicAdapter(Activity activity, Context context, ArrayList<ZDStruct.ParentCCStruct> list, int type) {
        super();
        this.activity = (Activity_QinziClass)activity;
        mContext = context;
        mList = list;
        this.type = type;
        DB = new ZhuDouDB(context);
        adapter = this;
    }

    /**
     * A null list is treated as empty, so the ListView shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        if (null == mList) {
            return 0;
        } else {
            return mList.size();
        }
    }

    /**
     * Returns the boxed position itself, not the track at that position, and getItemId likewise
     * returns the position.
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
        // Falls back to index 0 only when position is greater than the list size; any other value
        // is used as is.
        ZDStruct.ParentCCStruct tmp = mList.get(position > mList.size() ? 0 : position);
        BibleCCListItem item = new BibleCCListItem(tmp, position);
        // convertView is ignored and a new row is inflated on every call, so each call builds a
        // fresh holder and no row views are reused.
        convertView = LayoutInflater.from(this.mContext).inflate(R.layout.authormusicadapter,
                null);
        item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        item.iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_login_bg);
        item.btn_cancle = (ImageView) convertView.findViewById(R.id.btn_cancle);
        item.btn_continue = (Button) convertView.findViewById(R.id.btn_continue);
        item.btn_pause = (Button) convertView.findViewById(R.id.btn_pause);
        item.btn_down = (ImageView) convertView.findViewById(R.id.btn_down);
        item.rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
        item.iv_downed = (ImageView) convertView.findViewById(R.id.iv_downed);
        item.tv_pr = (CircleProgress) convertView.findViewById(R.id.tv_pr);
        item.tv_laud = (TextView) convertView.findViewById(R.id.tv_lauds);
        item.tv_play = (TextView) convertView.findViewById(R.id.tv_plays);
        item.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
        item.iv_playbtn = (ImageView) convertView.findViewById(R.id.iv_playbtn);
        convertView.setTag(item);

        // Reads back the holder just stored, so tag and item refer to the same object.
        BibleCCListItem tag = (BibleCCListItem) convertView.getTag();
        // The container and the picture carry both the holder and the position under
        // R.id.tag_family; onClick reads that position for setClicked and the dialogs.
        tag.rl_container.setTag(tag);
        tag.rl_container.setTag(R.id.tag_family, position);
        tag.rl_container.setOnClickListener(this);
        // Shows the pause image, and tags the button 1, only if the queue has an entry at
        // MusicService.current, that entry's materialid equals this row's and MusicService.isplay
        // is true; otherwise the start image and tag 0. The iv_login_bg case later reads this
        // integer tag to decide between stopping and starting.
        if(Constant.musiclist.size()>MusicService.current&&Utils.isEquals(tmp.materialId,Constant.musiclist.get(MusicService.current).materialid)&&MusicService.isplay){
            tag.iv_playbtn.setImageResource(R.drawable.musicplay_pause);
            tag.iv_playbtn.setTag(1);
        }else{
            tag.iv_playbtn.setImageResource(R.drawable.musicplay_start);
            tag.iv_playbtn.setTag(0);
        }
        tag.tv_name.setText(tmp.title);
        tag.tv_play.setText(tmp.play_count+"");
        tag.tv_laud.setText(tmp.like_count+"");
        // Loads the track picture asynchronously into the round image view with option set 0 and
        // no loading listener.
        ImageLoader.getInstance().displayImage(tmp.media_pic, tag.iv_logo, com.zaldanor.qinziparent.util.Utils.displayImageOptions(0), null);
        tag.btn_cancle.setOnClickListener(this);
        tag.btn_pause.setOnClickListener(this);
        tag.btn_continue.setOnClickListener(this);
        tag.btn_down.setOnClickListener(this);
        tag.iv_logo.setOnClickListener(this);
        tag.iv_logo.setTag(tag);
        tag.iv_logo.setTag(R.id.tag_family, position);
        // These buttons carry only the holder; their handlers find the track through
        // holder.ccStruct and holder.position.
        tag.btn_cancle.setTag(tag);
        tag.btn_pause.setTag(tag);
        tag.btn_continue.setTag(tag);
        tag.btn_down.setTag(tag);



        // With no stored record the row keeps its inflated default visibility; with one, its
        // progress is shown and visibility follows downloadstate, where states other than 1, 2 and
        // 3 change only the progress value.
        ZDStruct.DownloadStruct tmpdown = DB.GetDownloadStruct(mContext, tmp.materialId);
        if (tmpdown != null) {
            tag.tv_pr.setMainProgress(tmpdown.downProgress);
            if (tmpdown.downloadstate == 2) {//下载成功状态
                tag.iv_downed.setVisibility(View.VISIBLE);
                tag.btn_down.setVisibility(View.GONE);
                // On each render of a state 2 row, the list item's isFollow is copied into the
                // stored record and written back to the database.
                tmpdown.isFollow = tmp.isFollow;
                DB.UpdateDownloadColumnsListInfoData(tmpdown, mContext);
            } else if (tmpdown.downloadstate == 1) {//下载中状态
                tag.tv_pr.setVisibility(View.VISIBLE);
                tag.btn_pause.setVisibility(View.VISIBLE);
                tag.btn_cancle.setVisibility(View.VISIBLE);
                tag.btn_down.setVisibility(View.GONE);
                // If a transfer for this track is running, its callback's user tag is pointed at
                // the holder built in this call, so it refers to these new views rather than an
                // earlier row's.
                if (DownLoaderManagerMy.getInstance().callBacklist_m.get(tmp.materialId) != null)
                    DownLoaderManagerMy.getInstance().callBacklist_m.get(tmp.materialId).setUserTag(new WeakReference<Object>(tag));
            } else if (tmpdown.downloadstate == 3) {//暂停状态
                // State 3 shows resume, progress and cancel, and hides pause and the download
                // button.
                tag.btn_continue.setVisibility(View.VISIBLE);
                tag.btn_pause.setVisibility(View.GONE);
                tag.tv_pr.setVisibility(View.VISIBLE);
                tag.btn_cancle.setVisibility(View.VISIBLE);
                tag.btn_down.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancle:
                // Cancel stops and forgets the running request for this materialId if there is
                // one, resets the row to its not-downloaded look, deletes the local file and
                // stores state 0 with progress 0.
                item = (BibleCCListItem) view.getTag();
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
                // The local file name is the materialId plus ".mp3" under Constant.ZHUDOU_MUSIC in
                // external storage, for example id 42 gives ".../42.mp3" under that folder.
                String path = Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC + item.ccStruct.materialId + ".mp3";
                ZDStruct.DownloadStruct downStruct = DB.GetDownloadStruct(mContext, item.ccStruct.materialId);
                Utils.deleteFileFromSDcard(path);
                downStruct.downloadstate = 0;
                downStruct.downProgress=0;
                DB.UpdateDownloadColumnsListInfoData(downStruct, mContext);
                break;
            case R.id.btn_continue:
                // Resume: network code 200 shows the no-network toast; codes 202, 203 and 204 open
                // the confirmation dialog while "show_music" is still 0; every other case restarts
                // the download at once.
                int sta= Utils.GetNetworkType(mContext);
                int mark = mContext.getSharedPreferences("pref_key_first_run_flag",
                        Context.MODE_PRIVATE).getInt("show_music", 0);
                if(sta==200){
                    com.zaldanor.qinziparent.util.Utils.ShowToast(mContext, "没有可用网络！");
                }else if((sta==202||sta==203||sta==204)&&mark==0){
                    // item is not set on this path; showdialog2 reads the holder from this view's
                    // tag itself when confirmed.
                    showdialog2(view);
                }else{
                    item = (BibleCCListItem) view.getTag();
                    item.btn_pause.setVisibility(View.VISIBLE);
                    item.btn_continue.setVisibility(View.GONE);
                    // A fresh callback holding a weak reference to the holder is created for each
                    // start, so a discarded row can still be garbage-collected.
                    callBack = new DownRequestCallBackStory();
                    callBack.setUserTag(new WeakReference<Object>(item));
                    // Index 0 is used only when the stored position is greater than the list size.
                    ZDStruct.ParentCCStruct item2 = mList.get(item.position<=mList.size()?item.position:0);
                    DownLoaderManagerMy.getInstance().startdownnormal(mContext, item2, callBack);
                }
                break;
            case R.id.btn_pause:
                // Pause calls the holder's cancled first, then cancels and removes the request
                // kept for this materialId; the database record is not touched here.
                item = (BibleCCListItem) view.getTag();
                item.cancled();
                if (DownLoaderManagerMy.getInstance().callBacklist_handler.get(item.ccStruct.materialId) != null) {
                    DownLoaderManagerMy.getInstance().callBacklist_handler.get(item.ccStruct.materialId).cancel();
                    DownLoaderManagerMy.getInstance().callBacklist_handler.remove(item.ccStruct.materialId);
                }
                break;
            case R.id.btn_down:
                //判断是否有权限
                if (PermissionUtil.requestPerssions(activity,100,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
                    item = (BibleCCListItem) view.getTag();
                    callBack = new DownRequestCallBackStory(); //callBack主要用于监听download进度的回调，ui根据此进行更新。
                    callBack.setUserTag(new WeakReference<Object>(item));
                    ZDStruct.ParentCCStruct item2 = mList.get(item.position<=mList.size()?item.position:0);
                    // The popup receives the track, the new callback and this adapter.
                    Utils.showAddPopMusic(mContext, item2, callBack, this);
                }
                break;
            case R.id.rl_container:
                // Row tap: checks account ownership of a stored record, then by network code
                // either shows the no-network toast, asks via showdialog(true, ...), or rebuilds
                // the queue, starts the track and opens MusicPlayActivity.
                item = (BibleCCListItem) view.getTag();
                int position = (int)view.getTag(R.id.tag_family);
                ZDStruct.DownloadStruct d = DB.GetDownloadStruct(mContext, item.ccStruct.materialId);
                if(d!=null) {
                    // The record's userAccount is a "#"-separated list; for example "a#b" with
                    // current account "b" continues, but with "c" Utils.tongbu is called and
                    // nothing is played.
                    if (!Arrays.asList(d.userAccount.split("#")).contains(Utils.getUserAccount(mContext))) {
                        Utils.tongbu(mContext, DB, d);
                        return;
                    }
                }
                int mark2 = mContext.getSharedPreferences("pref_key_first_run_flag",
                        Context.MODE_PRIVATE).getInt("show_music", 0);
                int state= Utils.GetNetworkType(mContext);
                // The toast appears only when there is also no download record; code 200 with a
                // record falls to the final else and plays.
                if(state==200&&d==null){
                    com.zaldanor.qinziparent.util.Utils.ShowToast(mContext, "没有可用网络！");
                }else if(state==202||state==203||state==204){
                    // Parsed as (record exists and is state 2) or show_music is not 0; a finished
                    // download or an earlier "never remind" choice plays directly, anything else
                    // opens the prompt.
                    if(d!=null&&d.downloadstate==2||mark2!=0) {
                        boolean isSame = false;
                        // isSame must be computed before the queue is cleared below, because it
                        // compares the currently playing queue entry's name and materialid with
                        // the tapped track.
                        if (Constant.musiclist.size() > 0&&Constant.musiclist.size()>MusicService.current&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()) {
                            if (Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
                                isSame = true;
                            }
                        }
                        // The queue is rebuilt from every list item in list order, so queue index
                        // i matches row position i.
                        Constant.musiclist.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            ZDStruct.ParentCCStruct tmp = mList.get(i);
                            ZDStruct.DownloadStruct ds = new ZDStruct.DownloadStruct();
                            ds.name = tmp.title;
                            ds.flag = Constant.YINPIN;
                            ds.mLength = tmp.mLength;
                            ds.mSize = tmp.mSize + "";
                            ds.filepath = tmp.filePath;
                            ds.picUrl = tmp.media_pic;
                            ds.sharePlayUrl = tmp.sharePlayUrl;
                            ds.materialid = tmp.materialId;
                            ds.catalog = tmp.catalog;
                            ds.author_id=tmp.author_id;
                            ds.author_follow=tmp.author_follow;
                            ds.author_pic=tmp.author_pic;
                            ds.author_name=tmp.author_name;
                            ds.isFollow=tmp.isFollow;
                            ds.isLike=tmp.isLike;
                            ds.intro=tmp.intro;
                            ds.lrcpath=tmp.lrc_path;
                            ds.author_likenums = tmp.like_count;
                            Constant.musiclist.add(ds);
                        }
                        // Set before the type check because the narrowing below reads the queue
                        // entry at this index.
                        MusicService.current = item.position;
                        if (type == 3) {
                            MusicService.search = true;
                        } else {
                            MusicService.search = false;
                            // Outside type 3, a track with a nonzero author_id becomes the only
                            // queue entry; for example tapping position 4 of 10 leaves a queue of
                            // one with current 0.
                            if(item.ccStruct.author_id!=0){
                                ZDStruct.DownloadStruct dstmp=Constant.musiclist.get(MusicService.current);
                                Constant.musiclist.clear();
                                Constant.musiclist.add(dstmp);
                                MusicService.current=0;
                            }
                        }
                        // When the tapped track is already playing, no broadcast is sent, so
                        // playback is not restarted; otherwise control 0x200 with the new current
                        // index is broadcast.
                        if (!isSame) {
                            Intent intent = new Intent();
                            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                            intent.putExtra("control", 0x200);
                            intent.putExtra("position", MusicService.current);
                            mContext.sendBroadcast(intent);
                        }
                        // The player screen opens in both cases, then the activity is told which
                        // adapter, list and position were chosen.
                        com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);
                        activity.setClicked(adapter,mList,position);
                    }else {
                        // true makes the prompt's play button open MusicPlayActivity, matching
                        // this row-tap path.
                        showdialog(true, position);
                    }
                }else{
                    // Reached for network codes other than 200, 202, 203 and 204, and for 200 when
                    // a record exists; runs the same queue rebuild and start as above without any
                    // prompt.
                    boolean isSame = false;
                    if (Constant.musiclist.size() > 0&&Constant.musiclist.size()>MusicService.current&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()) {
                        if (Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
                            isSame = true;
                        }
                    }
                    Constant.musiclist.clear();
                    for (int i = 0; i < mList.size(); i++) {
                        ZDStruct.ParentCCStruct tmp = mList.get(i);
                        ZDStruct.DownloadStruct ds = new ZDStruct.DownloadStruct();
                        ds.name = tmp.title;
                        ds.flag = Constant.YINPIN;
                        ds.mLength = tmp.mLength;
                        ds.mSize = tmp.mSize + "";
                        ds.filepath = tmp.filePath;
                        ds.picUrl = tmp.media_pic;
                        ds.sharePlayUrl = tmp.sharePlayUrl;
                        ds.materialid = tmp.materialId;
                        ds.catalog = tmp.catalog;
                        ds.author_id=tmp.author_id;
                        ds.author_follow=tmp.author_follow;
                        ds.author_pic=tmp.author_pic;
                        ds.author_name=tmp.author_name;
                        ds.isFollow=tmp.isFollow;
                        ds.isLike=tmp.isLike;
                        ds.intro=tmp.intro;
                        ds.lrcpath=tmp.lrc_path;
                        ds.author_likenums = tmp.like_count;
                        Constant.musiclist.add(ds);
                    }
                    MusicService.current = item.position;
                    if (type == 3) {
                        MusicService.search = true;
                    } else {
                        MusicService.search = false;
                        if(item.ccStruct.author_id!=0){
                            ZDStruct.DownloadStruct dstmp=Constant.musiclist.get(MusicService.current);
                            Constant.musiclist.clear();
                            Constant.musiclist.add(dstmp);
                            MusicService.current=0;
                        }
                    }
                    if (!isSame) {
                        Intent intent = new Intent();
                        intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                        intent.putExtra("control", 0x200);
                        intent.putExtra("position", MusicService.current);
                        mContext.sendBroadcast(intent);
                    }
                    com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);
                    activity.setClicked(adapter,mList,position);
                }
                break;
            case R.id.iv_login_bg:
                // Picture tap toggles playback in place without opening the player screen.
                item = (BibleCCListItem) view.getTag();
                int position2 = (int)view.getTag(R.id.tag_family);
                // Stops only when the row's track is the queue's current entry and its button tag
                // is 1; the index falls back to 0 only when position exceeds the list size.
                if(Constant.musiclist.size()>MusicService.current&&Utils.isEquals(mList.get(item.position>mList.size()?0:item.position).materialId,Constant.musiclist.get(MusicService.current).materialid)&&(int)item.iv_playbtn.getTag()==1){
                    item.iv_playbtn.setImageResource(R.drawable.musicplay_start);
                    item.iv_playbtn.setTag(0);
                    // Broadcasts control 0x125 with the current index and returns, leaving the
                    // queue untouched.
                    Intent i = new Intent();
                    i.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    i.putExtra("position", MusicService.current);
                    i.putExtra("control", 0x125);
                    mContext.sendBroadcast(i);//发出广播
                    return;
                }else{
                    // Tag set to 1 before the checks; the no-network branch and the prompt's pause
                    // button put it back to 0.
                    item.iv_playbtn.setTag(1);
                    ZDStruct.DownloadStruct d2 = DB.GetDownloadStruct(mContext, item.ccStruct.materialId);
                    if(d2!=null) {
                        // Same userAccount membership rule as the row tap; a mismatch calls
                        // Utils.tongbu and stops here.
                        if (!Arrays.asList(d2.userAccount.split("#")).contains(Utils.getUserAccount(mContext))) {
                            Utils.tongbu(mContext, DB, d2);
                            return;
                        }
                    }
                    int s= Utils.GetNetworkType(mContext);
                    int mark3 = mContext.getSharedPreferences("pref_key_first_run_flag",
                            Context.MODE_PRIVATE).getInt("show_music", 0);
                    if(s==200&&d2==null){
                        item.iv_playbtn.setTag(0);
                        com.zaldanor.qinziparent.util.Utils.ShowToast(mContext, "没有可用网络！");
                    }else if(s==202||s==203||s==204){
                        // Same precedence as the row tap: a finished download or a nonzero
                        // show_music plays directly.
                        if(d2!=null&&d2.downloadstate==2||mark3!=0) {
                            boolean isSame = false;
                            if (Constant.musiclist.size() > 0&&Constant.musiclist.size()>MusicService.current&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()) {
                                if (Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
                                    isSame = true;
                                }
                            }
                            // Queue rebuild and broadcast as for the row tap, but neither
                            // MusicPlayActivity nor setClicked is called from this path.
                            Constant.musiclist.clear();
                            for (int i = 0; i < mList.size(); i++) {
                                ZDStruct.ParentCCStruct tmp = mList.get(i);
                                ZDStruct.DownloadStruct ds = new ZDStruct.DownloadStruct();
                                ds.name = tmp.title;
                                ds.flag = Constant.YINPIN;
                                ds.mLength = tmp.mLength;
                                ds.mSize = tmp.mSize + "";
                                ds.filepath = tmp.filePath;
                                ds.picUrl = tmp.media_pic;
                                ds.sharePlayUrl = tmp.sharePlayUrl;
                                ds.materialid = tmp.materialId;
                                ds.catalog = tmp.catalog;
                                ds.author_id=tmp.author_id;
                                ds.author_follow=tmp.author_follow;
                                ds.author_pic=tmp.author_pic;
                                ds.author_name=tmp.author_name;
                                ds.isFollow=tmp.isFollow;
                                ds.isLike=tmp.isLike;
                                ds.intro=tmp.intro;
                                ds.lrcpath=tmp.lrc_path;
                                ds.author_likenums = tmp.like_count;
                                Constant.musiclist.add(ds);
                            }
                            MusicService.current = item.position;
                            if (type == 3) {
                                MusicService.search = true;
                            } else {
                                MusicService.search = false;
                                if(item.ccStruct.author_id!=0){
                                    ZDStruct.DownloadStruct dstmp=Constant.musiclist.get(MusicService.current);
                                    Constant.musiclist.clear();
                                    Constant.musiclist.add(dstmp);
                                    MusicService.current=0;
                                }
                            }
                            if (!isSame) {
                                Intent intent = new Intent();
                                intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                                intent.putExtra("control", 0x200);
                                intent.putExtra("position", MusicService.current);
                                mContext.sendBroadcast(intent);
                            }
                        }else {
                            // false keeps the player screen closed if the user picks play in the
                            // prompt.
                            showdialog(false, position2);
                        }
                    }else{
                        // Other network codes, or code 200 with a record, start playback without
                        // prompting.
                        boolean isSame = false;
                        if (Constant.musiclist.size() > 0&&Constant.musiclist.size()>MusicService.current&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()) {
                            if (Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
                                isSame = true;
                            }
                        }
                        Constant.musiclist.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            ZDStruct.ParentCCStruct tmp = mList.get(i);
                            ZDStruct.DownloadStruct ds = new ZDStruct.DownloadStruct();
                            ds.name = tmp.title;
                            ds.flag = Constant.YINPIN;
                            ds.mLength = tmp.mLength;
                            ds.mSize = tmp.mSize + "";
                            ds.filepath = tmp.filePath;
                            ds.picUrl = tmp.media_pic;
                            ds.sharePlayUrl = tmp.sharePlayUrl;
                            ds.materialid = tmp.materialId;
                            ds.catalog = tmp.catalog;
                            ds.author_id=tmp.author_id;
                            ds.author_follow=tmp.author_follow;
                            ds.author_pic=tmp.author_pic;
                            ds.author_name=tmp.author_name;
                            ds.isFollow=tmp.isFollow;
                            ds.isLike=tmp.isLike;
                            ds.intro=tmp.intro;
                            ds.lrcpath=tmp.lrc_path;
                            ds.author_likenums = tmp.like_count;
                            Constant.musiclist.add(ds);
                        }
                        MusicService.current = item.position;
                        if (type == 3) {
                            MusicService.search = true;
                        } else {
                            MusicService.search = false;
                            if(item.ccStruct.author_id!=0){
                                ZDStruct.DownloadStruct dstmp=Constant.musiclist.get(MusicService.current);
                                Constant.musiclist.clear();
                                Constant.musiclist.add(dstmp);
                                MusicService.current=0;
                            }
                        }
                        if (!isSame) {
                            Intent intent = new Intent();
                            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                            intent.putExtra("control", 0x200);
                            intent.putExtra("position", MusicService.current);
                            mContext.sendBroadcast(intent);
                        }
                    }
                    break;
                }
        }

    }

    /**
     * Playback prompt with three choices. istiao decides whether the play choice opens
     * MusicPlayActivity, and position is passed to setClicked; the track itself comes from the
     * item field.
     */
    private void showdialog(final boolean istiao, final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.custom_dialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_musictishi, null);
        TextView tv_play = (TextView) view.findViewById(R.id.tv_play);
        TextView tv_pause = (TextView) view.findViewById(R.id.tv_pause);
        TextView tv_nevertishi = (TextView) view.findViewById(R.id.tv_nevertishi);
        dialog.setContentView(view);
        dialog.show();
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSame = false;
                // Computed before the queue is cleared, as in onClick. Here current moves to the
                // tapped row, a start broadcast is sent only when a different track is chosen,
                // and the queue is never narrowed to a single track.
                if (Constant.musiclist.size() > 0&&Constant.musiclist.size()>MusicService.current&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()) {
                    if (Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
                        isSame = true;
                    }
                }
                MusicService.current = item.position;
                Constant.musiclist.clear();
                for (int i = 0; i < mList.size(); i++) {
                    ZDStruct.ParentCCStruct tmp = mList.get(i);
                    ZDStruct.DownloadStruct ds = new ZDStruct.DownloadStruct();
                    ds.name = tmp.title;
                    ds.flag = Constant.YINPIN;
                    ds.mLength = tmp.mLength;
                    ds.mSize = tmp.mSize + "";
                    ds.filepath = tmp.filePath;
                    ds.materialid = tmp.materialId;
                    ds.picUrl = tmp.media_pic;
                    ds.sharePlayUrl = tmp.sharePlayUrl;
                    ds.catalog = tmp.catalog;
                    ds.author_id=tmp.author_id;
                    ds.author_follow=tmp.author_follow;
                    ds.author_pic=tmp.author_pic;
                    ds.author_name=tmp.author_name;
                    ds.isFollow=tmp.isFollow;
                    ds.isLike=tmp.isLike;
                    ds.intro=tmp.intro;
                    ds.lrcpath=tmp.lrc_path;
                    ds.author_likenums = tmp.like_count;
                    Constant.musiclist.add(ds);
                }
                if (!isSame) {//如果不是同一首音乐,就重新启动service播放音乐
                    MusicService.current = item.position;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("control", 0x200);
                    intent.putExtra("position", MusicService.current);
                    mContext.sendBroadcast(intent);
                }
                if (type == 3) {
                    MusicService.search = true;
                } else {
                    MusicService.search = false;
                }
                // Only the row-tap caller passes true, so a prompt opened from the picture leaves
                // the user on the list.
                if(istiao) {
                    com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);
                }
                // setClicked is called whatever istiao is, unlike the picture path without a
                // prompt.
                activity.setClicked(adapter,mList,position);
                dialog.dismiss();
            }
        });
        // Declining only closes the dialog; from the picture path it also resets the button tag
        // set to 1 before the prompt, so the next tap starts playback again.
        tv_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!istiao) item.iv_playbtn.setTag(0);
                dialog.dismiss();
            }
        });
        // Stores show_music as 1, which makes every later mark check nonzero, so neither this
        // prompt nor the resume confirmation appears again, and then plays as the play choice
        // does.
        tv_nevertishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before playback starts.
                mContext.getSharedPreferences("pref_key_first_run_flag",
                        Context.MODE_PRIVATE).edit().putInt("show_music", 1).commit();
                boolean isSame = false;
                if (Constant.musiclist.size() > 0&&Constant.musiclist.size()>MusicService.current&&MusicService.mediaPlayer!=null&&MusicService.mediaPlayer.isPlaying()) {
                    if (Constant.musiclist.get(MusicService.current).name.equals(item.ccStruct.title)&&Utils.isEquals(Constant.musiclist.get(MusicService.current).materialid, item.ccStruct.materialId)) {
                        isSame = true;
                    }
                }
                MusicService.current = item.position;
                Constant.musiclist.clear();
                for (int i = 0; i < mList.size(); i++) {
                    ZDStruct.ParentCCStruct tmp = mList.get(i);
                    ZDStruct.DownloadStruct ds = new ZDStruct.DownloadStruct();
                    ds.name = tmp.title;
                    ds.flag = Constant.YINPIN;
                    ds.mLength = tmp.mLength;
                    ds.mSize = tmp.mSize + "";
                    ds.filepath = tmp.filePath;
                    ds.materialid = tmp.materialId;
                    ds.picUrl = tmp.media_pic;
                    ds.sharePlayUrl = tmp.sharePlayUrl;
                    ds.catalog = tmp.catalog;
                    ds.author_id=tmp.author_id;
                    ds.author_follow=tmp.author_follow;
                    ds.author_pic=tmp.author_pic;
                    ds.author_name=tmp.author_name;
                    ds.isFollow=tmp.isFollow;
                    ds.isLike=tmp.isLike;
                    ds.intro=tmp.intro;
                    ds.lrcpath=tmp.lrc_path;
                    ds.author_likenums = tmp.like_count;
                    Constant.musiclist.add(ds);
                }
                if (!isSame) {//如果不是同一首音乐,就重新启动service播放音乐
                    MusicService.current = item.position;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("control", 0x200);
                    intent.putExtra("position", MusicService.current);
                    mContext.sendBroadcast(intent);
                }
                if (type == 3) {
                    MusicService.search = true;
                } else {
                    MusicService.search = false;
                }
                // Opens the player screen whatever istiao is, unlike the play choice.
                com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);
                activity.setClicked(adapter,mList,position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation before resuming a download; tag is the tapped resume button, whose tag holds
     * the row holder.
     */
    private void showdialog2(final View tag) {
        final Dialog dialog = new Dialog(mContext, R.style.custom_dialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_down, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText("确定在非wifi状态下继续下载吗,将使用移动数据流量哦");
        final Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        final Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        dialog.setContentView(view);
        dialog.show();
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is read from the button when confirmed and stored in the shared
                // field, replacing whatever an earlier tap left there.
                item = (BibleCCListItem) tag.getTag();
                item.btn_pause.setVisibility(View.VISIBLE);
                item.btn_continue.setVisibility(View.GONE);
                callBack = new DownRequestCallBackStory();
                callBack.setUserTag(new WeakReference<Object>(item));
                // Same index fallback as the direct resume path; the transfer then starts with a
                // fresh callback.
                ZDStruct.ParentCCStruct item2 = mList.get(item.position<=mList.size()?item.position:0);
                DownLoaderManagerMy.getInstance().startdownnormal(mContext, item2, callBack);
                dialog.dismiss();
            }
        });
        // Declining leaves the row showing the resume button, since its visibility was not changed
        // before the dialog.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the rows with tracks converted from server list beans, in their order. A null list
     * leaves the list empty. It does not call notifyDataSetChanged, so the caller must do so for
     * the ListView to redraw.
     */
    public void setData(List<MaterialStruct.DataBean.ListBean> list) {
        mList.clear();
        if(list!=null){
            for (MaterialStruct.DataBean.ListBean listBean : list) {
                // Null entries are skipped, so row positions count only non-null beans.
                if(listBean!=null){
                    ZDStruct.ParentCCStruct struct=new ZDStruct.ParentCCStruct();
                    struct.materialId=listBean.getId();
                    struct.title=listBean.getName();
                    // Picture, file and lyric paths go through Utils.getNetPath before being
                    // stored.
                    struct.media_pic= Utils.getNetPath(listBean.getPic());
                    struct.sharePlayUrl=listBean.getSharePlayUrl();
                    struct.filePath=Utils.getNetPath(listBean.getFilePath());
                    struct.mSize=listBean.getSize();
                    struct.content=listBean.getContent();
                    struct.mLength=listBean.getLength();
                    struct.code=listBean.getCode();
                    struct.lrc_path=Utils.getNetPath(listBean.getLrcPath());
                    struct.tag=listBean.getTag();
                    // Catalog, material type, like flag and collection flag are fixed for every
                    // converted track rather than taken from the bean.
                    struct.catalog=Constant.DONGGANGUDONG;
                    struct.sale_price=listBean.getSalePrice();
                    struct.materialType=Constant.YINPIN;
                    struct.isLike=0;
                    struct.play_count=listBean.getPlayCount();
                    struct.like_count=listBean.getLikeCount();
                    struct.is_collection=1;
                    mList.add(struct);
                }
            }
        }
    }
}
