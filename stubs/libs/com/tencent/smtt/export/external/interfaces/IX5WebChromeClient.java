// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: holds
// the callback type a page's full-screen view is closed through.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
