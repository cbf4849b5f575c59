/*
 * Plays the shared track list Constant.musiclist through one static MediaPlayer, driven entirely
 * by control broadcasts. onCreate registers a receiver and wires completion, error and prepared
 * listeners. The receiver sets current from "position" and, for most commands, calls
 * prepareAndPlay, which resets the player, chooses a local file or the stored path, prepares
 * asynchronously and records play history. onPrepared starts playback unless state is MUSIC_STOP,
 * then runs a timer that broadcasts progress and asks the handler to report the play once a third
 * of the track has played. On completion the "mode" preference picks the next index, and a track
 * that is not fully downloaded may first trigger a network prompt through DialogActivity.
 */
package com.zaldanor.qinziparent.familyExtension.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaldanor.qinziparent.familyExtension.activity.DialogActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.util.Utils;

import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onBind returns null, so other code controls the player through broadcasts on the
 * MUSICSERVICE_ACTION action and the public static fields.
 */
public class MusicService extends Service {
    /**
     * Created in onCreate and set to null in onDestroy; the timer task and prepareAndPlay test it
     * for null before use.
     */
    public static MediaPlayer mediaPlayer = null;  //音乐播放与控制

    /**
     * Whether playback is wanted: set true by play, refresh, last and select, and false by pause,
     * stop, and onPrepared when state is MUSIC_STOP. The completion listener reads it before
     * showing the network prompt.
     */
    public static boolean isplay = false;
    private ZhuDouDB DB;
    private MusicSercieReceiver receiver;
    private int duration;
    /**
     * The start value matches none of the MUSIC_ codes, so the first MUSIC_PLAY takes the branch
     * that prepares the track rather than the resume branch.
     */
    public static int state = 290;
    /**
     * Default used when the "mode" preference is absent. 1 advances in order and 3 picks at
     * random; any other value leaves current unchanged, so the same track repeats.
     */
    private int playmode = 1;
    private SharedPreferences mPrefs;
    private AudioManager audioManager;
    public static boolean search = false;
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * While true, timer ticks return without broadcasting progress.
     */
    public static boolean isChanging = false;
    /**
     * Set true from inside the timer task's run, so prepareAndPlay cancels the timer only after it
     * has ticked at least once.
     */
    boolean isTimerRunning = false;
    /**
     * Index into Constant.musiclist, written by the receiver and the completion listener and read
     * by prepareAndPlay and the handler.
     */
    public static int current;          //播放的内容

    /**
     * Values of the "control" extra handled by the receiver; MUSIC_SAN is instead a Handler
     * message code.
     */
    private static final int MUSIC_PLAY = 291;
    private static final int MUSIC_PAUSE = 292;
    private static final int MUSIC_STOP = 293;
    private static final int MUSIC_REFRESH = 294;
    private static final int MUSIC_LAST = 295;
    private static final int MUSIC_SELECT = 512;
    private static final int MUSIC_SAN = 100;
    /**
     * Gate for the one-third play report: cleared when the report is handled and set again when
     * progress reaches 35 percent.
     */
    public boolean playsan = true;


    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // This preferences file holds "mode", read on every completion and prepare, and
        // "show_music", read before the network prompt.
        mPrefs = getSharedPreferences("pref_key_first_run_flag", MODE_PRIVATE);
        receiver = new MusicSercieReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
        // Registered with Utils.BROADCAST_PERMISSION, so only senders holding that permission
        // reach the receiver.
        registerReceiver(receiver, filter, Utils.BROADCAST_PERMISSION, null);

