// Stand-in for the Polyv video download SDK (com.easefun.polyvsdk), which no registry here
// serves: hands out a downloader for a video id and bit rate.
package com.easefun.polyvsdk;

public class PolyvDownloaderManager {

    public static PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        return new PolyvDownloader(vid, bitrate);
    }
}
