/*
 * Robolectric tests of the play history. Entries are written straight into the app database, dated
 * some days back, and then a track is played today. The history screen and the Me tab's
 * recently-played strip are checked against these entries. The first test reads the day groups,
 * replays one entry, then deletes one entry and then all, checking that the list, the database and
 * the strip agree. The second test plays and pauses a track from the strip. playedBefore, strip
 * and text are the helpers both tests share.
 */
package com.zaldanor.qinziparent.familyExtension;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_history;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.utils.Utils;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.util.UserUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends FamilyTestBase {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix makes daysAgo * DAY a
     * long product.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A track this account played daysAgo days ago, as the service writes it to the play history. */
    static void playedBefore(String id, int daysAgo) {
        // Title and file path come from the test server's material, so the entry matches the
        // family list and the player can load its audio.
        ZDStruct.ParentCCStruct played = new ZDStruct.ParentCCStruct();
        played.materialId = id;
        played.title = MusicTest.material(id).get("name").getAsString();
        played.filePath = MusicTest.audioUrl(id);
        played.catalog = Constant.DONGGANGUDONG;
        // Stored under the logged-in user's id, so it belongs to this account's history.
        played.userAccount = UserUtil.getUserId();
        // Dated daysAgo days back from now: 1 gives yesterday's date and 3 a date three days
        // earlier.
        played.playdate = Utils.getcTimedate(System.currentTimeMillis() - daysAgo * DAY);
        new ZhuDouDB(RuntimeEnvironment.getApplication()).AddParentListInfoData(played);
    }

    /**
     * Reads the name in each child of the Me tab's strip, left to right in child order.
     */
    static List<String> strip(MainFragment main) {
        LinearLayout items = main.findViewById(R.id.horizonscrollview_linearlayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyGroupsByDayPlaysOneAndDeletes() {
        MainFragment main = loginWithMusicService();
        wifi();
        // The seeded entries are 拔萝卜 (103) three days back and 两只老虎 (102) yesterday. 小星星 (101) is
        // played today below, giving one entry per group.
        playedBefore("103", 3);
        playedBefore("102", 1);
        // today: 小星星, started from its logo in the family list
        Activity_QinziClass page = openFamilyFromHome(main);
        ListView songs = MusicTest.songs(page);
        // The logo tap plays at once, with no mobile-data question, because wifi() ran first.
        row(songs, 0).findViewById(R.id.iv_login_bg).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MusicTest.playing("101") && MusicService.mediaPlayer.isPlaying());

        // the Me tab's recently played strip, newest first
        main.findViewById(R.id.tv_myself).performClick();
        ShadowLooper.idleMainLooper();
        // The strip runs newest first: today, yesterday, three days ago.
        assertEquals(Arrays.asList("小星星", "两只老虎", "拔萝卜"), strip(main));

        main.findViewById(R.id.rl_history_play).performClick();
        Activity_history history = open(main, Activity_history.class);
        ListView list = history.findViewById(R.id.listview);
        // One row per entry; each row's tv_type shows its day group.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("今天", text(row(list, 0), R.id.tv_type));
        assertEquals("小星星", text(row(list, 0), R.id.tv_name));
        assertEquals("昨天", text(row(list, 1), R.id.tv_type));
        assertEquals("两只老虎", text(row(list, 1), R.id.tv_name));
        // Row 2 holds 拔萝卜, the three-day-old entry.
        assertEquals("更早", text(row(list, 2), R.id.tv_type));

        // play one: it alone becomes the play list
        row(list, 1).findViewById(R.id.rl_container).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MusicTest.playing("102") && MusicService.mediaPlayer.isPlaying());
        assertEquals(1, Constant.musiclist.size());
        MusicPlayActivity player = openPlayer(history);
        assertEquals("两只老虎", MusicTest.text(player, R.id.tv_name));
        player.finish();
        // Lets the history screen take over again after the player closes.
        run(50);

        // delete: nothing chosen, then one row, then all
        history.findViewById(R.id.iv_musicplay).performClick();
        history.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择删除项", ShadowToast.getTextOfLatestToast());
        // Choosing row 2 marks 拔萝卜 for deletion, and the delete button's label counts the choice.
        row(list, 2).findViewById(R.id.rl_container).performClick();
        assertEquals("删除(1)", text(history.getWindow().getDecorView(), R.id.btn_delete));
        history.findViewById(R.id.btn_delete).performClick();
        run(50);
        assertEquals(2, list.getAdapter().getCount());
        // The database itself holds two history entries after one is deleted.
        assertEquals(2, new ZhuDouDB(history).GetHistoryplay(history).size());
        // 拔萝卜 is gone from the strip, and 两只老虎 now leads because it was replayed from the history,
        // which made it the newest.
        assertEquals(Arrays.asList("两只老虎", "小星星"), strip(main));

        // Check all chooses every remaining row, so the next delete empties the history.
        history.findViewById(R.id.btn_checkall).performClick();
        history.findViewById(R.id.btn_delete).performClick();
        run(50);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_empty).getVisibility());
        // With no history, the whole strip is hidden on the Me tab.
        assertEquals(View.GONE, main.findViewById(R.id.id_horizontalScrollView).getVisibility());
    }

    @Test
    public void recentlyPlayedStripPlaysAndPausesATrack() {
        MainFragment main = loginWithMusicService();
        wifi();
        // Loading the songs registers the tracks' media info with the shadow player; the family
        // screen is not used further.
        MusicTest.songs(openFamilyFromHome(main));
        playedBefore("103", 1);
        main.findViewById(R.id.tv_myself).performClick();
        ShadowLooper.idleMainLooper();
        // The seeded 103 is the only history entry, so it is the strip's first child.
        View item = ((LinearLayout) main.findViewById(R.id.horizonscrollview_linearlayout)).getChildAt(0);
        assertEquals("拔萝卜", text(item, R.id.tv_name));

        item.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MusicTest.playing("103") && MusicService.mediaPlayer.isPlaying());
        // tapped again while it plays: paused
        ((LinearLayout) main.findViewById(R.id.horizonscrollview_linearlayout)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!MusicService.mediaPlayer.isPlaying());
    }
}
