// Stand-in for the Polyv video download SDK (com.easefun.polyvsdk), which no registry here
// serves: the Polyv video cloud cannot be reached, so a started download fails and says so to
// its listener, on the main thread.
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

public class PolyvDownloader {

    private final String vid;
    private final int bitrate;
    private PolyvDownloadProgressListener listener;

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        final PolyvDownloadProgressListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onDownloadFail("无法连接视频云，视频 " + vid + " 未能下载");
            }
        });
    }
}