        DB = new ZhuDouDB(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {

                // Re-read on each completion, so a mode change takes effect from the next track.
                playmode = mPrefs.getInt("mode", playmode);

                if (playmode == 1) {
                    current++;//播放下一首
                } else if (playmode == 3) {
                    // A random pick needs at least two tracks; with one, current is unchanged and
                    // that track plays again. Example: size 4 and current 2 draws until it gets 0,
                    // 1 or 3.
                    if (Constant.musiclist.size() > 1) {
                        Random mRandom = new Random();
                        int index = mRandom.nextInt(Constant.musiclist.size());

                        while (index == current) {
                            index = mRandom.nextInt(Constant.musiclist.size());
                        }

                        current = index;
                    }
                }

                // After the mode 1 increment, current can equal the list size. The lookup then
                // uses index 0, the same track that the wrap to 0 further down selects.
                if (Constant.musiclist.size() > 0) {
                    int next = current < Constant.musiclist.size() ? current : 0;
                    ZDStruct.DownloadStruct downloadStruct = new ZhuDouDB(getApplicationContext()).GetDownloadStruct(getApplicationContext(), Constant.musiclist.get(next).materialid);
                    // Only a track whose download row has downloadstate 2 skips the network check,
                    // and prepareAndPlay plays the local file only in that same state.
                    if (downloadStruct == null || downloadStruct.downloadstate != 2) {
                        int networktype = com.zaldanor.qinziparent.familyExtension.utils.Utils.GetNetworkType(getApplicationContext());
                        // Network type values 202, 203 and 204 lead to the stop prompt, and 200
                        // leads to the pause prompt; any other value plays the next track without
                        // a check.
                        if (networktype == 202 || networktype == 203 || networktype == 204) {
                            // When Constant.isYidong is set it is cleared and this completion
                            // proceeds, so the prompt is skipped exactly once.
                            if (Constant.isYidong) {
                                Constant.isYidong = false;
                            } else {
                                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pref_key_first_run_flag", MODE_PRIVATE);
                                int showmusic = sharedPreferences.getInt("show_music", 0);
                                boolean isPlaying = isplay;
                                // The prompt and stop only happen when show_music is 0 and
                                // playback is still wanted. Otherwise the code falls through
                                // and the next track starts.
                                if (showmusic == 0 && isPlaying) {
                                    Intent intent_a = new Intent();
                                    intent_a.setAction("com.zaldanor.qinziparent.MAINACTIVITY_ACTION");
                                    intent_a.putExtra("updateview", "");
                                    getApplicationContext().sendBroadcast(intent_a);

                                    Intent intent = new Intent();
                                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                                    intent.putExtra("control", MUSIC_STOP);
                                    // "Continue" in the prompt plays current, so it is kept.
                                    intent.putExtra("position", current);
                                    getApplicationContext().sendBroadcast(intent);
                                    Intent RemindIntent = new Intent(getApplicationContext(), DialogActivity.class);
                                    RemindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    RemindIntent.putExtra("type", 3);
                                    getApplicationContext().startActivity(RemindIntent);

                                    // Returning here skips the wrap and prepareAndPlay. Example:
                                    // five tracks with current 4 advances to 5, which is broadcast
                                    // as the position; the receiver then turns it into 0.
                                    return;
                                }
                            }
                        } else if (networktype == 200) {
                            // Unlike the branch above, this one ignores show_music, isplay and
                            // isYidong and always pauses and shows the type 4 prompt.
                            Intent intent = new Intent();
                            intent.setAction("com.zaldanor.qinziparent.MAINACTIVITY_ACTION");
                            intent.putExtra("updateview", "");
                            getApplicationContext().sendBroadcast(intent);

                            Intent intent1 = new Intent();
                            intent1.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                            intent1.putExtra("position", current);
                            intent1.putExtra("control", MUSIC_PAUSE);
                            getApplicationContext().sendBroadcast(intent1);
                            Intent RemindIntent = new Intent(getApplicationContext(), DialogActivity.class);
                            RemindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RemindIntent.putExtra("type", 4);
                            getApplicationContext().startActivity(RemindIntent);

                            return;
                        }
                    }
                }

                // Sent before the wrap, so at the end of the list position equals the list size.
                // Example: three tracks, current 2 becomes 3 and is sent as 3, then wraps to 0
                // below.
                Intent intent_a = new Intent();
                intent_a.putExtra("position", current);
                intent_a.putExtra("UpDate", false);
                intent_a.setAction("com.zaldanor.qinziparent.MAINACTIVITY_ACTION");
                sendBroadcast(intent_a);


                if (current >= Constant.musiclist.size()) {
                    current = 0;
                }
                // Preparation is asynchronous; onPrepared starts the new track only if state is
                // not MUSIC_STOP at that point.
                prepareAndPlay();
                updateview();
            }
        });
        // Returning false makes MediaPlayer also call the completion listener, so an error moves
        // on to the next track by the same path as a normal finish.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                Utils.LogLock("音乐播放器报错了，我该怎么办");
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                return false;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                Utils.LogLock("setOnPreparedListener----------------musicservice");
                // A stop arrived while the track was preparing, so the prepared track is not
                // started and the views are refreshed to show it idle.
                if (state == MUSIC_STOP) {
                    isplay = false;
                    updateview();
                } else {
                    mediaPlayer.start();
                    // 得到总时长
                    duration = mediaPlayer.getDuration();
                    // 计时器开始计时
                    mTimer = new Timer();
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {

                            isTimerRunning = true;
                            if (isChanging) {
                                // 拖动选择时不执行
                                return;
                            }

                            // The player is null after onDestroy, so the timer stops itself here.
                            if (mediaPlayer == null) {
                                mTimer.cancel();
                                return;
                            }
                            int p;
                            try {
                                // 获取当前播放的毫秒数
                                p = mediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                // getCurrentPosition can throw when the player is reset or
                                // released between ticks; the timer is cancelled rather than left
                                // failing.
                                mTimer.cancel();
                                return;
                            }
                            Intent intent_a = new Intent();
                            intent_a.putExtra("UpDate", true);
                            intent_a.putExtra("progress", p);
                            intent_a.putExtra("position", current);
                            intent_a.putExtra("duration", duration);
                            intent_a.setAction("com.zaldanor.qinziparent.MAINACTIVITY_ACTION");

                            // Integer percent. Example: duration 300000 and p 99000 give 9900000 /
                            // 300000 = 33. Every p from 99000 to 101999 gives 33, roughly 300
                            // ticks at 10 ms, which is why playsan gates the message.
                            if (duration != 0 && p * 100 / duration == 33 && playsan) {
                                handler.sendEmptyMessage(MUSIC_SAN);
                            }

                            // A seek backwards past 35 percent re-arms the report, so reaching one
                            // third again reports again.
                            if (duration != 0 && p * 100 / duration == 35) {
                                playsan = true;    //重置 防止调整进度条导致一直发送消息
                            }

                            sendBroadcast(intent_a);
                        }
                    };
                    // Ticks run every 10 ms on the Timer's own thread. The report goes through the
                    // handler, which runs on the thread that constructed the service.
                    mTimer.schedule(mTimerTask, 0, 10);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 初始化和设置数据源
     */
    protected void prepareAndPlay() {
        playmode = mPrefs.getInt("mode", playmode);

        // Stops progress broadcasts for the old track before the player is reset.
        if (isTimerRunning) {
            mTimer.cancel();
            isTimerRunning = false;
        }

        if (mediaPlayer == null) {
            return;
        }
        // 重置音乐播放器
        try {
            // reset returns the player to the idle state, in which setDataSource is accepted,
            // whatever state it was in before.
            mediaPlayer.reset();

            // With an empty list the player stays reset and nothing is prepared, so no completion
            // or prepared callback follows.
            if (Constant.musiclist.size() <= 0) {
                return;
            }

            ZDStruct.DownloadStruct selectInfo = Constant.musiclist.get(current);
            ZDStruct.DownloadStruct downloadStruct = DB.GetDownloadStruct(this, selectInfo.materialid);
            // 设置多媒体数据来源
            String mp3_path = "";
            // The extension is chosen by "wav" appearing anywhere in filepath; otherwise ".mp3".
            // The local name is materialid plus that extension under external storage and
            // Constant.ZHUDOU_MUSIC.
            if (selectInfo.filepath.contains("wav")) {
                mp3_path = Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC + selectInfo.materialid + ".wav";
            } else {
                mp3_path = Environment.getExternalStorageDirectory() + Constant.ZHUDOU_MUSIC + selectInfo.materialid + ".mp3";
            }

            String playPath = "";
            // The local file is used only when it exists and its download row has state 2; a file
            // without that row state falls back to filepath.
            if (com.zaldanor.qinziparent.familyExtension.utils.Utils.getFilesExist(mp3_path)) {
                if (downloadStruct != null && downloadStruct.downloadstate == 2) {
                    playPath = mp3_path;
                } else {
                    playPath = selectInfo.filepath;
                }
            } else {
                playPath = selectInfo.filepath;
            }
            Utils.LogLock("音频播放的地址：" + playPath);

            // 设置数据源
            mediaPlayer.setDataSource(playPath);
            // 用异步缓冲多媒体
            mediaPlayer.prepareAsync();

            // Requests transient focus with no listener, so focus changes from other apps are not
            // handled here.
            requestAudioFocus();
            // History is written when preparation starts, before playback begins or can fail
            // asynchronously.
            updatehistoryplay(DB, selectInfo);
        } catch (Exception e) {
            // Any exception here is only printed; state and isplay keep whatever the caller set.
            e.printStackTrace();
        }
    }

    private void requestAudioFocus() {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Sends three broadcasts on the same action, each naming a different view refresh in its
     * "action" extra.
     */
    private void updateview() {
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent");
        intent.putExtra("action", "updateindexview");
        sendBroadcast(intent);

        Intent intent_ = new Intent();
        intent_.setAction("com.zaldanor.qinziparent");
        intent_.putExtra("action", "playmusicupudate");
        sendBroadcast(intent_);

        Intent intenthistory = new Intent();
        intenthistory.setAction("com.zaldanor.qinziparent");
        intenthistory.putExtra("action", "updatehistory");
        sendBroadcast(intenthistory);
    }


    class MusicSercieReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every control broadcast resets current: it takes "position", and a missing or
            // out-of-range value becomes 0. A broadcast without "position" moves current back to 0.
            int action = intent.getIntExtra("control", -1);
            int position = intent.getIntExtra("position", 0);
            if (position < 0 || position >= Constant.musiclist.size()) {
                position = 0;
            }
            current = position;
            // A "control" value with no case only moves current, following the position rule
            // above.
            switch (action) {
                case MUSIC_PLAY:
                    Utils.LogLock("test", "STATE_PLAY");
                    // Resuming from pause restarts the prepared player without preparing again,
                    // and state is set back to play. If state is already MUSIC_PLAY, nothing is
                    // restarted.
                    if (state == MUSIC_PAUSE) {
                        isplay = true;
                        state = MUSIC_PLAY;

                        mediaPlayer.start();
                        requestAudioFocus();
                    } else if (state != MUSIC_PLAY) {
                        // As in MUSIC_SELECT: after a stop, onPrepared would otherwise not start.
                        state = MUSIC_PLAY;
                        prepareAndPlay();
                    }
                    isplay = true;
                    // The incoming intent is reused, so the rebroadcast still carries its
                    // "control" and "position" extras along with the new "action".
                    intent.setAction("com.zaldanor.qinziparent");
                    intent.putExtra("action", Constant.start_animation);
                    sendBroadcast(intent);

                    updateview();
                    break;

                case MUSIC_PAUSE:
                    Utils.LogLock("test", "STATE_PAUSE");
                    isplay = false;
                    mediaPlayer.pause();
                    abandonAudioFocus();
                    state = MUSIC_PAUSE;
                    Intent intent_a = new Intent();
                    intent_a.setAction("com.zaldanor.qinziparent");
                    intent_a.putExtra("action", Constant.stop_animation);
                    sendBroadcast(intent_a);
                    updateview();

                    break;

                case MUSIC_STOP:
                    Utils.LogLock("test", "STATE_STOP");
                    isplay = false;

                    // The player is stopped only from play or pause; from any other state only
                    // isplay, the animation and the views change.
                    if (state == MUSIC_PLAY || state == MUSIC_PAUSE) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.stop();
                        abandonAudioFocus();
                        state = MUSIC_STOP;
                    }

                    Intent intent_b = new Intent();
                    intent_b.setAction("com.zaldanor.qinziparent");
                    intent_b.putExtra("action", Constant.stop_animation);
                    sendBroadcast(intent_b);

                    updateview();
                    Utils.LogLock("Musicservice-----Constant.STATE_STOP-------" + isplay);
                    break;

                case MUSIC_REFRESH:
                    // prepareAndPlay runs before state is set, but the prepared callback is posted
                    // to this same main thread, so it sees MUSIC_PLAY. MUSIC_REFRESH and
                    // MUSIC_LAST behave the same way.
                    prepareAndPlay();
                    isplay = true;
                    state = MUSIC_PLAY;
                    Intent intent_c = new Intent();
                    intent_c.setAction("com.zaldanor.qinziparent");
                    intent_c.putExtra("action", Constant.start_animation);
                    sendBroadcast(intent_c);
                    updateview();
                    break;

                case MUSIC_LAST:
                    prepareAndPlay();
                    isplay = true;
                    state = MUSIC_PLAY;
                    Intent intent_d = new Intent();
                    intent_d.setAction("com.zaldanor.qinziparent");
                    intent_d.putExtra("action", Constant.start_animation);
                    sendBroadcast(intent_d);
                    updateview();
                    break;
                case MUSIC_SELECT:
                    Utils.LogLock("test", "STATE_SECLECT");
                    // Setting state first keeps onPrepared from treating the new track as stopped
                    // after a MUSIC_STOP.
                    state = MUSIC_PLAY;
                    prepareAndPlay();
                    isplay = true;

                    Intent intentselect = new Intent();
                    intentselect.setAction("com.zaldanor.qinziparent");
                    intentselect.putExtra("action", Constant.start_animation);
                    sendBroadcast(intentselect);
                    updateview();
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no control broadcast reaches a released player.
        unregisterReceiver(receiver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // The null is what the running timer task checks before it cancels itself.
            mediaPlayer = null;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The timer can post MUSIC_SAN again before the first one clears playsan here; only
            // the first is reported.
            if (msg.what == MUSIC_SAN && playsan) {
                Utils.LogLock("test", "播放到了三分之一");
                playsan = false;
                String usretype = "";
                // usretype becomes "3" unless the current track's catalog is 1 or 4, and only then
                // is a report sent. Example: catalog 2 is reported, while catalog 4 is not.
                if (!(Constant.musiclist.size() > current && (Constant.musiclist.get(current).catalog == 1 || Constant.musiclist.get(current).catalog == 4))) {
                    usretype = "3";
                }

                if (Constant.musiclist.size() > current && !"".equals(usretype)) {
                    // The material id is sent as a string; the in-range check guards against
                    // current having moved past the list.
                    RequestService.updateplay(null, getApplicationContext(), "" + Constant.musiclist.get(current).materialid);
                }
            }
        }
    };

    /**
     * Builds a history row from the track being prepared, then replaces any stored row for the
     * same material id.
     */
    private void updatehistoryplay(ZhuDouDB DB, ZDStruct.DownloadStruct selectInfo) {
        ZDStruct.ParentCCStruct struct = new ZDStruct.ParentCCStruct();

        struct.mLength = selectInfo.mLength;
        struct.mSize = "" + selectInfo.mSize;
        struct.filePath = selectInfo.filepath;
        struct.materialId = selectInfo.materialid;
        struct.media_pic = selectInfo.picUrl;
        struct.catalog = selectInfo.catalog;
        struct.author_id = selectInfo.author_id;
        struct.author_follow = selectInfo.author_follow;
        struct.author_pic = selectInfo.author_pic;
        struct.author_name = selectInfo.author_name;
        struct.isFollow = selectInfo.isFollow;
        struct.isLike = selectInfo.isLike;
        struct.intro = selectInfo.intro;
        struct.lrc_path = selectInfo.lrcpath;
        struct.like_count = selectInfo.author_likenums;
        struct.title = selectInfo.name;
        // The play time comes from the clock at preparation, so a replayed track moves its row to
        // a new play time.
        struct.playdate = com.zaldanor.qinziparent.familyExtension.utils.Utils.getcTimedate(System.currentTimeMillis());

        // The history row is replaced by deleting it and adding it again. Accounts are joined with
        // "#", and the current account is prepended if it is missing: for "b#a" and account "c"
        // the result is "c#b#a". The check compares whole accounts split on "#".
        if (DB.ParentColumnsExist(getApplicationContext(), struct.materialId)) {
            // The old row is read before it is cleared, because its account list is merged into
            // the new row.
            ZDStruct.ParentCCStruct originStruct = DB.GetParent(this, struct.materialId);
            DB.clearParentColumnsListInfoData(getApplicationContext(), struct.materialId);

            String userAccounts = "";
            if (Arrays.asList(originStruct.userAccount.split("#")).contains(com.zaldanor.qinziparent.familyExtension.utils.Utils.getUserAccount(this))) {
                userAccounts = originStruct.userAccount;
            } else {
                userAccounts = com.zaldanor.qinziparent.familyExtension.utils.Utils.getUserAccount(this) + "#" + originStruct.userAccount;
            }
            struct.userAccount = userAccounts;
        } else {
            struct.userAccount = com.zaldanor.qinziparent.familyExtension.utils.Utils.getUserAccount(this);
        }

        // Inserts the rebuilt row, then broadcasts updatehistory so history views reload.
        DB.AddParentListInfoData(struct);

        Intent intenthistory = new Intent();
        intenthistory.setAction("com.zaldanor.qinziparent");
        intenthistory.putExtra("action", "updatehistory");
        sendBroadcast(intenthistory);
    }
}
