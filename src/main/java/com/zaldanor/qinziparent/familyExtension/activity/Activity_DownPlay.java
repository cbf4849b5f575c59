/*
 * Lists downloaded music from one catalog in a single-page ViewPager, lets the user enter an edit
 * mode to check rows and delete them, and keeps the shared playlist and music service in step with
 * those deletions. The downloadedMusic list is shared with the row adapter, so each refresh runs
 * as clear, reload from ZhuDouDB, notify, then checknull to swap between the list and the empty
 * view. A broadcast receiver lets other screens trigger these refreshes or start and stop the
 * playing animation. Deletion reads and rewrites the static Constant.musiclist and
 * MusicService.current and sends control broadcasts to the service.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.MyDownloadAdapter_music;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Activity_DownPlay extends BaseActivity implements View.OnClickListener {
    /**
     * ZhuDouDB 对象
     */
    private ZhuDouDB DB;
    /**
     * Viewpager Music音乐
     **/
    private View musicPage;
    /**
     * 布局 tab标题
     **/
    private TextView center_title_text;
    /**
     * musiclistview
     **/
    private ArrayList<ZDStruct.DownloadStruct> downloadedMusic;
    private Button btn_delete;
    /**
     * 下载 标题 编辑 按钮
     **/
    private ImageView right_text;

    /**
     * Row adapter built on the same downloadedMusic list; its checknum field is read as the count
     * of checked rows, and deletion only proceeds when it is above zero.
     */
    private MyDownloadAdapter_music musicAdapter;

    private Context mContext;

    private LinearLayout fl_empty;
    private LinearLayout ll_title;

    /** 点击的标记 **/
    public boolean isEditer;

    private MyBroadcastReceiver broadcastReceiver;
    private ImageView iv_music;
    private AnimationDrawable animationDrawable;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.more_my_download);
        mContext = this;
        View ll_title_layout = findViewById(R.id.download_title);
        center_title_text = (TextView) ll_title_layout.findViewById(R.id.center_title_text);
        center_title_text.setText("我的下载");
        iv_music = (ImageView) findViewById(R.id.iv_music);
        iv_music.setImageResource(R.drawable.music_live_green);
        // The drawable set on the line above must be an AnimationDrawable for this cast to
        // succeed. The animation is started only when playback is already running or a start
        // command arrives.
        animationDrawable = (AnimationDrawable) iv_music.getDrawable();
        iv_music.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.intent2Class(mContext, MusicPlayActivity.class);
            }
        });
        // right_text 编辑
        right_text = (ImageView) ll_title_layout.findViewById(R.id.iv_musicplay);

        right_text.setOnClickListener(this);
        findViewById(R.id.left_back_btn).setOnClickListener(this);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        fl_empty = (LinearLayout) findViewById(R.id.fl_empty);
        ll_title = (LinearLayout) findViewById(R.id.ll_vp);
        DB = ZhuDouDB.getInstance(mContext);
        mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
        // Registered here and unregistered in onDestroy. Senders use action "com.zaldanor.qinziparent"
        // and put the real command in the "action" extra.
        broadcastReceiver= new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldanor.qinziparent");
        // Only broadcasts from senders that hold Utils.BROADCAST_PERMISSION are delivered. Because
        // no handler is given, they arrive on the main thread.
        mContext.registerReceiver(broadcastReceiver,intentFilter, Utils.BROADCAST_PERMISSION, null);

        // Starts the icon animation at creation if the service is already playing; otherwise the
        // icon stays as the layout left it until a start command arrives.
        if (MusicService.mediaPlayer != null){
            if (MusicService.mediaPlayer.isPlaying()){
                animationDrawable.start();
                iv_music.setVisibility(View.VISIBLE);
            }
        }
        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The command travels in the "action" extra rather than the intent action, which is
            // the same for every sender.
            String action = intent.getStringExtra("action");
            // Full refresh: the list is refilled before the adapter is notified so the rows match
            // the database, and the empty view is checked last against the new size.
            if ("updateview".equals(action)) {
                cleardata();
                getlist();
                notifydata();
                checknull();
            } else if ("checknull".equals(action)) {
                checknull();
            } else if ("playmusicupudate".equals(action)) {
                notifydata();
            } else if (action.equals(Constant.start_animation)) {
                animationDrawable.start();
                iv_music.setVisibility(View.VISIBLE);
            } else if (action.equals(Constant.stop_animation)) {
                if (animationDrawable==null) {
                    return;
                }
                animationDrawable.stop();
                iv_music.setVisibility(View.GONE);
            }
        }
    }

    /**
     * viewpager对象
     */
    private ViewPager mViewPager;
    private List<View> listViews;// Tab页面列表
    private MyPagerAdapter adapter;// 适配器

    /**
     * The music page is inflated once here, and checknull reuses this same View in each new pager
     * adapter it builds.
     */
    public void initViewPager() {
        LayoutInflater li = LayoutInflater.from(mContext);
        musicPage = li.inflate(R.layout.activitydownplay_music, null);
        initList();
    }

    /**
     * initlist must run before getlist and the adapter. The adapter holds this same list, so
     * clearing and refilling downloadedMusic followed by notifydata updates the rows.
     */
    private void initList() {
        ListView listView;
        listView = (ListView) musicPage.findViewById(R.id.my_gridview);
        initlist();
        getlist();
        musicAdapter = new MyDownloadAdapter_music(mContext, downloadedMusic);
        listView.setAdapter(musicAdapter);
        checknull();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_btn:
                finish();
                break;

            case R.id.iv_musicplay:
                // Leaving edit mode: if any rows were checked, the list is reloaded from the
                // database, replacing the in-memory rows with fresh ones.
                if (isEditer) {//点击编辑
                    isEditer = false;
                    btn_delete.setVisibility(View.GONE);
                    right_text.setImageResource(R.drawable.down_edited);
                    if (musicAdapter.checknum > 0) {
                        cleardata();
                        getlist();
                        notifydata();
                    }
                } else {
                    // Entering edit mode resets the checked count to zero.
                    isEditer = true;
                    btn_delete.setVisibility(View.VISIBLE);
                    right_text.setImageResource(R.drawable.down_edit);
                    if (musicAdapter.checknum > 0) {
                        musicAdapter.checknum = 0;
                    }
                }
                // The adapter is told the new mode in both branches.
                musicAdapter.isediter(isEditer);
                break;
            case R.id.btn_delete:

                // The confirm dialog opens only when at least one row is counted as checked;
                // otherwise a toast asks the user to pick something.
                if (musicAdapter.checknum > 0) {
                    // 提示 dialog
                    showdeleteDialog();
                } else {
                    Utils.ShowToast(mContext, "请选择删除项！");
                }

                break;
            default:
                break;
        }
    }

    public void showdeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext);
        builder.setMessage("将要删除多项已经下载的资源");
        builder.setTitle("提示");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the checked files and records first, then rebuilds the list, leaves edit
                // mode and updates the empty view. This order lets checknull see the size after
                // deletion.
                deleteallMusic(downloadedMusic);
                cleardata();
                getlist();
                notifydata();
                isEditer = false;
                btn_delete.setVisibility(View.GONE);
                right_text.setImageResource(R.drawable.down_edited);
                checknull();
                isEditer();

                // Tells other receivers on the shared action to refresh. This activity's own
                // receiver gets the broadcast too.
                Intent intent = new Intent();
                intent.setAction("com.zaldanor.qinziparent");
                intent.putExtra("action", "updateindexview");
                mContext.sendBroadcast(intent);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes the file and database record of each checked row, then repairs the shared playlist
     * if the playing catalog was touched.
     */
    private void deleteallMusic(ArrayList<ZDStruct.DownloadStruct> downloadedMusic) {

        // An empty list changes nothing and sends no broadcast.
        if (downloadedMusic.size() <= 0) {
            return;
        }

        boolean isCurrent = false;

        // The playing track's id and catalog are captured before any removal. An out-of-range
        // MusicService.current falls back to index 0: with current at 7 and a playlist of 5, item
        // 0 is read. The defaults "0" and 0 stay when the playlist is empty.
        String current_materialid = "0";
        int current_catalog = 0;
        if (Constant.musiclist.size() > 0) {
            int currentIndex = MusicService.current >= Constant.musiclist.size() ? 0 : MusicService.current;
            current_materialid = Constant.musiclist.get(currentIndex).materialid;
            current_catalog = Constant.musiclist.get(currentIndex).catalog;
        }

        // Computed once before the loop, because removals below shrink both lists.
        boolean samePlaylist = Constant.musiclist.size() == downloadedMusic.size();

        // Walking from the end lets remove(index) run without shifting rows that have not been
        // visited yet.
        for (int mRequest = downloadedMusic.size() - 1; mRequest >= 0; mRequest--) {
            ZDStruct.DownloadStruct struct = downloadedMusic.get(mRequest);
            if (struct.ischeck) {

                // The extension is picked from the stored path: a path containing "wav" deletes
                // the .wav file, and any other path deletes the .mp3. The file path is built from
                // the external storage root, the music folder and the material id.
                String endString = ".mp3";
                if (struct.filepath.contains("wav")) {
                    endString = ".wav";
                }
                com.zaldanor.qinziparent.familyExtension.utils.Utils.deleteFileFromSDcard(Environment.getExternalStorageDirectory() +
                        Constant.ZHUDOU_MUSIC + struct.materialid + endString);

                DB.clearDownload(mContext, struct.materialid);
                downloadedMusic.remove(mRequest);

                Utils.LogLock("test", Constant.musiclist.size() + "Constant.musiclist.size()");
                Utils.LogLock("test", downloadedMusic.size() + "mList.size()");

                // Playback is adjusted only while playing and when the playlist was as long as
                // this list before any removal. For example, a playlist of 5 with 5 items listed.
                if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()
                        && samePlaylist) {

                    int playingIndex = MusicService.current >= Constant.musiclist.size() ? 0 : MusicService.current;
                    // A deleted row from the same catalog as the playing track marks the playlist
                    // for a reload after the loop.
                    if (struct.catalog == Constant.musiclist.get(playingIndex).catalog) {
                        isCurrent = true;
                    }

                    // If the deleted row is the playing track, it is removed from the playlist and
                    // the index resets to 0. The service then gets control 512 with position 0
                    // while tracks remain, or control 293 once the playlist is empty. Later
                    // iterations compute playingIndex from 0.
                    if (com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(current_materialid, struct.materialid)) {
                        Constant.musiclist.remove(playingIndex);
                        MusicService.current = 0;
                        if (Constant.musiclist.size() > 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                            intent.putExtra("control", 512);
                            intent.putExtra("position", MusicService.current);
                            mContext.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                            intent.putExtra("control", 293);
                            mContext.sendBroadcast(intent);
                        }
                    }

                }
            }
        }

        // Without a deletion from the playing catalog, the playlist stays as the loop left it.
        if (!isCurrent) {
            return;
        }

        // 重新载入当前分类的播放列表并定位到正在播放的曲目
        Constant.musiclist.clear();
        // Reloads the playlist for the captured catalog and moves MusicService.current to the
        // captured track's new position. If that track is absent from a non-empty reload, current
        // keeps its value.
        Constant.musiclist.addAll(DB.GetDownloadStructType(mContext, current_catalog));
        if (Constant.musiclist.size() > 0) {
            for (int kRequest = 0; kRequest < Constant.musiclist.size(); kRequest++) {
                if (com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(Constant.musiclist.get(kRequest).materialid, current_materialid)) {
                    MusicService.current = kRequest;
                    return;
                }
            }
        } else if (downloadedMusic.size() > 0) {
            // When the catalog has no downloads left, the remaining listed rows become the
            // playlist and play from index 0.
            Constant.musiclist.addAll(downloadedMusic);
            MusicService.current = 0;
            Intent intent = new Intent();
            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
            intent.putExtra("control", 512);
            intent.putExtra("position", MusicService.current);
            mContext.sendBroadcast(intent);
            return;
        } else {
            // When no rows remain either, control 293 is sent with no position.
            Intent intent = new Intent();
            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
            intent.putExtra("control", 293);
            mContext.sendBroadcast(intent);
            return;
        }
    }


    /**
     * Toggles the empty view. When the list is non-empty, a new pager adapter holding the single
     * page musicPage is built on every call.
     */
    public void checknull() {
        if (downloadedMusic.size() <= 0) {
            fl_empty.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            ll_title.setVisibility(View.GONE);
            right_text.setVisibility(View.GONE);
        } else {
            fl_empty.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            ll_title.setVisibility(View.VISIBLE);
            right_text.setVisibility(View.VISIBLE);
            // A fresh single-page list and adapter are built on each call, so repeated calls
            // replace the page instead of adding pages.
            listViews = new ArrayList<View>();
            listViews.add(musicPage);
            initView();
        }
    }

    private void initView() {
        adapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(4);
    }

    /** 编辑接口 **/
    private void isEditer() {
        musicAdapter.isediter(isEditer);
    }


    /** 设置音乐播放的List数据 **/
    private void getlist() {
        // Appends rather than replaces, so callers clear the list first or rows are duplicated.
        // Only the Constant.DONGGANGUDONG catalog is loaded.
        downloadedMusic.addAll(DB.GetDownloadStructType(mContext, Constant.DONGGANGUDONG));
    }

    /** 初始化相关List **/
    private void initlist() {
        downloadedMusic = new ArrayList<ZDStruct.DownloadStruct>();
    }

    /** MusicListView 适配器更新 **/
    private void notifydata() {
        musicAdapter.notifyDataSetChanged();
    }

    /** MusicListView 数据清空 **/
    private void cleardata() {
        downloadedMusic.clear();
    }

    /**
     * Pager adapter whose pages are the given views themselves. instantiateItem returns the View
     * as the page key, so isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }


}
