/*
 * Shows a full-screen player for the current track in the shared Constant.musiclist. It never
 * touches playback directly: it broadcasts control codes, the list position and the play mode to
 * MusicService, and it reads the service's static mediaPlayer and flags. Progress, track changes,
 * pauses and finished downloads come back through MusicBoxReceiver, which redraws the same views
 * the buttons redraw. Like state and lyric downloads come back through the Handler, keyed by
 * message code. The fields position and audio are shared by every path and must stay in step,
 * because most UI code reads Constant.musiclist.get(position). Views are bound in initview, whose
 * call order matters, and play() in onResume then matches the screen to the service.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.adapter.LocalMusicAdapter;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ParseAuthorcenterlist;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.views.CircleImageView;
import com.zaldanor.qinziparent.familyExtension.views.DownRequestCallBackStory;
import com.zaldanor.qinziparent.familyExtension.views.lrcview.LrcView;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.IsLikedStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ViewPager holds two pages, the rotating cover from music_anim and the lyric view from lrc.
 * The playlist is a separate PopupWindow, built once in initlocalmusic and toggled by btn_list.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener {

    private TextView total_tv, beging_tv, author, tv_shang1, tv_shang2, tv_shang3, tv_shang4, tv_shang5;
    private ImageView img2, img3, img4, iv_down, iv_dingyue, iv_laud;
    private ZhuDouDB DB;
    private Context mContext;
    private MusicBoxReceiver mReceiver;
    private SeekBar skbProgress;
    private TextView tv_huanchong;
    private Animation operatingAnim;
    private CircleImageView iv_anima, iv_author;
    /**
     * isPlaying is this screen's own view of whether playback runs, and it drives the play/pause
     * icon. iscaching is set when pause is pressed while the player is not playing yet; while it
     * is set, a resume shows the playing look without sending 291.
     */
    boolean isPlaying = false, iscaching;
    /**
     * position indexes Constant.musiclist and is rewritten by the buttons, the playlist, the
     * handler and service broadcasts. duration holds the total length from the last progress
     * broadcast, and the seek bar reuses it when the thumb is released.
     */
    private int position = 0, duration;
    /**
     * audio is the list entry at position itself, as returned by List.get, so changes made to it,
     * such as the like count, are also seen through Constant.musiclist.
     */
    private ZDStruct.DownloadStruct audio;
    private ZDStruct.Auhor author_bo;
    private LinearLayout ll_shang;
    private RelativeLayout rl_author, rl_bg;
    private TextView tv_authorname, tv_noshang, tv_intro, tv_shanglist, tv_shang, tv_shangnum, tv_title;

    private CircleImageView iv_shang1, iv_shang2, iv_shang3, iv_shang4, iv_shang5;
    private List<TextView> list_tv = null;
    private List<CircleImageView> list_iv = null;

    /**
     * The load-more listener reads parse1; while it is null, a load-more request changes nothing
     * in the list footer.
     */
    ParseAuthorcenterlist parse1;
    private com.zaldanor.qinziparent.familyExtension.adapter.LocalMusicAdapter localMusicAdapter;

    private XListView musicListview;
    private PopupWindow pw;

    private ImageView iv_mode;
    /**
     * Play mode is cycled 1, 2, 3 by iv_mode and persisted under the preference key held in
     * playmode. Mode 2 shows the single icon, mode 3 the random icon, and mode 1 keeps the
     * layout's default image.
     */
    private int MUDICE_MODE = 1;
    private String playmode = "mode";
    private SharedPreferences mPrefs;
    private ImageView iv_first, iv_second;

    private List<View> viewlist;
    private ViewPager viewpage;
    private LrcView lyricView;

    private LayoutParams lytp;

    /**
     * Background images for rl_bg. Catalog 1 selects index 1 and every other catalog selects index
     * 2.
     */
    private int[] mussibg = new int[]{
            R.drawable.music_bg1,
            R.drawable.music_bg2,
            R.drawable.music_bg3
    };

    /**
     * Receives messages from the requests that are handed this handler (like, liked-state check,
     * lyric download). msg.what selects the case and msg.obj carries the payload, when there is
     * one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Code 400 brings a list index in obj. Rerunning searchLRc for that entry loads
                // its lyric file if it now exists on disk, and it refreshes the download icon.
                case 400:
                    position = (int) msg.obj;
                    audio = Constant.musiclist.get(position);
                    searchLRc(audio);
                    break;
                case 200://是否点赞
                    // Code 200 expects an IsLikedStruct. A null struct or null data leaves the
                    // icon untouched, and the not-liked branch resets only the icon, not the
                    // colour of the count.
                    IsLikedStruct m = (IsLikedStruct) msg.obj;
                    if (m != null && m.getData() != null) {
                        if (m.getData().isLiked()) {
                            iv_laud.setImageResource(R.drawable.lauded);
                            tv_shangnum.setTextColor(mContext.getResources().getColor(R.color.yyelow));
                        } else {
                            iv_laud.setImageResource(R.drawable.laud);
                        }
                    }
                    break;
                case 1100:
                    // Code 1100 first raises the count in memory on audio, for example from 7 to
                    // 8, then addlaud raises each stored copy by one as well, so memory and the
                    // database stay level.
                    audio.author_likenums += 1;
                    tv_shangnum.setText(audio.author_likenums + "");
                    tv_shangnum.setTextColor(mContext.getResources().getColor(R.color.yyelow));
                    iv_laud.setImageResource(R.drawable.lauded);
                    Utils.ShowToast(mContext, "点赞成功");
                    addlaud();
                    updatemusicfrgment();
                    // Marks the list entry liked. The broadcast below goes out on the shared
                    // com.zaldanor.qinziparent action with the jihuomajihuoupdaate action and
                    // from=music, in addition to the updatedata broadcast already sent by
                    // updatemusicfrgment.
                    Constant.musiclist.get(position).isLike = 1;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent");
                    intent.putExtra("action", "jihuomajihuoupdaate");
                    intent.putExtra("from", "music");
                    mContext.sendBroadcast(intent);
                    break;
                case 1200:
                    // Code 1200 shows the liked look without changing the count. Code 1300 below
                    // only shows a toast.
                    iv_laud.setImageResource(R.drawable.lauded);
                    tv_shangnum.setTextColor(mContext.getResources().getColor(R.color.yyelow));
                    Utils.ShowToast(mContext, "您已经赞过了！");
                    break;
                case 1300:
                    Utils.ShowToast(mContext, "点赞失败");
                    break;
            }
        }
    };

    /**
     * Order matters here. initview binds every view and creates operatingAnim (through initLRc and
     * pananimai) before img4 and iv_anima are used below. The receiver is registered only after
     * the views it writes to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        DB = new ZhuDouDB(mContext);
        setContentView(R.layout.musicplayactivity);
        initview();
        initbroadcast();
        // The screen opens assuming playback is running. onResume only ever switches to the
        // playing look; it never switches back.
        isPlaying = true;
        img4.setImageResource(R.drawable.pause_button);
        iv_anima.startAnimation(operatingAnim);

        // Expects the service's static mediaPlayer to exist before this screen opens. The buffered
        // percentage is written straight into the secondary progress, so here the seek bar is read
        // on a 0 to 100 scale.
        MusicService.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer arg0, int percent) {
                skbProgress.setSecondaryProgress(percent);

                // While the played position is ahead of the buffered percentage, the buffering
                // label shows. For example, progress 60 with 45% buffered shows it, and progress
                // 60 with 70% buffered hides it.
                if (skbProgress.getProgress() > percent) {
                    tv_huanchong.setVisibility(View.VISIBLE);
                } else {
                    iscaching = false;
                    tv_huanchong.setVisibility(View.GONE);
                    // Once buffering catches up, a pause that was pressed while the player was not
                    // yet playing is carried out now. In that state the screen says paused, the
                    // player is playing and the service flag says not playing, so 293 is sent to
                    // the service.
                    if (MusicService.mediaPlayer != null && !isPlaying && MusicService.mediaPlayer.isPlaying() && !MusicService.isplay) {
                        sendBroadcastToService(293);
                    }
                }
            }
        });
    }

    /**
     * Matches the screen to the service's current index each time the activity resumes. An index
     * past the end of the list falls back to 0; for example, current 5 in a list of 5 shows entry
     * 0.
     */
    private void play() {
        position = MusicService.current;
        if (position >= Constant.musiclist.size()) {
            position = 0;
        }
        audio = Constant.musiclist.get(position);
        ImageLoader.getInstance().displayImage(audio.picUrl, iv_anima, Utils.displayImageOptions(0), null);
        // Catalog 1 gets background 1. Every other catalog, GUSHISHITING included, gets background
        // 2.
        if (Constant.musiclist.get(position).catalog == 1) {
            rl_bg.setBackgroundResource(mussibg[1]);
        } else if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING) {
            rl_bg.setBackgroundResource(mussibg[2]);
        } else {
            rl_bg.setBackgroundResource(mussibg[2]);
        }
        // A nonzero author_id shows the author and ll_shang panels and shrinks the pager to a
        // third plus a twelfth of the screen height; on a 1920 px screen that is 640 + 160 = 800.
        // Without an author the pager takes a half plus a tenth, 960 + 192 = 1152. Integer
        // division drops any remainders.
        if (audio.author_id != 0) {
            ll_shang.setVisibility(View.VISIBLE);
            rl_author.setVisibility(View.VISIBLE);
            tv_authorname.setText(audio.author_name);
            ImageLoader.getInstance().displayImage(audio.author_pic, iv_author, Utils.displayImageOptions(0), null);
            tv_intro.setText(Utils.isempty(audio.intro) ? "暂无简介" : audio.intro);
            if (audio.isFollow == 1) {
                iv_dingyue.setImageResource(R.drawable.cancleding);
            } else {
                iv_dingyue.setImageResource(R.drawable.music_ding);
            }
            lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 3 + Utils.getScreenHeight(mContext) / 12);
            viewpage.setLayoutParams(lytp);
            // While the service's search flag is set, pull-to-load-more in the playlist is
            // switched off.
            if (MusicService.search) {
                musicListview.setPullLoadEnable(false, true);
            }
        } else {
            ll_shang.setVisibility(View.GONE);
            rl_author.setVisibility(View.GONE);
            lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 2 + Utils.getScreenHeight(mContext) / 10);
            viewpage.setLayoutParams(lytp);
        }
        // The like state is requested again for every track shown, and the icon is only set when
        // handler code 200 arrives.
        loadIsLiked(audio.materialid);
        // A count of zero or less leaves the label empty instead of showing 0.
        if (audio.author_likenums > 0) {
            tv_shangnum.setText(audio.author_likenums + "");
        } else {
            tv_shangnum.setText("");
        }
        // The adapter is null only before initlocalmusic has run. onResume, which calls play(),
        // always comes after onCreate has built it.
        if (localMusicAdapter != null) {
            localMusicAdapter.notifyData(audio.name);
        }
        author.setText(audio.name);
        // searchLRc needs the field audio set first, because it looks up the download record of
        // the field rather than of its argument.
        searchLRc(audio);
    }

    /**
     * Binding order matters. initshang must fill ll_shang, rl_author, list_tv and the other author
     * views, and viewpage must be found, before initLRc calls pananimai, which writes to all of
     * them. initlocalmusic comes later so that the adapter exists before any searchLRc call.
     */
    private void initview() {
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_laud = (ImageView) findViewById(R.id.iv_laud);

        ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_author = (CircleImageView) findViewById(R.id.iv_author);
        iv_author.setOnClickListener(this);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        beging_tv = (TextView) findViewById(R.id.beging_tv);
        total_tv = (TextView) findViewById(R.id.total_tv);
        tv_huanchong = (TextView) findViewById(R.id.tv_huanchong);
        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        skbProgress.setOnSeekBarChangeListener(sChangeListener);

        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        iv_mode.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        author = (TextView) findViewById(R.id.tv_name);
        initshang();
        viewpage = (ViewPager) findViewById(R.id.viewpage);

        viewlist = new ArrayList<View>();
        initLRc();

        // The pager shows viewlist in the order initLRc filled it: cover page first, lyric page
        // second.
        MyPagerAdapter adapter = new MyPagerAdapter(viewlist);
        viewpage.setAdapter(adapter);
        viewpage.setOnPageChangeListener(new MyviewpageListerner());
        iv_first = (ImageView) findViewById(R.id.iv_first);
        iv_second = (ImageView) findViewById(R.id.iv_second);

        findViewById(R.id.btn_back).setOnClickListener(this);
        initlocalmusic();

        // The play mode shares this preference file with the mobile prompt flag show_music. It is
        // read with the field's current value, 1, as the default.
        mPrefs = getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE);

        MUDICE_MODE = mPrefs.getInt(playmode, MUDICE_MODE);
        if (MUDICE_MODE == 2) {
            iv_mode.setImageResource(R.drawable.single);
        } else if (MUDICE_MODE == 3) {
            iv_mode.setImageResource(R.drawable.random);
        }
        // Shares the entry at position: its name, a fixed promotional line, a link that
        // getLinkPath builds from sharePlayUrl, the cover URL and the file path.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String con = "海量育儿资源，快来下载！";
                String targetUrl = com.zaldanor.qinziparent.familyExtension.utils.Utils.getLinkPath(Constant.musiclist.get(position).sharePlayUrl);

                Utils.shareMusic(MusicPlayActivity.this, Constant.musiclist.get(position).name, con, targetUrl, Constant.musiclist.get(position).picUrl, Constant.musiclist.get(position).filepath);
            }
        });
        // A like needs checkNetwork() to pass. A progress dialog is shown, the handler is given to
        // lauderge, and the handler's codes 1100, 1200 and 1300 cover the like outcomes.
        iv_laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkNetwork()) {
                    showNetDialog();
                    RequestService.lauderge(MusicPlayActivity.this, MusicPlayActivity.this, handler, Constant.musiclist.get(position).materialid +
                            "", iv_laud);
                }
            }
        });
        // play() has not run yet, so position is still 0 here and this check reads the first list
        // entry. For the GUSHISHITING and KAIXINXUECHANG catalogs, the share, like and download
        // buttons are hidden and the count is blanked.
        if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING || Constant.musiclist.get(position).catalog == Constant.KAIXINXUECHANG) {
            iv_share.setVisibility(View.GONE);
            iv_laud.setVisibility(View.GONE);
            iv_down.setVisibility(View.GONE);
            tv_shangnum.setText("");
        }
    }

    /**
     * Broadcasts the updatedata action on the shared com.zaldanor.qinziparent action, so receivers
     * of that action can reload their data.
     */
    private void updatemusicfrgment() {
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent");
        intent.putExtra("action", "updatedata");
        sendBroadcast(intent);
    }

    /**
     * Mirrors a successful like into local storage. Each of the two tables that already holds a
     * row for the current material gets isLike set to 1 and its count raised by one. A material
     * found in neither table changes nothing on disk.
     */
    private void addlaud() {
        if (DB.DownloadColumnsExist(mContext, Constant.musiclist.get(position).materialid)) {
            // This local audio shadows the field and is a separate record read from the download
            // table, so editing it does not touch the list entry.
            ZDStruct.DownloadStruct audio = DB.GetDownloadStruct(mContext, Constant.musiclist.get(position).materialid);
            audio.isLike = 1;
            audio.author_likenums += 1;
            DB.UpdateDownloadColumnsListInfoData(audio, mContext);
        }
        if (DB.ParentColumnsExist(mContext, Constant.musiclist.get(position).materialid)) {
            ZDStruct.ParentCCStruct audio = DB.GetParent(mContext, Constant.musiclist.get(position).materialid);
            audio.isLike = 1;
            audio.like_count += 1;
            DB.UpdateParentColumnsListInfoData(mContext, audio);
        }
    }

    /**
     * Builds the playlist popup once per activity. The count in the title is taken at this point
     * and is not refreshed when the list changes later.
     */
    private void initlocalmusic() {
        findViewById(R.id.btn_list).setOnClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.musiclist, null, true);
        // After setHeight the popup is full width and full height, and it is focusable. Tapping
        // anywhere on the inflated root view dismisses it.
        pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(view);
        pw.setOutsideTouchable(false);
        pw.setWidth(LayoutParams.MATCH_PARENT);
        pw.setHeight(LayoutParams.MATCH_PARENT);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setAnimationStyle(R.style.PopupAnimation);
        pw.update();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("播放列表(" + Constant.musiclist.size() + ")");
        musicListview = (XListView) view.findViewById(R.id.lv_music);
        musicListview.setPullRefreshEnable(false);

        // The load-more listener is installed before the adapter is attached. onResume may install
        // it again later.
        loadmore();

        // Unlike play(), this line does not clamp MusicService.current, so the service's index
        // must be valid in the list when the activity is created.
        localMusicAdapter = new LocalMusicAdapter(this, Constant.musiclist, Constant.musiclist.get(MusicService.current).name);
        musicListview.setAdapter(localMusicAdapter);
        musicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // List positions run one ahead of musiclist indexes, so position 1 is entry 0, and
                // anything below 1 is clamped to entry 0. itemclick applies the same shift to arg2
                // itself.
                int index = arg2 - 1;
                if (index < 0) {
                    index = 0;
                }
                // The download record, null if the track was never stored, decides the branch.
                // Under network type 200 a missing record shows the no-network toast. Under 202, a
                // track not in state 2 asks first through showdialog unless show_music has been
                // set to 1. Any other type plays at once.
                ZDStruct.DownloadStruct audio = DB.GetDownloadStruct(mContext, Constant.musiclist.get(index).materialid);
                SharedPreferences mPrefs = mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE);
                int mobilePromptOff = mPrefs.getInt("show_music", 0);
                int networkType = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(mContext);
                if (networkType == 200) {
                    if (audio == null) {
                        Utils.ShowToast(mContext, "没有可用网络！");
                    } else {
                        itemclick(arg2);
                    }
                } else if (networkType == 202) {
                    if (audio == null || (audio != null && audio.downloadstate != 2)) {
                        if (mobilePromptOff == 0) {
                            showdialog(arg2);
                        } else {
                            itemclick(arg2);
                        }
                    } else {
                        itemclick(arg2);
                    }
                } else {
                    itemclick(arg2);
                }
            }
        });
    }

    /**
     * Installs the playlist's load-more listener. The refresh and refresh-time callbacks do
     * nothing.
     */
    private void loadmore() {
        musicListview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                boolean isopen = Utils.isNetworkAvailable(mContext);
                if (isopen) {
                    // Copies the current entry's author fields into author_bo each time more items
                    // are requested.
                    author_bo = new ZDStruct.Auhor();
                    author_bo.user_id = Constant.musiclist.get(position).author_id;
                    author_bo.photo = Constant.musiclist.get(position).author_pic;
                    author_bo.follow_count = Constant.musiclist.get(position).author_follow;
                    author_bo.nick_name = Constant.musiclist.get(position).author_name;
                    author_bo.isFollow = Constant.musiclist.get(position).isFollow;
                    author_bo.isLike = Constant.musiclist.get(position).isLike;
                    author_bo.story_id = Constant.musiclist.get(position).materialid;
                    // When parse1 is set, load-more is turned off if a positive page number has
                    // reached the last page, or if the page number is zero or less. When parse1 is
                    // null, nothing further happens here.
                    if (parse1 == null) {

                    } else {
                        if (parse1.pageNumber > 0) {
                            if (parse1.lastPage) {
                                musicListview.setPullLoadEnable(false, true);
                            }
                        } else {
                            musicListview.setPullLoadEnable(false, true);
                        }
                    }
                } else {
                    // Without network, the footer is stopped so the list leaves its loading state.
                    Utils.ShowToast(mContext, "无可用网络");
                    musicListview.stopLoadMore();
                }

            }

            @Override
            public void onPullRefreshTime() {

            }

        });
    }

    /**
     * Builds the two pager pages. The lyric view's play-click callback returns true and does
     * nothing else.
     */
    private void initLRc() {
        View lrcview = LayoutInflater.from(this).inflate(R.layout.lrc, null);
        lyricView = (LrcView) lrcview.findViewById(R.id.lrc);
        lyricView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {

                return true;
            }
        });

        View anim = LayoutInflater.from(this).inflate(R.layout.music_anim, null);
        // pananimai must run before the page is added, because it binds iv_anima and creates
        // operatingAnim, which onCreate starts right after initview.
        pananimai(anim);
        viewlist.add(anim);
        viewlist.add(lrcview);
    }

    /**
     * The local lyric file lives at external storage plus ZHUDOU_MUSIC plus materialid plus .lrc.
     * If the track has a remote lrcpath containing .lrc and that file is missing, storage
     * permission is requested, and on grant the lyric is downloaded with the current position and
     * this handler. In every other case the local file is loaded straight away.
     */
    private void searchLRc(final ZDStruct.DownloadStruct downloads) {
        String path = Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC + downloads.materialid + ".lrc";
        if (!Utils.isempty(downloads.lrcpath) && downloads.lrcpath.contains(".lrc") && !com.zaldanor.qinziparent.familyExtension.utils.Utils.getFilesExist(path)) {
            try {
                PermitionDialogUtil.initPermitionSave(this, new PermitionDialogUtil.onPermitionDialogPictureListener() {
                    @Override
                    public void onPermissionPictureGranted() {
                        ZDStruct.ParentCCStruct vchValuesInfo = new ZDStruct.ParentCCStruct();
                        vchValuesInfo.materialId = downloads.materialid;
                        vchValuesInfo.lrc_path = downloads.lrcpath;
                        RequestService.downloadLRC(mContext, vchValuesInfo, handler, position);
                    }
                }, "用来缓存文件使用");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Removing the last four characters strips the .lrc that path ends with, so appending
            // .lrc again yields the same file path.
            String lrc = (path.substring(0, path.length() - 4)).trim();
            lyricView.loadLrc(new File(lrc.trim() + ".lrc".trim()));
        }

        // The download icon follows the record of the field audio, not of the parameter, so
        // callers set the field to the same track first. State 2 shows the downloaded icon; any
        // other state, or no record, shows the plain one.
        ZDStruct.DownloadStruct audio = DB.GetDownloadStruct(mContext, this.audio.materialid);
        if (audio != null) {
            if (audio.downloadstate == 2) {// 已经下载了
                iv_down.setImageResource(R.drawable.downedw);
            } else {
                iv_down.setImageResource(R.drawable.downwhite);
            }
        } else {
            iv_down.setImageResource(R.drawable.downwhite);
        }
        // localMusicAdapter is used here without a null check, so searchLRc may only run after
        // initlocalmusic.
        localMusicAdapter.notifyData(downloads.name);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Receives MAINACTIVITY_ACTION only from senders that hold Utils.BROADCAST_PERMISSION.
     * onDestroy unregisters the receiver.
     */
    private void initbroadcast() {
        mReceiver = new MusicBoxReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldanor.qinziparent.MAINACTIVITY_ACTION");
        registerReceiver(mReceiver, filter, Utils.BROADCAST_PERMISSION, null);
    }

    /**
     * Sets up the rotating cover with a linear interpolator, which gives a constant spin speed. It
     * also fills the author area and background for the entry at position. With an empty list,
     * only the animation is prepared.
     */
    private void pananimai(View anim) {
        iv_anima = (CircleImageView) anim.findViewById(R.id.iv_guangpan);
        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
        if (Constant.musiclist.size() > 0) {
            if (position >= Constant.musiclist.size()) {
                position = 0;
            }
            audio = Constant.musiclist.get(position);
            if (audio.author_id != 0) {
                ll_shang.setVisibility(View.VISIBLE);
                rl_author.setVisibility(View.VISIBLE);
                tv_authorname.setText(audio.author_name);
                ImageLoader.getInstance().displayImage(audio.author_pic, iv_author, Utils.displayImageOptions(0), null);
                // The five tv_shang labels are hidden whenever an author is shown. The same loop
                // appears in every redraw path.
                for (int i = 0; i < list_tv.size(); i++) {
                    list_tv.get(i).setVisibility(View.GONE);
                }
                tv_intro.setText(Utils.isempty(audio.intro) ? "暂无简介" : audio.intro);
                if (audio.isFollow == 1) {
                    iv_dingyue.setImageResource(R.drawable.cancleding);
                } else {
                    iv_dingyue.setImageResource(R.drawable.music_ding);
                }
                lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 3 + Utils.getScreenHeight(mContext) / 12);
                viewpage.setLayoutParams(lytp);
            } else {
                ll_shang.setVisibility(View.GONE);
                rl_author.setVisibility(View.GONE);
                lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 2 + Utils.getScreenHeight(mContext) / 10);
                viewpage.setLayoutParams(lytp);
            }
            ImageLoader.getInstance().displayImage(audio.picUrl, iv_anima, Utils.displayImageOptions(0), null);
            if (Constant.musiclist.get(position).catalog == 1) {
                rl_bg.setBackgroundResource(mussibg[1]);
            } else if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING) {
                rl_bg.setBackgroundResource(mussibg[2]);
            } else {
                rl_bg.setBackgroundResource(mussibg[2]);
            }

            loadIsLiked(audio.materialid);
            if (audio.author_likenums > 0) {
                tv_shangnum.setText(audio.author_likenums + "");
            } else {
                tv_shangnum.setText("");
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_down: {
                // On the download button, state 2 only refreshes the downloaded icon and state 1
                // reports that the track is already queued. Otherwise the current track is copied
                // field by field into a ParentCCStruct and passed to showAddPopMusic with a fresh
                // DownRequestCallBackStory. The receiver's downed branch later sets the icon when
                // a matching materialid arrives.
                ZDStruct.DownloadStruct audio = DB.GetDownloadStruct(mContext, this.audio.materialid);
                if (audio != null && audio.downloadstate == 2) {
                    iv_down.setImageResource(R.drawable.downedw);
                    return;
                }
                if (audio != null && audio.downloadstate == 1) {
                    Utils.ShowToast(mContext, "已经添加到下载队列当中");
                    return;
                }
                if (audio != null) {
                    if (audio.downloadstate == 2) {
                        return;
                    }
                }
                ZDStruct.ParentCCStruct audi = new ZDStruct.ParentCCStruct();
                audi.mLength = this.audio.mLength;
                audi.mSize = this.audio.mSize + "";
                audi.filePath = this.audio.filepath;
                audi.materialId = this.audio.materialid;
                audi.media_pic = this.audio.picUrl;
                audi.catalog = this.audio.catalog;
                audi.author_id = this.audio.author_id;
                audi.author_follow = this.audio.author_follow;
                audi.author_pic = this.audio.author_pic;
                audi.author_name = this.audio.author_name;
                audi.isFollow = this.audio.isFollow;
                audi.isLike = this.audio.isLike;
                audi.intro = this.audio.intro;
                audi.lrc_path = this.audio.lrcpath;
                // Some fields change names in the copy: author_likenums becomes like_count, name
                // becomes title, flag becomes materialType and picUrl becomes media_pic.
                audi.like_count = this.audio.author_likenums;
                audi.title = this.audio.name;
                audi.materialType = this.audio.flag;
                Utils.ShowToast(mContext, "开始下载");
                DownRequestCallBackStory download = new DownRequestCallBackStory();
                com.zaldanor.qinziparent.familyExtension.utils.Utils.showAddPopMusic(mContext, audi, download, null);
                break;
            }
            case R.id.tv_shanglist:
                break;
            case R.id.iv_mode:
                // Cycles the mode 1 to 2 to 3 and back to 1. For example, from random (3) the next
                // tap gives sequential (1) and the repeat icon.
                if (MUDICE_MODE == 1) {
                    MUDICE_MODE = 2;
                    iv_mode.setImageResource(R.drawable.single);
                    Utils.ShowToast(this, "播放模式切换为单曲循环");
                } else if (MUDICE_MODE == 2) {
                    MUDICE_MODE = 3;
                    iv_mode.setImageResource(R.drawable.random);
                    Utils.ShowToast(this, "播放模式切换为随机播放");
                } else {
                    MUDICE_MODE = 1;
                    iv_mode.setImageResource(R.drawable.repeat);
                    Utils.ShowToast(this, "播放模式切换为顺序播放");
                }
                // commit writes synchronously, so the saved mode is in place before the service is
                // told. This broadcast carries position but no control extra.
                mPrefs.edit().putInt(playmode, MUDICE_MODE).commit();
                Intent p = new Intent();
                p.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                p.putExtra("position", position);
                sendBroadcast(p);
                // From here to the end of this case, playmode names the local map, not the
                // preference-key field. The write above still used the field. The map records a
                // play_mode analytics event with the new mode.
                Map<String, String> playmode = new HashMap<String, String>();
                playmode.put("play_mode", MUDICE_MODE + "");
                MobclickAgent.onEvent(mContext, "play_mode", playmode);
                break;
            case R.id.img2:
                // Moving to the previous track needs network. The index wraps, so 0 in a list of 5
                // becomes 4. The service gets 294, and the screen is redrawn the same way play()
                // does it.
                if (Utils.isNetworkAvailable(mContext)) {
                    position--;
                    if (position < 0) {
                        position = Constant.musiclist.size() - 1;
                    }
                    audio = Constant.musiclist.get(position);
                    img4.setImageResource(R.drawable.pause_button);
                    sendBroadcastToService(294);
                    isPlaying = true;
                    ImageLoader.getInstance().displayImage(audio.picUrl, iv_anima, Utils.displayImageOptions(0), null);

                    if (Constant.musiclist.get(position).catalog == 1) {
                        rl_bg.setBackgroundResource(mussibg[1]);
                    } else if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING) {
                        rl_bg.setBackgroundResource(mussibg[2]);
                    } else {
                        rl_bg.setBackgroundResource(mussibg[2]);
                    }
                    if (audio.author_id != 0) {
                        ll_shang.setVisibility(View.VISIBLE);
                        rl_author.setVisibility(View.VISIBLE);
                        tv_authorname.setText(audio.author_name);
                        ImageLoader.getInstance().displayImage(audio.author_pic, iv_author, Utils.displayImageOptions(0), null);
                        for (int i = 0; i < list_tv.size(); i++) {
                            list_tv.get(i).setVisibility(View.GONE);
                        }
                        tv_intro.setText(Utils.isempty(audio.intro) ? "暂无简介" : audio.intro);
                        if (audio.isFollow == 1) {
                            iv_dingyue.setImageResource(R.drawable.cancleding);
                        } else {
                            iv_dingyue.setImageResource(R.drawable.music_ding);
                        }
                        lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 3 + Utils.getScreenHeight(mContext) / 12);
                        viewpage.setLayoutParams(lytp);
                    } else {
                        ll_shang.setVisibility(View.GONE);
                        rl_author.setVisibility(View.GONE);
                        lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 2 + Utils.getScreenHeight(mContext) / 10);
                        viewpage.setLayoutParams(lytp);
                    }
                    loadIsLiked(audio.materialid);
                    if (audio.author_likenums > 0) {
                        tv_shangnum.setText(audio.author_likenums + "");
                    } else {
                        tv_shangnum.setText("");
                    }
                    // The animation is restarted after the redraw, because a pause earlier may
                    // have cleared it.
                    iv_anima.startAnimation(operatingAnim);
                    searchLRc(Constant.musiclist.get(position));
                } else {
                    Utils.ShowToast(mContext, "没有可用网络！");
                }

                break;
            case R.id.img3:
                // Next track mirrors img2 but sends 295, and the index wraps from the last entry
                // to 0; for example, 4 in a list of 5 becomes 0.
                if (Utils.isNetworkAvailable(mContext)) {
                    position++;
                    if (position >= Constant.musiclist.size()) {
                        position = 0;
                    }
                    audio = Constant.musiclist.get(position);
                    img4.setImageResource(R.drawable.pause_button);
                    sendBroadcastToService(295);
                    isPlaying = true;
                    ImageLoader.getInstance().displayImage(audio.picUrl, iv_anima, Utils.displayImageOptions(0), null);

                    if (Constant.musiclist.get(position).catalog == 1) {
                        rl_bg.setBackgroundResource(mussibg[1]);
                    } else if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING) {
                        rl_bg.setBackgroundResource(mussibg[2]);
                    } else {
                        rl_bg.setBackgroundResource(mussibg[2]);
                    }
                    if (Constant.musiclist.get(position).author_id != 0) {
                        ll_shang.setVisibility(View.VISIBLE);
                        rl_author.setVisibility(View.VISIBLE);
                        tv_authorname.setText(audio.author_name);
                        ImageLoader.getInstance().displayImage(audio.author_pic, iv_author, Utils.displayImageOptions(0), null);
                        for (int i = 0; i < list_tv.size(); i++) {
                            list_tv.get(i).setVisibility(View.GONE);
                        }
                        tv_intro.setText(Utils.isempty(audio.intro) ? "暂无简介" : audio.intro);
                        if (audio.isFollow == 1) {
                            iv_dingyue.setImageResource(R.drawable.cancleding);
                        } else {
                            iv_dingyue.setImageResource(R.drawable.music_ding);
                        }
                        lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 3 + Utils.getScreenHeight(mContext) / 12);
                        viewpage.setLayoutParams(lytp);
                    } else {
                        ll_shang.setVisibility(View.GONE);
                        rl_author.setVisibility(View.GONE);
                        lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 2 + Utils.getScreenHeight(mContext) / 10);
                        viewpage.setLayoutParams(lytp);
                    }
                    loadIsLiked(audio.materialid);
                    if (audio.author_likenums > 0) {
                        tv_shangnum.setText(audio.author_likenums + "");
                    } else {
                        tv_shangnum.setText("");
                    }
                    iv_anima.startAnimation(operatingAnim);
                    searchLRc(Constant.musiclist.get(position));
                } else {
                    Utils.ShowToast(mContext, "没有可用网络！");
                }
                break;
            case R.id.img4:
                // When pausing, the service gets 292 only if the player is really playing. If it
                // is not, iscaching is set instead, and the buffering listener in onCreate sends
                // 293 once the player plays.
                if (isPlaying) {
                    img4.setImageResource(R.drawable.playing_button);
                    isPlaying = false;
                    MusicService.isplay = false;
                    iv_anima.clearAnimation();
                    if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {
                        sendBroadcastToService(292);
                    } else {
                        iscaching = true;
                    }
                    // A pause also broadcasts Constant.stop_animation on the shared
                    // com.zaldanor.qinziparent action.
                    Intent i = new Intent();
                    i.setAction("com.zaldanor.qinziparent");
                    i.putExtra("action", Constant.stop_animation);
                    sendBroadcast(i);
                } else {
                    // Resuming follows the same network and prompt rules as the playlist, but asks
                    // through showdialog1. While iscaching is set, the screen shows the playing
                    // look without sending 291.
                    ZDStruct.DownloadStruct audio = DB.GetDownloadStruct(mContext, this.audio.materialid);
                    SharedPreferences mPrefs = mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE);
                    int mobilePromptOff = mPrefs.getInt("show_music", 0);
                    int networkType = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(mContext);
                    if (networkType == 200) {
                        if (audio == null) {
                            Utils.ShowToast(mContext, "没有可用网络！");
                        } else {
                            img4.setImageResource(R.drawable.pause_button);
                            isPlaying = true;
                            MusicService.isplay = true;
                            iv_anima.startAnimation(operatingAnim);
                            if (!iscaching) {
                                sendBroadcastToService(291);//播放音乐
                            }
                        }
                    } else if (networkType == 202) {
                        if (audio == null || (audio != null && audio.downloadstate != 2)) {
                            if (mobilePromptOff == 0) {
                                showdialog1();
                            } else {
                                img4.setImageResource(R.drawable.pause_button);
                                isPlaying = true;
                                MusicService.isplay = true;
                                iv_anima.startAnimation(operatingAnim);
                                if (!iscaching) {
                                    sendBroadcastToService(291);//播放音乐
                                }
                            }
                        } else {
                            img4.setImageResource(R.drawable.pause_button);
                            isPlaying = true;
                            MusicService.isplay = true;
                            iv_anima.startAnimation(operatingAnim);
                            if (!iscaching) {
                                sendBroadcastToService(291);//播放音乐
                            }
                        }
                    } else {
                        img4.setImageResource(R.drawable.pause_button);
                        isPlaying = true;
                        MusicService.isplay = true;
                        iv_anima.startAnimation(operatingAnim);
                        if (!iscaching) {
                            sendBroadcastToService(291);//播放音乐
                        }
                    }
                }
                break;
            case R.id.iv_author:
                break;
            case R.id.rl_author:
                break;
            case R.id.llshang:
                break;
            case R.id.iv_dingyue:
                // The follow button only checks the network here and then does nothing more.
                boolean isnet = Utils.isNetworkAvailable(mContext);
                if (!isnet) {
                    Utils.ShowToast(mContext, "没有可用网络！");
                    return;
                }
                break;
            case R.id.tv_shang:
                break;
            case R.id.btn_list:
                // Toggles the popup: it is shown when hidden and dismissed otherwise.
                if (pw != null && !pw.isShowing()) {
                    pw.showAtLocation(LayoutInflater.from(this).inflate(R.layout.musicplayactivity, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    pw.dismiss();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Every control code goes out the same way. position is first clamped to the last index (7 in
     * a list of 5 becomes 4), audio is read again from the list, and the intent carries control,
     * position and the current play mode. The list must not be empty. The call also refreshes the
     * title label.
     */
    protected void sendBroadcastToService(int control) {
        if (position >= Constant.musiclist.size()) {
            position = Constant.musiclist.size() - 1;
        }
        audio = Constant.musiclist.get(position);
        Intent bIntent = new Intent();
        bIntent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
        bIntent.putExtra("control", control);
        bIntent.putExtra("position", position);
        bIntent.putExtra("playmode", MUDICE_MODE);
        author.setText(audio.name);
        sendBroadcast(bIntent);
    }

    /**
     * Formats milliseconds as mm:ss by treating the value as a time instant. There is no hour
     * field, so with a whole-hour time-zone offset 95000 gives 01:35 and 3700000 gives 01:40.
     */
    private String timestr(int paramInt) {
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("mm:ss");
        localSimpleDateFormat.format(Integer.valueOf(paramInt));
        return localSimpleDateFormat.format(Integer.valueOf(paramInt));
    }

    /**
     * isChanging is raised on the service while the thumb is being dragged and cleared on release.
     * The listener does nothing during the drag itself.
     */
    SeekBar.OnSeekBarChangeListener sChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();

            if (total_tv.getText().toString().equals("00:00") || beging_tv.getText().toString().equals("00:00")) {

            } else {
                // The seek position treats progress as a share of 100; for example, progress 40 on
                // a 180000 ms track seeks to 72000 ms. While either time label still reads 00:00,
                // a release only clears the flag.
                MusicService.mediaPlayer.seekTo(progress * duration / 100);
            }
            MusicService.isChanging = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            MusicService.isChanging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Dispatches on which extra is present, checked in this order: updatemusicactivity, action,
     * downed, updateview, and finally the progress or track-change update.
     */
    class MusicBoxReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This key is checked first, so an intent that carries it is never handled as a
            // progress update, whatever other extras it has.
            if (intent.getExtras().containsKey("updatemusicactivity")) {
                boolean isfollow = intent.getExtras().getBoolean("updatemusicactivity");
                long author_id = intent.getExtras().getLong("authorid");
                // The follow count changes only when the author matches the current track: it goes
                // down when isfollow is true and up otherwise.
                if (author_id == audio.author_id) {
                    if (isfollow) {
                        audio.author_follow--;
                    } else {
                        audio.author_follow++;
                    }
                }
            } else if (intent.getExtras().containsKey("action")) {
                String action = intent.getExtras().getString("action");

                // Only the pausemusic action is acted on; any other action string is ignored. The
                // playing flag and icon are cleared the same way as a manual pause, but no code is
                // sent to the service.
                if ("pausemusic".equals(action)) {
                    img4.setImageResource(R.drawable.playing_button);
                    isPlaying = false;
                    MusicService.isplay = false;
                    iv_anima.clearAnimation();
                }

            } else {
                // A finished download changes the icon only when its materialid matches the
                // current track.
                if (intent.getExtras().containsKey("downed")) {//下载之后的广播
                    if (com.zaldanor.qinziparent.familyExtension.utils.Utils.isEquals(audio.materialid, intent.getExtras().getString("materialid"))) {
                        iv_down.setImageResource(R.drawable.downedw);
                    }
                } else if (intent.getExtras().containsKey("updateview")) {
                    img4.setImageResource(R.drawable.playing_button);
                    isPlaying = false;
                    MusicService.isplay = false;
                    iv_anima.clearAnimation();
                } else {
                    // Any other intent is treated as a service update. position is taken from it
                    // and falls back to -1 when the extra is absent.
                    boolean update = intent.getBooleanExtra("UpDate", false);
                    position = intent.getIntExtra("position", -1);
                    if (update) {
                        // Progress is mapped onto the bar's own max; for example, max 100 with
                        // 30000 of 120000 ms gives 25. A zero duration returns before the
                        // division, and the buffering label is left as it was.
                        int currentTime = intent.getIntExtra("progress", 0);
                        duration = intent.getIntExtra("duration", 0);
                        if (duration == 0) {
                            return;
                        }
                        int progress = skbProgress.getMax() * currentTime / duration;

                        beging_tv.setText(timestr(currentTime));
                        total_tv.setText(timestr(duration));
                        skbProgress.setProgress(progress);
                        if (audio != null) {
                            // The lyric view is advanced only when the local lyric file for the
                            // current track exists.
                            String path = Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC + audio.materialid + ".lrc";
                            if (com.zaldanor.qinziparent.familyExtension.utils.Utils.getFilesExist(path)) {
                                lyricView.updateTime(currentTime);
                            }
                        }
                    } else {
                        // On a track change, an index past the end falls back to 0, and the whole
                        // screen is redrawn as in play() with the playing icon and animation
                        // switched on.
                        if (position >= Constant.musiclist.size()) {
                            position = 0;
                        }

                        audio = Constant.musiclist.get(position);
                        localMusicAdapter.notifyData(audio.name);
                        searchLRc(audio);
                        author.setText(audio.name);
                        ImageLoader.getInstance().displayImage(audio.picUrl, iv_anima, Utils.displayImageOptions(0), null);
                        if (Constant.musiclist.get(position).catalog == 1) {
                            rl_bg.setBackgroundResource(mussibg[1]);
                        } else if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING) {
                            rl_bg.setBackgroundResource(mussibg[2]);
                        } else {
                            rl_bg.setBackgroundResource(mussibg[2]);
                        }
                        if (audio.author_id != 0) {
                            ll_shang.setVisibility(View.VISIBLE);
                            rl_author.setVisibility(View.VISIBLE);
                            tv_authorname.setText(audio.author_name);
                            ImageLoader.getInstance().displayImage(audio.author_pic, iv_author, Utils.displayImageOptions(0), null);

                            for (int i = 0; i < list_tv.size(); i++) {
                                list_tv.get(i).setVisibility(View.GONE);
                            }
                            tv_intro.setText(Utils.isempty(audio.intro) ? "暂无简介" : audio.intro);
                            if (audio.isFollow == 1) {
                                iv_dingyue.setImageResource(R.drawable.cancleding);
                            } else {
                                iv_dingyue.setImageResource(R.drawable.music_ding);
                            }
                            lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 3 + Utils.getScreenHeight(mContext) / 12);
                            viewpage.setLayoutParams(lytp);
                        } else {
                            ll_shang.setVisibility(View.GONE);
                            rl_author.setVisibility(View.GONE);
                            lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 2 + Utils.getScreenHeight(mContext) / 10);
                            viewpage.setLayoutParams(lytp);
                        }

                        loadIsLiked(audio.materialid);
                        if (audio.author_likenums > 0) {
                            tv_shangnum.setText(audio.author_likenums + "");
                        } else {
                            tv_shangnum.setText("");
                        }

                        img4.setImageResource(R.drawable.pause_button);
                        iv_anima.startAnimation(operatingAnim);
                    }
                    // The buffering label is hidden after every progress update and track change
                    // that gets this far.
                    tv_huanchong.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Serves the fixed page views in viewlist. Each page is its own view object, so
     * isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mPageListViews;

        public MyPagerAdapter(List<View> mPageListViews) {
            this.mPageListViews = mPageListViews;
        }

        /**
         * Removing by position works because the list never changes after initLRc fills it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageListViews.get(position));
        }

        @Override
        public int getCount() {
            return mPageListViews.size();
        }

        /**
         * The page view is inserted at child index 0 of the pager and returned as its own key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageListViews.get(position), 0);
            return mPageListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Only moves the two indicator dots. The other callbacks are empty.
     */
    class MyviewpageListerner implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the index of the leftmost visible page, so during a swipe from the cover to
            // the lyrics the first dot stays focused until the lyric page has fully settled.
            if (arg0 == 0) {
                iv_first.setImageResource(R.drawable.dot_focus);
                iv_second.setImageResource(R.drawable.dot_blur);
            } else {
                iv_first.setImageResource(R.drawable.dot_blur);
                iv_second.setImageResource(R.drawable.dot_focus);
            }
        }

        @Override
        public void onPageSelected(int arg0) {

        }

    }

    /**
     * Pairs with initbroadcast in onCreate. The receiver is registered once per activity and must
     * be removed exactly once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Binds the author views and the five tv_shang and iv_shang views, collects each set of five
     * into list_tv and list_iv, and routes their clicks to onClick. It must run before pananimai.
     */
    private void initshang() {
        ll_shang = (LinearLayout) findViewById(R.id.ll_shang);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_shanglist = (TextView) findViewById(R.id.tv_shanglist);
        tv_shangnum = (TextView) findViewById(R.id.tv_shangnum);
        tv_shang = (TextView) findViewById(R.id.tv_shang);
        tv_shang1 = (TextView) findViewById(R.id.tv_shang1);
        tv_shang2 = (TextView) findViewById(R.id.tv_shang2);
        tv_shang3 = (TextView) findViewById(R.id.tv_shang3);
        tv_shang4 = (TextView) findViewById(R.id.tv_shang4);
        tv_shang5 = (TextView) findViewById(R.id.tv_shang5);
        tv_authorname = (TextView) findViewById(R.id.tv_authorname);
        rl_author = (RelativeLayout) findViewById(R.id.rl_author);
        tv_noshang = (TextView) findViewById(R.id.tv_noshang);

        iv_shang1 = (CircleImageView) findViewById(R.id.iv_shang1);
        iv_shang2 = (CircleImageView) findViewById(R.id.iv_shang2);
        iv_shang3 = (CircleImageView) findViewById(R.id.iv_shang3);
        iv_shang4 = (CircleImageView) findViewById(R.id.iv_shang4);
        iv_shang5 = (CircleImageView) findViewById(R.id.iv_shang5);

        iv_dingyue = (ImageView) findViewById(R.id.iv_dingyue);

        list_tv = new ArrayList<TextView>();
        list_iv = new ArrayList<CircleImageView>();
        list_iv.add(iv_shang1);
        list_iv.add(iv_shang2);
        list_iv.add(iv_shang3);
        list_iv.add(iv_shang4);
        list_iv.add(iv_shang5);
        list_tv.add(tv_shang1);
        list_tv.add(tv_shang2);
        list_tv.add(tv_shang3);
        list_tv.add(tv_shang4);
        list_tv.add(tv_shang5);

        iv_dingyue.setOnClickListener(this);
        rl_author.setOnClickListener(this);
        findViewById(R.id.llshang).setOnClickListener(this);
        tv_shanglist.setOnClickListener(this);
        tv_shang.setOnClickListener(this);
        iv_shang1.setOnClickListener(this);
        iv_shang2.setOnClickListener(this);
        iv_shang3.setOnClickListener(this);
        iv_shang4.setOnClickListener(this);
        iv_shang5.setOnClickListener(this);
    }

    /**
     * Matches the screen to the service every time it comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        play();
        // With an author, the tv_shang labels are hidden and the load-more listener is installed
        // again. Without one, load-more is disabled.
        if (audio.author_id != 0) {
            for (int i = 0; i < list_tv.size(); i++) {
                list_tv.get(i).setVisibility(View.GONE);
            }
            loadmore();
        } else {
            if (musicListview != null) {
                musicListview.setPullLoadEnable(false, true);
            }
        }

        // Either the player playing or the service's isplay flag is enough to show the playing
        // look.
        if (MusicService.mediaPlayer.isPlaying() || MusicService.isplay) {
            img4.setImageResource(R.drawable.pause_button);
            isPlaying = true;
            iv_anima.startAnimation(operatingAnim);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Activity results are passed to UMShareAPI as well as to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prompt shown before resuming a track that is not in download state 2 under network type 202.
     * Play resumes once, the never-prompt choice stores show_music = 1 and then resumes, and pause
     * only closes the dialog.
     */
    private void showdialog1() {
        final Dialog Code_dialog = new Dialog(mContext, R.style.custom_dialog);// 创建自定义样式dialog
        // Clearing the dim and blur flags leaves the screen behind the dialog undimmed.
        Code_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        View view3 = LayoutInflater.from(mContext).inflate(R.layout.dialog_musictishi, null);
        final TextView tv_play = (TextView) view3.findViewById(R.id.tv_play);
        final TextView tv_pause = (TextView) view3.findViewById(R.id.tv_pause);
        final TextView tv_nevertishi = (TextView) view3.findViewById(R.id.tv_nevertishi);
        Code_dialog.setContentView(view3);
        Code_dialog.show();
        // Taps on the backdrop close the dialog. The empty listener on content_rl consumes taps
        // inside the panel, so they never reach the backdrop.
        view3.findViewById(R.id.root_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Code_dialog.dismiss();
            }
        });
        view3.findViewById(R.id.content_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img4.setImageResource(R.drawable.pause_button);
                isPlaying = true;
                MusicService.isplay = true;
                iv_anima.startAnimation(operatingAnim);
                if (!iscaching) {
                    sendBroadcastToService(291);//播放音乐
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
                SharedPreferences mPrefs = mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE);
                mPrefs.edit().putInt("show_music", 1).commit();
                img4.setImageResource(R.drawable.pause_button);
                isPlaying = true;
                MusicService.isplay = true;
                iv_anima.startAnimation(operatingAnim);
                if (!iscaching) {
                    sendBroadcastToService(291);//播放音乐
                }
                Code_dialog.dismiss();
            }
        });
    }

    /**
     * Same prompt for a playlist tap. arg2 is the raw list position and is passed unchanged to
     * itemclick. Accepting also closes the playlist popup.
     */
    private void showdialog(final int arg2) {
        final Dialog Code_dialog = new Dialog(mContext, R.style.custom_dialog);// 创建自定义样式dialog
        Code_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        View view3 = LayoutInflater.from(mContext).inflate(R.layout.dialog_musictishi, null);
        final TextView tv_play = (TextView) view3.findViewById(R.id.tv_play);
        final TextView tv_pause = (TextView) view3.findViewById(R.id.tv_pause);
        final TextView tv_nevertishi = (TextView) view3.findViewById(R.id.tv_nevertishi);
        Code_dialog.setContentView(view3);
        Code_dialog.show();
        view3.findViewById(R.id.root_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Code_dialog.dismiss();
            }
        });
        view3.findViewById(R.id.content_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemclick(arg2);
                pw.dismiss();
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
                SharedPreferences mPrefs = mContext.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE);
                mPrefs.edit().putInt("show_music", 1).commit();
                itemclick(arg2);
                pw.dismiss();
                Code_dialog.dismiss();
            }
        });
    }

    /**
     * Plays the tapped playlist row. arg2 is shifted down by one to get the list index (clamped at
     * 0), the screen is redrawn for that entry, and 295 is sent to the service with the new
     * position.
     */
    private void itemclick(int arg2) {
        pw.dismiss();
        position = arg2 - 1;
        if (position < 0) {
            position = 0;
        }
        audio = Constant.musiclist.get(position);
        img4.setImageResource(R.drawable.pause_button);
        isPlaying = true;
        ImageLoader.getInstance().displayImage(audio.picUrl, iv_anima, Utils.displayImageOptions(0), null);

        if (Constant.musiclist.get(position).catalog == 1) {
            rl_bg.setBackgroundResource(mussibg[1]);
        } else if (Constant.musiclist.get(position).catalog == Constant.GUSHISHITING) {
            rl_bg.setBackgroundResource(mussibg[2]);
        } else {
            rl_bg.setBackgroundResource(mussibg[2]);
        }
        if (audio.author_id != 0) {
            ll_shang.setVisibility(View.VISIBLE);
            rl_author.setVisibility(View.VISIBLE);
            tv_authorname.setText(audio.author_name);
            ImageLoader.getInstance().displayImage(audio.author_pic, iv_author, Utils.displayImageOptions(0), null);
            for (int i = 0; i < list_tv.size(); i++) {
                list_tv.get(i).setVisibility(View.GONE);
            }
            tv_intro.setText(Utils.isempty(audio.intro) ? "暂无简介" : audio.intro);
            // Here the follow icon is refreshed only while MusicService.search is set; otherwise
            // it keeps the image from the previous track.
            if (MusicService.search) {
                if (audio.isFollow == 1) {
                    iv_dingyue.setImageResource(R.drawable.cancleding);
                } else {
                    iv_dingyue.setImageResource(R.drawable.music_ding);
                }
            }
            lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 3 + Utils.getScreenHeight(mContext) / 12);
            viewpage.setLayoutParams(lytp);
        } else {
            ll_shang.setVisibility(View.GONE);
            rl_author.setVisibility(View.GONE);
            lytp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mContext) / 2 + Utils.getScreenHeight(mContext) / 10);
            viewpage.setLayoutParams(lytp);
        }
        loadIsLiked(audio.materialid);
        if (audio.author_likenums > 0) {
            tv_shangnum.setText(audio.author_likenums + "");
        } else {
            tv_shangnum.setText("");
        }
        localMusicAdapter.notifyData(audio.name);
        // sendBroadcastToService reads audio again from the list at the same position, so the
        // adapter and the service both see the entry chosen above.
        sendBroadcastToService(295);
        iv_anima.startAnimation(operatingAnim);
        searchLRc(audio);
    }

    /**
     * Asks whether the material is liked only when checkNetwork() passes. Without a request, the
     * like icon keeps its current image.
     */
    private void loadIsLiked(String materialId) {
        if (checkNetwork()) {
            RequestService.sourceIsLiked(MusicPlayActivity.this, mContext, materialId, handler);
        }
    }
}
