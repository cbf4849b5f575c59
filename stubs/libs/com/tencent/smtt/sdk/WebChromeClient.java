// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: the
// browser-side callbacks of a WebView (progress, script dialogs, full screen, file choice); the
// stand-in WebView calls them from the platform android.webkit.WebChromeClient events. Returning
// false from the dialog and file chooser callbacks leaves them to the platform.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    /** What the page asks the file chooser for; the app reads nothing of it. */
    public static abstract class FileChooserParams {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onHideCustomView() {
    }

    // Older pages' file upload: with no chooser, no file is chosen.
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }
}
