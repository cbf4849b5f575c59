/*
 * Robolectric tests of the family-extension screen, opened by a logged-in parent, covering three
 * things: the category tabs and what each page shows, an activation code scanned from the Me tab
 * that the server refuses, and a material page that the test replays against the test server.
 * ShadowPostingWebView replaces the platform web view's postUrl, so the page is never loaded in
 * the view. It records the URL and body instead, and the third test sends them itself. The
 * activation test lets every page of the screen finish loading before it scans. The end of each
 * load cancels the screen's requests still under way, so a late load would cancel the activation.
 */
package com.zaldanor.qinziparent.familyExtension;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.myself.Activity_Capture;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_Webview_eggs;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.view.ViewPagerIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QinziClassTest extends FamilyTestBase {

    @Test
    public void homeShowsEachGrantedCategoryWithItsMaterialsOrDescription() {
        Activity_QinziClass page = openFamilyFromHome(loginAsParent());
        ViewPagerIndicator tabs = page.findViewById(R.id.indicator);
        List<String> titles = new ArrayList<>();
        // Each child of the indicator is a tab label, read in order. A child that is not a
        // TextView would fail the cast.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // the free categories only: 动感咕咚 and 早教动画 wait for an activation
        assertEquals(Arrays.asList("亲子儿歌", "绘本故事", "亲子游戏", "亲子手工"), titles);

        ViewPager pager = page.findViewById(R.id.pvr_user_pager);
        // The songs and the books use row layouts with different title ids, tv_name on page 0 and
        // tv_title on page 1.
        assertEquals(Arrays.asList("小星星", "两只老虎", "拔萝卜"), texts(loadedList(page(pager, 0)), R.id.tv_name));
        assertEquals(Arrays.asList("好饿的毛毛虫", "猜猜我有多爱你"), texts(loadedList(page(pager, 1)), R.id.tv_title));

        // 亲子游戏 has no materials of its own: a tab and a page for each second-level category
        View games = page(pager, 2);
        // One sub-tab is expected for each second-level category. Index 1 is the second sub-tab,
        // and its label is checked below.
        LinearLayout subTabs = games.findViewById(R.id.linearLayout1);
        assertEquals(2, subTabs.getChildCount());
        assertEquals("户外游戏", ((TextView) subTabs.getChildAt(1).findViewById(R.id.classification_tv)).getText().toString());
        ViewPager subPager = games.findViewById(R.id.pvr_user_pager);
        // The sub-pager's page 1 belongs to the second sub-tab, so it lists the materials of that
        // second-level category only.
        assertEquals(Arrays.asList("寻宝游戏"), texts(loadedList(page(subPager, 1)), R.id.tv_title));

        // 亲子手工 has no materials yet: its description instead of a list
        View crafts = page(pager, 3);
        android.webkit.WebView description = crafts.findViewById(R.id.wv_picbook);
        // The description view turns visible only once the description has arrived. Reading the
        // load data before that could find nothing loaded yet.
        waitFor(() -> description.getVisibility() == View.VISIBLE);
        // The description reaches the view through loadData rather than a URL, so the shadow's
        // last LoadData holds its HTML.
        ShadowWebView.LoadData shown = Shadows.shadowOf(description).getLastLoadData();
        assertTrue(shown.data.contains("手工素材即将上线"));
        // The material list stays in the page with an adapter of zero rows, so the page shows the
        // description and no materials.
        assertEquals(0, ((ListView) crafts.findViewById(R.id.xlistview)).getAdapter().getCount());
    }

    @Test
    public void activationCodeFromTheMeTabIsRefusedWithTheServersMessage() throws Exception {
        MainFragment main = loginAsParent();
        // Switching to the Me tab is posted to the main looper. Idling it runs the switch, so the
        // family-extension row exists when it is clicked.
        main.findViewById(R.id.tv_myself).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_family_extension).performClick();
        Activity_QinziClass page = open(main, Activity_QinziClass.class);
        // a user scans once the page has loaded: the end of each of its loads cancels the screen's
        // requests still under way, the activation among them
        ViewPager pager = page.findViewById(R.id.pvr_user_pager);
        waitFor(() -> pager.getAdapter() != null);
        ViewPager games = page(pager, 2).findViewById(R.id.pvr_user_pager);
        // Each of the four list pages (two top-level lists and both game sub-pages) is waited on
        // in turn, then the crafts description on the next line. After that, no load of the screen
        // can end after the scan and cancel the activation.
        for (View loads : Arrays.asList(page(pager, 0), page(pager, 1), page(games, 0), page(games, 1))) loadedList(loads);
        waitFor(() -> page(pager, 3).findViewById(R.id.wv_picbook).getVisibility() == View.VISIBLE);
        // The camera permission is granted up front, so the capture screen starts without asking
        // for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        page.findViewById(R.id.right_text).performClick();
        Activity_Capture capture = open(page, Activity_Capture.class);
        // The page tags the capture screen with 3 in its "code" extra.
        assertEquals(3, capture.getIntent().getIntExtra("code", 0));
        scan(capture, "qinzi://family/activate?groupCode=DG&authorizationCode=DG-2024-0001");
        // Robolectric does not route results between activities by itself. receiveResult hands the
        // capture screen's result code and intent to the page, as the platform would on return.
        Shadows.shadowOf(page).receiveResult(capture.getIntent(), Shadows.shadowOf(capture).getResultCode(),
                Shadows.shadowOf(capture).getResultIntent());

        Dialog refused = dialogWith(R.id.content);
        // The dialog shows the server's refusal text word for word, not a message of the app's
        // own.
        assertEquals("激活码无效：未查询到该激活码的购买记录，请通过正规渠道购买后再激活",
                ((TextView) refused.findViewById(R.id.content)).getText().toString());
        refused.findViewById(R.id.btn_sure).performClick();
        // Confirming the refusal closes the dialog.
        assertFalse(refused.isShowing());

        // a QR code of another kind
        page.findViewById(R.id.right_text).performClick();
        Activity_Capture again = open(page, Activity_Capture.class);
        scan(again, "sch-1");
        Shadows.shadowOf(page).receiveResult(again.getIntent(), Shadows.shadowOf(again).getResultCode(),
                Shadows.shadowOf(again).getResultIntent());
        assertEquals("二维码不匹配", ShadowToast.getTextOfLatestToast());
    }

    /** The platform web view under the X5 stand-in: it keeps what the page posted. */
    @Implements(android.webkit.WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * URL of the last postUrl call on this view; null until the page posts.
         */
        String postedUrl;
        /**
         * Form body of that same call. The third test writes it back to the server unchanged.
         */
        byte[] postedData;

        /**
         * Replacing the platform method means the posted page is never fetched inside the view.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void materialPageIsPostedSignedCountedAndLikedOnce() throws Exception {
        Activity_QinziClass page = openFamilyFromHome(loginAsParent());
        ListView books = loadedList(page((ViewPager) page.findViewById(R.id.pvr_user_pager), 1));
        // The server's play count is read before the material opens, so the single count added by
        // opening can be checked exactly.
        int played = MusicTest.material("202").get("playCount").getAsInt();
        row(books, 1).performClick();
        Activity_Webview_eggs material = open(page, Activity_Webview_eggs.class);
        assertEquals("猜猜我有多爱你", ((TextView) material.findViewById(R.id.center_title_text)).getText().toString());

        // the page is posted with the gateway's sign, which the server accepts
        com.tencent.smtt.sdk.WebView x5 = material.findViewById(R.id.webView);
        // The X5 view wraps a platform WebView. Under this test's @Config, that view's shadow is
        // ShadowPostingWebView, which holds what was posted.
        ShadowPostingWebView web = Shadow.extract(x5.getView());
        assertEquals(server.getBaseUrl() + "family/page/202.html", web.postedUrl);
        // The recorded post is replayed with a form content type. A page holding the expected
        // story text shows the server accepted the sign in the body.
        HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(web.postedData);
        String html = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The returned HTML is the assertion message, so a failure prints what the server sent
        // back.
        assertTrue(html, html.contains("小兔子说"));

        // opening the page counts a play; the server says it is not liked yet
        waitFor(() -> MusicTest.material("202").get("playCount").getAsInt() == played + 1);
        ImageView laud = material.findViewById(R.id.iv_laud);
        // The thumb icon is the not-yet-liked state.
        assertEquals(R.drawable.video_icon_thumb, Shadows.shadowOf(laud.getDrawable()).getCreatedFromResId());

        laud.performClick();
        waitFor(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.lauded, Shadows.shadowOf(laud.getDrawable()).getCreatedFromResId());
        // the list behind shows the new like
        assertEquals("3", ((TextView) row(books, 1).findViewById(R.id.tv_lauds)).getText().toString());

        // A second tap on the same material is expected to be answered with the already-liked
        // toast, not a second like.
        laud.performClick();
        waitFor(() -> "您已经赞过了!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
