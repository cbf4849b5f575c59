/*
 * Robolectric tests of the music player. Tracks from the family screen's songs list are played by
 * MusicService's shared MediaPlayer, and the shadow player is given each track's length from the
 * test server. songs, audioUrl, material and playing link the server's materials to the player's
 * data source, and playRow opens the player from a row on Wi-Fi. The tests cover counting a play,
 * pausing, seeking and skipping, the three play modes, the playlist popup, lyrics, liking and
 * sharing, the mobile-data and no-network cases, and pausing while a stream is still preparing.
 * Time moves only through run and waitInPlayer, so positions and counts follow the clock the tests
 * set.
 */
package com.zaldanor.qinziparent.familyExtension;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.DialogActivity;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.utils.Utils;
import com.zaldanor.qinziparent.familyExtension.views.lrcview.LrcView;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicTest extends FamilyTestBase {

    /** The children's songs (亲子儿歌) of the family screen, each track's audio known to the player. */
    static ListView songs(Activity_QinziClass page) {
        // Page 0 of the category pager is the songs list. Each track's length is registered from
        // the server's seconds field, so a track of 8 seconds is registered as 8000 ms for its
        // audio URL.
        ListView songs = loadedList(page((ViewPager) page.findViewById(R.id.pvr_user_pager), 0));
        for (String id : new String[]{"101", "102", "103"}) {
            int seconds = material(id).get("seconds").getAsInt();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl(id)), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        }
        return songs;
    }

    static String audioUrl(String id) {
        // The URL the server gives material id's audio at, for example base + files/audio/101.wav.
        // The same string is the data-source key the shadow player looks up.
        return server.getBaseUrl() + "files/audio/" + id + ".wav";
    }

    /** A material as the server holds it now. */
    static JsonObject material(String id) {
        // Reaches into the test server's state by reflection. Each call reads the current map, so
        // a changed playCount shows up on later calls.
        Map<String, JsonObject> materials = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "materials");
        return materials.get(id);
    }

    /** Whether the player's source is the audio of material id. */
    static boolean playing(String id) {
        // Compares data sources, not titles, so it tells which material's URL the player has
        // loaded.
        return DataSource.toDataSource(audioUrl(id)).equals(Shadows.shadowOf(MusicService.mediaPlayer).getDataSource());
    }

    static String text(MusicPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** The songs list opened from Home on Wi-Fi, and its row i tapped: the player it opens. */
    static MusicPlayActivity playRow(MainFragment main, int i) {
        // Wi-Fi comes first, so the row plays at once instead of asking about mobile data.
        wifi();
        Activity_QinziClass page = openFamilyFromHome(main);
        ListView songs = songs(page);
        row(songs, i).findViewById(R.id.rl_container).performClick();
        ShadowLooper.idleMainLooper();
        return openPlayer(page);
    }

    /**
     * Same as above, after logging in and starting the music service.
     */
    static MusicPlayActivity playRow(int i) {
        return playRow(loginWithMusicService(), i);
    }

    @Test
    public void rowPlaysTheCategoryAndThePlayerControlsIt() {
        // The play count before the test, compared with the count after a third of the track has
        // played.
        int played = material("101").get("playCount").getAsInt();
        MusicPlayActivity player = playRow(0);
        MediaPlayer mp = MusicService.mediaPlayer;
        assertTrue(mp.isPlaying());
        assertTrue(playing("101"));
        assertEquals("小星星", text(player, R.id.tv_name));

        // the track is in the play history, dated today
        List<ZDStruct.ParentCCStruct> history = new ZhuDouDB(player).GetHistoryplay(player);
        // The last history entry is the newest, the track just started.
        assertEquals("小星星", history.get(history.size() - 1).title);
        assertEquals(Utils.getcTimedate(System.currentTimeMillis()), history.get(history.size() - 1).playdate);

        // a third of the track played (the service looks every 10 ms, at 33 %): the play is counted, once
        run(8000 * 33 / 100 + 10 - mp.getCurrentPosition());
        // Polls in 5 ms steps instead of the default 20.
        waitInPlayer(() -> material("101").get("playCount").getAsInt() > played, 5);
        // A further 200 ms of play must not count the track a second time.
        run(200);
        assertEquals(played + 1, material("101").get("playCount").getAsInt());

        player.findViewById(R.id.img4).performClick();
        waitInPlayer(() -> !mp.isPlaying());
        // A paused player keeps its position while the clock moves on by 1000 ms.
        int paused = mp.getCurrentPosition();
        run(1000);
        assertEquals(paused, mp.getCurrentPosition());
        player.findViewById(R.id.img4).performClick();
        waitInPlayer(mp::isPlaying);

        drag((SeekBar) player.findViewById(R.id.skbProgress), 0.75f);
        run(50);
        // Three quarters of the 8000 ms track is 6000 ms; the check allows 100 ms either way.
        assertEquals(6000, mp.getCurrentPosition(), 100);

        // img3 moves to the next track (101 to 102), and img2 goes back to the previous one.
        player.findViewById(R.id.img3).performClick();
        waitInPlayer(() -> playing("102") && mp.isPlaying());
        assertEquals("两只老虎", text(player, R.id.tv_name));
        player.findViewById(R.id.img2).performClick();
        waitInPlayer(() -> playing("101") && mp.isPlaying());
        assertEquals("小星星", text(player, R.id.tv_name));
    }

    /** Lets the track play to its end. */
    static void playToEnd(MediaPlayer mp) {
        // Runs the remaining time plus 20 ms. For example, at position 2000 of 8000 it runs 6020
        // ms, which reaches the track's end.
        run(mp.getDuration() - mp.getCurrentPosition() + 20);
    }

    @Test
    public void theThreePlayModesChooseTheNextTrack() {
        MusicPlayActivity player = playRow(0);
        MediaPlayer mp = MusicService.mediaPlayer;

        // Each tap on iv_mode moves to the next mode. The toasts show single loop, then random,
        // then in order.
        player.findViewById(R.id.iv_mode).performClick();
        assertEquals("播放模式切换为单曲循环", ShadowToast.getTextOfLatestToast());
        playToEnd(mp);
        // Single loop restarts 101: a position under 1000 ms soon after the end shows a fresh
        // start.
        waitInPlayer(() -> mp.isPlaying() && mp.getCurrentPosition() < 1000);
        assertTrue(playing("101"));

        player.findViewById(R.id.iv_mode).performClick();
        assertEquals("播放模式切换为随机播放", ShadowToast.getTextOfLatestToast());
        playToEnd(mp);
        waitInPlayer(() -> mp.isPlaying() && !playing("101"));
        // Random play picked a track other than 101, so either 102 or 103 is accepted.
        String shuffled = playing("102") ? "102" : "103";
        assertTrue(playing(shuffled));

        player.findViewById(R.id.iv_mode).performClick();
        assertEquals("播放模式切换为顺序播放", ShadowToast.getTextOfLatestToast());
        playToEnd(mp);
        // in order, and from the last track back to the first
        String next = shuffled.equals("102") ? "103" : "101";
        waitInPlayer(() -> mp.isPlaying() && playing(next));
        assertEquals(material(next).get("name").getAsString(), text(player, R.id.tv_name));
    }

    @Test
    public void thePlaylistShowsTheTracksAndPlaysTheOneTapped() {
        MusicPlayActivity player = playRow(0);
        player.findViewById(R.id.btn_list).performClick();
        PopupWindow list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        // The title counts the three tracks of the category.
        assertEquals("播放列表(3)", ((TextView) list.getContentView().findViewById(R.id.tv_title)).getText().toString());
        ListView tracks = list.getContentView().findViewById(R.id.lv_music);
        // the list's first row is its pull header
        int third = tracks.getHeaderViewsCount() + 2;
        // getView builds the row at adapter position third, which counts the headers; with the one
        // pull header that is 1 + 2 = 3, the row of 拔萝卜.
        View row = tracks.getAdapter().getView(third, null, tracks);
        assertEquals("拔萝卜", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Clicking through the list's item listener plays the track and closes the popup.
        tracks.performItemClick(row, third, third);
        waitInPlayer(() -> playing("103") && MusicService.mediaPlayer.isPlaying());
        assertFalse(list.isShowing());
        assertEquals("拔萝卜", text(player, R.id.tv_name));
    }

    @Test
    public void lyricsAreDownloadedAndFollowThePlaying() {
        // The lyrics file is saved under external storage, so write permission is granted first.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicPlayActivity player = playRow(0);
        File lrc = new File(Environment.getExternalStorageDirectory() + "/qinziparent/music/101.lrc");
        LrcView lyrics = player.findViewById(R.id.lrc);
        // The lyrics file must exist and be parsed into entries before the timing is checked.
        waitInPlayer(() -> lrc.exists() && !((List<?>) ReflectionHelpers.getField(lyrics, "entries")).isEmpty());
        assertEquals(4, ((List<?>) ReflectionHelpers.getField(lyrics, "entries")).size());

        // four lines over eight seconds: the third line from 4 s
        run(4100 - MusicService.mediaPlayer.getCurrentPosition());
        // currentLine counts from 0, so the third line is 2.
        waitInPlayer(() -> (int) ReflectionHelpers.getField(lyrics, "currentLine") == 2);
    }

    @Test
    public void likingOnceAndSharingTheTrack() {
        MusicPlayActivity player = playRow(1);
        player.findViewById(R.id.iv_laud).performClick();
        waitInPlayer(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // After one like, the counter shows 4.
        assertEquals("4", text(player, R.id.tv_shangnum));
        player.findViewById(R.id.iv_laud).performClick();
        // A second like on the same track is refused with a toast.
        waitInPlayer(() -> "您已经赞过了！".equals(ShadowToast.getTextOfLatestToast()));

        player.findViewById(R.id.iv_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board is an AlertDialog list whose first item is QQ.
        assertEquals("QQ", board.getListView().getAdapter().getItem(0).toString());
        Shadows.shadowOf(board).clickOnItem(0);
        run(50);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileDataAsksFirstAndNoNetworkPlaysNothing() {
        // No wifi() call here, so the network stays mobile data.
        Activity_QinziClass page = openFamilyFromHome(loginWithMusicService());
        ListView songs = songs(page);

        // Robolectric's network is mobile data: the row asks before playing
        row(songs, 0).findViewById(R.id.rl_container).performClick();
        Dialog ask = dialogWith(R.id.tv_nevertishi);
        // tv_pause declines: the dialog closes and nothing joins the play list.
        ask.findViewById(R.id.tv_pause).performClick();
        assertFalse(ask.isShowing());
        assertTrue(Constant.musiclist.isEmpty());

        row(songs, 0).findViewById(R.id.rl_container).performClick();
        // tv_play accepts, so the track starts on mobile data.
        dialogWith(R.id.tv_nevertishi).findViewById(R.id.tv_play).performClick();
        ShadowLooper.idleMainLooper();
        openPlayer(page);
        assertTrue(playing("101") && MusicService.mediaPlayer.isPlaying());
        // the next track is not downloaded either: the player stops and asks again
        playToEnd(MusicService.mediaPlayer);
        // The question comes back as a started activity rather than a dialog; the test expects 3
        // in its type extra.
        Intent askAgain = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, askAgain.getIntExtra("type", 0));
        assertFalse(MusicService.mediaPlayer.isPlaying());
        // Building that activity and tapping its right button resumes play with the next track,
        // 102.
        Robolectric.buildActivity(DialogActivity.class, askAgain).setup().get().findViewById(R.id.prompt_btn_right).performClick();
        waitInPlayer(() -> playing("102") && MusicService.mediaPlayer.isPlaying());

        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        row(songs, 2).findViewById(R.id.rl_container).performClick();
        assertEquals("没有可用网络！", ShadowToast.getTextOfLatestToast());
        // The track already playing is left as it was.
        assertTrue(playing("102"));
    }

    @Test
    public void pausedWhileBufferingThenPlayedItSounds() {
        wifi();
        Activity_QinziClass page = openFamilyFromHome(loginWithMusicService());
        ListView songs = songs(page);
        // a slow stream: a second before it can play
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl("101")), new ShadowMediaPlayer.MediaInfo(8000, 1000));
        row(songs, 0).findViewById(R.id.rl_container).performClick();
        ShadowLooper.idleMainLooper();
        MusicPlayActivity player = openPlayer(page);
        MediaPlayer mp = MusicService.mediaPlayer;

        // Paused while still preparing; run(1000) then passes the delay.
        player.findViewById(R.id.img4).performClick();
        run(1000);
        // the stream reports its buffer: the service stops the track the user paused
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(mp, 100);
        // Besides silence, the test waits for MusicService.state to reach 293.
        waitInPlayer(() -> !mp.isPlaying() && MusicService.state == 293);

        // Playing again after that must give sound from 101.
        player.findViewById(R.id.img4).performClick();
        waitInPlayer(() -> mp.isPlaying() && playing("101"));
    }

    /** Drags the seek bar's thumb to fraction of its length. */
    private static void drag(SeekBar bar, float fraction) {
        float y = bar.getHeight() / 2f;
        // x is the fraction's point between the paddings. For example, width 1000 with padding 20
        // on each side and fraction 0.75 gives 20 + 0.75 * 960 = 740.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down, move and up at one point and one time make a single drag to x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
