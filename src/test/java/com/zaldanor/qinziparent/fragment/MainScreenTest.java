/*
 * Tests of the main screen. They cover tab switching and the music button, a version update that
 * downloads but does not install, the two kinds of push (one through onNewIntent, one through a
 * broadcast), and exit by the back key or a logout broadcast. Each test logs in afresh. Fragment
 * visibility is checked through the support fragment manager, and started activities, dialogs and
 * toasts through Robolectric's shadows.
 */
package com.zaldanor.qinziparent.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.data.Parase_Babylist;
import com.zaldanor.qinziparent.dialog.Dialog_Choose_Course;
import com.zaldanor.qinziparent.dialog.Dialog_Version;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.JsonUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * The first fragment of the type decides the result: true only when it is added and not
     * hidden. The result is false when no fragment of the type exists.
     */
    private static boolean shown(MainFragment main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.isAdded() && !f.isHidden();
        }
        return false;
    }

    @Test
    public void tabsShowTheirPagesAndMusicButtonOpensPlayer() {
        MainFragment main = loginAsParent();
        main.findViewById(R.id.tv_discovery).performClick();
        waitFor(() -> shown(main, Fragment_discovery.class));
        // Each tab hides the page of the tab before it.
        assertFalse(shown(main, Fragment_Home.class));
        main.findViewById(R.id.tv_myself).performClick();
        waitFor(() -> shown(main, Fragment_Myself.class));
        assertFalse(shown(main, Fragment_discovery.class));
        main.findViewById(R.id.tv_home).performClick();
        waitFor(() -> shown(main, Fragment_Home.class));

        main.findViewById(R.id.iv_music).performClick();
        // getNextStartedActivity takes the music player's intent that the button started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerVersionIsDownloadedButNotInstalledWhenNotSignedLikeTheApp() {
        // Storage permission is granted before login, so the download the version dialog starts is
        // not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFragment main = loginAsParent();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Version);
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(version.isShowing());
        assertEquals("1. 新增课程评价提醒\n2. 优化扫码签到", ((TextView) version.findViewById(R.id.tv_content)).getText().toString());

        // Confirming starts the download. The dialog closes, and the failure toast is expected
        // once the file is rejected.
        version.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "下载失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(version.isShowing());
        // The progress field at 100 shows the download itself ran to the end before the file was
        // turned down.
        assertEquals(100, (int) ReflectionHelpers.getField(version, "progress"));
        // The downloaded APK is not left in the app's folder on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/qinziparent/apk/亲子园家长端v2").exists());
        // Null means no install screen was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushOfTypeFourSelectsThatChildOnTheHomeTab() {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        HomeTest.addChild(main, "小红");
        HomeTest.pull(main);
        waitFor(() -> main.findViewById(R.id.ivarrow).getVisibility() == View.VISIBLE);
        // paresebaby is the home fragment's private parsed child list. Index 1 is taken as the
        // child just added, after the first child.
        Parase_Babylist children = ReflectionHelpers.getField(HomeTest.home(main), "paresebaby");
        String hong = children.babylist.get(1).getId();
        // Moving to the Me tab means the push has to bring the home tab back by itself.
        main.findViewById(R.id.tv_myself).performClick();

        PushStruct push = JsonUtil.ToEntity("{\"pushType\":4,\"stuId\":\"" + hong + "\"}", PushStruct.class);
        // onNewIntent is called through reflection. ClassParameter pins the Intent parameter type
        // so the right overload is found.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ClassParameter.from(Intent.class, new Intent(main, MainFragment.class).putExtra("pushBean", push)));
        waitFor(() -> "小红".equals(((TextView) main.findViewById(R.id.tv_baby)).getText().toString()));
        assertTrue(shown(main, Fragment_Home.class));
        // The pushed child also becomes the selected child id kept by UserUtil.
        assertEquals(hong, UserUtil.getBBId());
        // The pushed child has no school, so the discovery tab is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_discovery).getVisibility());
    }

    @Test
    public void checkInPushOpensTheChildsLessonsOfTheDay() {
        MainFragment main = loginAsParent();
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        PushStruct push = JsonUtil.ToEntity("{\"pushType\":5,\"stuId\":\"" + UserUtil.getBBId() + "\"}", PushStruct.class);
        // The check-in push comes as a broadcast on the app's action with the "push_atte" action
        // extra and the push in "bean".
        main.sendBroadcast(new Intent("com.zaldanor.qinziparent").putExtra("action", "push_atte").putExtra("bean", push));
        // Both conditions are needed, since an older dialog of the same type could still be the
        // latest while hidden.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Choose_Course && ShadowDialog.getLatestDialog().isShowing());
        ListView lessons = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The last row is built straight from the adapter with no recycled view, so it does not
        // depend on the list having been laid out.
        View last = lessons.getAdapter().getView(lessons.getAdapter().getCount() - 1, null, lessons);
        assertEquals("上课班级: 彩虹班", ((TextView) last.findViewById(R.id.tv_class)).getText().toString());
    }

    @Test
    public void backTwiceExitsAndLogoutBroadcastCloses() {
        MainFragment main = loginAsParent();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns with a toast and keeps the activity open.
        assertEquals("再按一次退出亲子园", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // A second login gives a fresh main screen, since the first one is already finishing.
        MainFragment second = loginAsParent();
        Utils.sendbroadcast(second, "logout");
        waitFor(second::isFinishing);
    }
}
