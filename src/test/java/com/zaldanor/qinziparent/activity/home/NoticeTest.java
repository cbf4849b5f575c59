/*
 * Tests the school notice list and its details screen. The list is opened from the home page and
 * its first notice tapped, and the details' content is read as a Spanned whose ImageSpan picture
 * must be scaled to the text view's inner width. A second test starts the details screen with an
 * intent that carries no notice id and checks the error toast.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.fragment.HomeTest;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends AppTestBase {

    @Test
    public void noticeFromTheListOpensWithItsPicture() {
        MainFragment main = loginAsParent();
        // Tapping the notice entry waits until the home page shows its lessons, taken from
        // HomeTest.lessonRows.
        waitFor(() -> HomeTest.lessonRows(main) > 0);
        main.findViewById(R.id.rl_notice).performClick();
        Activity_SchoolNotice notices = Robolectric.buildActivity(Activity_SchoolNotice.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = notices.findViewById(R.id.lv_schoolnotice);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The activity's noticelist field is read directly, and its first title is expected again
        // on the details screen.
        assertEquals(4, notices.noticelist.size());
        assertEquals("关于五一假期课程安排的通知", notices.noticelist.get(0).title);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(notices).getNextStartedActivity();
        Activity_SchoolNoticeDetails details = Robolectric.buildActivity(Activity_SchoolNoticeDetails.class, opened).setup().get();
        TextView content = details.findViewById(R.id.tv_content);
        // The content is not a Spanned until the notice body has been applied, so this wait marks
        // the end of loading.
        waitFor(() -> content.getText() instanceof Spanned);
        assertEquals("关于五一假期课程安排的通知", ((TextView) details.findViewById(R.id.tv_title_notice)).getText().toString());
        assertTrue(content.getText().toString().startsWith("各位家长：五一假期期间课程照常进行"));
        // Index 0 takes the first picture in the body, and the test needs at least one.
        ImageSpan picture = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ImageSpan.class)[0];
        waitFor(() -> picture.getDrawable().getBounds().height() > 0);
        // The picture should span the text area without padding, for example 720 wide minus 16 on
        // each side gives 688.
        int width = content.getWidth() - content.getPaddingLeft() - content.getPaddingRight();
        assertEquals(width, picture.getDrawable().getBounds().width());
        // The height keeps a 320:180 ratio with integer division, so a width of 300 gives
        // 300*180/320 = 168.75, truncated to 168.
        assertEquals(width * 180 / 320, picture.getDrawable().getBounds().height());
    }

    @Test
    public void noticePageWithoutAnIdSaysSo() {
        // The intent has no extras at all, so the details screen has no id to load.
        Robolectric.buildActivity(Activity_SchoolNoticeDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_SchoolNoticeDetails.class)).setup();
        assertEquals("获取公告id失败", ShadowToast.getTextOfLatestToast());
    }
}
