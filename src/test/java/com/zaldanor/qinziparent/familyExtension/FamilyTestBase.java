package com.zaldanor.qinziparent.familyExtension;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldanor.qinziparent.AppTestBase;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.myself.Activity_Capture;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.service.DownLoaderManagerMy;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.fragment.MainFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the family-extension tests share: opening the screens the app starts, its lists and the network. */
abstract class FamilyTestBase extends AppTestBase {

    @After
    public void clearSharedPlayer() {
        ShadowChoreographer.setPaused(false);
        // The play list and the player's state are static in the app; each test starts from none.
        Constant.musiclist.clear();
        MusicService.current = 0;
        MusicService.isplay = false;
        MusicService.mediaPlayer = null;
        DownLoaderManagerMy.downLoaderManagerMy = null;
        ReflectionHelpers.setStaticField(MusicService.class, "state", 290);
    }

    /** The activity the screen started last, created as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The player screen the app started last. Its disc turns for ever: Robolectric would run those
     * frames, and move the clock, without end, so from here frames run only as the clock moves on.
     */
    static MusicPlayActivity openPlayer(Activity from) {
        ShadowChoreographer.setPaused(true);
        MusicPlayActivity player = open(from, MusicPlayActivity.class);
        run(20);
        return player;
    }

    /** Lets the app run for ms on the clock: its messages, frames, and the player's playing. */
    static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** waitFor, once the player holds the frames: each round moves the clock a frame on. */
    static void waitInPlayer(BooleanSupplier condition) {
        waitInPlayer(condition, 20);
    }

    /** waitInPlayer, each round moving the clock by stepMs. */
    static void waitInPlayer(BooleanSupplier condition, long stepMs) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            run(stepMs);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in and starts the music service the main screen starts. */
    static MainFragment loginWithMusicService() {
        MainFragment main = loginAsParent();
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, service);
        controller.create().startCommand(0, 1);
        return main;
    }

    /** The family screen, opened from the Home tab, with its categories loaded. */
    static Activity_QinziClass openFamilyFromHome(MainFragment main) {
        main.findViewById(R.id.ll_family).performClick();
        Activity_QinziClass page = open(main, Activity_QinziClass.class);
        ViewPager pager = page.findViewById(R.id.pvr_user_pager);
        waitFor(() -> pager.getAdapter() != null);
        return page;
    }

    /** Page i of a pager built from Activity_QinziClass.MyPagerAdapter. */
    static View page(ViewPager pager, int i) {
        return ((Activity_QinziClass.MyPagerAdapter) pager.getAdapter()).mListViews.get(i);
    }

    /** The list of a page, once its materials have arrived. */
    static ListView loadedList(View page) {
        ListView list = page.findViewById(R.id.xlistview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The row at i as the list shows it. */
    static View row(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static List<String> texts(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The showing dialog that holds the view viewId, once there is one (another, such as the update offer, may come later). */
    static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Robolectric's network is mobile data; this makes it Wi-Fi. */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Shows a QR code holding text to the scanner's camera and waits for it to answer. */
    static void scan(Activity_Capture capture, String text) throws Exception {
        // the preview surface appears, as the system reports it to the surface's callbacks
        ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        int w = ReflectionHelpers.getField(capture, "previewWidth");
        int h = ReflectionHelpers.getField(capture, "previewHeight");
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        for (int i = w * h; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        Shadows.shadowOf(camera).invokePreviewCallback(nv21);
        waitFor(capture::isFinishing);
    }
}
