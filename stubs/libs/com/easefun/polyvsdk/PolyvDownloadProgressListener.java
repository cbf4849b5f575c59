// Stand-in for the Polyv video download SDK (com.easefun.polyvsdk), which no registry here
// serves: what a PolyvDownloader reports about its download.
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

    void onDownload(long current, long total);

    void onDownloadSuccess();

    void onDownloadFail(String errorMsg);
}
