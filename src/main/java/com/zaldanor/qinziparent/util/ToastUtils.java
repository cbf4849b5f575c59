/*
 * Shows short toasts from any thread by posting to the main looper, where the single static toast
 * is cancelled and replaced so that messages do not queue up behind each other.
 */
package com.zaldanor.qinziparent.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司工具类：可以在任意线程调用，吐司总在主线程显示
 */
public class ToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    /**
     * 安全地显示短时吐司。新吐司替换还在显示的上一条。
     */
    public static void showShortSafe(final CharSequence text) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // sToast is read and written only inside runnables posted to the main thread, so
                // calls from different threads do not race on it.
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }
}
