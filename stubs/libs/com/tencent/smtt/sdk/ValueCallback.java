// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: a
// result callback; it is the platform's android.webkit.ValueCallback, so it is handed to the
// platform WebView as it is.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
