/*
 * Robolectric tests of saving tracks for offline play, driven through the app's own screens
 * against the test server. The first test starts a download from a song row and checks the row's
 * buttons and the database state while the server is held silent. It then continues after the
 * mobile-data question and plays the saved file. The second test cancels a download and tries one
 * with no network. The third downloads from the player, then plays and deletes the track in My
 * downloads. saved and record give the file and database row each test checks, serverState gives
 * the lock that stalls the server, and shown reports a row button's visibility.
 */
package com.zaldanor.qinziparent.familyExtension;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_DownPlay;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.DialogActivity;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends FamilyTestBase {

    /**
     * Builds the path a finished download of material id is expected at: the external storage root
     * plus qinziparent/music/<id>.wav, so 101 gives .../qinziparent/music/101.wav.
     */
    static File saved(String id) {
        return new File(Environment.getExternalStorageDirectory() + "/qinziparent/music/" + id + ".wav");
    }

    /**
     * Reads the download row for id through the app's own database class on each call, so it sees
     * the latest state; the tests expect null for an id whose download never started.
     */
    static ZDStruct.DownloadStruct record(String id) {
        return new ZhuDouDB(RuntimeEnvironment.getApplication()).GetDownloadStruct(RuntimeEnvironment.getApplication(), id);
    }

    /** The server's state: while a test holds it, the server answers nothing, as on a stalled network. */
    static Object serverState() {
        // Read by reflection from the test server. The tests synchronize on it so that checks
        // inside the block see the row before anything more arrives.
        return ReflectionHelpers.getField(server, "state");
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowDownloadPausesContinuesSavesAndPlaysFromTheFile() {
        // Storage permissions come first, since the download is saved under external storage and
        // read back afterwards.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity_QinziClass page = openFamilyFromHome(loginWithMusicService());
        ListView songs = MusicTest.songs(page);

        // While the lock is held the server answers nothing, so the row can be checked in its
        // downloading and paused states at a fixed point.
        synchronized (serverState()) {
            row(songs, 0).findViewById(R.id.btn_down).performClick();
            ShadowLooper.idleMainLooper();
            // The test expects state 1 once the download has started, read back from the database
            // after the main looper has handled the click.
            assertEquals(1, record("101").downloadstate);
            View downloading = row(songs, 0);
            assertTrue(shown(downloading, R.id.btn_pause) && shown(downloading, R.id.btn_cancle) && !shown(downloading, R.id.btn_down));
            downloading.findViewById(R.id.btn_pause).performClick();
            // The same row view is checked again, so pausing swaps pause for continue on that view
            // in place.
            assertTrue(shown(downloading, R.id.btn_continue) && !shown(downloading, R.id.btn_pause));
        }
        // Once the lock is released the record reads 3 after the pause.
        assertEquals(3, record("101").downloadstate);

        // continuing on mobile data asks first
        row(songs, 0).findViewById(R.id.btn_continue).performClick();
        // The confirmation dialog is found by its sure button, and its content text is the
        // mobile-data question.
        Dialog ask = dialogWith(R.id.btn_sure);
        assertEquals("确定在非wifi状态下继续下载吗,将使用移动数据流量哦", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ask.findViewById(R.id.btn_sure).performClick();
        // State 2 is the finished download; waitFor polls until the database reports it.
        waitFor(() -> record("101").downloadstate == 2);
        // The whole file must be on disk: 44 + 8 * 8000 * 2 = 44 + 128000 = 128044 bytes.
        assertEquals(44 + 8 * 8000 * 2, saved("101").length());
        assertTrue(shown(row(songs, 0), R.id.iv_downed));

        // the "saved" prompt
        Intent prompt = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The saved prompt is an activity start rather than a dialog, so it is read from the
        // application's started-activity queue.
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("可以在我的下载里面查看了", prompt.getStringExtra("content"));

        // played from the file, without the mobile-data question
        String file = saved("101").getPath();
        // The shadow player only plays sources it has media info for, so the local path is
        // registered at 8000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(8000, 0));
        row(songs, 0).findViewById(R.id.rl_container).performClick();
        ShadowLooper.idleMainLooper();
        // The source is the local file rather than the server URL, and no question was asked
        // although the network is still mobile data.
        assertEquals(DataSource.toDataSource(file), Shadows.shadowOf(MusicService.mediaPlayer).getDataSource());
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void cancelledDownloadLeavesNoFileAndNoNetworkIsRefused() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity_QinziClass page = openFamilyFromHome(loginWithMusicService());
        ListView songs = MusicTest.songs(page);

        synchronized (serverState()) {
            // Row 2 is material 103. The lock keeps its download at its start until cancel is
            // tapped.
            row(songs, 2).findViewById(R.id.btn_down).performClick();
            ShadowLooper.idleMainLooper();
            row(songs, 2).findViewById(R.id.btn_cancle).performClick();
        }
        View row = row(songs, 2);
        // After cancel the row shows only the download button again.
        assertTrue(shown(row, R.id.btn_down) && !shown(row, R.id.btn_pause) && !shown(row, R.id.btn_continue));
        // The record stays, reset to state 0, and no file exists for 103.
        assertEquals(0, record("103").downloadstate);
        assertFalse(saved("103").exists());

        // A null active network means no connection at all. Row 1 (material 102) then only shows a
        // toast and writes no download record.
        Shadows.shadowOf((android.net.ConnectivityManager) page.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(songs, 1).findViewById(R.id.btn_down).performClick();
        assertEquals("没有可用网络！", ShadowToast.getTextOfLatestToast());
        assertNull(record("102"));
    }

    @Test
    public void playerDownloadIsInMyDownloadsToPlayAllAndDelete() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainFragment main = loginWithMusicService();
        // playRow switches to Wi-Fi and opens the player on row 1, material 102, so the download
        // starts without the mobile-data question.
        MusicPlayActivity player = MusicTest.playRow(main, 1);
        player.findViewById(R.id.iv_down).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        ImageView down = player.findViewById(R.id.iv_down);
        // Finishing is checked twice: state 2 in the database, then the down icon's drawable
        // created from downedw.
        waitInPlayer(() -> record("102").downloadstate == 2);
        waitInPlayer(() -> Shadows.shadowOf(down.getDrawable()).getCreatedFromResId() == R.drawable.downedw);
        player.finish();

        main.findViewById(R.id.tv_myself).performClick();
        // Lets the Me tab load before its download entry is tapped.
        run(50);
        main.findViewById(R.id.rl_download).performClick();
        Activity_DownPlay downloads = open(main, Activity_DownPlay.class);
        run(50);
        ListView list = downloads.findViewById(R.id.my_gridview);
        // Only the one finished download is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("两只老虎", ((TextView) row(list, 0).findViewById(R.id.material_freemusic_name)).getText().toString());

        // the whole list becomes the play list, played from the saved file
        String file = saved("102").getPath();
        // Registers the saved file of 102 at 6000 ms so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(6000, 0));
        row(list, 0).findViewById(R.id.material_freemusic_item).performClick();
        waitInPlayer(() -> DataSource.toDataSource(file).equals(Shadows.shadowOf(MusicService.mediaPlayer).getDataSource())
                && MusicService.mediaPlayer.isPlaying());
        // With one download, the play list holds exactly that one track.
        assertEquals(1, Constant.musiclist.size());
        assertEquals(MusicPlayActivity.class.getName(), Shadows.shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());

        // iv_musicplay is tapped before deleting. With no row chosen, delete only shows a toast.
        downloads.findViewById(R.id.iv_musicplay).performClick();
        downloads.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择删除项！", ShadowToast.getTextOfLatestToast());
        // After iv_musicplay, tapping the row chooses it, so the next delete asks for
        // confirmation.
        row(list, 0).findViewById(R.id.material_freemusic_item).performClick();
        downloads.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("将要删除多项已经下载的资源", Shadows.shadowOf(confirm).getMessage().toString());
        // Confirming removes both the wav file and the database row, and the empty view shows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        assertFalse(saved("102").exists());
        assertNull(record("102"));
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.fl_empty).getVisibility());
        // the deleted track was playing: it stops
        waitInPlayer(() -> !MusicService.mediaPlayer.isPlaying());
    }
}
